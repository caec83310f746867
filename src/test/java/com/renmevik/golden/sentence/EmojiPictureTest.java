/*
 * Robolectric tests for the emoji and picture screens: the all-emoji list, the emoji details pager
 * with its save and share buttons, and the picture tabs built from asset list files. Each test
 * builds a real activity and uses await to idle the main looper until lists are bound or
 * background loads finish. Rows are tapped through click, and results are read from the intents
 * the shadow activity recorded or from the latest tip text. Details screens are opened through
 * details, which grants storage permission first, so the save paths run without a permission
 * prompt.
 */
package com.renmevik.golden.sentence;

import static com.renmevik.golden.sentence.TestViews.await;
import static com.renmevik.golden.sentence.TestViews.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import com.renmevik.golden.sentence.activity.DetailsEmojiActivity;
import com.renmevik.golden.sentence.activity.DetailsPictureActivity;
import com.renmevik.golden.sentence.activity.EmojiAllActivity;
import com.renmevik.golden.sentence.activity.PictureActivity;
import com.renmevik.golden.sentence.adapter.FragmentAdapter2;
import com.renmevik.golden.sentence.adapter.PictureAdapter;
import com.renmevik.golden.sentence.base.BaseFragment;
import com.renmevik.golden.sentence.util.TextFileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmojiPictureTest {

    /**
     * Asset URI of the emoji the tests tap and save. Its last path segment has no extension, so
     * the saved copy is expected under the save directory with ".gif" appended.
     */
    private static final String EMOJI = "file:///android_asset/emoji/天线宝宝/5a681fee2549590e8b928080";

    /** Idles the main looper until the condition holds (background threads and Glide post to it). */
    private static void click(Activity activity, int recycler, int position, int id) throws InterruptedException {
        // Scrolls the target row into place and waits until its holder is bound, because
        // findViewHolderForAdapterPosition returns null for rows that are not bound. Then it
        // clicks the whole row when id is 0, otherwise the child view with that id.
        RecyclerView list = activity.findViewById(recycler);
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
    }

    /** Storage permission granted; as on Android, the public folders lie in external storage (Robolectric keeps them apart). */
    private static DetailsEmojiActivity details(String... pictures) {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The last argument becomes the opened Picture, and all arguments, in the order given,
        // become PictureAll; so with two pictures the opened one sits at position 1.
        Intent intent = new Intent(App.getContext(), DetailsEmojiActivity.class)
                .putExtra("Picture", pictures[pictures.length - 1])
                .putStringArrayListExtra("PictureAll", new ArrayList<>(Arrays.asList(pictures)));
        // setup drives the activity through create, start and resume, so the returned screen
        // already has its layout and adapter in place.
        return Robolectric.buildActivity(DetailsEmojiActivity.class, intent).setup().get();
    }

    @Test
    public void allEmojiListsEveryAssetAndOpensDetailsAtTheTappedOne() throws Exception {
        EmojiAllActivity activity = Robolectric.buildActivity(EmojiAllActivity.class).setup().get();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.recycler_emoji)).getAdapter();
        // The emoji list fills off the main thread, so the test waits until the adapter holds all
        // 12 assets this test expects before tapping.
        await(() -> adapter.getItemCount() == 12);
        click(activity, R.id.recycler_emoji, 5, 0);

        // Tapping row 5 must start DetailsEmojiActivity with every listed asset in PictureAll and
        // the tapped entry, all.get(5), as Picture.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsEmojiActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<String> all = started.getStringArrayListExtra("PictureAll");
        assertEquals(12, all.size());
        assertTrue(all.contains(EMOJI));
        assertEquals(all.get(5), started.getStringExtra("Picture"));
    }

    @Test
    public void emojiDetailsSavesOnceThenSharesTheSavedFile() throws Exception {
        // EMOJI is the last argument, so it is the opened picture and sits at adapter position 1.
        DetailsEmojiActivity activity = details("file:///android_asset/emoji/暴漫熊猫/5bd2d00a25495942ed7248c0", EMOJI);
        RecyclerView list = activity.findViewById(R.id.recycler_emoji);
        assertEquals(2, list.getAdapter().getItemCount());
        await(() -> list.findViewHolderForAdapterPosition(1) != null);

        // The saved copy keeps the asset URI's path below the save directory, with ".gif" added:
        // "/android_asset/emoji/…/5a681fee2549590e8b928080" becomes that path plus ".gif".
        File saved = new File(App.getInstance().getSaveDirectory() + "/android_asset/emoji/天线宝宝/5a681fee2549590e8b928080.gif");
        click(activity, R.id.recycler_emoji, 1, R.id.qtv_save);
        // The first save copies in the background and reports 保存成功. A second tap on the same
        // picture finds the file already there and answers 图片已保存 at once, without waiting.
        await(() -> tip().equals("保存成功"));
        assertTrue(saved.length() > 0);
        click(activity, R.id.recycler_emoji, 1, R.id.qtv_save);
        assertEquals("图片已保存", tip());

        click(activity, R.id.recycler_emoji, 1, R.id.qtv_share);
        // Sharing wraps an ACTION_SEND in a chooser. The stream URI must come from the app's
        // fileprovider authority and point at the saved .gif, not at the asset URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/*", send.getType());
        assertTrue(image.toString().startsWith("content://com.renmevik.golden.sentence.fileprovider/"));
        assertTrue(image.getPath().endsWith("5a681fee2549590e8b928080.gif"));
    }

    @Test
    public void emojiDetailsRefusesPathsLeavingTheSaveFolderAndReportsFailedLoads() throws Exception {
        // Once its "../" segments apply, the second path resolves above the save directory. Saving
        // it must fail with 图片失效，保存失败 and create no file outside the folder.
        DetailsEmojiActivity activity = details("file:///android_asset/emoji/gone/missing", "file:///../../../../../../escape");
        click(activity, R.id.recycler_emoji, 1, R.id.qtv_save);
        assertEquals("图片失效，保存失败", tip());
        assertFalse(new File(App.getInstance().getSaveDirectory(), "../../../../../../escape.gif").exists());

        // Remembers the dialog shown for the refused save, so the wait below can tell a new dialog
        // from it when saving the missing asset at position 0.
        Dialog refused = ShadowDialog.getLatestDialog();
        click(activity, R.id.recycler_emoji, 0, R.id.qtv_save);
        await(() -> ShadowDialog.getLatestDialog() != refused && tip().equals("图片失效，保存失败"));
        click(activity, R.id.recycler_emoji, 0, R.id.qtv_share);
        // A missing asset also fails to share, with the share-specific message.
        await(() -> tip().equals("图片失效，分享失败"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the bold title is kept in the native paint
    public void picturesGiveOneTabPerListFileAndOpenDetailsWithTheWholeList() throws Exception {
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.qvp_picture);
        // The pager gets its adapter only after the asset list has been read, so the test waits
        // for it before touching tabs.
        await(() -> pager.getAdapter() != null);
        SlidingTabLayout tabs = activity.findViewById(R.id.stl_picture);
        // Each file under assets/picture gives one tab, titled with the file name up to its first
        // dot; for example, "a.txt" would give "a".
        String[] files = activity.getAssets().list("picture");
        assertEquals(3, files.length);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < files.length; i++) {
            assertEquals(files[i].substring(0, files[i].indexOf('.')), tabs.getTitleView(i).getText().toString());
            // Each tab is checked before it is clicked; at that moment only tab 0, the one
            // selected at start, is expected to have a bold title.
            assertEquals(i == 0, tabs.getTitleView(i).getPaint().isFakeBoldText());
            tabs.getTitleView(i).performClick();
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // A page fills its grid after loading, and its data must equal the lines of its list
            // file as TextFileReader reads them, in order.
            await(() -> page.getView() != null && ((RecyclerView) page.getView()).getAdapter().getItemCount() > 0);
            assertEquals(TextFileReader.readLines(activity, "picture/" + files[i]),
                    ((PictureAdapter) ((RecyclerView) page.getView()).getAdapter()).getData());
        }

        Fragment first = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // Wraps the first fragment in an anonymous FragmentAdapter2 to check that the adapter
        // counts the fragment list it was given.
        FragmentAdapter2 held = new FragmentAdapter2(first, new ArrayList<>(Arrays.asList((BaseFragment) first))) {};
        assertEquals(1, held.getItemCount());

        ArrayList<String> last = new ArrayList<>(TextFileReader.readLines(activity, "picture/" + files[2]));
        RecyclerView grid = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        // Waits until at least two grid cells are laid out, so child 1 exists. Tapping it opens
        // DetailsPictureActivity with that line as Picture and all lines of the third file as
        // PictureAll.
        await(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsPictureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(last.get(1), started.getStringExtra("Picture"));
        assertEquals(last, started.getStringArrayListExtra("PictureAll"));
    }
}

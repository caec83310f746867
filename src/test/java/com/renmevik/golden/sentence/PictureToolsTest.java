/*
 * Tests the image tools: the tools tab and its picker, nine-grid cropping, splicing and the
 * template jigsaw. The image helper draws each test picture as vertical colour bands and writes it
 * as a PNG, so pixel checks can tell the pieces apart. The picker reads these paths through
 * MediaStoreProvider, a fake provider registered under the "media" authority that serves the
 * static mediaStore list. pick plays the picker activity the host started, feeds its result back
 * and idles the looper, so each tool's follow-up intent can then be read from the host's shadow.
 */
package com.renmevik.golden.sentence;

import static com.renmevik.golden.sentence.TestViews.await;
import static com.renmevik.golden.sentence.TestViews.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renmevik.golden.sentence.activity.JigsawActivity;
import com.renmevik.golden.sentence.activity.JigsawModelActivity;
import com.renmevik.golden.sentence.activity.NineCropActivity;
import com.renmevik.golden.sentence.activity.SplicingActivity;
import com.renmevik.golden.sentence.adapter.BaseCheckPositionAdapter;
import com.renmevik.golden.sentence.fragment.ToolsFragment;
import com.renmevik.golden.sentence.view.NineCropView;
import com.zendarel.media.picker.MediaPickerActivity;
import com.zendarel.media.picker.model.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureToolsTest {

    /** The device's images as MediaStore lists them to the picker. */
    private static final List<String> mediaStore = new ArrayList<>();

    /**
     * Answers every query, whatever the URI or selection, with one row per listed path: the list
     * index first, then the path. The rows have two values, so the caller's projection must name
     * exactly two columns. Writes are ignored.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < mediaStore.size(); i++) cursor.addRow(new Object[]{i, mediaStore.get(i)});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // READ_MEDIA_IMAGES lets the picker query images, and WRITE_EXTERNAL_STORAGE lets the
        // tools save without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the fake for the "media" authority, the one MediaStore URIs use, so the
        // picker's queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The list is static and shared across tests, so it is emptied before each one.
        mediaStore.clear();
    }

    private String image(String name, int width, int height, int... colors) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One colour per vertical band, left to right.
        for (int i = 0; i < colors.length; i++) {
            // Band i covers x from width*i/n up to width*(i+1)/n. For width 90 with three colours,
            // that gives 0–29, 30–59 and 60–89. Integer division leaves no gaps when width is not
            // a multiple of n.
            for (int x = width * i / colors.length; x < width * (i + 1) / colors.length; x++) {
                for (int y = 0; y < height; y++) bitmap.setPixel(x, y, colors[i]);
            }
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoded pixels keep the exact colours checked later.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Collects the views whose text contains the given string, clicks the first match, then
        // idles so any work it posted runs.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] saved() {
        // listFiles returns null while the directory does not exist yet. That case counts as zero
        // saved files, so before-and-after counts still work ahead of the first save.
        File[] files = new File(App.getInstance().getSaveDirectory()).listFiles();
        return files == null ? new File[0] : files;
    }

    /** Opens the picker the host asked for, taps the given images, presses 完成 and hands the answer back. */
    private static MediaPickerActivity pick(Activity host, int... positions) throws Exception {
        // Takes the intent the host started for result and builds the picker from it, so the
        // picker gets the host's limits.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, request.intent).setup().get();
        // Idles until the picker's media query has run and its rows are bound, before tapping
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = picker.findViewById(R.id.recycler_media);
        for (int position : positions) {
            // Selection follows tap order, so the order of positions is the order of the returned
            // list.
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        picker.findViewById(R.id.media_picker_done).performClick();
        // Delivers the picker's recorded result code and data to the host the way the system
        // would.
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void toolsTabPicksImagesAndOpensTheTools() throws Exception {
        mediaStore.addAll(Arrays.asList(image("a.png", 40, 40, Color.RED), image("b.png", 40, 40, Color.BLUE)));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its buttons can be found right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolsFragment()).commitNow();

        host.findViewById(R.id.qib_crop).performClick();
        pick(host, 1);
        // Other activities may have been started earlier, so the queue is drained until
        // NineCropActivity appears.
        Intent crop = shadowOf(host).getNextStartedActivity();
        while (!crop.getComponent().getClassName().equals(NineCropActivity.class.getName())) crop = shadowOf(host).getNextStartedActivity();
        assertEquals(mediaStore.get(1), crop.getStringExtra("Picture"));

        // Splicing needs at least two images.
        host.findViewById(R.id.qib_splicing).performClick();
        // With only one image picked, the picker toasts the two-image minimum and stays open.
        MediaPickerActivity picker = pick(host, 0);
        assertEquals("请至少选择2张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        host.findViewById(R.id.qib_splicing).performClick();
        // Picking row 1 and then row 0 must hand them to SplicingActivity in that tap order.
        pick(host, 1, 0);
        Intent splicing = shadowOf(host).getNextStartedActivity();
        while (!splicing.getComponent().getClassName().equals(SplicingActivity.class.getName())) splicing = shadowOf(host).getNextStartedActivity();
        ArrayList<MediaModel> pictures = splicing.getParcelableArrayListExtra("Picture");
        assertEquals(mediaStore.get(1), pictures.get(0).getPath());
        assertEquals(mediaStore.get(0), pictures.get(1).getPath());

        // A cancelled pick opens nothing.
        host.findViewById(R.id.qib_crop).performClick();
        // The request is taken and the queue cleared, so the test can check that a RESULT_CANCELED
        // with no data starts nothing.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).clearNextStartedActivities();
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(host).getNextStartedActivity());

        host.findViewById(R.id.qib_jigsaw).performClick();
        // Jigsaw opens the template screen directly, with no picker first.
        assertEquals(JigsawModelActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nineCropSplitsByChoiceAndSavesEveryPiece() throws Exception {
        // A 90 by 90 image in three 30-wide bands: red, green and blue.
        Intent intent = new Intent(app, NineCropActivity.class).putExtra("Picture", image("c.png", 90, 90, Color.RED, Color.GREEN, Color.BLUE));
        NineCropActivity activity = Robolectric.buildActivity(NineCropActivity.class, intent).setup().get();
        NineCropView view = activity.findViewById(R.id.nine_crop);
        // Cutting runs in the background. With nine 30 by 30 pieces, piece 1 is the top-middle
        // cell inside the green band, and piece 8 is 30 wide.
        await(() -> view.getBitmaps().size() == 9);
        // Pieces run row by row: the first row takes one colour band each.
        assertEquals(Color.GREEN, view.getBitmaps().get(1).getPixel(5, 5));
        assertEquals(30, view.getBitmaps().get(8).getWidth());
        // Four pieces split 90 into halves, so each piece is 45 high.
        activity.findViewById(R.id.rb_four).performClick();
        await(() -> view.getBitmaps().size() == 4);
        assertEquals(45, view.getBitmaps().get(3).getHeight());
        activity.findViewById(R.id.rb_sixteen).performClick();
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        await(() -> view.getBitmaps().size() == 16);

        int before = saved().length;
        // The top bar's right button saves every piece as its own file and then finishes, so
        // sixteen new files are expected.
        activity.findViewById(R.id.top_bar_right_btn).performClick();
        await(activity::isFinishing);
        assertEquals(before + 16, saved().length);
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());

        // For a path with no file, loading fails, a dialog shows 图片有误 and no pieces are cut.
        Intent missing = new Intent(app, NineCropActivity.class).putExtra("Picture", new File(app.getCacheDir(), "none.png").getPath());
        NineCropActivity failed = Robolectric.buildActivity(NineCropActivity.class, missing).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && "图片有误".equals(tip()));
        NineCropView empty = failed.findViewById(R.id.nine_crop);
        assertTrue(empty.getBitmaps().isEmpty());
        // A count chosen before the picture has loaded is kept for it.
        failed.findViewById(R.id.rb_four).performClick();
        // A valid path set later is cut into the four pieces chosen earlier, and the latest dialog
        // stops showing once that is done.
        empty.setPicturePath(intent.getStringExtra("Picture"));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, empty.getBitmaps().size());
    }

    @Test
    public void splicingJoinsIntoAColumnOrARowAndSavesTheJoinedImage() throws Exception {
        // A 200 by 100 red image and a 50 by 50 blue one.
        ArrayList<MediaModel> pictures = new ArrayList<>(Arrays.asList(
                new MediaModel(image("d.png", 200, 100, Color.RED)), new MediaModel(image("e.png", 50, 50, Color.BLUE))));
        SplicingActivity activity = Robolectric.buildActivity(SplicingActivity.class,
                new Intent(app, SplicingActivity.class).putExtra("Picture", pictures)).setup().get();
        LinearLayout column = activity.findViewById(R.id.ll_splicing_v);
        // The column gets one child per picture, and the vertical scroll view is shown by default.
        await(() -> column.getChildCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_splicing).getVisibility());
        // Choosing the row layout fills the horizontal container and shows the horizontal scroll
        // view.
        activity.findViewById(R.id.rb_splicing_h).performClick();
        LinearLayout row = activity.findViewById(R.id.ll_splicing_h);
        await(() -> row.getChildCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hsv_splicing).getVisibility());

        int before = saved().length;
        click(activity, "保存");
        await(activity::isFinishing);
        File[] files = saved();
        assertEquals(before + 1, files.length);
        // Sorted newest first, so files[0] is the image just saved.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // In a row every picture takes the first one's height: 200 + 100 wide, 100 high.
        Bitmap joined = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(300, joined.getWidth());
        assertEquals(100, joined.getHeight());
        // Scaled to 100 high, the blue picture becomes 100 wide and fills x from 200 to 299, so x
        // 250 lands inside it.
        assertEquals(Color.BLUE, joined.getPixel(250, 50));

        // An empty file cannot be decoded. The column still gets one child, but saving shows
        // 图片错误，保存失败 and the screen stays open.
        File broken = new File(app.getCacheDir(), "broken.jpg");
        new FileOutputStream(broken).close();
        SplicingActivity failed = Robolectric.buildActivity(SplicingActivity.class, new Intent(app, SplicingActivity.class)
                .putExtra("Picture", new ArrayList<>(Arrays.asList(new MediaModel(broken.getPath()))))).setup().get();
        await(() -> ((LinearLayout) failed.findViewById(R.id.ll_splicing_v)).getChildCount() == 1);
        click(failed, "保存");
        await(() -> ShadowDialog.getLatestDialog() != null && "图片错误，保存失败".equals(tip()));
        assertFalse(failed.isFinishing());
    }

    @Test
    public void jigsawPicksATemplateAndItsImagesThenSavesThePuzzle() throws Exception {
        mediaStore.addAll(Arrays.asList(image("f.png", 60, 60, Color.RED), image("g.png", 60, 60, Color.BLUE)));
        JigsawModelActivity model = Robolectric.buildActivity(JigsawModelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        model.findViewById(R.id.jigsaw_next).performClick();
        // Without a selected template, next only shows this tip.
        assertEquals("请先选择模板", tip());

        // The first template puts two pictures side by side.
        RecyclerView recycler = model.findViewById(R.id.recycler_jigsaw);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        model.findViewById(R.id.jigsaw_next).performClick();
        // peek leaves the request queued for pick. The picker must require exactly two images, the
        // count this template needs.
        Intent pickerIntent = shadowOf(model).peekNextStartedActivityForResult().intent;
        assertEquals(2, pickerIntent.getIntExtra(MediaPickerActivity.EXTRA_MIN, 0));
        assertEquals(2, pickerIntent.getIntExtra(MediaPickerActivity.EXTRA_MAX, 0));
        pick(model, 0, 1);
        // After the pick, the template screen finishes and starts JigsawActivity with the chosen
        // images.
        assertTrue(model.isFinishing());
        Intent intent = shadowOf(model).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(JigsawActivity.class.getName())) intent = shadowOf(model).getNextStartedActivity();

        JigsawActivity jigsaw = Robolectric.buildActivity(JigsawActivity.class, intent).setup().get();
        // Waits until the jigsaw screen's dialog, shown while the pieces load, is dismissed.
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        View puzzle = jigsaw.findViewById(R.id.puzzle_view);
        int before = saved().length;
        click(jigsaw, "保存");
        await(jigsaw::isFinishing);
        File[] files = saved();
        assertEquals(before + 1, files.length);
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        Bitmap result = BitmapFactory.decodeFile(files[0].getPath());
        // The saved puzzle is as wide as the view.
        assertEquals(puzzle.getWidth(), result.getWidth());
        // The pieces go in as their loads complete, so either picture may take the left half.
        int left = result.getPixel(result.getWidth() / 4, result.getHeight() / 2);
        int right = result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2);
        // If one sample is red and the other blue, the two pixel ints add up to RED + BLUE
        // whichever side each is on; the next line rules out other pairs with the same sum.
        assertEquals(Color.RED + Color.BLUE, left + right);
        assertTrue(left == Color.RED || left == Color.BLUE);

        // Without an intent carrying images, the jigsaw screen finishes at once.
        assertTrue(Robolectric.buildActivity(JigsawActivity.class).setup().get().isFinishing());
    }

    @Test
    public void templateSelectionTogglesAndStaysInRange() {
        JigsawModelActivity model = Robolectric.buildActivity(JigsawModelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = model.findViewById(R.id.recycler_jigsaw);
        BaseCheckPositionAdapter<?, ?> adapter = (BaseCheckPositionAdapter<?, ?>) recycler.getAdapter();
        // Nothing is selected until a row is tapped.
        assertNull(adapter.getSelectedItem());
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, adapter.getSelectedPosition());
        assertNotNull(adapter.getSelectedItem());
        // A second tap on the same template clears the selection.
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(adapter.getSelectedItem());
        // An index equal to the item count is out of range and rejected. Moving to a new position
        // returns true, and re-selecting the current position returns false.
        assertFalse(adapter.setSelectedPosition(adapter.getItemCount()));
        assertTrue(adapter.setSelectedPosition(1));
        assertFalse(adapter.setSelectedPosition(1));
    }
}

/*
 * Drives the app's sentence screens under Robolectric: the classify grid, the sentence list and
 * its paging, the sentence details, the file-backed lists and the menus. Each test starts a screen
 * with extras, clicks views inside a fully laid-out RecyclerView, and checks the Intent the screen
 * starts next. The helpers share one pattern: start builds the screen, row lays a list out and
 * returns one row, next pops the next started Intent, and assertOpens checks its target, Title and
 * Path. Where a screen posts its work or loads in the background, the tests idle the main looper
 * or await a condition before reading the result.
 */
package com.renmevik.golden.sentence;

import static com.renmevik.golden.sentence.TestViews.await;
import static com.renmevik.golden.sentence.TestViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.renmevik.golden.sentence.activity.CopywritingActivity;
import com.renmevik.golden.sentence.activity.DetailsCopywritingActivity;
import com.renmevik.golden.sentence.activity.DetailsPictureActivity;
import com.renmevik.golden.sentence.activity.MenuActivity;
import com.renmevik.golden.sentence.activity.MenuSubActivity;
import com.renmevik.golden.sentence.fragment.ClassifyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SentenceScreensTest {

    /**
     * Reads extras as alternating key and value pairs. Booleans and ArrayLists get their own
     * putExtra overloads, and every other value is cast to String. An odd number of arguments runs
     * past the array, and any other value type fails the String cast. setup() takes the activity
     * through its whole start, so a screen that finishes itself in onCreate already reports
     * isFinishing when this returns.
     */
    static <T extends Activity> T start(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else if (extras[i + 1] instanceof ArrayList) intent.putExtra((String) extras[i], (ArrayList<?>) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lays the whole list out, so every row has a view to click. */
    static View row(RecyclerView list, int position) {
        // The 20000-pixel exact height is what gives far-down rows a view holder. A position past
        // the adapter's count, or past what fits in that height, has no holder, and reading
        // itemView then throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The adapter's count is the number of rows the screen holds right now. Tests that load in the
     * background poll it through await rather than reading it once.
     */
    static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals wanted
     * exactly. It returns null when no view in the tree matches.
     */
    static View withText(View view, String wanted) {
        if (view instanceof TextView && wanted.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * getNextStartedActivity removes the Intent it returns. A second call therefore sees the
     * following start, or null when nothing else was started, and a screen that started nothing
     * gives null.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Passing null for title or path asserts that the extra is absent. For example, a menu that
     * opens a sub-menu passes no Path.
     */
    static void assertOpens(Intent intent, Class<?> screen, String title, String path) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("Title"));
        assertEquals(path, intent.getStringExtra("Path"));
    }

    @Test
    public void classifyTabOpensMenusAtOnceAndOtherCategoriesAfterTheAd() {
        // The fragment sits in a bare AppCompatActivity. commitNow adds it synchronously, so its
        // grid exists for findViewById on the next line.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClassifyFragment()).commitNow();
        RecyclerView grid = host.findViewById(R.id.recycler_classify);
        assertEquals(21, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Positions 11 and 13 start their screens right away, before any looper idle. 国学 goes to
        // MenuActivity and 爱情 straight to the sentence list.
        row(grid, 11).findViewById(R.id.iv_classify).performClick();
        assertOpens(next(host), MenuActivity.class, "国学", null);
        row(grid, 13).findViewById(R.id.iv_classify).performClick();
        assertOpens(next(host), CopywritingActivity.class, "爱情", null);

        // 诗歌 waits for the full-screen ad to close.
        row(grid, 0).findViewById(R.id.iv_classify).performClick();
        // The click has queued no start yet. Only idling the looper lets the posted continuation
        // run and start the list.
        assertNull(next(host));
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(next(host), CopywritingActivity.class, "诗歌", null);
    }

    @Test
    public void sentenceListPagesOnBottomPullUntilTheCategoryEnds() {
        // Only a Title is given, so the list starts from the category's built-in sentences: the
        // first page holds 10.
        CopywritingActivity activity = start(CopywritingActivity.class, "Title", "爱情");
        assertEquals(10, count(activity, R.id.recycler_copywriting));
        QMUIPullLayout pull = activity.findViewById(R.id.pull_layout);
        RecyclerView list = activity.findViewById(R.id.recycler_copywriting);
        // Each pass scrolls to the bottom, then feeds the pull layout one whole touch
        // nested-scroll sequence with 2000 px of unconsumed downward travel. That is a bottom
        // pull. The first pull brings the count from 10 to 15. The second leaves it at 15, which
        // shows the category has ended.
        for (int expected : new int[]{15, 15}) {
            list.scrollBy(0, 100000);
            pull.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
            pull.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
            pull.onNestedScroll(list, 0, 0, 0, 2000, ViewCompat.TYPE_TOUCH, new int[2]);
            pull.onStopNestedScroll(list, ViewCompat.TYPE_TOUCH);
            // idleFor moves the paused main looper's clock two seconds ahead, so work the pull
            // posts with a delay runs before the count is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertEquals(expected, count(activity, R.id.recycler_copywriting));
        }

        // Row 14 is the last of the 15 rows. Its click hands its sentence to the details screen as
        // the Content extra.
        row(list, 14).performClick();
        Intent details = next(activity);
        assertEquals(DetailsCopywritingActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("晚安，是我说给你的情话。", details.getStringExtra("Content"));

        // Without a Title the list screen finishes at once.
        assertTrue(start(CopywritingActivity.class).isFinishing());
    }

    @Test
    public void aSentenceWithAPictureShowsItInTheListAndOpensItFromItsCover() throws Exception {
        CopywritingActivity activity = start(CopywritingActivity.class, "Title", "爱情");
        RecyclerView list = activity.findViewById(R.id.recycler_copywriting);
        // The picture loads in the background, so the test waits for a drawable. The next row has
        // no picture, and its image view is GONE rather than empty.
        ImageView picture = row(list, 0).findViewById(R.id.copywriting_img);
        await(() -> picture.getDrawable() != null);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.copywriting_img).getVisibility());

        row(list, 0).performClick();
        Intent intent = next(activity);
        assertEquals("遇见你，是所有故事的开始。", intent.getStringExtra("Content"));
        // The details screen is built from the very Intent the list started. The cover click then
        // forwards the row's picture as the Picture extra, here an asset URI.
        DetailsCopywritingActivity details = Robolectric.buildActivity(DetailsCopywritingActivity.class, intent).setup().get();
        details.findViewById(R.id.qiv2_cover).performClick();
        assertEquals("file:///android_asset/picture_image/fengjing_1.png", next(details).getStringExtra("Picture"));
    }

    @Test
    public void fileBackedListsShowEveryLineOrEveryStarPiece() throws Exception {
        // With a Path the rows come from that file, one row per line, so this two-line file gives
        // 2 rows. Adding NeedSplit turns the next file into 3 rows, and row 1 is checked by its
        // joined text.
        CopywritingActivity lines = start(CopywritingActivity.class, "Title", "朋友圈/搞笑", "Path", "朋友圈/2.txt");
        await(() -> count(lines, R.id.recycler_copywriting) == 2);
        CopywritingActivity pieces = start(CopywritingActivity.class, "Title", "国学/唐诗", "Path", "国学/唐诗/1.txt", "NeedSplit", true);
        await(() -> count(pieces, R.id.recycler_copywriting) == 3);
        assertEquals("白日依山尽，黄河入海流。欲穷千里目，更上一层楼。",
                text(row(pieces.findViewById(R.id.recycler_copywriting), 1).findViewById(R.id.text)));
    }

    @Test
    public void sentenceDetailsCopiesSharesAndOpensTheCover() {
        // Content and Picture are the only inputs this screen needs for copy, share and cover.
        DetailsCopywritingActivity activity = start(DetailsCopywritingActivity.class, "Content", "花开有时，相逢有期。", "Picture", "file:///cover.png");
        activity.findViewById(R.id.qtv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("花开有时，相逢有期。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.qtv_share).performClick();
        // Share wraps an ACTION_SEND Intent inside an ACTION_CHOOSER Intent. The real send Intent
        // is read back from EXTRA_INTENT.
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("花开有时，相逢有期。", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.qiv2_cover).performClick();
        Intent picture = next(activity);
        assertEquals(DetailsPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("file:///cover.png", picture.getStringExtra("Picture"));

        // A Picture without Content is not enough, and the screen finishes itself.
        assertTrue(start(DetailsCopywritingActivity.class, "Picture", "file:///cover.png").isFinishing());
    }

    @Test
    public void menusOpenNumberedFilesAndGuoxueSubMenus() throws Exception {
        // Menu rows load in the background. The click's start is posted, hence the idle before
        // each next().
        MenuActivity menu = start(MenuActivity.class, "Title", "朋友圈");
        await(() -> count(menu, R.id.recycler_menu) == 2);
        RecyclerView entries = menu.findViewById(R.id.recycler_menu);
        assertEquals("文艺", text(row(entries, 0).findViewById(R.id.tv_name)));
        row(entries, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Files are numbered from the row position plus one: row 0 opens 朋友圈/1.txt and row 1 opens
        // 朋友圈/2.txt.
        assertOpens(next(menu), CopywritingActivity.class, "朋友圈/文艺", "朋友圈/1.txt");
        row(entries, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(next(menu), CopywritingActivity.class, "朋友圈/搞笑", "朋友圈/2.txt");

        // Under 国学, row 1 opens a file with NeedSplit set. Row 0 opens MenuSubActivity with no
        // Path, since that book has chapters of its own.
        MenuActivity guoxue = start(MenuActivity.class, "Title", "国学");
        await(() -> count(guoxue, R.id.recycler_menu) == 3);
        RecyclerView books = guoxue.findViewById(R.id.recycler_menu);
        row(books, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent split = next(guoxue);
        assertOpens(split, CopywritingActivity.class, "国学/唐诗", "国学/唐诗/1.txt");
        assertTrue(split.getBooleanExtra("NeedSplit", false));
        row(books, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(next(guoxue), MenuSubActivity.class, "国学/论语", null);

        // The sub-menu shows the book's description text above 2 chapter rows. Its chapter click
        // starts the list at once, with no idle, and row 1 maps to 2.txt with NeedSplit.
        MenuSubActivity sub = start(MenuSubActivity.class, "Title", "国学/论语");
        await(() -> count(sub, R.id.recycler_menu) == 2);
        assertEquals("《论语》记录孔子及其弟子的言行。", text(sub.findViewById(R.id.tv_menu_sub)));
        row(sub.findViewById(R.id.recycler_menu), 1).performClick();
        Intent chapter = next(sub);
        assertOpens(chapter, CopywritingActivity.class, "国学/论语/为政", "国学/论语/2.txt");
        assertTrue(chapter.getBooleanExtra("NeedSplit", false));

        // Without a Title, both menu screens finish at once.
        assertTrue(start(MenuActivity.class).isFinishing());
        assertTrue(start(MenuSubActivity.class).isFinishing());
    }
}

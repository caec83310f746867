/*
 * Covers the app's first start and its main screen against a BackendServer that each test starts
 * and stops and that RxHttp's domain points to. The first test walks the privacy dialog, declining
 * and then agreeing, through LauncherActivity and on to MainActivity. It resets the static ad-SDK
 * flags first, because they outlive any one test. Later tests build MainActivity and check its
 * tabs, home lists, the mine page with its unread badge and personal-ads switch, and the VIP card
 * dialog. Tests log in through AccountTest.login with the MEMBER JSON or a variant of it. Some
 * install per-path handlers on the server to count or shape replies.
 */
package com.renmevik.golden.sentence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.renmevik.golden.sentence.activity.AboutUsActivity;
import com.renmevik.golden.sentence.activity.CopywritingActivity;
import com.renmevik.golden.sentence.activity.DetailsEmojiActivity;
import com.renmevik.golden.sentence.activity.DetailsPictureActivity;
import com.renmevik.golden.sentence.activity.EmojiAllActivity;
import com.renmevik.golden.sentence.activity.FeedbackActivity;
import com.renmevik.golden.sentence.activity.LauncherActivity;
import com.renmevik.golden.sentence.activity.MainActivity;
import com.renmevik.golden.sentence.activity.PictureActivity;
import com.renmevik.golden.sentence.activity.PrivacyActivity;
import com.renmevik.golden.sentence.activity.StartActivity;
import com.renmevik.golden.sentence.ad.AdSdkHelper;
import com.renmevik.golden.sentence.loginAndVip.model.UserEvent;
import com.renmevik.golden.sentence.loginAndVip.ui.ChangePasswordActivity;
import com.renmevik.golden.sentence.loginAndVip.ui.LoginCodeActivity;
import com.renmevik.golden.sentence.loginAndVip.ui.VipCenterActivity;
import com.renmevik.golden.sentence.loginAndVip.ui.VipFeedbackActivity;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import rxhttp.RxHttpPlugins;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class StartAndMainTest {
    /**
     * The member JSON, with id "5" and isVip 1. Tests derive variants by string replace: swapping
     * "\"isVip\":1" gives a non-VIP member, and replacing "\"5\"" changes only the id, because
     * reader05 has no quote before its 5.
     */
    private static final String MEMBER = "{\"id\":\"5\",\"username\":\"reader05\",\"nickName\":\"读者\",\"isVip\":1,\"loginType\":\"1\"}";
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test; pointing RxHttp's domain at its URL sends the app's requests to
        // it.
        server = new BackendServer(0);
        RxHttpPlugins.setDomain(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A dialog that has been dismissed still counts as the latest one, so it is reported as null.
     * Otherwise a closed dialog would pass the checks that none is showing.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Pops the next started Intent and asserts its target class. When nothing was started the
     * Intent is null, and getComponent throws.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The idle first lets pending adapter updates and layout run. Without it,
     * findViewHolderForAdapterPosition can return null for rows the list has not bound yet.
     */
    private static void click(Activity activity, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(list);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Idling after setup runs the work MainActivity posts while it starts.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void firstStartAsksForThePrivacyPolicyAndAgreeingGoesOnToTheMainScreen() throws Exception {
        // The ad SDK lives as long as the process: forget an earlier test's start.
        for (Field field : new Field[]{TTAdSdk.class.getDeclaredField("config"),
                AdSdkHelper.class.getDeclaredField("sdkInitialized"), AdSdkHelper.class.getDeclaredField("sdkStarted")}) {
            // Static boolean flags go back to false and the static config back to null. Each
            // StartActivity below then behaves like a fresh process.
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        StartActivity declined = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestViews.await(() -> dialog() != null);
        // The right button declines. The dialog closes, the screen finishes without starting
        // anything, and the ad SDK stays unconfigured.
        dialog().findViewById(R.id.right).performClick();
        assertNull(dialog());
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());
        assertNull(TTAdSdk.getConfig());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestViews.await(() -> dialog() != null);
        TextView message = dialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        // The message holds two clickable spans, one covering offsets 10 to 11 and one covering 17
        // to 18. They open PrivacyActivity with type 0 and type 1 respectively.
        text.getSpans(10, 11, ClickableSpan.class)[0].onClick(message);
        assertEquals(0, started(start, PrivacyActivity.class).getIntExtra("type", -1));
        text.getSpans(17, 18, ClickableSpan.class)[0].onClick(message);
        assertEquals(1, started(start, PrivacyActivity.class).getIntExtra("type", -1));

        // The left button agrees. That grants the analytics policy and finishes the screen, but
        // the ad SDK is only configured once LauncherActivity runs and moves on to MainActivity.
        dialog().findViewById(R.id.left).performClick();
        assertNull(dialog());
        assertTrue(UMConfigure.isPolicyGranted());
        assertTrue(start.isFinishing());
        assertNull(TTAdSdk.getConfig());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, started(start, LauncherActivity.class)).setup().get();
        started(launcher, MainActivity.class);
        assertNotNull(TTAdSdk.getConfig());
        assertTrue(launcher.isFinishing());

        // After agreeing, a third start shows no new dialog and goes straight to LauncherActivity.
        // peek leaves the Intent in place for started() to pop, and the latest dialog is still the
        // agreed one.
        Dialog agreed = ShadowDialog.getLatestDialog();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestViews.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        started(again, LauncherActivity.class);
        assertSame(agreed, ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainScreenSwitchesFourTabsAndOffersTheVipCardToNonMembers() throws Exception {
        MainActivity main = main();
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        QMUIViewPager pager = main.findViewById(R.id.pager);
        String[] titles = {"首页", "分类", "工具", "我的"};
        assertEquals(4, tabs.getTabCount());
        // Tabs are walked from 3 down to 0, and each selection must move the pager to the same
        // index.
        for (int i = 3; i >= 0; i--) {
            assertEquals(titles[i], tabs.getTab(i).getText().toString());
            tabs.selectTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
        }

        // Logged out, the card leads to the login screen; a member who is not VIP gets the VIP center.
        TestViews.await(() -> dialog() != null);
        // The VIP card dialog shows on its own. Logged out, its image leads to the login screen. A
        // logged-in member without VIP gets the VIP center instead.
        dialog().findViewById(R.id.iv_vip_card).performClick();
        assertNull(dialog());
        started(main, LoginCodeActivity.class);
        AccountTest.login(MEMBER.replace("\"isVip\":1", "\"isVip\":0"));
        MainActivity member = main();
        TestViews.await(() -> dialog() != null);
        dialog().findViewById(R.id.iv_vip_card).performClick();
        started(member, VipCenterActivity.class);

        AtomicInteger asked = new AtomicInteger();
        // The handler counts calls to the card-config path. A VIP member's main screen is expected
        // never to call it, so after 300 ms and an idle the count stays 0 and no card shows.
        server.handle("api/vip/queryVipCardConfig", call -> {
            asked.incrementAndGet();
            return BackendServer.Reply.json(200, "成功", Collections.singletonMap("imageUrl", server.getUrl() + "files/vip_card.png"));
        });
        AccountTest.login(MEMBER);
        main();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, asked.get());
        assertNull(dialog());
    }

    @Test
    public void homeOpensCategoriesEmojiPicturesAndTheirMorePages() {
        MainActivity main = main();
        // Home rows 0 and 1 start their lists at once. Row 2 starts nothing until the looper
        // idles, and row 3 is checked the same way after an idle.
        click(main, R.id.recycler_copywriting, 0);
        assertEquals("爱情", started(main, CopywritingActivity.class).getStringExtra("Title"));
        click(main, R.id.recycler_copywriting, 1);
        assertEquals("伤感", started(main, CopywritingActivity.class).getStringExtra("Title"));
        // The others wait for the full-screen ad to close.
        click(main, R.id.recycler_copywriting, 2);
        assertNull(shadowOf(main).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("唯美", started(main, CopywritingActivity.class).getStringExtra("Title"));
        click(main, R.id.recycler_copywriting, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("台词歌词", started(main, CopywritingActivity.class).getStringExtra("Title"));

        // For each of the 4 emoji and picture cells, the details Intent carries the whole list as
        // PictureAll and the tapped entry as Picture. For example, cell 2 sends PictureAll.get(2).
        for (int i = 0; i < 4; i++) {
            click(main, R.id.recycler_emoji, i);
            Intent emoji = started(main, DetailsEmojiActivity.class);
            assertEquals(emoji.getStringArrayListExtra("PictureAll").get(i), emoji.getStringExtra("Picture"));
            assertEquals(4, emoji.getStringArrayListExtra("PictureAll").size());
            click(main, R.id.recycler_picture, i);
            Intent picture = started(main, DetailsPictureActivity.class);
            assertEquals(picture.getStringArrayListExtra("PictureAll").get(i), picture.getStringExtra("Picture"));
        }

        // The more button for sentences stays on this screen and switches the pager to tab 1. The
        // other two more buttons open their own screens.
        main.findViewById(R.id.qib_more_copywriting).performClick();
        assertEquals(1, ((QMUIViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        main.findViewById(R.id.qib_more_emoji).performClick();
        started(main, EmojiAllActivity.class);
        main.findViewById(R.id.qib_more_picture).performClick();
        started(main, PictureActivity.class);
    }

    @Test
    public void homePicturesComeFromTheServerAndATapOpensAllFour() throws Exception {
        MainActivity main = main();
        RecyclerView grid = main.findViewById(R.id.recycler_picture);
        for (int i = 0; i < 4; i++) {
            // Each picture cell's image loads from the server in the background, so the test waits
            // for all four drawables before clicking.
            ImageView picture = SentenceScreensTest.row(grid, i).findViewById(R.id.iv_emoji);
            TestViews.await(() -> picture.getDrawable() != null);
        }
        click(main, R.id.recycler_picture, 2);
        Intent intent = started(main, DetailsPictureActivity.class);
        // The Picture extra is the server URL joined with the cell's file name, so the app's
        // picture URLs follow RxHttp's domain.
        assertEquals(server.getUrl() + "80d0b461e6844f37afd8a20d06ecbf31.jpg", intent.getStringExtra("Picture"));
        // The details screen pages through all 4 pictures. Page 2, the tapped one, loads its own
        // image.
        DetailsPictureActivity details = Robolectric.buildActivity(DetailsPictureActivity.class, intent).setup().get();
        RecyclerView pages = details.findViewById(R.id.recycler_picture);
        assertEquals(4, pages.getAdapter().getItemCount());
        ImageView page = SentenceScreensTest.row(pages, 2).findViewById(R.id.photo);
        TestViews.await(() -> page.getDrawable() != null);
    }

    @Test
    public void mineShowsTheUserOpensEachScreenAndKeepsThePersonalAdsSetting() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.mine_header).performClick();
        started(main, LoginCodeActivity.class);
        click(main, R.id.recycler_mine, 0);
        started(main, LoginCodeActivity.class);
        // Logged out, rows 1 to 6 open these screens in order. Row 3 needs login. Rows 5 and 6
        // both open PrivacyActivity, and i minus 4 gives their types 0 and 1.
        Class<?>[] screens = {FeedbackActivity.class, VipFeedbackActivity.class, LoginCodeActivity.class,
                AboutUsActivity.class, PrivacyActivity.class, PrivacyActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(main, R.id.recycler_mine, i + 1);
            Intent intent = started(main, screens[i]);
            if (i >= 4) assertEquals(i - 4, intent.getIntExtra("type", -1));
        }
        main.findViewById(R.id.tv_mine_open_vip).performClick();
        started(main, LoginCodeActivity.class);

        AccountTest.login(MEMBER);
        // The login alone does not refresh the page; posting UserEvent does. After it the name,
        // the VIP label and row 3 (now ChangePasswordActivity) reflect the member.
        EventBus.getDefault().post(new UserEvent());
        assertEquals("读者", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        assertEquals("VIP会员", ((TextView) main.findViewById(R.id.tv_mine_vip)).getText().toString());
        main.findViewById(R.id.tv_mine_open_vip).performClick();
        started(main, VipCenterActivity.class);
        click(main, R.id.recycler_mine, 3);
        started(main, ChangePasswordActivity.class);

        // Three unread messages for user 5. The pause and resume refresh row 0's badge to "3", and
        // the row 0 click leaves the customer-service helper holding user id "5".
        IMChatManager.getInstance().receive("5", 3);
        controller.pause().resume();
        click(main, R.id.recycler_mine, 0);
        RecyclerView rows = main.findViewById(R.id.recycler_mine);
        TextView badge = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.loginMineItem_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        assertEquals("5", KfStartHelper.getInstance().getUserId());

        SwitchCompat personalAds = main.findViewById(R.id.switch_personal_ads);
        // The personal-ads switch starts on. One click turns the stored setting off.
        assertTrue(personalAds.isChecked());
        personalAds.performClick();
        assertFalse(AdSdkHelper.isPersonalAdsOpen());
    }

    @Test
    public void vipCardNeedsASuccessfulReplyWithAPictureAndTheUnreadBadgeIsCapped() throws Exception {
        main();
        TestViews.await(() -> dialog() != null);
        Dialog card = dialog();
        // Closing the card with its close button dismisses it.
        card.findViewById(R.id.iv_vip_card_close).performClick();
        assertFalse(card.isShowing());

        AtomicInteger asked = new AtomicInteger();
        // Two replies must each keep the card hidden: a non-200 code, and a 200 with an empty
        // imageUrl. before is taken per pass because asked keeps counting across passes, and the
        // wait only ends once the new main screen has made its own call.
        BackendServer.Reply[] replies = {BackendServer.Reply.json(0, "无", null),
                BackendServer.Reply.json(200, "成功", Collections.singletonMap("imageUrl", ""))};
        for (BackendServer.Reply reply : replies) {
            server.handle("api/vip/queryVipCardConfig", call -> {
                asked.incrementAndGet();
                return reply;
            });
            int before = asked.get();
            main();
            TestViews.await(() -> asked.get() > before);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(dialog());
        }

        // User 6 gets 150 unread messages, and the badge caps the figure at "99+". Row 1 has no
        // count, so its badge is GONE.
        AccountTest.login(MEMBER.replace("\"5\"", "\"6\""));
        IMChatManager.getInstance().receive("6", 150);
        MainActivity main = main();
        RecyclerView rows = main.findViewById(R.id.recycler_mine);
        TextView badge = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.loginMineItem_count);
        assertEquals("99+", badge.getText().toString());
        assertEquals(View.GONE, ((TextView) rows.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.loginMineItem_count)).getVisibility());
    }
}

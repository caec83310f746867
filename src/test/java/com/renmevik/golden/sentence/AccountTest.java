/*
 * Robolectric tests that run app code against a BackendServer started fresh for each test.
 * RxHttp's domain points at that server, so relative paths such as api/getPolicyInfo reach it.
 * They check which page PrivacyActivity loads for each type and server answer, and what script it
 * injects. They also check the user details ChatHelper passes to the chat SDK, unread tracking,
 * CryptoUtils digests and the user UserManager saves.
 */
package com.renmevik.golden.sentence;

import static com.renmevik.golden.sentence.TestViews.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.renmevik.golden.sentence.activity.PrivacyActivity;
import com.renmevik.golden.sentence.ad.AdSdkHelper;
import com.renmevik.golden.sentence.data.CryptoUtils;
import com.renmevik.golden.sentence.data.UserManager;
import com.renmevik.golden.sentence.loginAndVip.model.User;
import com.renmevik.golden.sentence.service.ChatHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;


import backend.BackendServer;
import rxhttp.RxHttpPlugins;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        RxHttpPlugins.setDomain(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Saves straight through UserManager, so later calls treat this user as signed in; returns the
     * user for further changes.
     */
    static User login(String json) {
        User user = new Gson().fromJson(json, User.class);
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** Opens the page, waits for its load and finishes it as the WebView would; returns the page's shadow. */
    private ShadowWebView open(int type) throws InterruptedException {
        // setup drives the activity through create, start and resume. The type extra picks the
        // page: in these tests 0, 1 and 2 give the privacy, user-agreement and purchase pages.
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // The URL may only be loaded after a policy request, so the test polls for it instead of
        // reading it at once.
        await(() -> shadow.getLastLoadedUrl() != null);
        // The shadow does not finish loads by itself, so any script asserted later is run only
        // because of this call.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        return shadow;
    }

    @Test
    public void policyPagesLoadFromTheServerOrLocallyWithTheirTextInjected() throws Exception {
        ShadowWebView remote = open(0);
        // With the server's default policy answer, the page comes from the server and no script is
        // injected.
        assertEquals(server.getUrl() + "m/com.renmevik.golden.sentence/privacy.html", remote.getLastLoadedUrl());
        assertNull(remote.getLastEvaluatedJavascript());
        try (okhttp3.Response page = new okhttp3.OkHttpClient().newCall(
                new okhttp3.Request.Builder().url(remote.getLastLoadedUrl()).build()).execute()) {
            assertTrue(page.body().string().contains("隐私政策"));
        }

        // A reply carrying 0 instead makes the activity fall back to the bundled page and inject a
        // setNotice call.
        server.handle("api/getPolicyInfo", call -> BackendServer.Reply.json(0, "无", null));
        ShadowWebView otherCode = open(0);
        assertEquals("file:///android_asset/privacy_policy.html", otherCode.getLastLoadedUrl());
        assertTrue(otherCode.getLastEvaluatedJavascript().startsWith("setNotice('6.若您不想接受个性化广告服务"));

        // An HTTP 500 also falls back. With personalized ads off, the injected script is the
        // setVipContent call instead.
        server.handle("api/getPolicyInfo", call -> BackendServer.Reply.status(500));
        AdSdkHelper.setPersonalAdsOpen(false);
        ShadowWebView failed = open(0);
        assertEquals("file:///android_asset/privacy_policy.html", failed.getLastLoadedUrl());
        assertEquals("setVipContent('短句文案、优质美图、斗图表情、图片工具、无广告打扰')", failed.getLastEvaluatedJavascript());

        // Type 1 loads the bundled agreement, and type 2 the purchase page, which gets the same
        // setVipContent call.
        assertEquals("file:///android_asset/user_agreement.html", open(1).getLastLoadedUrl());
        ShadowWebView purchase = open(2);
        assertEquals("file:///android_asset/vip.html", purchase.getLastLoadedUrl());
        assertEquals("setVipContent('短句文案、优质美图、斗图表情、图片工具、无广告打扰')", purchase.getLastEvaluatedJavascript());
    }

    @Test
    public void supportChatStartsForTheLoggedInUserAndReadsTheUnreadCount() throws Exception {
        // A one-cell array lets the lambda write the count. The -1 left afterwards shows that no
        // count arrives before anyone signs in.
        int[] unread = {-1};
        ChatHelper.getInstance().getUnreadCount(count -> unread[0] = count);
        assertEquals(-1, unread[0]);

        login("{\"id\":\"41\",\"username\":\"reader01\",\"nickName\":\"读者\",\"isVip\":1,\"loginType\":\"1\"}");
        // IMChatManager receives 2 messages for user 41, which getUnreadCount then reports.
        IMChatManager.getInstance().receive("41", 2);
        ChatHelper.getInstance().getUnreadCount(count -> unread[0] = count);
        assertEquals(2, unread[0]);

        // For loginType 1 the chat runs under the username, and the extra parameters carry the VIP
        // flag and the login method. Starting the chat resets the unread count to 0.
        ChatHelper.getInstance().startChat();
        assertEquals("reader01", KfStartHelper.getInstance().getUserName());
        assertEquals("41", KfStartHelper.getInstance().getUserId());
        assertEquals("是", IMChatManager.getInstance().getUserOtherParams().getString("会员用户"));
        assertEquals("账号登录", IMChatManager.getInstance().getUserOtherParams().getString("用户登录方式"));
        ChatHelper.getInstance().getUnreadCount(count -> unread[0] = count);
        assertEquals(0, unread[0]);

        // Other login types chat under the nickname.
        login("{\"id\":\"42\",\"username\":\"13800000000\",\"nickName\":\"短信用户\",\"isVip\":0,\"loginType\":\"6\"}");
        ChatHelper.getInstance().startChat();
        assertEquals("短信用户", KfStartHelper.getInstance().getUserName());
        assertEquals("不是", IMChatManager.getInstance().getUserOtherParams().getString("会员用户"));
        assertEquals("验证码登录", IMChatManager.getInstance().getUserOtherParams().getString("用户登录方式"));
    }

    @Test
    public void passwordDigestChecksumAndTheSavedUser() {
        assertEquals("e14fcd72fc01736928c70c08a0328de5", CryptoUtils.md5("123456"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CryptoUtils.getCheckSum("a", "b", "c"));

        // Before any login the manager reports no user, with an empty id rather than null.
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("", UserManager.getInstance().getUserId());
        User user = login("{\"id\":\"7\",\"username\":\"reader07\",\"isVip\":0,\"loginType\":\"1\"}");
        // The password is set after the first save, so the second save must overwrite the stored
        // record.
        user.setPassword(CryptoUtils.md5("123456"));
        UserManager.getInstance().saveUser(user);
        // What a restarted app reads back is in the preferences file.
        String saved = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", "");
        User restored = new Gson().fromJson(saved, User.class);
        assertEquals("reader07", restored.getUsername());
        assertEquals("e14fcd72fc01736928c70c08a0328de5", restored.getPassword());
        assertTrue(UserManager.getInstance().isLogin());
        assertFalse(UserManager.getInstance().isVip());
        assertEquals("7", UserManager.getInstance().getUserId());
    }
}

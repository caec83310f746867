/*
 * Robolectric tests for the login, registration, password and VIP screens, run against a
 * BackendServer that starts fresh for each test. The server is reached both as RxHttp's domain and
 * through an OkHttp interceptor. Accounts are created over plain HTTP the way the app does it,
 * with an MD5 password. The screens are then driven by taps, and each test checks the tips,
 * toasts, started activities and the user saved in UserManager. The VIP tests share helpers that
 * load the goods list, confirm a purchase in BuyTipDialog and return from the pay page. Returning
 * from the pay page waits until the user has been fetched from the server again.
 */
package com.renmevik.golden.sentence.loginAndVip.ui;

import static com.renmevik.golden.sentence.TestViews.await;
import static com.renmevik.golden.sentence.TestViews.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renmevik.golden.sentence.App;
import com.renmevik.golden.sentence.R;
import com.renmevik.golden.sentence.TestViews;
import com.renmevik.golden.sentence.activity.MainActivity;
import com.renmevik.golden.sentence.adapter.VipConfigAdapter;
import com.renmevik.golden.sentence.data.CryptoUtils;
import com.renmevik.golden.sentence.data.UserManager;
import com.renmevik.golden.sentence.entity.event.EventBusBean;
import com.renmevik.golden.sentence.loginAndVip.model.ApiModel;
import com.renmevik.golden.sentence.loginAndVip.model.CouponModel;
import com.renmevik.golden.sentence.loginAndVip.model.User;
import com.renmevik.golden.sentence.loginAndVip.model.UserEvent;
import com.renmevik.golden.sentence.loginAndVip.model.VipGoodsModel;
import com.renmevik.golden.sentence.util.ClickFilter;
import com.renmevik.golden.sentence.view.BuyTipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.param.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class LoginVipTest {
    /**
     * One minute in milliseconds, used by the coupon-timing checks.
     */
    private static final long MINUTE = 60_000;
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        RxHttpPlugins.setDomain(server.getUrl());
        // The SMS service's absolute URL reaches the stand-in too.
        RxHttp.init(new OkHttpClient.Builder().addInterceptor(server.interceptor()).build());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Collects every event posted on the default EventBus while it is registered. Subscribing to
     * Object matches every event type.
     */
    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types each step's texts into the fields, taps the button and expects the step's last text as the tip. */
    private static void checks(Activity activity, int button, int[] fields, String[]... steps) {
        for (String[] step : steps) {
            for (int i = 0; i < fields.length; i++) type(activity, fields[i], step[i]);
            click(activity, button);
            assertEquals(step[fields.length], tip());
        }
    }

    /** Registers the account on the server as the app does; returns the user as the app would save it. */
    private User register(String username, String password) throws IOException {
        // The server is sent the MD5 of the password, and that hash is also kept as the saved
        // user's password, which is how the tests compare it later.
        String pwd = CryptoUtils.md5(password);
        FormBody form = new FormBody.Builder().add("username", username).add("pwd", pwd).add("loginType", "1").build();
        try (Response reply = post("api/doRegister", form)) {
            // The reply body is parsed as an ApiModel whose obj is the new user.
            User user = new Gson().fromJson(reply.body().string(), ApiModel.class).getObj();
            user.setPassword(pwd);
            return user;
        }
    }

    private Response post(String path, FormBody form) throws IOException {
        // Uses its own OkHttpClient with an absolute URL, so these setup calls do not go through
        // the screen under test.
        return new OkHttpClient().newCall(new Request.Builder().url(server.getUrl() + path).post(form).build()).execute();
    }

    @Test
    public void smsCodeLoginChecksTheInputThenRegistersOrLogsIn() throws Exception {
        LoginCodeActivity activity = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        click(activity, R.id.login_turn_password);
        // The switch to password login opens LoginActivity for a result.
        Intent password = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), password.getComponent().getClassName());

        click(activity, R.id.login);
        // The policy check comes first: with no agreement, nothing else is checked.
        assertEquals("请阅读并同意隐私政策和用户协议", tip());
        click(activity, R.id.login_policy);
        click(activity, R.id.login);
        assertEquals("请输入手机号码", tip());
        // Ten digits pass the empty check but fail the format check when a code is requested.
        type(activity, R.id.login_mobile, "1380000000");
        click(activity, R.id.login_code_get);
        assertEquals("手机号码有误", tip());
        type(activity, R.id.login_mobile, "13800000000");
        click(activity, R.id.login);
        assertEquals("请输入短信验证码", tip());
        type(activity, R.id.login_code, "123456");
        click(activity, R.id.login);
        // A code typed before any code was sent is rejected as wrong.
        assertEquals("验证码错误", tip());

        TextView getCode = activity.findViewById(R.id.login_code_get);
        click(activity, R.id.login_code_get);
        await(() -> "验证码已发送".equals(tip()));
        // After a send, the get-code button counts down from 60 seconds and stays disabled.
        assertEquals("60s后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // The sent code is read from the app's "LoginCodeW" preferences, so the test can type the
        // same six digits.
        String code = App.getContext().getSharedPreferences("LoginCodeW", 0).getString("code", "");
        assertEquals(6, code.length());
        type(activity, R.id.login_code, code);
        click(activity, R.id.login);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        User user = UserManager.getInstance().getUser();
        assertEquals("13800000000", user.getUsername());
        // A first SMS login registers the account, using the MD5 of the phone number as its
        // password.
        assertEquals(CryptoUtils.md5("13800000000"), user.getPassword());

        // The account exists now: the second time logs in, and from a purchase a non-member goes on to the VIP center.
        LoginCodeActivity again = Robolectric.buildActivity(LoginCodeActivity.class, new Intent().putExtra("isBuy", true)).setup().get();
        // The second screen fills the mobile field from the saved user.
        assertEquals("13800000000", ((EditText) again.findViewById(R.id.login_mobile)).getText().toString());
        click(again, R.id.login_policy);
        click(again, R.id.login_code_get);
        await(() -> "验证码已发送".equals(tip()));
        type(again, R.id.login_code, App.getContext().getSharedPreferences("LoginCodeW", 0).getString("code", ""));
        click(again, R.id.login);
        await(again::isFinishing);
        assertEquals(user.getId(), UserManager.getInstance().getUserId());
        // Because the user is not a member and isBuy is set, the VIP center is started after
        // login.
        assertEquals(VipCenterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsLoginFromTheMineTabShowsThereOnReturn() throws Exception {
        // The controller is kept so that main can be paused while the login screen is in front and
        // resumed afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView name = main.findViewById(R.id.tv_mine_name);
        assertEquals("登录/注册", name.getText().toString());
        click(main, R.id.mine_header);
        // The login screen is built from the intent that main started, so it gets the same extras
        // the mine header sends.
        LoginCodeActivity login = Robolectric.buildActivity(LoginCodeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        controller.pause();
        click(login, R.id.login_policy);
        type(login, R.id.login_mobile, "13812345678");
        click(login, R.id.login_code_get);
        await(() -> "验证码已发送".equals(tip()));
        type(login, R.id.login_code, App.getContext().getSharedPreferences("LoginCodeW", 0).getString("code", ""));
        click(login, R.id.login);
        await(login::isFinishing);
        // Resuming main refreshes the mine tab from the saved user: the name and the non-member
        // label.
        controller.resume();
        assertEquals("13812345678", name.getText().toString());
        assertEquals("普通用户", ((TextView) main.findViewById(R.id.tv_mine_vip)).getText().toString());
    }

    @Test
    public void passwordLoginChecksTheInputAndSavesTheUser() throws Exception {
        register("reader01", "secret1");
        Events events = new Events();
        // Registered before login, so the UserEvent posted on success is caught.
        EventBus.getDefault().register(events);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        checks(activity, R.id.loginBtn, new int[]{R.id.et_account, R.id.et_password},
                new String[]{"", "", "请输入账号"}, new String[]{"reader01", "", "请输入密码"},
                new String[]{"reader01", "wrong11", "请阅读并勾选用户协议"});
        // The agreement is checked after the account and password, and before any server call.
        click(activity, R.id.agreeLayout);
        click(activity, R.id.loginBtn);
        await(() -> "密码错误".equals(tip()));
        // A wrong password from the server leaves no user logged in.
        assertFalse(UserManager.getInstance().isLogin());

        type(activity, R.id.et_password, "secret1");
        click(activity, R.id.loginBtn);
        await(activity::isFinishing);
        // Unregistered before the checks, so events posted by later code are not collected.
        EventBus.getDefault().unregister(events);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("reader01", UserManager.getInstance().getUser().getUsername());
        assertEquals(CryptoUtils.md5("secret1"), UserManager.getInstance().getUser().getPassword());
        assertTrue(events.posted.get(0) instanceof UserEvent);
    }

    @Test
    public void registerChecksInOrderAndRefusesAnExistingAccount() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The register screen hides its extra login option.
        assertEquals(View.GONE, activity.findViewById(R.id.wechatLogin).getVisibility());
        int[] fields = {R.id.et_account, R.id.et_password, R.id.et_password1};
        // The checks run in order: account present, account at least 6 characters, password
        // present, password at least 6 characters, passwords equal, agreement.
        checks(activity, R.id.register, fields,
                new String[]{"", "", "", "请输入账号"}, new String[]{"abc", "", "", "账号的长度不能少于6个字符"},
                new String[]{"reader02", "", "", "请输入密码"}, new String[]{"reader02", "12345", "", "密码的长度不能少于6个字符"},
                new String[]{"reader02", "123456", "1234567", "密码不一致"}, new String[]{"reader02", "123456", "123456", "请阅读并勾选用户协议"});
        click(activity, R.id.agree_layout);
        click(activity, R.id.register);
        await(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("reader02", UserManager.getInstance().getUser().getUsername());
        assertEquals(CryptoUtils.md5("123456"), UserManager.getInstance().getUser().getPassword());

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(again, R.id.agree_layout);
        // With valid input, the tip right after the tap is the loading one, and the server's
        // answer replaces it later.
        checks(again, R.id.register, fields, new String[]{"reader02", "654321", "654321", "请稍后..."});
        await(() -> "账号已存在".equals(tip()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void changePasswordChecksTheInputAndStoresTheNewPassword() throws Exception {
        // The saved user holds the MD5 of "oldpass", which the screen needs to send as the current
        // password.
        UserManager.getInstance().saveUser(register("reader03", "oldpass"));
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The current password is not compared locally: "wrongpass" passes every input check and
        // only the server rejects it.
        checks(activity, R.id.change, new int[]{R.id.login_password, R.id.login_password1, R.id.login_password2},
                new String[]{"", "", "", "请输入当前密码"}, new String[]{"wrongpass", "", "", "请输入新密码"},
                new String[]{"wrongpass", "12345", "", "新密码的长度不能少于6个字符"}, new String[]{"wrongpass", "newpass", "newpas", "密码不一致"},
                new String[]{"wrongpass", "newpass", "newpass", "请稍后..."});
        await(() -> "原密码错误".equals(tip()));

        type(activity, R.id.login_password, "oldpass");
        click(activity, R.id.change);
        await(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(CryptoUtils.md5("newpass"), UserManager.getInstance().getUser().getPassword());
        // Logging in with the new hash through the API shows the server stored it too; code 200
        // means it was accepted.
        FormBody login = new FormBody.Builder().add("username", "reader03").add("pwd", CryptoUtils.md5("newpass")).build();
        try (Response reply = post("api/dologin", login)) {
            assertEquals(200, new Gson().fromJson(reply.body().string(), ApiModel.class).getCode());
        }
    }

    /** The VIP screens' account, registered and not yet logged in. */
    private User vipUser() throws Exception {
        User user = register("reader09", "secret9");
        // The click filter keeps the last tap of an earlier test, whose clock started where this one's does.
        Field lastClick = ClickFilter.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so the instance argument is null; -1000 puts the last tap far
        // enough back that the next tap passes.
        lastClick.setLong(null, -1000);
        return user;
    }

    private static String text(Activity activity, int id) {
        return TestViews.text(activity.findViewById(id));
    }

    /** A tap after the click filter's half second. */
    private static void tap(Activity activity, int id) {
        // Running the main looper 600 ms ahead passes the click filter's 500 ms and runs any
        // pending posts before the tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        click(activity, id);
    }

    private VipCenterActivity openCenter() throws InterruptedException {
        VipCenterActivity activity = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvVipConfig);
        // The center is ready once all three goods are listed and the coupon view is shown.
        await(() -> list.getAdapter().getItemCount() == 3 && activity.findViewById(R.id.viewCoupon).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Agrees in BuyTipDialog; returns the pay page the order opened. */
    private static Intent agreeAndPay(Activity activity) throws InterruptedException {
        // The openVip tap shows BuyTipDialog. Its confirm button places the order on the server
        // and then starts the pay page.
        BuyTipDialog dialog = (BuyTipDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvOpenVip).performClick();
        // peekNextStartedActivity only looks, so the intent is still there for
        // getNextStartedActivity to consume.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Comes back from the pay page and waits for the user asked from the server again. */
    private void returnFromPayPage(Activity activity, Intent payPage) throws InterruptedException {
        // The stored nickname differs from the server's until the refresh stored the server's answer.
        JsonObject stale = new Gson().toJsonTree(UserManager.getInstance().getUser()).getAsJsonObject();
        // Setting the nickname to "-" makes the awaited "reader09" prove that the refresh after
        // the pay page really stored the server's user.
        stale.addProperty("nickName", "-");
        UserManager.getInstance().saveUser(new Gson().fromJson(stale, User.class));
        shadowOf(activity).receiveResult(payPage, Activity.RESULT_OK, null);
        await(() -> "reader09".equals(UserManager.getInstance().getUser().getNickName()));
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a gesture; only the URL differs between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void vipCenterListsGoodsGivesTheCouponAndPays() throws Exception {
        User user = vipUser();
        // Started from the application context with no user, the center opens SMS login with isBuy
        // set.
        VipCenterActivity.Companion.start(App.getContext());
        Intent login = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(LoginCodeActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isBuy", false));
        // The user is saved only after that, so the center below opens logged in.
        UserManager.getInstance().saveUser(user);

        VipCenterActivity activity = openCenter();
        RecyclerView list = activity.findViewById(R.id.rvVipConfig);
        // The second of the three goods is selected at start.
        assertEquals(1, ((VipConfigAdapter) list.getAdapter()).getSelectedPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivVipBanner).getVisibility());
        // The sale countdown starts at 30 minutes, and the price of 68 is shown before any coupon.
        assertEquals("00:30:00", text(activity, R.id.downTimeView));
        assertEquals("看广告领优惠劵，最高享0元购", text(activity, R.id.tvCouponDesc));
        assertEquals("¥68", text(activity, R.id.tvTotalPrice));

        // With no ad to show, the coupon is granted straight away, and it takes 10 off the yearly
        // price: 68 - 10 = 58.
        tap(activity, R.id.viewCoupon);
        assertEquals("暂无广告可观看，优惠券已发放", tip());
        assertEquals("年度会员优惠券立减10", text(activity, R.id.tvCouponDesc));
        assertEquals("¥58", text(activity, R.id.tvTotalPrice));
        // About a minute after the coupon started, its own countdown shows 29 minutes left.
        ShadowLooper.idleMainLooper(60500, TimeUnit.MILLISECONDS);
        assertEquals("00:29:00", text(activity, R.id.downTimeViewTip));

        ((RadioGroup) activity.findViewById(R.id.rbWechat).getParent()).clearCheck();
        tap(activity, R.id.openVip);
        assertEquals("请选择支付方式", tip());
        ((RadioButton) activity.findViewById(R.id.rbWechat)).setChecked(true);
        tap(activity, R.id.openVip);
        Intent payPage = agreeAndPay(activity);
        assertEquals(H5PayActivity.class.getName(), payPage.getComponent().getClassName());
        Map<String, String> order = server.getOrders().get(0);
        // The order number on the server appears in the pay page URL, and the order holds the
        // coupon price and the pay type of the checked button.
        assertTrue(payPage.getStringExtra("OrderUrl").endsWith("m/pay/" + order.get("orderNo") + ".html"));
        assertEquals("58", order.get("price"));
        assertEquals("wxpay", order.get("payType"));

        // Unpaid, the user stays a non-member, and leaving after the attempt opens the retention screen.
        returnFromPayPage(activity, payPage);
        assertFalse(UserManager.getInstance().isVip());
        // Going back after a pay attempt opens the retention screen, which offers the goods at 48.
        activity.onBackPressed();
        Intent retention = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipRetentionDialogActivity.class.getName(), retention.getComponent().getClassName());
        assertEquals("48", ((VipGoodsModel) retention.getSerializableExtra("param_vip_model")).getZPrice());

        // Only the test marks the order paid; the next refresh makes the user a member.
        server.markPaid(order.get("orderNo"));
        returnFromPayPage(activity, payPage);
        assertTrue(UserManager.getInstance().isVip());
        // Once the user is a member, openVip only shows the member tip.
        tap(activity, R.id.openVip);
        assertEquals("您已经是会员了", tip());
    }

    @Test
    public void vipCenterWithoutPriceOrSaleAndItsRetentionDialog() throws Exception {
        // A sale cycle of 0 hides both the sale countdown and the banner.
        server.activity().put("saleCycle", 0);
        UserManager.getInstance().saveUser(vipUser());
        VipCenterActivity activity = openCenter();
        assertEquals(View.GONE, activity.findViewById(R.id.viewCountDown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivVipBanner).getVisibility());

        // Going back without a pay attempt shows a stay-or-leave dialog: tvStay keeps the center,
        // and tvLeave finishes it.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvStay).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLeave).performClick();
        assertTrue(activity.isFinishing());

        // With the price config failing, the goods list stays empty, the loading dialog closes,
        // and openVip shows a load-failure toast.
        server.handle("api/vip/queryVipPriceConfig", call -> BackendServer.Reply.status(500));
        VipCenterActivity noGoods = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        tap(noGoods, R.id.openVip);
        assertEquals("会员数据加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipPayAndRetentionScreensCheckPayAndCountDown() throws Exception {
        UserManager.getInstance().saveUser(vipUser());
        VipPayActivity pay = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        RecyclerView list = pay.findViewById(R.id.rvVipConfig);
        await(() -> list.getAdapter().getItemCount() == 3);
        // Unselecting the default pay icon leaves no method chosen.
        pay.findViewById(R.id.ivWechat).setSelected(false);
        tap(pay, R.id.openVip);
        assertEquals("请选择支付方式", tip());
        tap(pay, R.id.viewAlipay);
        tap(pay, R.id.openVip);
        assertEquals(AliPayActivity.class.getName(), agreeAndPay(pay).getComponent().getClassName());
        // With no coupon, the pay screen orders at the full 68.
        assertEquals("68", server.getOrders().get(0).get("price"));
        // Closing the pay screen opens the retention screen.
        tap(pay, R.id.ivClose);
        assertEquals(VipRetentionDialogActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        Events events = new Events();
        EventBus.getDefault().register(events);
        // Both retention screens get the goods selected on the pay screen, which shows the 48
        // price and a one-minute countdown.
        VipGoodsModel goods = pay.getSelectedGoods();
        Intent intent = new Intent().putExtra("param_vip_model", goods);
        VipRetentionDialogActivity idle = Robolectric.buildActivity(VipRetentionDialogActivity.class, intent).setup().get();
        assertEquals("立即48元购买年度会员", text(idle, R.id.openVip));
        assertEquals("00:01:00", text(idle, R.id.downTimeView));
        VipRetentionDialogActivity touched = Robolectric.buildActivity(VipRetentionDialogActivity.class, intent).setup().get();
        ((RadioButton) touched.findViewById(R.id.rbAlipay)).setChecked(true);
        // After 61 seconds, the untouched screen has closed and posted an EventBusBean with code
        // 10000. The touched one stays open, its timer still reading 59 seconds.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        EventBus.getDefault().unregister(events);
        assertTrue(idle.isFinishing());
        assertEquals(10000, ((EventBusBean) events.posted.get(0)).getCode());
        assertFalse(touched.isFinishing());
        assertEquals("00:00:59", text(touched, R.id.downTimeView));

        tap(touched, R.id.openVip);
        assertEquals(AliPayActivity.class.getName(), agreeAndPay(touched).getComponent().getClassName());
        assertEquals("48", server.getOrders().get(1).get("price"));
        // Saving a member user makes the next openVip tap only show the member tip.
        UserManager.getInstance().saveUser(new Gson().fromJson("{\"username\":\"reader09\",\"isVip\":1}", User.class));
        tap(touched, R.id.openVip);
        assertEquals("您已经是会员了", tip());
    }

    @Test
    public void payPagesHandTheOrderToThePayAppAndAskForTheResult() throws Exception {
        // Both pay pages finish at once when they get no order URL. Building without setup and
        // invoking the ThrottleClickListener also finishes the page.
        assertTrue(Robolectric.buildActivity(H5PayActivity.class).setup().get().isFinishing());
        H5PayActivity closed = Robolectric.buildActivity(H5PayActivity.class).get();
        new ThrottleClickListener(new CheckBox(closed), 200, closed).onClick(null);
        assertTrue(closed.isFinishing());
        assertTrue(Robolectric.buildActivity(AliPayActivity.class).setup().get().isFinishing());
        // checkActivities(true) makes starting an intent that no installed app resolves fail, so
        // the pay page shows its install tip.
        shadowOf(App.getInstance()).checkActivities(true);
        String url = server.getUrl() + "m/pay/VIP1.html";
        // Each row holds: the pay type, the link the page is sent to, the tip shown when no app
        // handles it, and the package registered to handle it.
        String[][] pages = {{"wxpay", "weixin://wxpay/bizpayurl?pr=VIP1", "请先安装微信，再发起支付", "com.tencent.mm"},
                {"alipay", "alipays://platformapi/startapp?saId=10000007", "请先安装支付宝，再发起支付", "com.eg.android.AlipayGphone"}};
        for (String[] page : pages) {
            // The first pay type opens H5PayActivity with its type; the other opens
            // AliPayActivity.
            ActivityController<? extends Activity> controller = page[0].equals("wxpay")
                    ? Robolectric.buildActivity(H5PayActivity.class, H5PayActivity.Companion.createIntent(App.getContext(), url, "wxpay"))
                    : Robolectric.buildActivity(AliPayActivity.class, AliPayActivity.Companion.createIntent(App.getContext(), url));
            Activity activity = controller.setup().get();
            WebView webView = activity.findViewById(R.id.webView);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());

            // Without a resolver, handing over the link fails and shows the install tip.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(page[1]));
            assertEquals(page[2], tip());
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = page[3];
            app.activityInfo.name = page[3] + ".PayActivity";
            Intent payIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(page[1]));
            // A resolver for exactly this ACTION_VIEW intent lets the same link start the pay app.
            shadowOf(App.getContext().getPackageManager()).addResolveInfoForIntent(payIntent, app);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(page[1]));
            assertEquals(Uri.parse(page[1]), shadowOf(activity).getNextStartedActivity().getData());

            // Pausing and resuming acts as the return from the pay app, which shows the result
            // dialog. Either answer finishes the page with RESULT_OK.
            controller.pause().resume();
            ShadowDialog.getLatestDialog().findViewById(page[0].equals("wxpay") ? R.id.qtv_unpaid : R.id.qtv_paid).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void couponTimingRemainderTimeAndPriceWithCoupon() throws Exception {
        UserManager.getInstance().saveUser(vipUser());
        VipCenterActivity activity = openCenter();
        // Start times are given relative to now, so the checks allow 1 s of drift.
        long now = System.currentTimeMillis();
        // The sale runs in rounds; a coupon runs once.
        assertEquals(20 * MINUTE, activity.getRemainderTime(30 * MINUTE, 1, now - 10 * MINUTE), 1000);
        assertEquals(20 * MINUTE, activity.getRemainderTime(30 * MINUTE, 1, now - 40 * MINUTE), 1000);
        assertEquals(30 * MINUTE, activity.getRemainderTime(30 * MINUTE, 2, 0));
        assertEquals(0, activity.getRemainderTime(30 * MINUTE, 2, now - 40 * MINUTE));

        assertFalse(activity.isDiscountVipGoods());
        tap(activity, R.id.viewCoupon);
        assertTrue(activity.isDiscountVipGoods());
        // The coupon takes 10 off but never goes below 0 (8 gives 0), and an empty price stays
        // empty.
        assertEquals("58", activity.applyCoupon("68"));
        assertEquals("0", activity.applyCoupon("8"));
        assertEquals("", activity.applyCoupon(""));

        // A reopened page keeps the stored coupon's start time ...
        CouponModel coupon = LitePal.findAll(CouponModel.class).get(0);
        assertTrue(coupon.getCouponStartTime() > 0);
        coupon.setCouponStartTime(System.currentTimeMillis() - 10 * MINUTE);
        coupon.saveOrUpdate("viptype=?", coupon.getVipType());
        // A start 10 minutes back leaves 20 minutes on a reopened page.
        assertEquals("00:20:00", text(openCenter(), R.id.downTimeViewTip));
        // ... and ends a coupon whose time ran out, for the page and the table.
        coupon.setCouponStartTime(System.currentTimeMillis() - 40 * MINUTE);
        coupon.saveOrUpdate("viptype=?", coupon.getVipType());
        VipCenterActivity expired = openCenter();
        await(() -> "看广告领优惠劵，最高享0元购".equals(text(expired, R.id.tvCouponDesc)));
        assertEquals("¥68", text(expired, R.id.tvTotalPrice));
        // A coupon past its 30 minutes shows the offer text and the full price again, and its
        // start time in the table is reset to 0.
        assertEquals(0, LitePal.findAll(CouponModel.class).get(0).getCouponStartTime());
        // With coupons switched off the table is cleared.
        App.getContext().getSharedPreferences("vip_config", 0).edit().putBoolean("key_is_has_coupon", false).commit();
        openCenter();
        assertTrue(LitePal.findAll(CouponModel.class).isEmpty());
    }
}

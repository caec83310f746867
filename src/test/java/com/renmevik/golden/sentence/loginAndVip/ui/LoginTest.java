package com.renmevik.golden.sentence.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevik.golden.sentence.App;
import com.renmevik.golden.sentence.R;
import com.renmevik.golden.sentence.data.CryptoUtils;
import com.renmevik.golden.sentence.data.UserManager;
import com.renmevik.golden.sentence.loginAndVip.model.ApiModel;
import com.renmevik.golden.sentence.loginAndVip.model.User;
import com.renmevik.golden.sentence.loginAndVip.model.UserEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.param.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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

    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The text of the latest dialog (a tip, or the loading dialog while it is up). */
    static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) return text;
            }
        }
        return "";
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers the account on the server as the app does; returns the user as the app would save it. */
    static User register(BackendServer server, String username, String password) throws IOException {
        String pwd = CryptoUtils.md5(password);
        FormBody form = new FormBody.Builder().add("username", username).add("pwd", pwd).add("loginType", "1").build();
        try (Response reply = post(server, "api/doRegister", form)) {
            User user = new Gson().fromJson(reply.body().string(), ApiModel.class).getObj();
            user.setPassword(pwd);
            return user;
        }
    }

    static Response post(BackendServer server, String path, FormBody form) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(server.getUrl() + path).post(form).build()).execute();
    }

    @Test
    public void smsCodeLoginChecksTheInputThenRegistersOrLogsIn() throws Exception {
        LoginCodeActivity activity = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        click(activity, R.id.login_turn_password);
        Intent password = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), password.getComponent().getClassName());

        click(activity, R.id.login);
        assertEquals("请阅读并同意隐私政策和用户协议", tip());
        click(activity, R.id.login_policy);
        click(activity, R.id.login);
        assertEquals("请输入手机号码", tip());
        type(activity, R.id.login_mobile, "1380000000");
        click(activity, R.id.login_code_get);
        assertEquals("手机号码有误", tip());
        type(activity, R.id.login_mobile, "13800000000");
        click(activity, R.id.login);
        assertEquals("请输入短信验证码", tip());
        type(activity, R.id.login_code, "123456");
        click(activity, R.id.login);
        assertEquals("验证码错误", tip());

        TextView getCode = activity.findViewById(R.id.login_code_get);
        click(activity, R.id.login_code_get);
        await(() -> "验证码已发送".equals(tip()));
        assertEquals("60s后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        String code = App.getContext().getSharedPreferences("LoginCodeW", 0).getString("code", "");
        assertEquals(6, code.length());
        type(activity, R.id.login_code, code);
        click(activity, R.id.login);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        User user = UserManager.getInstance().getUser();
        assertEquals("13800000000", user.getUsername());
        assertEquals(CryptoUtils.md5("13800000000"), user.getPassword());

        // The account exists now: the second time logs in, and from a purchase a non-member goes on to the VIP center.
        LoginCodeActivity again = Robolectric.buildActivity(LoginCodeActivity.class, new Intent().putExtra("isBuy", true)).setup().get();
        assertEquals("13800000000", ((EditText) again.findViewById(R.id.login_mobile)).getText().toString());
        click(again, R.id.login_policy);
        click(again, R.id.login_code_get);
        await(() -> "验证码已发送".equals(tip()));
        type(again, R.id.login_code, App.getContext().getSharedPreferences("LoginCodeW", 0).getString("code", ""));
        click(again, R.id.login);
        await(again::isFinishing);
        assertEquals(user.getId(), UserManager.getInstance().getUserId());
        assertEquals(VipCenterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordLoginChecksTheInputAndSavesTheUser() throws Exception {
        register(server, "reader01", "secret1");
        Events events = new Events();
        EventBus.getDefault().register(events);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.loginBtn);
        assertEquals("请输入账号", tip());
        type(activity, R.id.et_account, "reader01");
        click(activity, R.id.loginBtn);
        assertEquals("请输入密码", tip());
        type(activity, R.id.et_password, "wrong11");
        click(activity, R.id.loginBtn);
        assertEquals("请阅读并勾选用户协议", tip());
        click(activity, R.id.agreeLayout);
        click(activity, R.id.loginBtn);
        await(() -> "密码错误".equals(tip()));
        assertFalse(UserManager.getInstance().isLogin());

        type(activity, R.id.et_password, "secret1");
        click(activity, R.id.loginBtn);
        await(activity::isFinishing);
        EventBus.getDefault().unregister(events);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("reader01", UserManager.getInstance().getUser().getUsername());
        assertEquals(CryptoUtils.md5("secret1"), UserManager.getInstance().getUser().getPassword());
        assertTrue(events.posted.get(0) instanceof UserEvent);
    }

    @Test
    public void registerChecksInOrderAndRefusesAnExistingAccount() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.wechatLogin).getVisibility());
        String[][] steps = {
                {"", "", "", "请输入账号"}, {"abc", "", "", "账号的长度不能少于6个字符"},
                {"reader02", "", "", "请输入密码"}, {"reader02", "12345", "", "密码的长度不能少于6个字符"},
                {"reader02", "123456", "1234567", "密码不一致"}, {"reader02", "123456", "123456", "请阅读并勾选用户协议"}};
        for (String[] step : steps) {
            type(activity, R.id.et_account, step[0]);
            type(activity, R.id.et_password, step[1]);
            type(activity, R.id.et_password1, step[2]);
            click(activity, R.id.register);
            assertEquals(step[3], tip());
        }
        click(activity, R.id.agree_layout);
        click(activity, R.id.register);
        await(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("reader02", UserManager.getInstance().getUser().getUsername());
        assertEquals(CryptoUtils.md5("123456"), UserManager.getInstance().getUser().getPassword());

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.et_account, "reader02");
        type(again, R.id.et_password, "654321");
        type(again, R.id.et_password1, "654321");
        click(again, R.id.agree_layout);
        click(again, R.id.register);
        await(() -> "账号已存在".equals(tip()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void changePasswordChecksTheInputAndStoresTheNewPassword() throws Exception {
        UserManager.getInstance().saveUser(register(server, "reader03", "oldpass"));
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        String[][] steps = {
                {"", "", "", "请输入当前密码"}, {"wrongpass", "", "", "请输入新密码"},
                {"wrongpass", "12345", "", "新密码的长度不能少于6个字符"}, {"wrongpass", "newpass", "newpas", "密码不一致"}};
        for (String[] step : steps) {
            type(activity, R.id.login_password, step[0]);
            type(activity, R.id.login_password1, step[1]);
            type(activity, R.id.login_password2, step[2]);
            click(activity, R.id.change);
            assertEquals(step[3], tip());
        }
        type(activity, R.id.login_password2, "newpass");
        click(activity, R.id.change);
        await(() -> "原密码错误".equals(tip()));

        type(activity, R.id.login_password, "oldpass");
        click(activity, R.id.change);
        await(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(CryptoUtils.md5("newpass"), UserManager.getInstance().getUser().getPassword());
        FormBody login = new FormBody.Builder().add("username", "reader03").add("pwd", CryptoUtils.md5("newpass")).build();
        try (Response reply = post(server, "api/dologin", login)) {
            assertEquals(200, new Gson().fromJson(reply.body().string(), ApiModel.class).getCode());
        }
    }
}

/*
 * Runs the account registration screen: it checks the typed username, password, confirmation and
 * agreement box, then posts them to the server's register endpoint. On success it saves the
 * returned user, posts a UserEvent and closes. The isBuy flag from the launch intent decides
 * whether a user who is not VIP is sent on to VipCenterActivity, and it is forwarded when the user
 * switches to LoginActivity. A WeChat path runs in this order: authorization code, access token
 * request, user info request, then registration with the openid, falling back to a password login
 * when the server answers code 1. Network callbacks are bound to this activity through
 * RxLife.toMain, and view lookups share the findView cache.
 */
package com.renmevik.golden.sentence.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.renmevik.golden.sentence.App;
import com.renmevik.golden.sentence.R;
import com.renmevik.golden.sentence.activity.PrivacyActivity;
import com.renmevik.golden.sentence.base.BaseActivity;
import com.renmevik.golden.sentence.data.CryptoUtils;
import com.renmevik.golden.sentence.data.UserManager;
import com.renmevik.golden.sentence.util.WechatLoginHelper;
import com.renmevik.golden.sentence.loginAndVip.model.ApiModel;
import com.renmevik.golden.sentence.loginAndVip.model.User;
import com.renmevik.golden.sentence.loginAndVip.model.UserEvent;
import com.renmevik.golden.sentence.loginAndVip.wechatpay.WechatLoginModel;
import com.renmevik.golden.sentence.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;

/**
 * 注册界面
 */
public final class RegisterActivity extends BaseActivity {

    /**
     * Single shared instance that holds the start helper; the static start method below delegates
     * to it.
     */
    public static final Companion Companion = new Companion();

    /**
     * 是否从购买vip的页面跳转过来
     */
    private boolean isBuy = false;

    /**
     * Calls findViewById only the first time an id is asked for and returns the cached view
     * afterwards. For example, the first findView(R.id.agree) searches the layout and later calls
     * return the same object. A null result is also stored, but get then returns null again, so a
     * missing id is searched for on every call. Before the layout is inflated, findViewById
     * returns null.
     */
    public View findView(int id) {

        // The map is created lazily on first use, so it is null until then.
        if (viewCache == null) viewCache = new HashMap<>();
        View v = (View) viewCache.get(id);
        if (v == null) {
            v = findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }

    /**
     * Raw map from boxed view id to View; findView casts each value it reads back to View.
     */
    private HashMap viewCache;

    @Override
    protected boolean supportsSwipeBack() {
        // Returns true so the BaseActivity swipe-back hook is turned on for this screen.
        return true;
    }

    @Override
    protected void init() {
        QMUITopBarLayout mTopBar = ((QMUITopBarLayout) findView(R.id.topBar));
        mTopBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        // Sets the top bar's background alpha to 0, making it transparent over the layout.
        mTopBar.setBackgroundAlpha(0);
        // The launcher must be registered before the activity starts, so it is created here and
        // only launched later from the click listener.
        final ActivityResultLauncher<Intent> register = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult it) {

                // If LoginActivity finishes with RESULT_OK, this screen closes as well. Any other
                // result, such as back, leaves the user on the registration form.
                if (it.getResultCode() == RESULT_OK) {

                    finish();
                }
            }
        });
        QMUIAlphaImageButton wechatLogin = (QMUIAlphaImageButton) findView(R.id.wechatLogin);
        // With the button gone it cannot be tapped, so the wechatLogin branch in registerBtnClick
        // is not reached from this layout while it stays hidden.
        wechatLogin.setVisibility(View.GONE);//隐藏微信登录
        Button passwordLogin = mTopBar.addRightTextButton("密码登录", R.id.top_bar_right_text);
        passwordLogin.setTextColor(Color.parseColor("#AEAEAE"));
        passwordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent login = new Intent(RegisterActivity.this, LoginActivity.class);
                // Passes isBuy on to LoginActivity under the same extra key.
                login.putExtra("isBuy", isBuy);
                register.launch(login);
            }
        });
        // Creates a WeChat API object and registers the app with it; the object is kept in a local
        // variable, not in a field.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "", false);
        api.registerApp("");
        // This runs after the listener above is created, which is fine because the listener reads
        // the isBuy field when it is clicked, not when it is built.
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * One click handler serves several views. It compares the clicked view with each cached view
     * in turn and runs the first matching branch. A view that matches none of them is ignored.
     */
    public final void registerBtnClick(final View view) {

        if (view.equals((QMUIAlphaImageButton) findView(R.id.passwordOp))) {

            // The button's selected state is the show or hide flag, so each tap flips it and the
            // icon and text mode follow it.
            view.setSelected(!view.isSelected());
            if (view.isSelected())
                ((QMUIAlphaImageButton) findView(R.id.passwordOp)).setImageResource(R.mipmap.login_password_show);
            else ((QMUIAlphaImageButton) findView(R.id.passwordOp)).setImageResource(R.mipmap.login_password_hide);
            // Selected shows the plain text and unselected masks it. The cursor is then moved to
            // the end of the text, so it is not left somewhere else after the transformation
            // changes.
            if (view.isSelected())
                ((EditText) findView(R.id.et_password)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else ((EditText) findView(R.id.et_password)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            ((EditText) findView(R.id.et_password)).setSelection(((EditText) findView(R.id.et_password))
                    .length());
        } else if (view.equals((QMUIAlphaImageButton) findView(R.id.password1Op))) {

            // Same toggle as the first password field, applied to the confirmation field.
            view.setSelected(!view.isSelected());
            if (view.isSelected())
                ((QMUIAlphaImageButton) findView(R.id.password1Op)).setImageResource(R.mipmap.login_password_show);
            else ((QMUIAlphaImageButton) findView(R.id.password1Op)).setImageResource(R.mipmap.login_password_hide);


            if (view.isSelected())
                ((EditText) findView(R.id.et_password1)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else ((EditText) findView(R.id.et_password1)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            ((EditText) findView(R.id.et_password1)).setSelection(((EditText) findView(R.id.et_password1))
                    .length());
        } else if (view.equals((QMUIAlphaImageButton) findView(R.id.register))) {

            // Runs the local checks, and only reaches the server if every check passes.
            validateAndRegister();
        } else if (view.equals((QMUIAlphaImageButton) findView(R.id.wechatLogin))) {

            // Starts the WeChat flow, which needs the agreement box ticked first.
            startWechatLogin();
        } else if (view.equals((LinearLayout) findView(R.id.agree_layout))) {

            ((ImageView) findView(R.id.agree)).setSelected(!((ImageView) findView(R.id.agree)).isSelected());
            // The agree image's selected state is the agreement flag that validateAndRegister and
            // startWechatLogin both check; the icon is switched to match it.
            if (((ImageView) findView(R.id.agree)).isSelected())
                ((ImageView) findView(R.id.agree)).setImageResource(R.mipmap.login_checkbox_sel);
            else ((ImageView) findView(R.id.agree)).setImageResource(R.mipmap.login_checkbox_nor);
        } else if (view.equals((TextView) findView(R.id.privacy_policy))) {

           // The int argument picks the document: 0 from the privacy policy link here and 1 from
           // the user agreement link below.
           PrivacyActivity.start(this, 0);
        } else if (view.equals((TextView) findView(R.id.user_agreement))) {

            PrivacyActivity.start(this, 1);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing its message anchored at
     * agree_layout. For example, username "abc12" has 5 characters, so the 6-character rule fails
     * and the passwords are never read. Password "123456" with confirmation "123457" passes the
     * length check but fails the equality check. A confirmation left empty also fails at the
     * equality check.
     */
    private void validateAndRegister() {

        String username = ((EditText) findView(R.id.et_account)).getText().toString();
        if (TextUtils.isEmpty(username)) {

            showWarningTip((LinearLayout) findView(R.id.agree_layout), "请输入账号");
            return;
        }
        // The length is counted in Java chars, so 6 is the minimum number of UTF-16 units, not of
        // visible symbols.
        if (username.length() < 6) {

            showWarningTip((LinearLayout) findView(R.id.agree_layout), "账号的长度不能少于6个字符");
            return;
        }
        String password = ((EditText) findView(R.id.et_password)).getText().toString();
        String password1 = ((EditText) findView(R.id.et_password1)).getText().toString();
        if (TextUtils.isEmpty(password)) {

            showWarningTip((LinearLayout) findView(R.id.agree_layout), "请输入密码");
            return;
        }
        if (password.length() < 6) {

            showWarningTip((LinearLayout) findView(R.id.agree_layout), "密码的长度不能少于6个字符");
            return;
        }
        if (!password.equals(password1)) {

            showWarningTip((LinearLayout) findView(R.id.agree_layout), "密码不一致");
            return;
        }
        // The agreement is checked last, so field errors are reported before the missing tick.
        if (!((ImageView) findView(R.id.agree)).isSelected()) {

            showWarningTip((LinearLayout) findView(R.id.agree_layout), "请阅读并勾选用户协议");
            return;
        }
        // Only the raw values go on from here; registerAccount hashes the password before sending
        // it.
        registerAccount(username, password);
    }

    /**
     * Refuses to start unless the agreement box is ticked. The helper is then set up and login is
     * called with a callback that sends failure and cancel to a tip and passes the success code on
     * to the token request.
     */
    private void startWechatLogin() {
        if (!((ImageView) findView(R.id.agree)).isSelected()) {
            //未选择用户协议
            showWarningTip((LinearLayout) findView(R.id.agree_layout), "请阅读并勾选用户协议");
            return;
        }
        //微信第三方登陆
        WechatLoginHelper.init(this, "");//注册appid
        WechatLoginHelper loginHelper = WechatLoginHelper.getInstance();
        loginHelper.login(new WechatLoginHelper.LoginCallback() {
            @Override
            public void onFailure() {
                //登录失败
                showWarningTip((LinearLayout) findView(R.id.agree_layout), "登录失败");
            }

            @Override
            public void onCancel() {
                //用户取消
                showWarningTip((LinearLayout) findView(R.id.agree_layout), "用户取消");
            }

            @Override
            public void onSuccess(String code) {
                //登陆成功，获取AccessToken
                requestWechatToken(code);
            }
        });
    }

    //微信登录
    private void requestWechatToken(String code) {
        // The loading dialog opened here is closed by a failure callback, or on the success path
        // by registerWithWechat or loginWithPassword. The two requests between them keep it
        // showing.
        showLoading("正在登录...");
        // The authorization code is placed into the query string as it arrives, with no URL
        // encoding.
        String tokenUrl = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                "", "", code);
        RxHttp.get(tokenUrl).asClass(WechatLoginModel.class)
                .to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public void accept(WechatLoginModel wechatToken) {
                // Success here only leads to the next request, so loading is not hidden yet.
                fetchWechatUserInfo(wechatToken.openid, wechatToken.access_token);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                //登陆失败
                hideLoading();
                showWarningTip((LinearLayout) findView(R.id.agree_layout), "登录失败，请重试");
            }
        });
    }

    //获取微信用户信息
    private void fetchWechatUserInfo(String openId, String accessToken) {
        String userInfoUrl = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openId);
        RxHttp.get(userInfoUrl).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public void accept(WechatUserInfo userInfo) {
                // WeChat reports errors in the response body, so a non-empty errcode counts as a
                // failure even when the HTTP call succeeded.
                if (userInfo.errcode != null && userInfo.errcode.length() != 0) {
                    hideLoading();
                    showWarningTip((LinearLayout) findView(R.id.agree_layout), "登录失败，请重试");
                } else {
                    //用微信用户信息注册账号
                    registerWithWechat(userInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                //处理失败
                hideLoading();
                showWarningTip((LinearLayout) findView(R.id.agree_layout), "登录失败，请重试");
            }
        });
    }

    /**
     * Logs in with the same MD5 hashing as registration, so the value sent matches the one stored
     * at sign-up. In this file it is called only when a WeChat registration finds that the account
     * already exists. On success it saves the user, posts UserEvent and closes the screen, with
     * the same VIP redirect as the register paths.
     */
    private void loginWithPassword(final String username, final String password) {
        final String encodedPassword = CryptoUtils.md5(password);
        RxHttp loginRequest = RxHttp.postForm("api/dologin");
        loginRequest.add("appid", "YOUR_APP_ID");
        loginRequest.add("username", username);
        loginRequest.add("pwd", encodedPassword);
        loginRequest.add("packageName", App.getInstance().getPackageName());
        loginRequest.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public void accept(ApiModel apiModel) {

                // Loading is hidden before the code is checked, so it closes on every server
                // answer.
                hideLoading();
                if (apiModel.getCode() == 200) {

                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    final User user = apiModel.getObj();
                    // The hashed password is set on the returned user before it is saved, so the
                    // stored record never holds the typed text.
                    user.setPassword(encodedPassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // Opens the VIP center only when the screen came from the purchase flow and
                    // the returned isVip value is 0. The current screen is closed either way.
                    if (isBuy && user.getIsVip() == 0) {
                        startActivity(new Intent(RegisterActivity.this, VipCenterActivity.class));
                    }
                    finish();
                } else {

                    // A non-200 code with no message is shown as a generic network error;
                    // otherwise the server's own message is shown.
                    if (TextUtils.isEmpty(apiModel.getMsg()))
                        showErrorTip((LinearLayout) findView(R.id.agree_layout), "网络异常，请重试！");
                    else {

                        showErrorTip((LinearLayout) findView(R.id.agree_layout), apiModel.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                //处理异常
                hideLoading();
                showErrorTip((LinearLayout) findView(R.id.agree_layout), "登录失败");
            }
        });
    }

    //注册账号
    private void registerAccount(final String username, final String password) {
        // Sends loginType "1" for a username and password account, where the WeChat path sends
        // "2". Server code 200 means success, 1 is shown as account already exists, and any other
        // code shows the server's message or a generic error.
        showLoading("请稍后...");

        final String encodedPassword = CryptoUtils.md5(password);
        final RxHttp registerRequest = RxHttp.postForm("api/doRegister");
        registerRequest.add("appid", "YOUR_APP_ID");
        registerRequest.add("username", username);
        registerRequest.add("pwd", encodedPassword);
        registerRequest.add("loginType", "1");
        registerRequest.add("packageName", App.getInstance().getPackageName());
        registerRequest.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
                    @Override
                    public void accept(final ApiModel apiModel) {

                        // Hidden first, so loading closes whichever branch follows.
                        hideLoading();
                        if (apiModel.getCode() == 200) {

                            Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                            final User user = apiModel.getObj();
                            user.setPassword(encodedPassword);
                            UserManager.getInstance().saveUser(user);
                            EventBus.getDefault().post(new UserEvent());
                            if (isBuy && user.getIsVip() == 0) {
                                startActivity(new Intent(RegisterActivity.this, VipCenterActivity.class));
                            }
                            finish();
                        } else {

                            if (apiModel.getCode() == 1) {

                                showErrorTip((LinearLayout) findView(R.id.agree_layout), "账号已存在");
                            } else {

                                if (TextUtils.isEmpty(apiModel.getMsg()))
                                    showErrorTip((LinearLayout) findView(R.id.agree_layout), "网络异常，请重试！");
                                else {

                                    showErrorTip((LinearLayout) findView(R.id.agree_layout), apiModel.getMsg());
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {

                        hideLoading();
                        // Transport or parsing failures all show the same network error text.
                        showErrorTip((LinearLayout) findView(R.id.agree_layout), "网络异常，请重试！");
                    }
                });
    }

    //微信注册信息
    private void registerWithWechat(final WechatUserInfo userInfo) {
        // The WeChat openid is sent as the username, and its MD5 hash as the password, with the
        // nickname attached.
        final String encodedPassword = CryptoUtils.md5(userInfo.openid);
        final RxHttp registerRequest = RxHttp.postForm("api/doRegister");
        registerRequest.add("appid", "YOUR_APP_ID");
        registerRequest.add("username", userInfo.openid);
        registerRequest.add("pwd", encodedPassword);
        registerRequest.add("loginType", "2");
        registerRequest.add("nickName", userInfo.nickname);
        registerRequest.add("packageName", App.getInstance().getPackageName());
        registerRequest.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
                    @Override
                    public void accept(final ApiModel apiModel) {

                        // On code 1 the account already exists, so loginWithPassword is called
                        // with the openid as both username and password, and it hashes the openid
                        // the same way. Loading is not hidden in that branch because
                        // loginWithPassword hides it when its own request finishes.
                        if (apiModel.getCode() == 200) {

                            hideLoading();
                            Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            final User user = apiModel.getObj();
                            user.setPassword(encodedPassword);
                            UserManager.getInstance().saveUser(user);
                            EventBus.getDefault().post(new UserEvent());
                            if (isBuy && user.getIsVip() == 0) {
                                startActivity(new Intent(RegisterActivity.this, VipCenterActivity.class));
                            }
                            finish();
                        } else if (apiModel.getCode() == 1) {

                            //账号已存在，直接登录
                            loginWithPassword(userInfo.openid, userInfo.openid);
                        } else {

                            hideLoading();
                            if (TextUtils.isEmpty(apiModel.getMsg())) {

                                showErrorTip((LinearLayout) findView(R.id.agree_layout), "网络异常，请重试！");
                            } else {

                                showErrorTip((LinearLayout) findView(R.id.agree_layout), apiModel.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {

                        hideLoading();
                        showErrorTip((LinearLayout) findView(R.id.agree_layout), "网络异常，请重试！");
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated for this screen; every view id used above must exist in it.
        return R.layout.login_activity_register;
    }

    /**
     * Static entry point that forwards to the Companion instance.
     */
    public static void start(Context context, boolean isBuy) {
        Companion.start(context, isBuy);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null context is ignored. Otherwise the screen is started with isBuy in the extra that
         * init reads back.
         */
        public final void start(Context context, boolean isBuy) {
            if (context != null) {
                context.startActivity(new Intent(context, RegisterActivity.class).putExtra("isBuy", isBuy));
            }
        }
    }

}

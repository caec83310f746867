/*
 * Runs a login screen. loginBtnClick compares the tapped view with cached views and handles the
 * password toggle, the login button, the agreement row and the policy links. A login tap goes to
 * checkInputAndLogin, which stops at the first failed check, and then to doLogin, which posts the
 * form and handles the reply on the main thread. On success the user is saved, an event is posted
 * and a result is set before the screen finishes. The isBuy flag, read in init, decides whether
 * the VIP center opens first.
 */
package com.renmevik.golden.sentence.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevik.golden.sentence.App;
import com.renmevik.golden.sentence.R;
import com.renmevik.golden.sentence.activity.PrivacyActivity;
import com.renmevik.golden.sentence.base.BaseActivity;
import com.renmevik.golden.sentence.data.CryptoUtils;
import com.renmevik.golden.sentence.data.UserManager;
import com.renmevik.golden.sentence.loginAndVip.model.ApiModel;
import com.renmevik.golden.sentence.loginAndVip.model.User;
import com.renmevik.golden.sentence.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;

public final class LoginActivity extends BaseActivity {
    /**
     * Comes from the "isBuy" intent extra and defaults to false, so a plain launch never routes to
     * the VIP center.
     */
    private boolean isBuy;
    private HashMap<Integer, View> viewCache;

    /**
     * Checks run in order: account, then password, then the agreement tick. Only the first failure
     * shows a warning anchored at the agreement row, so an empty account hides a missing password.
     * Only emptiness is tested, so an account of one space passes.
     */
    private final void checkInputAndLogin() {
        String account = ((EditText)this.findCachedView(R.id.et_account)).getText().toString();
        boolean accountEmpty = account.length() == 0;
        String tip;
        LinearLayout tipAnchor;
        if (accountEmpty) {
            tipAnchor = (LinearLayout)this.findCachedView(R.id.agreeLayout);
            tip = "请输入账号";
            this.showWarningTip(tipAnchor, tip);
        } else {
            String password = ((EditText)this.findCachedView(R.id.et_password)).getText().toString();
            boolean passwordEmpty = password.length() == 0;
            if (passwordEmpty) {
                tipAnchor = (LinearLayout)this.findCachedView(R.id.agreeLayout);
                tip = "请输入密码";
                this.showWarningTip(tipAnchor, tip);
            } else {
                ImageView agree = (ImageView)this.findCachedView(R.id.agree);
                // The agreement state lives in this ImageView's selected flag, which loginBtnClick
                // flips when the agreement row is tapped.
                if (agree.isSelected()) {
                    this.doLogin(account, password);
                } else {
                    tipAnchor = (LinearLayout)this.findCachedView(R.id.agreeLayout);
                    tip = "请阅读并勾选用户协议";
                    this.showWarningTip(tipAnchor, tip);
                }
            }
        }

    }

    private final void doLogin(String name, String pwd) {
        this.showLoading("正在登录...");
        // The password is hashed once here. The same hash is sent to the server and later stored
        // on the saved user.
        final String encodedPwd = CryptoUtils.md5(pwd);
        RxHttp request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", name);
        request.add("pwd", encodedPwd);
        request.add("packageName", App.getInstance().getPackageName());
        // RxLife.toMain delivers both callbacks on the main thread, bound to this activity, so the
        // handlers can touch views directly.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Runs first so the loading shown by showLoading closes whatever the reply code
                // is.
                hideLoading();
                // Only code 200 counts as success. Any other code shows the server's msg, or a
                // generic network-error tip when msg is null or empty.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(encodedPwd);
                    UserManager.getInstance().saveUser(user);
                    // Posted after saveUser, so a subscriber that reads the stored user on this
                    // event finds the new one.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    // When the screen was opened from a purchase flow, a non-VIP user is sent on
                    // to VipCenterActivity after logging in.
                    if (isBuy && user.getIsVip() == 0) {
                        LoginActivity.this.startActivity(new Intent(LoginActivity.this, VipCenterActivity.class));
                    }

                    // Tells the caller the login succeeded.
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showErrorTip(findCachedView(R.id.agreeLayout), "网络异常，请重试！");
                } else {
                    showErrorTip(findCachedView(R.id.agreeLayout), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                hideLoading();
                // Network or conversion failures end here with a fixed login-failed tip; the
                // throwable itself is not shown.
                showErrorTip(findCachedView(R.id.agreeLayout), "登录失败");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout)this.findCachedView(R.id.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginActivity.this.finish();
            }
        });
        ((QMUITopBarLayout)this.findCachedView(R.id.topBar)).setBackgroundAlpha(0);
        // Read once at startup and only used later, in the success handler of doLogin.
        this.isBuy = this.getIntent().getBooleanExtra("isBuy", false);
    }

    // Looks up a view by id, caching the result for later calls.
    public View findCachedView(int id) {
        // As in the other screens, a null lookup is cached as null and so is retried on each call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Matches the tapped view by reference against the cached views. A view that matches none of
     * the five branches does nothing.
     */
    public final void loginBtnClick(View v) {
        if (v == (QMUIAlphaImageButton)this.findCachedView(R.id.passwordOp)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton)this.findCachedView(R.id.passwordOp);
            QMUIAlphaImageButton currentOp = (QMUIAlphaImageButton)this.findCachedView(R.id.passwordOp);
            // Flips the toggle's selected state. The new state then picks both the icon and the
            // transformation: selected shows the password as plain text, unselected masks it.
            passwordOp.setSelected(!currentOp.isSelected());
            currentOp = (QMUIAlphaImageButton)this.findCachedView(R.id.passwordOp);
            EditText passwordText;
            TransformationMethod method;
            if (currentOp.isSelected()) {
                ((QMUIAlphaImageButton)this.findCachedView(R.id.passwordOp)).setImageResource(R.mipmap.login_password_show);
                passwordText = (EditText)this.findCachedView(R.id.et_password);
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                ((QMUIAlphaImageButton)this.findCachedView(R.id.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                passwordText = (EditText)this.findCachedView(R.id.et_password);
                method = PasswordTransformationMethod.getInstance();
            }

            // After the transformation is swapped, the next line puts the cursor back at the end
            // of the text.
            passwordText.setTransformationMethod(method);
            ((EditText)this.findCachedView(R.id.et_password)).setSelection(((EditText)this.findCachedView(R.id.et_password)).length());
        } else if (v == (QMUIAlphaImageButton)this.findCachedView(R.id.loginBtn)) {
            this.checkInputAndLogin();
        } else if (v == (LinearLayout)this.findCachedView(R.id.agreeLayout)) {
            ImageView agree = (ImageView)this.findCachedView(R.id.agree);
            ImageView currentAgree = (ImageView)this.findCachedView(R.id.agree);
            // Same flip pattern as the password toggle. checkInputAndLogin reads this selected
            // flag, and the icon is set to match it.
            agree.setSelected(!currentAgree.isSelected());
            currentAgree = (ImageView)this.findCachedView(R.id.agree);
            boolean selected = currentAgree.isSelected();
            ((ImageView)this.findCachedView(R.id.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v == (TextView)this.findCachedView(R.id.privacyPolicy)) {
            // The privacy-policy link passes 0 and the user-agreement link passes 1 to
            // PrivacyActivity.start.
            PrivacyActivity.start(this, 0);
        } else if (v == (TextView)this.findCachedView(R.id.userAgreement)) {
            PrivacyActivity.start(this, 1);
        }

    }
}

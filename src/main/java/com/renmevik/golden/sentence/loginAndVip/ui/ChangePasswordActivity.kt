/*
 * Lets a logged-in user change the password. One click handler serves three show/hide toggles and
 * the submit button: a toggle switches its field between masked and plain text, and submit checks
 * the three fields in order. Valid input sends MD5 hashes of the old and new passwords together
 * with the current username. On success, the returned user is stored with the new hash before the
 * screen closes.
 */
package com.renmevik.golden.sentence.loginAndVip.ui

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.data.CryptoUtils
import com.renmevik.golden.sentence.data.UserManager
import com.renmevik.golden.sentence.base.BaseActivity
import com.renmevik.golden.sentence.loginAndVip.model.ApiModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

class ChangePasswordActivity : BaseActivity() {
    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        // The left image button only closes the screen.
        topBar.addLeftImageButton(R.drawable.example_icon,R.drawable.__ic_back).setOnClickListener({
            finish()
        })
        // A top bar alpha of 0 draws no bar background.
        topBar.setBackgroundAlpha(0)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register_with_code
    }


    /**
     * Works out which view was clicked by comparing it with views looked up by id. Each toggle
     * flips isSelected: selected shows plain text with the open icon, and unselected masks the
     * text with the closed icon. The cursor is then moved to the end of the text, so it stays
     * there after the transformation is swapped.
     */
    fun changePasswordBtnClick(v:View)
    {
        // op goes with login_password (current), op1 with login_password1 (new), and op2 with
        // login_password2 (confirmation).
        if (v == findViewById<QMUIAlphaImageButton>(R.id.login_password_op)) {
            findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected =
                !findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected
            if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected) {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op)
                    .setImageResource(R.mipmap.user_vip_pwd_open)
                findViewById<EditText>(R.id.login_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op)
                    .setImageResource(R.mipmap.user_vip_pwd_close)
                findViewById<EditText>(R.id.login_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.login_password).setSelection(findViewById<EditText>(R.id.login_password).length())

        } else if (v == findViewById<QMUIAlphaImageButton>(R.id.login_password_op1)) {
            findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).isSelected =
                !findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).isSelected
            if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).isSelected) {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op1)
                    .setImageResource(R.mipmap.user_vip_pwd_open)
                findViewById<EditText>(R.id.login_password1).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op1)
                    .setImageResource(R.mipmap.user_vip_pwd_close)
                findViewById<EditText>(R.id.login_password1).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.login_password1).setSelection(findViewById<EditText>(R.id.login_password1).length())
        }else if (v == findViewById<QMUIAlphaImageButton>(R.id.login_password_op2)) {
            findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).isSelected =
                !findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).isSelected
            if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).isSelected) {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op2)
                    .setImageResource(R.mipmap.user_vip_pwd_open)
                findViewById<EditText>(R.id.login_password2).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op2)
                    .setImageResource(R.mipmap.user_vip_pwd_close)
                findViewById<EditText>(R.id.login_password2).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.login_password2).setSelection(findViewById<EditText>(R.id.login_password2).length())
        }else if(v == findViewById<QMUIAlphaTextView>(R.id.change)) {
            // Checks stop at the first failure: empty current password, empty new password, new
            // password too short, then mismatched confirmation. Only one warning shows each time.
            val oldPassword = findViewById<EditText>(R.id.login_password).text.toString()
            if (oldPassword.isEmpty()) {
                showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入当前密码")
                return
            }
            val password = findViewById<EditText>(R.id.login_password1).text.toString()
            if (password.isEmpty()) {
                showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入新密码")
                return
            }
            // The length counts characters: "abc12" (5) is rejected and "abc123" (6) passes. The
            // current password has no length check.
            if (password.length < 6) {
                showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "新密码的长度不能少于6个字符")
                return
            }
            // An exact, case-sensitive comparison with the new password.
            if (findViewById<EditText>(R.id.login_password2).text.toString() != password) {
                showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "密码不一致")
                return
            }
            userPswUpdate(oldPassword, password)
        }
    }

    private fun userPswUpdate(oldPsw: String, newPassword: String) {
        // Both callbacks hide this loading indicator, on success and on failure alike.
        showLoading("请稍后...")
        // Hashed once and used both in the request and in the saved user, so the stored value is
        // the same one the server received.
        val encodedNewPassword = CryptoUtils.md5(newPassword)
        val request = RxHttp.postForm("api/updatePsw")
        request.add("appid", "YOUR_APP_ID")
        request.add("username", UserManager.getInstance().user.username)
        request.add("oldPsw", CryptoUtils.md5(oldPsw))
        request.add("newPsw", encodedNewPassword)
        request.asClass(ApiModel::class.java).to(RxLife.toMain(this)).subscribe(
            {
                hideLoading()
                if (it.code == 200) {
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show()
                    // The user object the server returns replaces the saved user, with its
                    // password field overwritten by the new hash.
                    val user = it.obj
                    user.password = encodedNewPassword
                    UserManager.getInstance().saveUser(user)
                    finish()
                } else {
                    // A failed response with no message gets a generic network tip; otherwise the
                    // server's message is shown.
                    if (TextUtils.isEmpty(it.msg)){
                        showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
                    }else{
                        showTip(findViewById<QMUITopBarLayout>(R.id.topBar), it.msg)
                    }
                }
            }
        ) {
            // Runs when the request itself fails, as opposed to a response with a non-200 code.
            hideLoading()
            showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "密码修改失败")
        }
    }


}

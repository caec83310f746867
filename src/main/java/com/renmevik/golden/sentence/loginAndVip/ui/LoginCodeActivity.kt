/*
 * Runs a phone-number login screen: the user asks for a six-digit SMS code, the code in the reply
 * is kept and compared locally with what the user types, and a match starts a register call that
 * falls back to a password login when the server answers code 1. The send time, code and number
 * are saved in preferences, so a reopened screen resumes the 60-second resend countdown, which a
 * main-looper handler drives by re-posting a message each second. A successful register or login
 * saves the user, may open the VIP page, and finishes with RESULT_OK; the password screen launched
 * from here closes this one the same way.
 */
package com.renmevik.golden.sentence.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.renmevik.golden.sentence.App
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.data.CryptoUtils
import com.renmevik.golden.sentence.data.UserManager
import com.renmevik.golden.sentence.activity.PrivacyActivity
import com.renmevik.golden.sentence.base.BaseActivity
import com.renmevik.golden.sentence.loginAndVip.model.ApiModel
import com.renmevik.golden.sentence.loginAndVip.model.CodeLoginModel
import com.renmevik.golden.sentence.loginAndVip.model.User
import com.renmevik.golden.sentence.util.PreferenceHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife

import org.jetbrains.anko.startActivity

import kotlin.random.Random

import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class LoginCodeActivity : BaseActivity() {

    private lateinit var spHelper: PreferenceHelper
    private lateinit var passwordLoginLauncher: ActivityResultLauncher<Intent>
    /**
     * Epoch millis of the last successful send, with 0 meaning no countdown; saved under "time" so
     * the countdown survives a restart.
     */
    private var lastSendTime = 0L
    /**
     * Code taken from the send reply and compared with the typed code in submitLogin; saved under
     * "code" and cleared after a successful login.
     */
    private var smsCode = ""
    /**
     * Number the code was sent to; submitLogin rejects the code if the typed number no longer
     * equals it.
     */
    private var mobile = ""
    private var fromBuy = false

    /**
     * Each tick recomputes elapsed seconds from lastSendTime instead of counting ticks, so late
     * messages or a restored send time still give the right label.
     */
    private inner class CountdownHandler(looper: Looper) : Handler(looper) {
        private val interval = 1000L

        fun startCountdown() {
            // The same message value must be used here and in stopCountdown, because
            // removeMessages only cancels messages that match it.
            sendEmptyMessageDelayed(257, interval)
        }

        fun stopCountdown() {
            removeMessages(257)
        }

        override fun handleMessage(msg: Message) {
            // Integer division truncates, e.g. 59.9 s elapsed gives 59 and the label reads "1s".
            val time = (System.currentTimeMillis() - lastSendTime) / 1000

            println("time=$time")

            // At 60 seconds the chain ends: the button is re-enabled and no further message is
            // posted.
            if (time >= 60) {
                lastSendTime = 0
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).isEnabled = true
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "获取验证码"
            } else {
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "${60 - time}s后重新获取"
                // Re-posting only in this branch makes the countdown stop itself.
                startCountdown()
            }
        }
    }

    /**
     * Bound to the main looper so handleMessage can change views on the UI thread.
     */
    private val countdownHandler = CountdownHandler(Looper.getMainLooper())

    private fun requestSmsCode() {
        showLoading("正在获取验证码")

        // nextDouble is in [0, 1), so the result falls in 100000..999999, e.g. 0.5 gives 550000;
        // it is the Nonce header and feeds the checksum, not the code the user receives.
        val randomCode = (Random.nextDouble() * 900_000 + 100_000).toInt().toString()
        val curTime = (System.currentTimeMillis() / 1000).toString()
        // The checksum is built from the same nonce and time strings that go into the headers, so
        // neither may be regenerated between signing and sending.
        val sign = CryptoUtils.getCheckSum(getString(R.string.netease_sms_app_secret), randomCode, curTime)

        RxHttp.postForm("https://api.netease.im/sms/sendcode.action")
            .addHeader("AppKey", getString(R.string.netease_sms_app_key))
            .addHeader("Nonce", randomCode)
            .addHeader("CurTime", curTime)
            .addHeader("CheckSum", sign)
            .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
            .add("templateid", getString(R.string.netease_sms_template_id))
            .add("mobile", mobile)
            .add("codeLen", 6)
            .asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    showTip(findViewById(R.id.topBar), "验证码已发送")
                    // The reply's obj is kept as the expected code for the local comparison in
                    // submitLogin.
                    smsCode = it.obj
                    // The button is disabled and the countdown started only when the send
                    // succeeds, so a failed send leaves it enabled.
                    lastSendTime = System.currentTimeMillis()
                    findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "60s后重新获取"
                    findViewById<QMUIAlphaTextView>(R.id.login_code_get).isEnabled = false
                    countdownHandler.startCountdown()
                    // These three keys are read back by init to refill the number and resume the
                    // countdown.
                    spHelper.putLong("time", lastSendTime)
                    spHelper.putString("code", smsCode)
                    spHelper.putString("mobile", mobile)
                } else {
                    // Falls back to msg when desc is empty.
                    showWarningTip(findViewById(R.id.topBar),it.desc.ifEmpty { it.msg })
                }
            }, {
                hideLoading()
                showWarningTip(findViewById(R.id.topBar),"网络异常，请重试！")
            })
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.ic_back_black, R.id.qmui_topbar_item_left_back)
            .setOnClickListener {
                finish()
            }
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)

        fromBuy = intent.getBooleanExtra("isBuy", false)
        // When the password screen returns RESULT_OK, this screen passes the same result on and
        // closes.
        passwordLoginLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { res ->
            if (res.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
        }

        spHelper = PreferenceHelper(this, "LoginCodeW")
        mobile = spHelper.getString("mobile", "")
        lastSendTime = spHelper.getLong("time", 0L)
        smsCode = spHelper.getString("code", "")

        findViewById<EditText>(R.id.login_mobile).setText(mobile)

        // For example, a code sent 20 s ago shows "40s后重新获取" with the button disabled; a stored
        // time of 0 or 60 s and more skips this.
        val time = (System.currentTimeMillis() - lastSendTime) / 1000
        if (lastSendTime != 0L && time < 60) {
            findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "${60 - time}s后重新获取"
            findViewById<QMUIAlphaTextView>(R.id.login_code_get).isEnabled = false
            countdownHandler.startCountdown()
        }
    }

    /**
     * Called only as the fallback from register on code 1; the loading shown by submitLogin is
     * hidden in both callbacks here.
     */
    private fun loginWithPassword(mobile: String, password: String) {
        val md5Pwd = CryptoUtils.md5(password)
        RxHttp.postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username", mobile)
            .add("pwd", md5Pwd)
            .add("loginType", "6")
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    // Clearing the saved time and code means a reopened screen starts with no
                    // countdown and no stored code, while the number stays to prefill the field.
                    spHelper.putLong("time", 0)
                    spHelper.putString("code", "")
                    Toast.makeText(
                        this@LoginCodeActivity,
                        "登录成功",
                        Toast.LENGTH_SHORT
                    ).show()
                    val user: User = it.obj
                    // The saved user carries the MD5 hash, not the raw password.
                    user.password = md5Pwd
                    UserManager.getInstance().saveUser(user)
                    // The VIP page opens only when launched from a purchase and the user has isVip
                    // 0; the screen still finishes in every success case.
                    if (fromBuy) {
                        // 去开通vip
                        if (user.isVip == 0) {
                            startActivity<VipCenterActivity>()
                        }
                    }
                    setResult(RESULT_OK)
                    finish()
                } else if (TextUtils.isEmpty(it.msg)) {
                    showErrorTip(findViewById(R.id.topBar),"网络异常，请重试！")
                } else {
                    showErrorTip(findViewById(R.id.topBar),it.msg)
                }
            }, {
                hideLoading()
                showErrorTip(findViewById(R.id.topBar),"登录失败")
            })
    }

    private fun submitLogin() {
        // Checks run in this order: policy agreement, non-empty number, 11 characters, non-empty
        // code, then the match against the sent code.
        if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            showWarningTip(findViewById(R.id.topBar),"请阅读并同意隐私政策和用户协议")
            return
        }
        val mobile = findViewById<EditText>(R.id.login_mobile).text.toString()
        if (mobile.isEmpty()) {
            showWarningTip(findViewById(R.id.topBar),"请输入手机号码")
            return
        }
        // Only the length is checked, not whether the characters are digits.
        if (mobile.length != 11) {
            showWarningTip(findViewById(R.id.topBar),"手机号码有误")
            return
        }
        val code = findViewById<EditText>(R.id.login_code).text.toString()
        if (code.isEmpty()) {
            showWarningTip(findViewById(R.id.topBar),"请输入短信验证码")
            return
        }

        // Both values must equal those from the last successful send, which after a restart come
        // from preferences.
        if (smsCode != code || this.mobile != mobile) {
            showTip(findViewById(R.id.topBar),"验证码错误")
            return
        }

        //开始登录
        showLoading("正在登录")
        // The number is passed as nickname, username and password alike.
        register(mobile, mobile, mobile)
    }

    /**
     * Code 200 finishes the login, code 1 retries through loginWithPassword with the raw password,
     * and any other code shows the server message or a generic one.
     */
    private fun register(nickName: String, username: String, password: String) {
        //先注册登录
        val md5Pwd = CryptoUtils.md5(password)
        RxHttp.postForm("api/doRegister")
            .add("appid", "YOUR_APP_ID")
            .add("username", username)
            .add("pwd", md5Pwd)
            .add("loginType", "6")
            .add("nickName", nickName)
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                if (it.code == 200) {
                    hideLoading()
                    spHelper.putLong("time", 0)
                    spHelper.putString("code", "")
                    Toast.makeText(
                        this@LoginCodeActivity,
                        "登录成功",
                        Toast.LENGTH_SHORT
                    ).show()
                    val user: User = it.obj
                    user.password = md5Pwd
                    UserManager.getInstance().saveUser(user)
                    if (fromBuy) {
                        // 去开通vip
                        if (user.isVip == 0) {
                            startActivity<VipCenterActivity>()
                        }
                    }
                    setResult(RESULT_OK)
                    finish()
                } else if (it.code == 1) {
                    // Loading stays visible here because loginWithPassword hides it when its own
                    // call ends.
                    loginWithPassword(username, password)
                } else {
                    hideLoading()
                    if (TextUtils.isEmpty(it.msg)) {
                        showErrorTip(findViewById(R.id.topBar),"网络异常，请重试！")
                    } else {
                        showErrorTip(findViewById(R.id.topBar),it.msg)
                    }
                }
            }, {
                hideLoading()
                showErrorTip(findViewById(R.id.topBar),"网络异常，请重试！")
            })
    }

    /**
     * Compares the clicked view with each known view in turn; the first match decides the action.
     */
    fun loginCodeBtnClick(v: View) {
        if (v == findViewById<QMUIAlphaTextView>(R.id.login_code_get)) {
            if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
                showWarningTip(findViewById(R.id.topBar),"请阅读并同意隐私政策和用户协议")
                return
            }
            // The field is overwritten before validation, so even a rejected number replaces the
            // one the last code was sent to.
            mobile =findViewById<EditText>(R.id.login_mobile).text.toString()
            if (mobile.isEmpty()) {
                showWarningTip(findViewById(R.id.topBar),"请输入手机号码")
                return
            }
            if (mobile.length != 11) {
                showWarningTip(findViewById(R.id.topBar),"手机号码有误")
                return
            }
            requestSmsCode()
        } else if (v == findViewById<QMUIAlphaTextView>(R.id.login_turn_password)) {
            val intent = Intent(context, LoginActivity::class.java)
            // Passes the purchase flag on so the password screen can make the same VIP decision.
            intent.putExtra("isBuy", fromBuy)
            passwordLoginLauncher.launch(intent)
        } else if (v == findViewById<QMUIAlphaTextView>(R.id.login)) {
            submitLogin()
        } else if (v == findViewById<TextView>(R.id.login_privacy_policy)) {
            // 0 is used for the privacy-policy link and 1 for the user-agreement link.
            PrivacyActivity.start(context, 0)
        } else if (v == findViewById<TextView>(R.id.login_user_agreement)) {
            PrivacyActivity.start(context, 1)
        } else if (v == findViewById<LinearLayout>(R.id.login_policy)) {
            // The selected state is the flag read by both agreement checks; the image is switched
            // to match it.
            findViewById<ImageView>(R.id.login_policy_agree).isSelected =
                !findViewById<ImageView>(R.id.login_policy_agree).isSelected
            if (findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
                findViewById<ImageView>(R.id.login_policy_agree).setImageResource(R.mipmap.shape_selected)
            } else {
                findViewById<ImageView>(R.id.login_policy_agree).setImageResource(R.mipmap.shape_select)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_code
    }

    override fun onDestroy() {
        // Removing pending ticks stops the handler from updating views after the activity is
        // destroyed.
        countdownHandler.stopCountdown()
        super.onDestroy()
    }
}

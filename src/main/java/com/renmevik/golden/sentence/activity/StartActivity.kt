/*
 * Holds the system splash screen until a coroutine finishes startup on the main thread, then shows
 * the privacy dialog or goes straight to LauncherActivity. onInstallSplash must run before init,
 * because init reads mSplashScreen. The flag privacyAgreed links the coroutine and onResume, so
 * the dialog step runs whichever happens later. PrivacyListener handles the dialog's two buttons,
 * and goToLauncher ends this activity.
 */
package com.renmevik.golden.sentence.activity

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.lifecycle.Lifecycle

import com.renmevik.golden.sentence.App
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.base.BaseActivity
import com.renmevik.golden.sentence.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {
    private lateinit var mSplashScreen: SplashScreen
    // keeps the splash screen on until the startup coroutine has run
    private val keepSplash = AtomicBoolean(true)
    private var privacyAgreed = false

    private lateinit var mCoroutineScope: CoroutineScope

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    /**
     * init dereferences this lateinit field, so the hook has to run first.
     */
    override fun onInstallSplash() {
        super.onInstallSplash()
        mSplashScreen = installSplashScreen()
    }

    override fun init() {
        // The splash stays visible while this returns true, and it is checked again until
        // keepSplash turns false.
        mSplashScreen.setKeepOnScreenCondition {
            keepSplash.get()
        }
        // Under a SupervisorJob, a failing child does not cancel the scope. onDestroy cancels the
        // scope so the pending work cannot touch a destroyed activity.
        mCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        mCoroutineScope.launch(Dispatchers.IO) {
            // Set on the main thread before the splash is released, so onResume opens the privacy
            // step once the flag is true; the first onResume has run by then and is caught up here.
            withContext(Dispatchers.Main) {
                privacyAgreed = true
                // compareAndSet lets the release happen once, even if this block ran twice.
                keepSplash.compareAndSet(true, false)
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) showPrivacyDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Before the coroutine sets the flag this does nothing. Afterwards, every resume,
        // including a return from the background, runs the privacy step again.
        if (privacyAgreed) showPrivacyDialog()
    }

    class PrivacyListener(
        private val provider: SplashScreenViewProvider?,
        private val activity: StartActivity
    ) :
        PrivacyDialog.OnClickBottomListener {
        override fun onNegativeClick() {
            // Declining closes this activity without reaching LauncherActivity.
            provider?.remove()
            activity.finish()
        }

        override fun onPositiveClick() {
            provider?.remove()
            activity.goToLauncher()
        }
    }

    // goes straight on when the privacy dialog does not need to be shown
    private fun showPrivacyDialog(provider: SplashScreenViewProvider? = null) {
        // Both callers pass no provider, so every provider?.remove() here and in PrivacyListener
        // does nothing.
        if (!PrivacyDialog.showPrivacy(this, PrivacyListener(provider, this))) {
            provider?.remove()
            goToLauncher()
        }
    }

    private fun goToLauncher() {
        // The consent result is reported before LauncherActivity opens.
        UMConfigure.submitPolicyGrantResult(App.getContext(), true)
        startActivity<LauncherActivity>()
        finish()
        // Zero animations make the switch to LauncherActivity without a visible transition.
        overridePendingTransition(0, 0)
    }
}

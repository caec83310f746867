/*
 * Tests the about and feedback screens and the ad SDK setup helper. The about screen's
 * customer-service lines follow the static flag HuaweiStatusMessages.showCustomerService, which
 * one test switches off; restoreSettings sets the flag back after every test. The ad tests call
 * AdSdkHelper.initAds and then read the SDK's global config, so each depends on initAds having run
 * earlier in the same test.
 */
package com.renmevik.golden.sentence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.renmevik.golden.sentence.activity.AboutUsActivity;
import com.renmevik.golden.sentence.activity.FeedbackActivity;
import com.renmevik.golden.sentence.ad.AdSdkHelper;
import com.renmevik.golden.sentence.data.HuaweiStatusMessages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @After
    public void restoreSettings() {
        // Static fields keep their values between tests in one run. Without this reset, a later
        // AboutUsActivity test would find the service lines hidden.
        HuaweiStatusMessages.showCustomerService = true;
    }

    private static CharSequence title(android.app.Activity activity) {
        // Both screens use a QMUITopBarLayout with id topBar; this reads the title set on its
        // inner top bar.
        return ((QMUITopBarLayout) activity.findViewById(R.id.topBar)).getTopBar().getTitle();
    }

    @Test
    public void aboutUsShowsVersionAndCustomerServiceBySetting() {
        AboutUsActivity shown = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("关于我们", title(shown).toString());
        assertEquals("V2.5", ((TextView) shown.findViewById(R.id.tv_app_version)).getText().toString());
        TextView service = shown.findViewById(R.id.tv_customer_service);
        assertEquals(View.VISIBLE, service.getVisibility());
        // The visible service line ends with the value of customerServiceQq.
        assertTrue(service.getText().toString().endsWith(HuaweiStatusMessages.customerServiceQq));

        HuaweiStatusMessages.showCustomerService = false;
        // A fresh activity is built after the flag changes, so the screen is created with the new
        // value.
        AboutUsActivity hidden = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(View.GONE, hidden.findViewById(R.id.tv_customer_service).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.tv_service_des).getVisibility());

        // The top bar's left back button finishes the screen.
        hidden.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(hidden.isFinishing());
    }

    @Test
    public void feedbackThanksAndClosesOnSubmitAndBack() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("给点建议", title(activity).toString());
        // With nothing typed, submitting still shows the thank-you toast and finishes the screen.
        activity.findViewById(R.id.submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        FeedbackActivity back = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        back.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void personalAdsSettingIsSavedAndHandedToTheAdSdk() {
        // A null callback is accepted. Personal ads start enabled, and the SDK config data carries
        // the setting as a one-entry JSON list with value "1".
        AdSdkHelper.initAds(null);
        assertTrue(AdSdkHelper.isPersonalAdsOpen());
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]", TTAdSdk.getConfig().getData());

        // Turning the setting off must do two things: isPersonalAdsOpen must then read false, and
        // the SDK config data must be rewritten with value "0".
        AdSdkHelper.setPersonalAdsOpen(false);
        assertFalse(AdSdkHelper.isPersonalAdsOpen());
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]", TTAdSdk.getConfig().getData());
        // The privacy controller denies the SDK storage, phone state and the Android ID.
        TTCustomController controller = TTAdSdk.getConfig().getCustomController();
        assertFalse(controller.isCanUseWriteExternal() || controller.isCanUsePhoneState() || controller.isCanUseAndroidId());
    }

    @Test
    public void initAdsReportsSuccessOnceStartedAndTheChannelIsNotRestricted() {
        // A one-element array lets the anonymous callback count calls, since captured locals must
        // be effectively final.
        int[] successes = {0};
        TTAdSdk.Callback callback = new TTAdSdk.Callback() {
            @Override
            public void success() {
                successes[0]++;
            }

            @Override
            public void fail(int code, String msg) {
            }
        };
        AdSdkHelper.initAds(callback);
        // initAds is called twice and success must be counted twice, so a repeated init still
        // reaches the callback.
        AdSdkHelper.initAds(callback);
        assertEquals(2, successes[0]);
        assertFalse(AdSdkHelper.isRestrictedChannel());
    }
}

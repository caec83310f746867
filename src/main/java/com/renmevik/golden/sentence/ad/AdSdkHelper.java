/*
 * Wraps the ad SDK's static setup. initAds runs initSdk, which calls TTAdSdk.init once per process
 * and then startSdk, which requests TTAdSdk.start unless a start is already done or pending, and
 * relays the outcome to the caller's callback. The personal-ads choice is kept in the "ADNotice"
 * preferences under "isOpen" and defaults to true. It is read when the config is built, and when
 * it changes it is written back and pushed to the SDK with updateAdConfig.
 */
package com.renmevik.golden.sentence.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.renmevik.golden.sentence.App;
import com.renmevik.golden.sentence.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkHelper {
    /**
     * sdkInitialized stays true once init has run. sdkStarted is set before start is requested and
     * is cleared only by a start failure, so a later initAds call retries start but not init.
     */
    private static boolean sdkInitialized, sdkStarted;

    /**
     * Builds the config from the app id and the current personal-ads setting, sent as a JSON data
     * string. The custom controller returns false for external writes, phone state, Android ID and
     * alist.
     */
    private static TTAdConfig buildAdConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType()
                .data(buildPersonalAdsJson(isPersonalAdsOpen()))
                .useTextureView(true) //使用TextureView控件播放视频
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false)
                .supportMultiProcess(false) //是否支持多进程
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false; //不能读取imei、imsi信息等信息
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }
                }).build();
    }

    /**
     * Init runs at most once for the life of the process, even if start later fails; start is
     * attempted on each call that finds it not started.
     */
    private static void initSdk(TTAdSdk.Callback callback) {
        if (!sdkInitialized) {
            TTAdSdk.init(App.getContext(), buildAdConfig());
            sdkInitialized = true;
        }
        startSdk(callback);
    }

    private static void startSdk(TTAdSdk.Callback callback) {
        if (!sdkStarted) {
            // Set before the asynchronous start, so a second call that arrives before the result
            // reports success at once instead of starting again.
            sdkStarted = true;
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (callback != null) callback.success();
                }

                @Override
                public void fail(int i, String s) {
                    // Clearing the flag lets the next initAds call request start again.
                    sdkStarted = false;
                    if (callback != null) callback.fail(i, s);
                }
            });
        } else {
            // When start is already done or pending, the caller is told success immediately.
            if (callback != null) callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Produces a one-element JSON array. With open=true it gives
     * [{"name":"personal_ads_type","value":"1"}]; with false the value is "0". If building fails,
     * the exception is printed and an empty string is returned.
     */
    private static String buildPersonalAdsJson(boolean open) {
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("name", "personal_ads_type");
            object.put("value", open ? "1" : "0");
            array.put(object);
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns true when the user has never changed the setting.
     */
    public static boolean isPersonalAdsOpen() {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isOpen", true);
    }

    /**
     * Whether the privacy policy tells the user how to turn personal ads off: while they are on,
     * the "ADNotice" setting.
     */
    public static boolean opNoticeState() {
        return isPersonalAdsOpen();
    }

    public static void setPersonalAdsOpen(boolean open) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isOpen", open).apply();

        // The new config sets only the data field, which carries the new personal-ads value to the
        // SDK that is already initialized.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(buildPersonalAdsJson(open)).build());
    }

    public static void initAds(TTAdSdk.Callback callback) {
        AdSdkHelper.initSdk(callback);
    }

    /**
     * True only when the build's channel string resource equals one of three fixed names; any
     * other channel, including an empty one, gives false.
     */
    public static Boolean isRestrictedChannel() {
        String channel = App.getContext().getString(R.string.bugly_channel);
        return "vivo".equals(channel) || "xiaomi".equals(channel) || "baidu".equals(channel);
    }
}

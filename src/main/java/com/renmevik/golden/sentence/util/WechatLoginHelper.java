package com.renmevik.golden.sentence.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in on the WeChat SDK: init registers the app id, login asks WeChat for an auth code.
 */
public class WechatLoginHelper {

    private static WechatLoginHelper instance;

    private final IWXAPI api;

    private WechatLoginHelper(IWXAPI api) {
        this.api = api;
    }

    public static void init(Context context, String appId) {
        // The application context keeps the API from holding on to an activity.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        // Calling init again replaces the instance and its API.
        instance = new WechatLoginHelper(api);
    }

    /** Null until init. */
    public static WechatLoginHelper getInstance() {
        return instance;
    }

    /**
     * Sends WeChat the request for the user's auth code; without WeChat installed, or when the request
     * cannot be sent, the callback hears of the failure at once.
     */
    public void login(LoginCallback callback) {
        // Checked first, so the callback fails at once rather than waiting for a reply that cannot
        // come.
        if (!api.isWXAppInstalled()) {
            callback.onFailure();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // True only means the request went out; onSuccess and onCancel are never called from here.
        if (!api.sendReq(req)) {
            callback.onFailure();
        }
    }

    public interface LoginCallback {
        void onFailure();

        void onCancel();

        void onSuccess(String code);
    }
}

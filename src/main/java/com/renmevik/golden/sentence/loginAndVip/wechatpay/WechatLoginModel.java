package com.renmevik.golden.sentence.loginAndVip.wechatpay;

/**
 * WeChat's reply to the auth code: the token and the user's openid.
 */
public class WechatLoginModel {
    /**
     * Field names match the JSON keys, so renaming them breaks parsing.
     */
    public String access_token;
    public String openid;
}

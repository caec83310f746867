package com.renmevik.golden.sentence.loginAndVip.wechatpay;

/**
 * WeChat's user info; errcode is set only when the request failed.
 */
public class WechatUserInfo {
    /**
     * A null errcode means success; field names match the JSON keys.
     */
    public String errcode;
    public String openid;
    public String nickname;
}

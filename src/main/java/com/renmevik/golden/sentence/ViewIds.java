package com.renmevik.golden.sentence;

/** The view ids the Java screens look up, under the names they use. */
public final class ViewIds {
    public static final int topBar = R.id.topBar;
    public static final int submit = R.id.submit;
    public static final int content = R.id.content;
    public static final int contact = R.id.contact;
    public static final int addImage = R.id.addImage;
    public static final int img1Layout = R.id.img1Layout;
    public static final int img2Layout = R.id.img2Layout;
    public static final int img3Layout = R.id.img3Layout;
    public static final int img1 = R.id.img1;
    public static final int img2 = R.id.img2;
    public static final int img3 = R.id.img3;
    public static final int deleteImg1 = R.id.deleteImg1;
    public static final int deleteImg2 = R.id.deleteImg2;
    public static final int deleteImg3 = R.id.deleteImg3;
    public static final int et_account = R.id.et_account;
    public static final int et_password = R.id.et_password;
    public static final int et_password1 = R.id.et_password1;
    public static final int passwordOp = R.id.passwordOp;
    public static final int password1Op = R.id.password1Op;
    public static final int loginBtn = R.id.loginBtn;
    public static final int register = R.id.register;
    public static final int wechatLogin = R.id.wechatLogin;
    public static final int agree = R.id.agree;
    public static final int agreeLayout = R.id.agreeLayout;
    public static final int agree_layout = R.id.agree_layout;
    public static final int privacyPolicy = R.id.privacyPolicy;
    public static final int userAgreement = R.id.userAgreement;
    public static final int privacy_policy = R.id.privacy_policy;
    public static final int user_agreement = R.id.user_agreement;

    private ViewIds() {
    }
}

/*
 * Connects the logged-in user to the customer-service chat SDK. The lazily created singleton sets
 * up the SDK helper once, with the request base and a Glide image loader. startChat sends the
 * user's device and account details as extra parameters and then opens the chat; getUnreadCount
 * asks the service for the number of unread messages. Both pick the chat user name the same way:
 * the username for login type "1", the nickname otherwise.
 */
package com.renmevik.golden.sentence.service;

import android.os.Build;

import com.renmevik.golden.sentence.App;
import com.renmevik.golden.sentence.R;
import com.renmevik.golden.sentence.data.UserManager;
import com.renmevik.golden.sentence.loginAndVip.model.User;
import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHelper {
    private KfStartHelper kfHelper;

    public static ChatHelper getInstance() {
        return SingletonHolder.instance;
    }

    private ChatHelper() {
        initKf();
    }

    /**
     * The holder class delays building the instance, and so initKf, until getInstance is first
     * called, and JVM class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final ChatHelper instance = new ChatHelper();
    }


    /**
     * Maps the stored login-type code to a readable label. Any code outside "1" to "6" gives the
     * unknown label, and a null code would throw in the String switch.
     */
    private String loginTypeName(String loginType) {
        switch (loginType) {
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
        }
        return "未知";
    }

    /**
     * 初始化客服SDK
     * */
    private void initKf() {
        kfHelper = KfStartHelper.getInstance();
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        kfHelper.setImageLoader(new ImkfImageLoader());
    }

    /**
     * 设置用户的其它参数
     * */
    private void setUserParams(User user) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("包名", "com.renmevik.golden.sentence");
            jsonObject.put("App版本", "v2.5");
            jsonObject.put("App名称", App.getContext().getString(R.string.app_name));
            jsonObject.put("公司", App.getContext().getString(R.string.company));
            jsonObject.put("渠道", App.getContext().getString(R.string.bugly_channel));
            jsonObject.put("手机型号", Build.MODEL);
            jsonObject.put("手机类型", Build.BRAND);
            jsonObject.put("手机系统版本", Build.VERSION.RELEASE);
            jsonObject.put("AndroidSDK", Build.VERSION.SDK_INT);
            jsonObject.put("用户ID", user.getId());
            jsonObject.put("用户名", user.getUsername());
            jsonObject.put("用户昵称", user.getNickName());
            // The VIP flag is read from UserManager at call time, so it reflects the user's state
            // when the chat is opened.
            jsonObject.put("会员用户", UserManager.getInstance().isVip() ? "是" : "不是");
            jsonObject.put("用户登录方式", loginTypeName(user.getLoginType()));
            IMChatManager.getInstance().setUserOtherParams("", jsonObject, false, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getUnreadCount(IMChatManager.HttpUnReadListen httpUnReadListen) {
        // Returns without calling the listener when no user is logged in.
        if (!UserManager.getInstance().isLogin()) return;
        User user = UserManager.getInstance().getUser();
        // Uses the same name rule as startChat, so the unread count refers to the same chat user.
        String username = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        IMChatManager.getInstance().getMsgUnReadCountFromService("YOUR_KF_ACCESS_ID", username, user.getId(), httpUnReadListen);
    }

    /**
     * 跳转聊天
     * */
    public void startChat() {
        // Expects UserManager to hold a user, because the user's fields are read directly.
        User user = UserManager.getInstance().getUser();
        setUserParams(user);
        String username = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        kfHelper.initSdkChat("YOUR_KF_ACCESS_ID", username, user.getId());
    }
}

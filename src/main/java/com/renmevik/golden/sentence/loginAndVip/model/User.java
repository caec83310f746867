package com.renmevik.golden.sentence.loginAndVip.model;

/**
 * The account the server returns on login and register. isVip is 0 for a non-member; loginType is
 * "1" account, "2" WeChat, "6" SMS code (see ChatHelper). The password is the digest the app sent.
 */
public class User {
    private String id;
    private String username;
    private String nickName;
    private String password;
    private int isVip;
    private String loginType;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The only setter: refreshUser puts the stored digest back, since Gson fills every other field
     * straight from the reply.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getLoginType() {
        return loginType;
    }
}

// Plain stand-in for the 7moor customer-service chat SDK (a service, not rebuilt): starting a chat records who it is for.
package com.m7.imkfsdk;

import com.moor.imkf.IMChatManager;
import com.moor.imkf.listener.IMoorImageLoader;

public final class KfStartHelper {
    private static final KfStartHelper INSTANCE = new KfStartHelper();
    private IMoorImageLoader imageLoader;
    private String accessId, userName, userId;

    private KfStartHelper() {
    }

    public static KfStartHelper getInstance() {
        return INSTANCE;
    }

    /** The loader the chat screen would show pictures with. */
    public void setImageLoader(IMoorImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Opens the chat for the user; the agent's replies waiting for them count as read. */
    public void initSdkChat(String accessId, String userName, String userId) {
        // Unlike the SDK, this opens no chat screen.
        this.accessId = accessId;
        this.userName = userName;
        this.userId = userId;
        IMChatManager.getInstance().readAll(userId);
    }

    public String getAccessId() {
        return accessId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}

// Plain stand-in for the 7moor chat SDK's IMChatManager (a service, not rebuilt): the user's extra fields and their unread replies.
package com.moor.imkf;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private JSONObject userOtherParams;

    public interface HttpUnReadListen {
        void onUnRead(int count);
    }

    private IMChatManager() {
    }

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    /** The fields shown to the agent beside the user; onDone, when given, runs once they are kept. */
    public void setUserOtherParams(String reserved, JSONObject params, boolean isNewUser, Runnable onDone) {
        userOtherParams = params;
        if (onDone != null) onDone.run();
    }

    public JSONObject getUserOtherParams() {
        return userOtherParams;
    }

    public void getMsgUnReadCountFromService(String accessId, String userName, String userId, HttpUnReadListen listen) {
        // Answers at once from local counts, where the SDK asks its server and calls back later.
        Integer count = unread.get(userId);
        listen.onUnRead(count == null ? 0 : count);
    }

    /** An agent's replies to the user; with no agents here, only a test sends them. */
    public void receive(String userId, int replies) {
        unread.merge(userId, replies, Integer::sum);
    }

    /** The chat is open, so its replies are read. */
    public void readAll(String userId) {
        unread.remove(userId);
    }
}

package com.renmevik.golden.sentence.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renmevik.golden.sentence.App;
import com.renmevik.golden.sentence.loginAndVip.model.User;

/**
 * The logged-in user, kept as JSON in SharedPreferences so it survives a restart. Each call reads
 * the preferences again; nothing is held in memory.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        // Every call opens the same private file named "user"; the platform caches it after the
        // first load.
        return App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return getUser() != null;
    }

    /** Any isVip other than 0 is a member, as the login screens read it. */
    public boolean isVip() {
        User user = getUser();
        return user != null && user.getIsVip() != 0;
    }

    public void saveUser(User user) {
        // apply writes to disk later, but getUser sees the new value at once.
        preferences().edit().putString("user", new Gson().toJson(user)).apply();
    }

    /** Null when nobody is logged in. */
    public User getUser() {
        String json = preferences().getString("user", null);
        // A fresh parse on every call, so no two callers share a User object.
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    /** "" when nobody is logged in. */
    public String getUserId() {
        User user = getUser();
        return user == null ? "" : user.getId();
    }
}

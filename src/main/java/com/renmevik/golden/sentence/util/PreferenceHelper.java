package com.renmevik.golden.sentence.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private final String prefName;

    private final Context context;

    public PreferenceHelper(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
    }

    /**
     * Each call looks the preferences up again by name in private mode, so a helper holds only the
     * context and the name.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor edit2() {
        return preferences().edit();
    }

    public long getLong2(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public String getString2(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public boolean getBoolean2(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    /**
     * apply() writes in the background and returns at once, so a read right after sees the new
     * value in memory.
     */
    public void putLong(String key, long defValue) {
        SharedPreferences.Editor edit = edit2();
        edit.putLong(key, defValue);
        edit.apply();
    }

    public void putString2(String key, String defValue) {
        edit2().putString(key, defValue).apply();
    }

    public void putBoolean2(String key, boolean defValue) {
        edit2().putBoolean(key, defValue).apply();
    }
}

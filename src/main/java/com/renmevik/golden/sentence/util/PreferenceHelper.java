/*
 * Reads and writes typed values in one named, app-private SharedPreferences file, looked up again
 * from the stored Context on every call. Getters return defValue when the key is absent; writers
 * commit with apply, so a new value can be read at once in-process while the disk write happens in
 * the background.
 */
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

    private SharedPreferences preferences() {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor() {
        return preferences().edit();
    }

    /**
     * Reading a key stored under a different type throws ClassCastException.
     */
    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putLong(String key, long value) {
        editor().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        editor().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value).apply();
    }
}

/*
 * Stores settings as strings in the private "dorverio" SharedPreferences. The static instance's
 * context must be set before get or put; AppTest sets it for each test's application.
 */
package net.dorverio.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置：以字符串保存在 SharedPreferences 中
 */
public final class Prefs {
    public static Prefs instance;
    public Context context;

    private SharedPreferences preferences() {
        return context.getSharedPreferences("dorverio", Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never stored.
     */
    public String get(String key) {
        return preferences().getString(key, null);
    }

    public void put(String key, String value) {
        // commit writes synchronously, so a get right afterwards sees the new value.
        preferences().edit().putString(key, value).commit();
    }
}

/*
 * Reads and writes one private preferences file named NAME; an absent key reads as an empty string
 * or 0.
 */
package com.mivevik.sina.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private static final String NAME = "sina";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        // apply writes to disk in the background but updates memory at once, so a following
        // getString already sees the value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }
}

/* Stand-in for Umeng analytics' MobclickAgent (an analytics service, not rebuilt): each call the screens make is logged. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static void log(String call, Object... args) {
        Log.i(TAG, call + java.util.Arrays.toString(args));
    }

    public static void a(Context context) {
        log("a", context);
    }

    public static void b(Context context) {
        log("b", context);
    }

    public static void a(String page) {
        log("a", page);
    }

    public static void b(String page) {
        log("b", page);
    }

    public static void c(Context context, String event) {
        log("c", context, event);
    }

    public static void a(String provider, String userId) {
        log("a", provider, userId);
    }

    public static void d(boolean flag) {
        log("d", flag);
    }

    public static void a(Context context, EScenarioType type) {
        log("a", context, type);
    }
}

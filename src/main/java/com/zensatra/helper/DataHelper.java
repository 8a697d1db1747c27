/*
 * Thin wrapper over one private preferences file shared by every caller. Missing keys return ""
 * for strings, 0 for longs and the caller's default for ints, so an empty string cannot be told
 * apart from an unset key.
 */
package com.zensatra.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据存储（SharedPreferences）
 */
public class DataHelper {
    private static final String SP_NAME = "jzyx_data";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringSF(Context context, String key) {
        return getSP(context).getString(key, "");
    }

    public static void setStringSF(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this sees the new value.
        getSP(context).edit().putString(key, value).apply();
    }

    public static long getLongSF(Context context, String key) {
        return getSP(context).getLong(key, 0);
    }

    public static void setLongSF(Context context, String key, long value) {
        getSP(context).edit().putLong(key, value).apply();
    }

    public static int getIntergerSF(Context context, String key, int defValue) {
        return getSP(context).getInt(key, defValue);
    }

    public static void setIntergerSF(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).apply();
    }
}

/*
 * Thin wrappers over android.util.Log at debug, verbose and error level, with one error variant
 * that also logs a throwable.
 */
package com.zensatra.common.log;

import android.util.Log;

/**
 * 日志工具
 */
public class JLog {

    public static void d(String tag, String msg) {
        // Concatenating with "" turns a null msg into the text "null", so Log never receives a
        // null message.
        Log.d(tag, "" + msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, "" + msg, tr);
    }
}

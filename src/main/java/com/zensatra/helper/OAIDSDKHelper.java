/*
 * Loads the native OAID library at most once per process and records whether it succeeded.
 */
package com.zensatra.helper;

import com.zensatra.common.log.JLog;

/**
 * OAID（移动安全联盟 SDK）的 native 库预加载
 */
public class OAIDSDKHelper {
    private static final String TAG = "OAIDSDKHelper";
    private static final String LIBRARY_NAME = "msaoaidsec";
    private static boolean isLoaded = false;
    private static boolean isTried = false;

    public static boolean isLibraryLoaded() {
        return isLoaded;
    }

    /**
     * 只尝试加载一次；库不存在时不抛异常
     */
    public static synchronized void preLoad() {
        if (isTried) {
            return;
        }
        // Marked before trying, so a failed load is not retried.
        isTried = true;
        try {
            System.loadLibrary(LIBRARY_NAME);
            isLoaded = true;
        } catch (Throwable e) {
            JLog.d(TAG, "preLoad: " + e.getMessage());
        }
    }
}

/*
 * Stand-in for the GDT ad-attribution SDK (com.qq.gdt.action), which no registry serves.
 * Only the members the app calls; each logs and keeps the last call's name and arguments.
 */
package com.qq.gdt.action;

import android.util.Log;

import java.util.Arrays;

public class ActionUtils {
    private static final String TAG = "ActionUtils(stand-in)";
    public static String lastMethod;
    public static Object[] lastArgs;

    /**
     * Nothing is sent anywhere: every call is only logged and kept in lastMethod and lastArgs,
     * whereas the real ActionUtils reports the user action through the SDK.
     */
    private static void keep(String method, Object... args) {
        Log.d(TAG, method + Arrays.toString(args));
        lastMethod = method;
        lastArgs = args;
    }

    public static void onRegister(String method, boolean success) {
        keep("onRegister", method, success);
    }

    public static void onLogin(String method, boolean success) {
        keep("onLogin", method, success);
    }

    public static void onCreateRole(String roleName) {
        keep("onCreateRole", roleName);
    }

    public static void onUpdateLevel(int level) {
        keep("onUpdateLevel", level);
    }

    public static void onQuestFinish(String id, String type, String name, int number, String desc, boolean success) {
        keep("onQuestFinish", id, type, name, number, desc, success);
    }

    public static void onPurchase(String type, String name, String id, int number, String channel, String currency,
                                  int value, boolean success) {
        keep("onPurchase", type, name, id, number, channel, currency, value, success);
    }
}

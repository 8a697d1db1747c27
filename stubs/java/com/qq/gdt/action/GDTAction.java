/*
 * Stand-in for the GDT ad-attribution SDK (com.qq.gdt.action), which no registry serves.
 * Only the members the app calls; it logs each call and keeps what was last set.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    private static final String TAG = "GDTAction(stand-in)";
    public static boolean inited;
    public static String userActionSetId;
    public static String userUniqueId;
    public static String lastAction;

    public static void init(Context context, String actionSetId, String appSecretKey) {
        init(context, actionSetId, appSecretKey, "");
    }

    public static void init(Context context, String actionSetId, String appSecretKey, String channelId) {
        Log.d(TAG, "init " + actionSetId + " channel " + channelId);
        userActionSetId = actionSetId;
        inited = true;
    }

    public static void setUserUniqueId(String id) {
        Log.d(TAG, "setUserUniqueId " + id);
        userUniqueId = id;
    }

    public static void logAction(String action) {
        Log.d(TAG, "logAction " + action);
        lastAction = action;
    }
}

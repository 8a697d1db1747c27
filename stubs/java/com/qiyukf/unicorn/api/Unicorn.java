/*
 * Stand-in for the customer-service chat SDK (com.qiyukf.unicorn), which no registry serves.
 * There is no chat service here: opening it logs and keeps the request, and the unread count
 * is what was last set on it.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public class Unicorn {
    private static final String TAG = "Unicorn(stand-in)";
    public static String lastTitle;
    public static ConsultSource lastSource;
    public static int unreadCount;

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.d(TAG, "openServiceActivity " + title + " group " + source.groupId);
        lastTitle = title;
        lastSource = source;
    }

    public static int getUnreadCount() {
        return unreadCount;
    }
}

/*
 * Base for analytics plugins. It fixes the set of action methods that Plugin.execute can reach by
 * name, and gives empty bodies to every lifecycle hook except onCreate, onResume, onPause and
 * onDestroy, which a subclass must still implement. It also offers report, a static helper that
 * posts one event to a given URL.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

public abstract class PluginAnalytics extends Plugin {

    /**
     * String constants shared with subclasses; report itself uses none of them.
     */
    public static final String REPORT_ACTION_ABIEVENT = "abi_event";
    public static final String REPORT_ACTION_REG = "reg";
    public static final String REPORT_ACTION_ACTIVATE = "act";
    public static final String REPORT_ACTION_PAY = "pay";
    public static final String REPORT_ACTION_PAY_REFUSE = "pay_refuse";
    public static final String REPORT_ACTION = "action";
    public static final String REPORT_DATA_MONEY = "money";
    public static final String REPORT_DATA_EVENTNAME = "event_name";
    public static final String REPORT_DATA_GID = "gid";
    public static final String REPORT_DATA_CTYPE = "ctype";
    public static final String REPORT_DATA_IMEI = "imei";
    public static final String REPORT_DATA_OAID = "oaid";
    public static final String REPORT_DATA_DEVICENO = "deviceno";
    public static final String REPORT_DATA_ANDROIDID = "androidid";
    public static final String REPORT_DATA_UID = "uid";
    public static final String REPORT_DATA_TEMPLATE = "template_id";

    /**
     * Each action uses the (Context, HashMap, callback) signature that Plugin looks up by
     * reflection. A concrete subclass must declare these abstract ones, so isActionSupported finds
     * them there.
     */
    public abstract void init(Context context, HashMap params, PluginExecutor.executeCallback callback);

    public abstract void login(Context context, HashMap params, PluginExecutor.executeCallback callback);

    public abstract void logout(Context context, HashMap params, PluginExecutor.executeCallback callback);

    public abstract void payRequest(Context context, HashMap params, PluginExecutor.executeCallback callback);

    public abstract void paySuccess(Context context, HashMap params, PluginExecutor.executeCallback callback);

    public abstract void analytics(Context context, HashMap params, PluginExecutor.executeCallback callback);

    public abstract void submitGameInfo(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * Empty here. Unless a subclass overrides it, isActionSupported reports false, because
     * getDeclaredMethod ignores inherited methods, and execute reports actionNotFoundError.
     */
    public void gameExit(Context context, HashMap params, PluginExecutor.executeCallback callback) {

    }

    public abstract void register(Context context, HashMap params, PluginExecutor.executeCallback callback);

    public abstract void ApplicationOnCreate(Context context, HashMap params, PluginExecutor.executeCallback callback);


    public abstract void exitGame(Context context, HashMap params, PluginExecutor.executeCallback callback);

    public abstract void KBIEvent(Context context, HashMap params, PluginExecutor.executeCallback callback);

    /**
     * No-op lifecycle hooks; a subclass overrides only those it needs.
     */
    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onRestart(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Sends nothing, and never calls listener, when eventData is null or empty. Otherwise it posts
     * event=action, type "1" and data=eventData to url through the shared HttpClient, with action
     * and listener passed on unchecked.
     */
    public static void report(Context context, String url, String action, String eventData, HttpClient.HttpResponseListener listener) {
        if (!TextUtils.isEmpty(eventData)) {
            Map<String, Object> params = new HashMap<>();
            params.put("event", action);
            params.put("type", "1");
            params.put("data", eventData);
            HttpClient.getInstance().httpPost(context, url, params, listener);
        }
    }
}

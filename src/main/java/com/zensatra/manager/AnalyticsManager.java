/*
 * Routes game and payment events to the plugins registered under the "analytics" category and
 * forwards Activity lifecycle calls through PluginCenter. Most entry points call exe, which looks
 * the plugins up and runs the named target on each one. pay and reportData work differently when a
 * positive template_id is stored: they first ask a server whether the event may be sent, and
 * dispatch only from the HTTP callback. A per-user, per-event switch kept in DataHelper storage
 * lets the server turn an event off. getInstance must run first, because it stores the shared
 * static context that the context-less calls use and it loads the plugins.
 */
package com.zensatra.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.h5.JZAPI;
import com.zensatra.helper.DataHelper;
import com.zensatra.sdk.plugin.Plugin;
import com.zensatra.sdk.plugin.PluginAnalytics;
import com.zensatra.sdk.plugin.PluginCenter;
import com.zensatra.sdk.plugin.PluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager implements IManager {
    public static final String TAG = "AnalyticsManager";
    /**
     * Set only by getInstance and cleared by destroy; a null value means the next getInstance
     * registers with SDKManager and loads plugins again.
     */
    public static AnalyticsManager mInstance;
    /**
     * Name of the last non-null plugin run by exeAnalytics; getData depends on it, so it stays
     * empty until some event has been dispatched.
     */
    private static String mPluginName = "";
    /**
     * Context from the first getInstance call after each reset; register and destroy use it, and
     * it stays null until getInstance has run.
     */
    public static Context mContext;
    /**
     * Event kinds passed as tag to reportData and sent as interface_id; the server reply carries
     * one back to choose the plugin target. KBIEVENT's value 1 also serves as the default "on"
     * value of the stored switch.
     */
    public static final int KBIEVENT = 1;
    public static final int PAYREQUEST = 2;
    public static final int PAYENDED = 3;
    /**
     * Fixed segment of the switch key built in reportData, placed between uid and tag.
     */
    public static String I_MASK = "307315";

    /**
     * Clears the singleton and then destroys the plugins with the stored context; mContext keeps
     * its value until the next getInstance replaces it.
     */
    @Override
    public void destroy() {
        mInstance = null;
        PluginCenter.destroyAll(mContext);
    }

    /**
     * Only the first call after a reset keeps its context; later calls ignore the argument and
     * return the same instance. Synchronized so two threads cannot both register and load plugins.
     */
    public synchronized static AnalyticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
            mContext = context;
            SDKManager.getInstance(mContext).addManage(AnalyticsManager.class.getName(), mInstance);
            PluginCenter.load(mContext);
        }
        return mInstance;
    }

    private static void exe(Context context, String target, HashMap<String, Object> param) {
        exeAnalytics(context, target, param);
    }

    /**
     * Uses the static mContext, so it has a context only after getInstance has run.
     */
    private static void exe(String target, HashMap<String, Object> param) {
        exeAnalytics(mContext, target, param);
    }

    /**
     * 执行统计 Plugin
     */
    private static void exeAnalytics(Context context, String target, HashMap<String, Object> param) {
        // If no analytics plugin is found, the method returns with only a verbose log line, so the
        // event is dropped.
        ArrayList<Plugin> plugins = PluginCenter.pluginsWithCategory(context, "analytics");

        if (plugins == null || plugins.isEmpty()) {
            JLog.v(TAG, "cant find plugins analytics");
            return;
        }

        // Each non-null plugin runs the same target with the same param map and no listener.
        // mPluginName ends up holding the last plugin's name; with plugins A then B it holds B's.
        Iterator<Plugin> itr = plugins.iterator();
        while (itr.hasNext()) {
            Plugin plugin = itr.next();
            if (plugin != null) {
                PluginExecutor.execute(context, plugin.getName(context), target, param, null);
                mPluginName = plugin.getName(context);
            }
        }
    }

    public static void ApplicationOnCreate(Context context, HashMap<String, Object> params) {
        exe(context, "ApplicationOnCreate", params);
    }

    public static void init(Context context, HashMap<String, Object> params) {
        exe(context, "init", params);
    }

    public static void register(HashMap<String, Object> params) {
        exe("register", params);
    }

    public static void login(Context context, HashMap<String, Object> params) {
        exe(context, "login", params);
    }

    /**
     * Payments skip exe and go through reportData as PAYENDED, so the server may gate them, and
     * they reach plugins as the paySuccess target.
     */
    public static void pay(Context context, HashMap<String, Object> params) {
        reportData(context, params, PAYENDED);
    }

    public static void PreInit(Context context, HashMap<String, Object> params) {
        exe(context, "PreInit", params);
    }

    /**
     * param must not be null because it is logged first. With a stored template_id above zero, the
     * server gates the event; otherwise, for example when no template_id is stored, the tag maps
     * straight to a target. A tag other than 1, 2 or 3 dispatches nothing on either path.
     */
    public static void reportData(Context context, HashMap<String, Object> param, int tag) {
        String template_id = DataHelper.getStringSF(context, "template_id");
        JLog.d(TAG, "KBIEvent params:" + param.toString());
        if (!TextUtils.isEmpty(template_id) && Integer.parseInt(template_id) > 0) {
            String url = JZAPI.API_ANALYTICS;
            Map<String, Object> params = new HashMap<>();
            params.put("interface_id", tag);
            // A missing uid ends the gated path before any request, so with a template_id set,
            // nothing reaches the plugins until a uid has been stored.
            String uid = DataHelper.getStringSF(context, "uid");
            if (TextUtils.isEmpty(uid)) {
                JLog.e(TAG, "analytics KBIEvent error not login");
                return;
            }
            String event_name = "";
            if (param.containsKey("event_name")) {
                event_name = param.get("event_name").toString();
            }

            // Example: uid "42", tag 1 and event_name "level_up" give "42" + I_MASK + "1level_up".
            // A key that was never written reads as KBIEVENT, which is 1, so events are on by
            // default.
            String onOffKey = uid + I_MASK + tag + event_name;
            int onOff = DataHelper.getIntergerSF(context, onOffKey, KBIEVENT);
            JLog.d(TAG, "KBIEvent onOff:" + onOff);
            // Once the server switches a key off, it holds 0, and later calls for the same uid,
            // tag and event make no request at all; no code in this class writes it back to 1.
            if (onOff == 1) {
                params.put("uid", uid);
                params.put("ctype", DataHelper.getStringSF(context, "ctype"));
                params.put("gid", DataHelper.getStringSF(context, "gid"));
                params.put("template_id", template_id);
                if (param.containsKey("event_name")) {
                    params.put("event_name", "" + event_name);
                }

                // Plugins run only inside this callback, so dispatch is asynchronous and happens
                // only when the request succeeds.
                HttpClient.getInstance().httpPost(context, url, params, new HttpClient.HttpResponseListener() {
                    @Override
                    public void onSucceed(Object obj) {
                        JLog.d(TAG, "KBIEvent data:" + obj.toString());
                        try {
                            JSONObject object = new JSONObject(obj.toString());
                            int statusCode = object.optInt("statusCode", 0);
                            if (statusCode == 200) {
                                JSONObject data = object.optJSONObject("data");
                                if (data == null) {
                                    return;
                                }
                                // The interface_id in the reply chooses the target, not the local
                                // tag; a missing field reads as 0 and matches no case.
                                int interface_id = data.optInt("interface_id", 0);
                                boolean onoff = data.optBoolean("onoff", false);
                                if (onoff) {
                                    JSONObject rules = data.optJSONObject("rules");
                                    if (rules == null) {
                                        return;
                                    }
                                    boolean is_submit = rules.optBoolean("is_submit", false);
                                    if (is_submit) {
                                        switch (interface_id) {
                                            case KBIEVENT:
                                                AnalyticsManager.exe(context, "KBIEvent", param);
                                                break;
                                            case PAYREQUEST:
                                                AnalyticsManager.exe(context, "payRequest", param);
                                                break;
                                            case PAYENDED:
                                                AnalyticsManager.exe(context, "paySuccess", param);
                                                break;
                                        }
                                    } else {
                                        // When a paid order is refused, a pay_refuse record is
                                        // posted to API_REPORT instead; it holds device
                                        // identifiers, stored ids and the caller's order_num.
                                        // Refused events of other kinds are dropped.
                                        if (interface_id == PAYENDED) {
                                            try {
                                                JSONObject report = new JSONObject();
                                                report.putOpt("action", "pay_refuse");
                                                report.putOpt("imei", DeviceUtil.getDeviceNo(context));
                                                report.putOpt("oaid", DataHelper.getStringSF(context, "oaid"));
                                                report.putOpt("androidid", DeviceUtil.getAndroidId(context));
                                                report.putOpt("gid", DataHelper.getStringSF(context, "gid"));
                                                report.putOpt("deviceno", DataHelper.getStringSF(context, "deviceno"));
                                                report.putOpt("ctype", DataHelper.getStringSF(context, "ctype"));
                                                report.putOpt("template_id", DataHelper.getStringSF(context, "template_id"));
                                                report.putOpt("order_num", param.get("order_num"));

                                                JLog.d(TAG, "payRequest param：" + report.toString());
                                                String url = JZAPI.API_REPORT;
                                                // An empty report URL skips the post; the post's
                                                // result is only logged.
                                                if (!TextUtils.isEmpty(url)) {
                                                    JLog.d(TAG, "url: " + url);
                                                    PluginAnalytics.report(context, url, "pay_refuse", report.toString(), new HttpClient.HttpResponseListener() {
                                                        @Override
                                                        public void onSucceed(Object object) {
                                                            JLog.d(TAG, object + "");
                                                        }

                                                        @Override
                                                        public void onFailed(HttpClientError error) {
                                                            JLog.e(TAG, "act error: " + error.messages);
                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                JLog.e(TAG, "act report error: ", e);
                                            }
                                        }
                                    }
                                } else {
                                    // Writes the off value under the key built above, which
                                    // disables this uid, tag and event combination for later
                                    // calls.
                                    DataHelper.setIntergerSF(context, onOffKey, 0);
                                }
                            }
                        } catch (JSONException e) {
                            JLog.e(TAG, "KBIEvent json error ", e);
                        }
                    }

                    // On network failure the event is neither dispatched nor retried, and the
                    // stored switch stays as it was.
                    @Override
                    public void onFailed(HttpClientError error) {
                    }
                });
            }
        } else {
            // Without a positive template_id there is no server check and no uid requirement; the
            // tag alone picks the target.
            switch (tag) {
                case KBIEVENT:
                    AnalyticsManager.exe(context, "KBIEvent", param);
                    break;
                case PAYREQUEST:
                    AnalyticsManager.exe(context, "payRequest", param);
                    break;
                case PAYENDED:
                    AnalyticsManager.exe(context, "paySuccess", param);
                    break;
            }
        }
    }


    /**
     * Returns data for the plugin that exeAnalytics ran last, or null before any event has been
     * dispatched.
     */
    public static HashMap<String, String> getData(Context context) {

        if (!TextUtils.isEmpty(mPluginName)) {
            return PluginCenter.getData(context, mPluginName);
        } else {
            return null;
        }
    }

    public static void logout(Context context, HashMap<String, Object> params) {
        exe(context, "logout", params);
    }

    public static void exitGame(Context context, HashMap<String, Object> params) {
        exe(context, "exitGame", params);
    }

    public static void submitGameInfo(Context context, HashMap<String, Object> params) {
        exe(context, "submitGameInfo", params);
    }

    /**
     * These lifecycle forwarders do not use mInstance or mContext; they pass the given arguments
     * straight to PluginCenter.
     */
    public static void pauseAll(Context context) {
        PluginCenter.pluginsPause(context);

    }

    public static void resumeAll(Context context) {
        PluginCenter.pluginsResume(context);
    }

    public static void restartAll(Context context) {
        PluginCenter.pluginsRestart(context);
    }

    public static void startAll(Context context) {
        PluginCenter.pluginsStart(context);
    }

    public static void stopAll(Context context) {
        PluginCenter.pluginsStop(context);
    }

    public static void onNewIntentAll(Intent intent) {
        PluginCenter.newIntentAll(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        PluginCenter.activityResultAll(requestCode, resultCode, intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        PluginCenter.configurationChangedAll(newConfig);
    }

    public static void onRestoreInstanceState(Bundle bundle) {
        PluginCenter.restoreInstanceStateAll(bundle);
    }

    public static void onSaveInstanceState(Bundle bundle) {
        PluginCenter.saveInstanceStateAll(bundle);
    }
}

/*
 * Routes a call to the named plugin's action and returns the plugin's result.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;

import com.zensatra.common.log.JLog;

import java.util.HashMap;

/**
 * 按插件名和动作名执行插件方法
 */
public class PluginExecutor {
    private static final String TAG = "PluginExecutor";

    public interface executeCallback {
        void onExecutionFailure(PluginError error);
    }

    public static Object execute(Context context, String pluginName, String action, HashMap params, executeCallback callback) {
        Plugin plugin = PluginCenter.getPlugin(context, pluginName);
        // An unknown plugin and an unsupported action are handled alike; the callback is passed
        // on, and the plugin decides whether to call it.
        if (plugin != null && plugin.isActionSupported(action)) {
            return plugin.execute(context, action, params, callback);
        }
        JLog.v(TAG, pluginName + " not support " + action);
        if (callback != null) {
            callback.onExecutionFailure(PluginError.actionNotFoundError(action));
        }
        // null is also returned when a plugin returns null, so only the callback tells failure
        // apart.
        return null;
    }
}

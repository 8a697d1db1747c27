/*
 * Base class for SDK plugins. Subclasses report their name, version, category and data, and
 * receive host Activity lifecycle callbacks. They expose actions as methods taking (Context,
 * HashMap, PluginExecutor.executeCallback), which isActionSupported and execute find by name
 * through reflection on the concrete class. getPluginParams picks one plugin's configuration
 * object out of a JSON array by its name field.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Plugin extends PluginContent {

    /**
     * 获取当前插件的名字。
     *
     * @param context
     * @return 返回插件的名字。
     */
    public abstract String getName(Context context);

    /**
     * 获取当前插件的当前版本。
     *
     * @param context
     * @return 返回版本号。
     */
    public abstract int getVersion(Context context);

    /**
     * 获取当前插件的类别。
     *
     * @param context
     * @return 返回插件类别。
     */
    public abstract String getCategory(Context context);

    /**
     * 获取插件本身的数据。
     *
     * @param context
     * @return 返回键值对。
     */
    public abstract HashMap<String, String> getData(Context context);

    /**
     * Scans the whole array, so with duplicate names the last match wins, and it returns null when
     * nothing matches. Entries that are not JSON objects are skipped.
     */
    public JSONObject getPluginParams(String pluginName, JSONArray pluginsData) {
        // 根据插件名 获取插件配置参数
        JSONObject jsonObject = null;
        for (int i = 0; i < pluginsData.length(); i++) {
            JSONObject obj = pluginsData.optJSONObject(i);
            if (obj == null)
                continue;
            String name = obj.optString("name");
            if (pluginName.equals(name)) {
                jsonObject = obj;
            }
        }
        return jsonObject;
    }

    /**
     * True only when action is non-empty and the concrete class itself declares a method with the
     * three-argument action signature. getDeclaredMethod does not see inherited methods and throws
     * NoSuchMethodException rather than returning null. Both a missing method and a null action
     * therefore end in the catch and give false.
     */
    public boolean isActionSupported(String action) {
        boolean isSupported = !TextUtils.isEmpty(action);
        try {
            Method method = getClass().getDeclaredMethod(action,
                    new Class[] { Context.class,
                            HashMap.class,
                            PluginExecutor.executeCallback.class });
            if (method == null) {
                isSupported = false;
            }
        } catch (Exception e) {
            isSupported = false;
        }
        return isSupported;
    }

    /**
     * Package-private and final. Returns whatever the action method returns, which is null for
     * void actions. A failed lookup, an inaccessible method such as a private one, and an
     * exception thrown inside the action are all caught here. Each is reported to the callback as
     * actionNotFoundError, if a callback is given, and null is returned.
     */
    final Object execute(Context context, String action, HashMap params, final PluginExecutor.executeCallback callback) {
        Object result = null;
        try {
            Method method = getClass().getDeclaredMethod(action,
                    new Class[] { Context.class,
                            HashMap.class,
                            PluginExecutor.executeCallback.class });

            result = method.invoke(this, context, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                PluginError error = PluginError.actionNotFoundError(action);
                callback.onExecutionFailure(error);
            }
        }
        return result;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * 当Activity创建时调用。
     *
     * @param context
     */
    public abstract void onCreate(Context context);

    /**
     * 当Activity启动时调用。
     *
     * @param context
     */
    public abstract void onStart(Context context);

    /**
     * 当Activity重启时调用。
     *
     * @param context
     */
    public abstract void onRestart(Context context);

    /**
     * 当activity 得到焦点，并可见时调用。
     *失去焦点或由可见到隐藏，是onPause
     *
     * @param context
     */
    public abstract void onResume(Context context);

    /**
     * 当activity将要暂停或隐藏时调用。
     *
     * @param context
     */
    public abstract void onPause(Context context);

    /**
     * 当Activity停止时调用。
     * 欲跳转的Activity完全遮挡时onStop
     *
     * @param context
     */
    public abstract void onStop(Context context);

    /**
     * 当Activity被结束，清除内存时调用。
     *
     * @param context
     */
    public abstract void onDestroy(Context context);

    /**
     * 当Activity因内存不足，被系统回收清除时调用。
     * 该方法跟onCreate(Bundle savedInstanceState)要点是想得到的是onRestoreInstanceState(Bundle savedInstanceState)整个结构参数内容
     * @param savedInstanceState
     */
    public abstract void onRestoreInstanceState(Bundle savedInstanceState);//重新创建了

    /**
     * 当Activity因内存不足，被系统回收清除时调用。
     * @param outState
     */
    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    /**
     * 当Activity配置发生改变时调用。
     *
     * @param newConfig
     */
    public abstract void onConfigurationChanged(Configuration newConfig);

}

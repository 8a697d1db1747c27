/*
 * Keeps a process-wide list of plugins built from an asset file and fans each lifecycle event out
 * to them in file order. load reads the list once, creating each class through its no-argument
 * constructor and calling onCreate before registering it. Lookups match by name or category, and
 * destroyAll tears everything down so that load can run again.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 插件中心：按 assets/plugins 列表（每行一个插件类名）反射创建插件，并分发生命周期
 */
public class PluginCenter {
    private static final String TAG = "PluginCenter";
    private static final String PLUGIN_LIST = "plugins";
    /**
     * Copy-on-write, so the dispatch loops iterate a snapshot while load or destroyAll change the
     * list.
     */
    private static final List<Plugin> mPlugins = new CopyOnWriteArrayList<>();

    public static synchronized void load(Context context) {
        // A non-empty list means an earlier load succeeded; if that load found no plugins, the
        // next call reads the file again.
        if (!mPlugins.isEmpty()) {
            return;
        }
        // A missing asset file is caught below and leaves the list empty.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(PLUGIN_LIST)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String className = line.trim();
                // Lines are trimmed, so "  # x" counts as a comment and " com.x.Foo " loads
                // com.x.Foo.
                if (TextUtils.isEmpty(className) || className.startsWith("#")) {
                    continue;
                }
                try {
                    // A class that is missing, is not a Plugin, or lacks a public no-arg
                    // constructor throws here and is only logged; the remaining lines still load.
                    Plugin plugin = (Plugin) Class.forName(className).newInstance();
                    plugin.onCreate(context);
                    // Added only after onCreate returns, so a plugin whose onCreate throws never
                    // receives dispatched events.
                    mPlugins.add(plugin);
                    JLog.d(TAG, "load " + plugin.getName(context));
                } catch (Exception e) {
                    JLog.e(TAG, "load " + className, e);
                }
            }
        } catch (Exception e) {
            JLog.e(TAG, "load plugin list", e);
        }
    }

    static Plugin getPlugin(Context context, String pluginName) {
        for (Plugin plugin : mPlugins) {
            // The first match wins, so with duplicate names the earlier line in the file is used.
            if (TextUtils.equals(plugin.getName(context), pluginName)) {
                return plugin;
            }
        }
        return null;
    }

    public static ArrayList<Plugin> pluginsWithCategory(Context context, String category) {
        ArrayList<Plugin> plugins = new ArrayList<>();
        for (Plugin plugin : mPlugins) {
            if (TextUtils.equals(plugin.getCategory(context), category)) {
                plugins.add(plugin);
            }
        }
        // A new list on each call; it is empty when no plugin has that category.
        return plugins;
    }

    public static HashMap<String, String> getData(Context context, String pluginName) {
        Plugin plugin = getPlugin(context, pluginName);
        // null both when no plugin has that name and when the plugin itself returns null.
        return plugin == null ? null : plugin.getData(context);
    }

    public static synchronized void destroyAll(Context context) {
        for (Plugin plugin : mPlugins) {
            plugin.onDestroy(context);
        }
        // Cleared after every onDestroy so that a later load starts fresh.
        mPlugins.clear();
    }

    public static void pluginsPause(Context context) {
        for (Plugin plugin : mPlugins) {
            plugin.onPause(context);
        }
    }

    public static void pluginsResume(Context context) {
        for (Plugin plugin : mPlugins) {
            plugin.onResume(context);
        }
    }

    public static void pluginsRestart(Context context) {
        for (Plugin plugin : mPlugins) {
            plugin.onRestart(context);
        }
    }

    public static void pluginsStart(Context context) {
        for (Plugin plugin : mPlugins) {
            plugin.onStart(context);
        }
    }

    public static void pluginsStop(Context context) {
        for (Plugin plugin : mPlugins) {
            plugin.onStop(context);
        }
    }

    public static void newIntentAll(Intent intent) {
        for (Plugin plugin : mPlugins) {
            plugin.onNewIntent(intent);
        }
    }

    public static void activityResultAll(int requestCode, int resultCode, Intent intent) {
        for (Plugin plugin : mPlugins) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public static void configurationChangedAll(Configuration newConfig) {
        for (Plugin plugin : mPlugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    public static void restoreInstanceStateAll(Bundle bundle) {
        for (Plugin plugin : mPlugins) {
            plugin.onRestoreInstanceState(bundle);
        }
    }

    public static void saveInstanceStateAll(Bundle bundle) {
        for (Plugin plugin : mPlugins) {
            plugin.onSaveInstanceState(bundle);
        }
    }
}

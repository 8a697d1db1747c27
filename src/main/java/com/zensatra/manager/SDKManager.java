/*
 * Lazily created singleton mapping names to managers; the context argument is ignored, and adding
 * under an existing name replaces the earlier manager.
 */
package com.zensatra.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块登记
 */
public class SDKManager {
    private static SDKManager mInstance;
    private final Map<String, IManager> mManagers = new HashMap<>();

    public static synchronized SDKManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SDKManager();
        }
        return mInstance;
    }

    public void addManage(String name, IManager manager) {
        mManagers.put(name, manager);
    }
}

/*
 * Error value with a numeric code and text; the only factory gives ACTION_NOT_FOUND (1) with
 * "action not found: " plus the action name.
 */
package com.zensatra.sdk.plugin;

/**
 * 插件执行错误
 */
public class PluginError {
    public static final int ACTION_NOT_FOUND = 1;
    public final int code;
    public final String message;

    public PluginError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static PluginError actionNotFoundError(String action) {
        return new PluginError(ACTION_NOT_FOUND, "action not found: " + action);
    }
}

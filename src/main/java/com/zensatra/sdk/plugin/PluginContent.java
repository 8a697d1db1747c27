package com.zensatra.sdk.plugin;

/**
 * 插件的公共基类
 */
public abstract class PluginContent {
}

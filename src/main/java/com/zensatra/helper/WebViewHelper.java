/*
 * Creates a fresh JZWebView for the given activity on each call; nothing is cached.
 */
package com.zensatra.helper;

import android.app.Activity;

import com.zensatra.widget.JZWebView;

/**
 * WebView 创建
 */
public class WebViewHelper {

    public static JZWebView getJZWebview(Activity activity) {
        return new JZWebView(activity);
    }
}

/*
 * X5 WebView subclass that applies the same settings from both constructors, so it behaves alike
 * whether built in code or inflated from XML.
 */
package com.zensatra.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 游戏页使用的 X5 WebView：开启 JavaScript 与 DOM 存储
 */
public class JZWebView extends WebView {

    public JZWebView(Context context) {
        super(context);
        init();
    }

    public JZWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        // Needed for page script to run at all and so to call the bridges that MainActivity adds.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}

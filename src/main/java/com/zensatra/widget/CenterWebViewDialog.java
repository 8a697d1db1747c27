/*
 * Presents a non-cancelable, centered dialog fragment whose web view loads a URL and exposes a
 * caller-supplied ToastClass object to the page under a caller-chosen name. newInstance keeps one
 * instance in a static field, creating and configuring it on first use and showing it when it is
 * not already added. onDismiss clears that field so the next call builds a fresh one. onStart
 * sizes the window in pixels from dimension resources chosen by mType, and initView installs the
 * script bridge and a client that keeps http and https navigation inside the view.
 */
package com.zensatra.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.common.widget.dialog.ViewHandlerListener;
import com.zensatra.entity.ToastClass;
import com.zensatra.h5.H5Application;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CenterWebViewDialog extends BaseDialogFragment<CenterWebViewDialog> {

    public static final String WEB_TYPE_LOGIN = "login";
    public static final String WEB_TYPE_INITDLG = "initdlg";
    public static final String WEB_TYPE_IPAYNOW = "ipaynow";
    public static final String DIALOG_MARK = "center_dialog";

    public static final int DIALOG_TYPE1 = 1;
    public static final int DIALOG_TYPE2 = 2;
    public static final int DIALOG_TYPE3 = 3;
    /**
     * Set by newInstance and cleared by onDismiss, so it holds a dialog only between its creation
     * and its dismissal.
     */
    private static CenterWebViewDialog centerWebViewDialog;
    /**
     * Selects which pair of dimension resources onStart uses and whether onViewCreated turns off
     * cancelling.
     */
    private int mType = DIALOG_TYPE2;
    private WebView mWebView;
    private FrameLayout webCan;
    private String mUrl;
    private final ToastClass mToastClass;
    private final String mMethod;

    public CenterWebViewDialog(ToastClass toastClass, String url, String method) {
        this.mMethod = method;
        this.mToastClass = toastClass;
        this.mUrl = url;
    }

    public static CenterWebViewDialog newInstance(Activity activity, ToastClass toastClass, String url, String method) {
        // While an instance exists, a call returns it unchanged and ignores the new toastClass,
        // url and method.
        if (centerWebViewDialog == null) {
            centerWebViewDialog = new CenterWebViewDialog(toastClass, url, method);
            centerWebViewDialog.setFragmentManager(activity.getFragmentManager());
            centerWebViewDialog.setTag(DIALOG_MARK);
            //不可cancel
            centerWebViewDialog.setCancelableAll(false);
            centerWebViewDialog.setCancelable(false);
        }
        // Skipping show when the fragment is already added keeps a repeated call from showing it
        // twice.
        if (!centerWebViewDialog.isAdded()) {
            centerWebViewDialog.show();
        }
        return centerWebViewDialog;
    }

    @Override
    protected int layoutRes() {
        return InflaterUtils.getIdByName(H5Application.getApplication(), "layout",
                "jzyx_center_webview_dialog");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (mType == DIALOG_TYPE2) {
            setCancelableAll(false);
            setCancelableOutside(false);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        double dialog_w = 0F;
        double dialog_h = 0F;
        // Type 2 reads the larger width and height dimens, and every other type reads the standard
        // pair.
        if (mType != DIALOG_TYPE2) {
            int layout_h = InflaterUtils.getIdByName(H5Application.getApplication(), "dimen",
                    "jzyx_center_dialog_h");
            dialog_h = H5Application.getApplication().getResources().getDimension(layout_h);
            int layout_w = InflaterUtils.getIdByName(H5Application.getApplication(), "dimen",
                    "jzyx_center_dialog_w");
            dialog_w = H5Application.getApplication().getResources().getDimension(layout_w);
        } else {
            int layout_h = InflaterUtils.getIdByName(H5Application.getApplication(), "dimen",
                    "jzyx_larger_center_dialog_h");
            dialog_h = H5Application.getApplication().getResources().getDimension(layout_h);
            int layout_w = InflaterUtils.getIdByName(H5Application.getApplication(), "dimen",
                    "jzyx_larger_center_dialog_w");
            dialog_w = H5Application.getApplication().getResources().getDimension(layout_w);
        }

        // getDimension returns a float, and the int casts below drop the fraction, so 300.75
        // becomes 300.
        params.gravity = Gravity.CENTER;
        // getDimension already gives pixels
        params.height = (int) dialog_h;
        params.width = (int) dialog_w;
        window.setAttributes(params);
    }

    @Override
    public void initView(@NonNull View view) {
        mWebView = view.findViewById(InflaterUtils.getIdByName(mContext, "id", "center_webView_layout"));
        // Page script reaches the ToastClass object under the name passed as method, so the page
        // and the caller must use the same name.
        mWebView.addJavascriptInterface(mToastClass, mMethod);           // 原生调用接口

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                JLog.d("JzWebView", "shouldOverrideUrlLoading:" + url);
                // 非http链接不加载
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    // Returning true tells the web view not to load the URL itself, so any URL not
                    // starting with "http" is dropped; https URLs already pass the first check.
                    return true;
                }
                // http and https links load in this same view instead of leaving the dialog.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }
        });

        loadPageUrl(mUrl);
    }


    @Nullable
    @Override
    protected View layoutView() {
        return null;
    }

    @Nullable
    @Override
    protected ViewHandlerListener viewHandler() {
        return null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the static reference lets the next newInstance call create and show a new
        // dialog instead of returning this dismissed one.
        if (centerWebViewDialog != null) {
            centerWebViewDialog = null;
        }
    }

    /**
     * Uses mWebView, which initView sets, so a call made before the dialog's view exists fails on
     * a null reference.
     */
    public void loadPageUrl(String url) {
        mWebView.loadUrl(url);
    }
}

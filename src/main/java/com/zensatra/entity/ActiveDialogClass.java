/*
 * Serves as the JavaScript bridge for an activity popup page: redirect takes a URL-encoded JSON
 * string, parses it into an ActiveEntity on the UI thread, acts on its status code, then dismisses
 * the popup dialog found by tag. getInstance keeps one instance per activity, and
 * setOnClickListener must have been called before a "502" message arrives.
 */
package com.zensatra.entity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.zensatra.bean.ActiveEntity;
import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.Utils;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.helper.JsonHelper;
import com.zensatra.manager.PopupManager;

import java.net.URLDecoder;

/**
 * 活动弹窗的JS交互类
 */
public class ActiveDialogClass {
    private static String TAG = "ActiveDialogClass";
    private static ActiveDialogClass mInstance;
    private final Activity mActivity;
    private BaseDialogFragment mDialogFragment;
    private onClickListener mOnClickListener;

    /**
     * 设置监听
     *
     * @param mOnClickListener 点击事件
     */
    public void setOnClickListener(onClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public static synchronized ActiveDialogClass getInstance(Activity activity) {
        // A different activity replaces the instance, so the listener and dialog set on the old
        // one are not carried over.
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new ActiveDialogClass(activity);
        }
        return mInstance;
    }

    public ActiveDialogClass(Activity activity) {
        this.mActivity = activity;
    }

    public void setDialog(BaseDialogFragment dialogFragment) {
        this.mDialogFragment = dialogFragment;
    }

    @JavascriptInterface
    public void redirect(String data) {
        // Methods called from JavaScript run on a WebView background thread, so dialog and
        // activity work is moved to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String content = URLDecoder.decode(data);
                ActiveEntity activeEntity = JsonHelper.json2bean(content, ActiveEntity.class);
                ActiveEntity.DataBean dataBean = activeEntity.getData();
                String statusCode = activeEntity.getStatusCode();
                // 502 switches tab through the listener, 503 opens the URL with a VIEW intent, 504
                // launches the package by name, and 501 or any other code does nothing before the
                // dismiss below.
                switch (statusCode) {
                    case "502":
                        mOnClickListener.onClickTab(dataBean.getTap_name());
                        break;
                    case "503":
                        Uri uri = Uri.parse(dataBean.getUrl());
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        break;
                    case "504":
                        Utils.startPackageName(mActivity, dataBean.getApk());
                        break;
                    case "501":
                        break;
                }
                // The dialog is found by the PopupManager tag rather than through mDialogFragment,
                // and it is dismissed whatever the status code.
                Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(PopupManager.POPUP_DIALOG_MARK);
                if (fragment != null) {
                    DialogFragment dialogFragment = (DialogFragment) fragment;
                    dialogFragment.dismiss();
                    JLog.d(TAG, "callback url decode " + content + ">>>>>>>>mDialogFragment:" + fragment.getTag());
                }
            }
        });
    }

    public interface onClickListener {
        void onClickTab(String tab_name);
    }
}

/*
 * Status codes are mapped to listener outcomes: 200 passes the page's data string, 301 passes the
 * confirm code, 201 passes the quit code, and any other value cancels. getInstance keeps one
 * static instance and rebuilds it when a different activity is passed.
 */
package com.zensatra.entity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.webkit.JavascriptInterface;

import com.zensatra.common.log.JLog;
import com.zensatra.helper.JsonHelper;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * WebView bridge for the centered prompt; it reports the page's choice to the listener and then
 * closes the dialog tagged center_dialog. Text that is not JSON changes nothing.
 */
public class ToastClass {
    private static final String TAG = "ToastClass";
    private static ToastClass mInstance = null;
    private final Activity mActivity;
    /**
     * These three codes are passed to onSuccess: 200 forwards the page's own data instead, while
     * 301 and 201 send CONFIRM and QUIT.
     */
    public static final String TOAST_DISMISS_NORMAL = "0";//普通关闭
    public static final String TOAST_DISMISS_QUIT = "1";//退出不再弹出
    public static final String TOAST_DISMISS_CONFIRM = "2";//确认执行动作

    public ToastClass(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A call with a different activity constructs a new instance bound to that activity.
     */
    public synchronized static ToastClass getInstance(Activity activity) {
        if (null == mInstance || mInstance.mActivity != activity) {
            mInstance = new ToastClass(activity);
        }
        return mInstance;
    }

    /**
     * Optional; every callback branch checks it for null before calling it.
     */
    private DialogListener mDialogListener;

    public interface DialogListener {
        /**
         * 关闭窗口消息
         */
        void onSuccess(String msg);

        /**
         * 直接点击取消消息
         */
        void onCancel();
    }
    public void setDialogListener(DialogListener dialogListener) {
        this.mDialogListener = dialogListener;
    }

    /**
     * The page passes URL-encoded JSON, and the work is posted to the UI thread because
     * JavascriptInterface calls arrive on a background thread.
     */
    @JavascriptInterface
    public void callback(final String data) {
        //更新ui
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d(TAG, "url decode " + dataStr);
                HashMap<String, String> params = JsonHelper.json2map(dataStr);
                if (params == null) return;
                // A missing or non-numeric statusCode counts as 0, which cancels.
                int statusCode;
                try {
                    statusCode = Integer.parseInt("" + params.get("statusCode"));
                } catch (NumberFormatException e) {
                    statusCode = 0;
                }
                // A missing data field becomes the text "null"; for example
                // {"statusCode":"200","data":"x"} calls onSuccess("x").
                String methodName = "" + params.get("data");
                JLog.d(TAG, "" + params.get("statusCode"));
                switch (statusCode) {
                    case 200:
                        if (mDialogListener != null) mDialogListener.onSuccess(methodName);
                        break;
                    case 301:
                        JLog.d(TAG, "callback confirm,dismiss dialog");
                        if (mDialogListener != null) mDialogListener.onSuccess(TOAST_DISMISS_CONFIRM);
                        break;
                    case 201:
                        //禁止弹出，不弹出dailog
                        if (mDialogListener != null) mDialogListener.onSuccess(TOAST_DISMISS_QUIT);
                        break;
                    default:
                        if (mDialogListener != null) mDialogListener.onCancel();
                        break;
                }
                // Dismissal follows every parsed result, including cancel, and uses the framework
                // fragment manager, not the androidx one.
                Fragment fragment = mActivity.getFragmentManager().findFragmentByTag("center_dialog");
                if (fragment != null) {
                    // The cast expects the fragment tagged center_dialog to be a framework
                    // DialogFragment.
                    DialogFragment dialogFragment = (DialogFragment) fragment;
                    dialogFragment.dismiss();
                }
            }
        });
    }
}

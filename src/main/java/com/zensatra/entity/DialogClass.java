/*
 * Exposes JavaScript bridge methods to the page inside a PopWebViewDialog. Each method URL-decodes
 * its argument and then works on the dialog's activity UI thread to launch a bind activity, open
 * customer service, pass red-dot counts to a listener, or report events and close the dialog by
 * status code. getInstance keeps one static instance and rebuilds it when a different dialog is
 * passed. The account listener must be set before the page sends status 202, and the red-dot
 * listener must be set before reduceRedDot or showRedDot is called.
 */
package com.zensatra.entity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zensatra.bean.UserBean;
import com.zensatra.bean.UserMenuInfoBean;
import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.h5.AppInfo;
import com.zensatra.h5.JZAPI;
import com.zensatra.helper.DataHelper;
import com.zensatra.helper.JsonHelper;
import com.zensatra.manager.AnalyticsManager;
import com.zensatra.widget.PopWebViewDialog;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class DialogClass {
    private static final String TAG = "DialogClass";
    private Activity mActivity;

    /**
     * Shared instance handed out by getInstance and replaced when the dialog object changes.
     */
    public static DialogClass mInstance = null;
    /**
     * A call with a different dialog constructs a new instance bound to that dialog.
     */
    public synchronized static DialogClass getInstance(PopWebViewDialog dialog) {
        // Dialogs are compared by reference.
        if (null == mInstance || mInstance.mPopWebViewDialog != dialog) {
            mInstance = new DialogClass(dialog);
        }
        return mInstance;
    }
    /**
     * Every bridge method reaches its activity, and dismisses, through this dialog.
     */
    private PopWebViewDialog mPopWebViewDialog;
    /**
     * This constructor sets only mActivity; mPopWebViewDialog stays null, and every bridge method
     * dereferences mPopWebViewDialog.
     */
    public DialogClass(Activity activity) {
        this.mActivity = activity;
    }

    public DialogClass(PopWebViewDialog dialog){
        mPopWebViewDialog = dialog;
    }


    /**
     * Expects URL-encoded JSON carrying appId and appSecret, which are passed on to the launched
     * activity.
     */
    @JavascriptInterface
    public void auth(final String data) {
        mPopWebViewDialog.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dataStr = URLDecoder.decode(data);
                    HashMap<String, String> params = JsonHelper.json2map(dataStr);
                    // A missing appId or appSecret throws here, and the catch below prevents
                    // anything from launching.
                    String appId = Objects.requireNonNull(params.get("appId"));
                    String appSecret =Objects.requireNonNull( params.get("appSecret"));
                    JLog.d(TAG, "url decode >>>appid>>" + appId);
                    // The target class is the package name with '/' replaced by '.' followed by
                    // .wxapi.WXEntryActivity.
                    String packageName = mPopWebViewDialog.getActivity().getPackageName().replace('/', '.')
                            .trim();
                    Intent bindIntent = new Intent();
                    bindIntent.setClassName(mPopWebViewDialog.getActivity(), packageName
                            + ".wxapi.WXEntryActivity");
                    bindIntent.putExtra("appId",appId);
                    bindIntent.putExtra("appSecret",appSecret);
                    // Request code 100 is the value that AppClass.onActivityResult checks for.
                    mPopWebViewDialog.classStartActivityForResult(bindIntent, 100);
                } catch (Exception e) {
                    // Any failure, including text that is not JSON, is only printed, and the page
                    // gets no reply.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 切换账号监听
     */
    public interface AccountListener {
        void switchAccount();
    }

    /**
     * Called on status 202 before the dialog is dismissed.
     */
    private AccountListener mAccountListener;

    /**
     * 设置切换账号监听
     */
    public void switchAccountListener(AccountListener accountListener) {
        this.mAccountListener = accountListener;
    }


    @JavascriptInterface
    public void getCustomerService(final String data) {
        //更新ui
        mPopWebViewDialog.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d(TAG, "getCustomerService>>>>>>>>: " + dataStr);
                UserBean.DataBean dataBean = JsonHelper.json2bean(dataStr, UserBean.DataBean.class);
                ConsultSource consultSource = new ConsultSource(null, "星辰客服", null);
                // An empty or missing groupid leaves the consult source without a group.
                if (!TextUtils.isEmpty(dataBean.getGroupid())) {
                    JLog.d(TAG, "groupid>>>>>>>>: " + Long.valueOf(dataBean.getGroupid()));
                    consultSource.groupId = Long.valueOf(dataBean.getGroupid());
                }
                Unicorn.openServiceActivity(mPopWebViewDialog.getActivity(), "星辰客服", consultSource);
                // The dialog is told about the service visit right after the service screen is
                // opened.
                mPopWebViewDialog.upServiceData();
            }
        });
    }

    /**
     * Receives menu red-dot changes from reduceRedDot and showRedDot.
     */
    private OnReduceRedDotListener mOnReduceRedDotListener;

    public interface OnReduceRedDotListener {
        /**
         * 减去菜单小红点
         */
        void onDotListener(String menu, int num);

        /**
         * 展示菜单小红点
         */
        void onDotAllListener(String menu, int num);
    }

    public void setOnReduceRedDotListener(OnReduceRedDotListener onReduceRedDotListener) {
        mOnReduceRedDotListener = onReduceRedDotListener;
    }


    @JavascriptInterface
    public void reduceRedDot(final String data) {
        //更新ui
        mPopWebViewDialog.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d(TAG, "reduceRedDot>>>>>>>>: " + dataStr);
                //点击减去小红点data:reduceRedDot{"reduce_num":"15","menu":"self"}

                UserMenuInfoBean.MenusBean dataBean = JsonHelper.json2bean(dataStr, UserMenuInfoBean.MenusBean.class);
                int reduceNum = dataBean.getReduce_num();
                String menu = dataBean.getMenu();
                // The listener gets the menu key and the count to subtract.
                mOnReduceRedDotListener.onDotListener(menu, reduceNum);
            }
        });
    }

    @JavascriptInterface
    public void showRedDot(final String data) {
        //更新ui
        mPopWebViewDialog.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d(TAG, "addRedDot>>>>>>>>: " + dataStr);

                UserMenuInfoBean.MenusBean dataBean = JsonHelper.json2bean(dataStr, UserMenuInfoBean.MenusBean.class);
                // Unlike reduceRedDot, this reads red_num and calls onDotAllListener.
                int redNum = dataBean.getRed_num();
                String menu = dataBean.getMenu();
                mOnReduceRedDotListener.onDotAllListener(menu, redNum);
            }
        });
    }

    @JavascriptInterface
    public void callback(final String data) {
        //更新ui
        mPopWebViewDialog.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d(TAG, "callback data: " + dataStr);
//                data:dismissDialog{"statusCode":201,"data":"201","isFabu":true}
                try {
                    // Text that is not valid JSON throws, and the empty catch swallows it, so the
                    // dialog stays open.
                    JSONObject json = new JSONObject(dataStr);
                    // A missing statusCode counts as 0 and falls to the default branch, which
                    // dismisses.
                    int statusCode = json.optInt("statusCode", 0);
                    String eventName = json.optString("data", "");
                    switch (statusCode) {
                        case 201://上报事件
                            // An event is reported only while the dialog is showing and the event
                            // name is non-empty; the dialog stays open in either case.
                            if (mPopWebViewDialog.getDialog() != null && mPopWebViewDialog.getDialog().isShowing()) {
                                if (eventName != null && !TextUtils.isEmpty(eventName)) {
                                    HashMap<String, Object> paramsMap = new HashMap<>();
                                    paramsMap.put("event_name",eventName);
                                    paramsMap.put("androidid", DeviceUtil.getAndroidId(mPopWebViewDialog.getActivity()));
                                    paramsMap.put("imei", DeviceUtil.getDeviceNo(mPopWebViewDialog.getActivity()));
                                    paramsMap.put("ctype", DataHelper.getStringSF(mPopWebViewDialog.getActivity(), "ctype"));
                                    paramsMap.put("gid", DataHelper.getStringSF(mPopWebViewDialog.getActivity(), "gid"));
                                    paramsMap.put("deviceno", DataHelper.getStringSF(mPopWebViewDialog.getActivity(), "deviceno"));
                                    if (AppInfo.getInstance().getUserEntity() != null) {
                                        paramsMap.put("uid", AppInfo.getInstance().getUserEntity().getUid());
                                    }
                                    // The report endpoint travels inside the parameter map under
                                    // the key url.
                                    paramsMap.put("url", JZAPI.API_REPORT);
                                    AnalyticsManager.reportData(mPopWebViewDialog.getActivity(), paramsMap, AnalyticsManager.KBIEVENT);
                                } else {
                                    JLog.e(TAG, "KBIEvent params error. data null");
                                }

                            }
                            break;
                        case 202:
                            // Switching account notifies the listener, then closes the dialog and
                            // logs out of analytics, in that order.
                            mAccountListener.switchAccount();
                            mPopWebViewDialog.dismiss();
                            AnalyticsManager.logout(mPopWebViewDialog.getContext(), null);
                            break;
                        case 301:
                            JLog.d(TAG, "login cancel,dismiss dialog");
                            mPopWebViewDialog.dismiss();
                            break;
                        // Every other code, including 0 and 200, just closes the dialog.
                        default:
                            mPopWebViewDialog.dismiss();
                            break;
                    }
                } catch (Exception e) {

                }

            }
        });
    }
}

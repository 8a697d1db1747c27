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

/**
 * WebView bridge for the pop-up dialog; every handler runs its work on the dialog's host activity
 * UI thread.
 */
public class DialogClass {
    private static final String TAG = "DialogClass";
    private Activity mActivitys;

    public static DialogClass mInstance = null;
    /**
     * A call with a different dialog constructs a new instance bound to that dialog.
     */
    public synchronized static DialogClass getInstance(PopWebViewDialog activity) {
        if (null == mInstance || mInstance.mActivity != activity) {
            mInstance = new DialogClass(activity);
        }
        return mInstance;
    }
    private PopWebViewDialog mActivity;
    /**
     * This constructor sets only mActivitys; mActivity stays null, and every bridge method
     * dereferences mActivity.
     */
    public DialogClass(Activity activity) {
        this.mActivitys = activity;
    }

    public DialogClass(PopWebViewDialog activity){
        mActivity = activity;
    }


    @JavascriptInterface
    public void auth(final String data) {
        mActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dataStr = URLDecoder.decode(data);
                    HashMap<String, String> params = JsonHelper.json2map(dataStr);
                    // requireNonNull throws when appId or appSecret is missing, and the
                    // surrounding catch then swallows it, so no activity is started.
                    String appId = Objects.requireNonNull(params.get("appId"));
                    String appSecret =Objects.requireNonNull( params.get("appSecret"));
                    JLog.d(TAG, "url decode >>>appid>>" + appId);
                    // The target activity class name is built from the package name, for example a
                    // package a.b gives a.b.wxapi.WXEntryActivity.
                    String strApp = mActivity.getActivity().getPackageName().replace('/', '.')
                            .trim();
                    Intent intentbd = new Intent();
                    intentbd.setClassName(mActivity.getActivity(), strApp
                            + ".wxapi.WXEntryActivity");
                    intentbd.putExtra("appId",appId);
                    intentbd.putExtra("appSecret",appSecret);
                    // Request code 100 matches the value checked in AppClass.onActivityResult.
                    mActivity.classStartActivityForResult(intentbd, 100);
                } catch (Exception e) {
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
        mActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d(TAG, "getCustomerService>>>>>>>>: " + dataStr);
                UserBean.DataBean dataBean = JsonHelper.json2bean(dataStr, UserBean.DataBean.class);
                ConsultSource consultSource = new ConsultSource(null, "星辰客服", null);
                // The group id is set only when present; a non-numeric value throws
                // NumberFormatException.
                if (!TextUtils.isEmpty(dataBean.getGroupid())) {
                    JLog.d(TAG, "groupid>>>>>>>>: " + Long.valueOf(dataBean.getGroupid()));
                    consultSource.groupId = Long.valueOf(dataBean.getGroupid());
                }
                Unicorn.openServiceActivity(mActivity.getActivity(), "星辰客服", consultSource);
                mActivity.upServiceData();
            }
        });
    }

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
        mActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d(TAG, "reduceRedDot>>>>>>>>: " + dataStr);
                //点击减去小红点data:reduceRedDot{"reduce_num":"15","menu":"self"}

                UserMenuInfoBean.MenusBean dataBean = JsonHelper.json2bean(dataStr, UserMenuInfoBean.MenusBean.class);
                int reduceNum = dataBean.getReduce_num();
                String menu = dataBean.getMenu();
                // The listener must be set before the page calls this; otherwise a
                // NullPointerException is thrown on the UI thread.
                mOnReduceRedDotListener.onDotListener(menu, reduceNum);
            }
        });
    }

    @JavascriptInterface
    public void showRedDot(final String data) {
        //更新ui
        mActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d(TAG, "addRedDot>>>>>>>>: " + dataStr);

                UserMenuInfoBean.MenusBean dataBean = JsonHelper.json2bean(dataStr, UserMenuInfoBean.MenusBean.class);
                int redNum = dataBean.getRed_num();
                String menu = dataBean.getMenu();
                mOnReduceRedDotListener.onDotAllListener(menu, redNum);
            }
        });
    }

    @JavascriptInterface
    public void callback(final String data) {
        //更新ui
        mActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d(TAG, "callback data: " + dataStr);
//                data:dismissDialog{"statusCode":201,"data":"201","isFabu":true}
                try {
                    JSONObject json = new JSONObject(dataStr);
                    int statusCode = json.optInt("statusCode", 0);
                    String imei_info = json.optString("data", "");
                    // Any exception, including a JSON parse error or an unset account listener, is
                    // swallowed by the empty catch below.
                    switch (statusCode) {
                        case 201://上报事件
                            // Events are reported only while the dialog is visible and data names
                            // a non-empty event.
                            if (mActivity.getDialog() != null && mActivity.getDialog().isShowing()) {
                                if (imei_info != null && !TextUtils.isEmpty(imei_info)) {
                                    HashMap<String, Object> paramsMap = new HashMap<>();
                                    paramsMap.put("event_name",imei_info);
                                    paramsMap.put("androidid", DeviceUtil.getAndroidId(mActivity.getActivity()));
                                    paramsMap.put("imei", DeviceUtil.getDeviceNo(mActivity.getActivity()));
                                    paramsMap.put("ctype", DataHelper.getStringSF(mActivity.getActivity(), "ctype"));
                                    paramsMap.put("gid", DataHelper.getStringSF(mActivity.getActivity(), "gid"));
                                    paramsMap.put("deviceno", DataHelper.getStringSF(mActivity.getActivity(), "deviceno"));
                                    if (AppInfo.getInstance().getUserEntity() != null) {
                                        paramsMap.put("uid", AppInfo.getInstance().getUserEntity().getUid());
                                    }
                                    paramsMap.put("url", JZAPI.API_REPORT);
                                    AnalyticsManager.reportData(mActivity.getActivity(), paramsMap, AnalyticsManager.KBIEVENT);
                                } else {
                                    JLog.e(TAG, "KBIEvent params error. data null");
                                }

                            }
                            break;
                        case 202:
                            // The account listener must be set before the page sends 202, or the
                            // call throws and the dialog is not dismissed.
                            mAccountListener.switchAccount();
                            mActivity.dismiss();
                            AnalyticsManager.logout(mActivity.getContext(), null);
                            break;
                        case 301:
                            JLog.d(TAG, "login cancel,dismiss dialog");
                            mActivity.dismiss();
                            break;
                        // Every code not listed, including the default 0 for a missing statusCode,
                        // closes the dialog.
                        default:
                            mActivity.dismiss();
                            break;
                    }
                } catch (Exception e) {

                }

            }
        });
    }
}

/*
 * Acts as a WebView JavaScript bridge for one activity. Page scripts call callback and gotoGame,
 * which move onto the UI thread before touching views, and the activity must forward
 * onActivityResult here to finish a bind flow. getInstance keeps one static instance and replaces
 * it whenever a different activity is passed. gotoGame reads user fields from a URL in the page's
 * JSON, saves the uid in shared preferences and shows the float view. After 500 ms it posts to a
 * stored URL and feeds the menu reply into the float view's red-dot state. onActivityResult posts
 * the returned code and writes the server's message into the pop WebView's bindTips element.
 */
package com.zensatra.entity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.zensatra.bean.UserMenuInfoBean;
import com.zensatra.common.entity.UserEntity;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.Utils;
import com.zensatra.h5.AppInfo;
import com.zensatra.h5.JZAPI;
import com.zensatra.helper.DataHelper;
import com.zensatra.helper.JsonHelper;
import com.zensatra.manager.FloatViewManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppClass {
    private static final String TAG = "AppClass";
    /**
     * Shared instance returned by getInstance; it is rebuilt whenever a different activity is
     * passed in.
     */
    private static AppClass mInstance = null;
    private Activity mActivity;
    private WebView mPopWebView;
    /**
     * Set only by the five-argument constructor; getInstance uses the four-argument one, so this
     * stays null on that path.
     */
    private JsonArray mMenu;
    private boolean firstClick = true;
    /**
     * May be null, in which case gotoGame returns before doing any work.
     */
    private FloatViewManager mFloatViewManager;
    private final FragmentManager fragmentManager;
    /**
     * Holds the menu list from the latest gotoGame reply; the same list is handed to the float
     * view manager.
     */
    private List<UserMenuInfoBean.MenusBean> menus;


    public AppClass(Activity activity, FragmentManager fragmentManager, WebView popWebView, JsonArray mMenu, FloatViewManager floatViewManager) {
        this.fragmentManager = fragmentManager;
        this.mFloatViewManager = floatViewManager;
        this.mActivity = activity;
        this.mMenu = mMenu;
        this.mPopWebView = popWebView;

    }

    /**
     * Leaves mMenu and menus null until a gotoGame reply fills menus.
     */
    public AppClass(Activity activity, FragmentManager fragmentManager, WebView popWebView, FloatViewManager floatViewManager) {
        this.fragmentManager = fragmentManager;
        this.mFloatViewManager = floatViewManager;
        this.mActivity = activity;
        this.mPopWebView = popWebView;

    }


    /**
     * A call with a different activity constructs a new instance for it; later calls from the same
     * activity return it unchanged, and the param map is never used.
     */
    public synchronized static AppClass getInstance(Activity activity, FragmentManager fragmentManager, WebView mPopWebView, FloatViewManager floatViewManager, Map<String, Object> param) {
        // Activities are compared by reference, so only the very same activity object reuses the
        // instance.
        if (null == mInstance || mInstance.mActivity != activity) {
            mInstance = new AppClass(activity, fragmentManager, mPopWebView, floatViewManager);
        }

        return mInstance;
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 100 with resultCode 200 and non-null data goes ahead; 100 is the same
        // request code DialogClass.auth passes when it launches its bind intent.
        if (resultCode == 200 && requestCode == 100 && data != null) {
            String code = data.getStringExtra("code");
            UserEntity userEntity = AppInfo.getInstance().getUserEntity();
            String uid = userEntity.getUid();
            String gid = userEntity.getGid();
            Map<String, Object> params = new HashMap<>();
            // Appending an empty string turns a missing extra into the text "null" instead of a
            // null map value.
            params.put("code", code + "");
            params.put("uid", uid);
            params.put("gid", gid);
            HttpClient.getInstance().httpPost(mActivity, JZAPI.BIND_DING, params, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object result) {
                    // This default text stays when the reply is not valid JSON or its statusCode
                    // is missing or not positive.
                    String toast = "绑定失败";
                    try {
                        JSONObject json = new JSONObject((String) result);
                        JLog.d(TAG, "onActivityResult: json:" + json);
                        int statusCode = json.optInt("statusCode", 0);
                        String message = json.optString("message");
                        // Any positive statusCode shows the server's message, but only 200 also
                        // reloads the pop WebView; for example {"statusCode":400,"message":"x"}
                        // shows x and does not reload.
                        if (statusCode > 0) {
                            toast = message;
                            if (statusCode == 200) {
                                //刷新
                                mPopWebView.reload();
                            }
                        } else {
                            JLog.e(TAG, "onActivityResult: json error: " + json);
                        }
                    } catch (JSONException e) {
                        JLog.e(TAG, "onActivityResult json error ", e);
                    }
                    JLog.d(TAG, "onActivityResult: toast:" + toast);
                    // 转义后放入JS单引号字符串
                    String escapedToast = toast.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // The trailing void(0) makes the script evaluate to undefined, so running it
                    // through a javascript: URL does not replace the page with the script's
                    // result.
                    String js = "document.getElementById('bindTips').style.display = 'block';" + "document.getElementById('bindTips').textContent='" + escapedToast + "';"
                            + "void(0);";
                    // evaluateJavascript exists from API 19; older devices fall back to loadUrl
                    // with a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The script's return value is not needed, so the callback is empty.
                        mPopWebView.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    } else {
                        mPopWebView.loadUrl("javascript:" + js);
                    }
                }

                @Override
                public void onFailed(HttpClientError error) {
                    // A network failure is only logged; the page gets no message.
                    JLog.e(TAG, "onActivityResult error: " + error.messages);
                }
            });
        }

    }

    /**
     * The page passes URL-encoded JSON; because JavascriptInterface methods run on a WebView
     * background thread, the work is posted to the UI thread.
     */
    @JavascriptInterface
    public void callback(final String data) {
        //更新ui
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The one-argument decode uses the platform default charset and turns '+' into a
                // space.
                String dataStr = URLDecoder.decode(data);
                JLog.d("AppClass", "url decode " + dataStr);
                // Text that does not parse to a map stops here with no effect.
                HashMap<String, String> params = JsonHelper.json2map(dataStr);
                if (params == null) return;
                // A missing or non-numeric statusCode counts as 0; only 201 closes the activity,
                // 200 and other codes do nothing.
                int statusCode;
                try {
                    statusCode = Integer.parseInt("" + params.get("statusCode"));
                } catch (NumberFormatException e) {
                    statusCode = 0;
                }
                String methodName = "" + params.get("data");
                JLog.d("AppClass", "" + params.get("statusCode"));
                // With 200, or any code other than 201, the activity stays open.
                switch (statusCode) {
                    case 200:
                        break;
                    case 201:
                        mActivity.finish();
                        break;
                }
            }
        });
    }

    /**
     * Expects URL-encoded JSON whose personal field holds a URL; that URL's query supplies uid,
     * username, gid and ctype.
     */
    @JavascriptInterface
    public void gotoGame(final String data) {
        //更新ui
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dataStr = URLDecoder.decode(data);
                JLog.d("AppClass", "url decode " + dataStr);
                HashMap<String, String> params = JsonHelper.json2map(dataStr);
                if (params == null || mFloatViewManager == null) return;
                String strPersonal = params.get("personal").toString();
                String strApp = params.get("hongbao").toString();
                HashMap<String, String> urlParams = Utils.getUrlParams(strPersonal);
                // The float view is shown before the menu request is sent, so it appears even if
                // the later request fails.
                mFloatViewManager.setViewVisibility(View.VISIBLE);

                //存储用户信息
                final  Map<String, Object> paramsInfo = new HashMap<>();
                final String uid = urlParams.get("uid");
                String username = urlParams.get("username");
                // A uid is saved only when none is stored yet, so an older saved uid survives here
                // and the reply handler below can tell that the user has changed.
                String uidByStore = DataHelper.getStringSF(mActivity, "uid");
                if (TextUtils.isEmpty(uidByStore)) {
                    DataHelper.setStringSF(mActivity, "uid", uid);
                }
                paramsInfo.put("uid", uid);
                paramsInfo.put("gid", urlParams.get("gid"));
                paramsInfo.put("ctype", urlParams.get("ctype"));

                // The shared user entity is updated only if one already exists.
                UserEntity userEntity = AppInfo.getInstance().getUserEntity();
                if (userEntity != null) {
                    userEntity.setUid(uid);
                    userEntity.setUsername(username);
                }
                //延迟拉取菜单数据
                Handler restartHandler = new Handler(mActivity.getMainLooper());
                restartHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The request target is read from preferences when the delay ends, not
                        // when gotoGame is called.
                        final String doturl = DataHelper.getStringSF(mActivity, "doturl");
                       HttpClient.getInstance().httpPost(mActivity.getApplicationContext(), doturl, paramsInfo, new HttpClient.HttpResponseListener() {
                            @Override
                            public void onSucceed(Object result) {
                                JLog.d(TAG,"data>>" + result.toString());

                                //拿到接口信息
                                UserMenuInfoBean menuInfo = JsonHelper.json2bean(result.toString(), UserMenuInfoBean.class);
                                String hide_day = menuInfo.getHide_day();
                                //赋值控制小红点消失时间
                                if (!TextUtils.isEmpty(hide_day)) {
                                    // hide_day is treated as seconds and turned into milliseconds;
                                    // for example "3600" becomes 3,600,000.
                                    long hideMillis = Long.valueOf(hide_day) * 1000L;
                                    //获取已存储的uid
                                    String uidByStore = DataHelper.getStringSF(mActivity, "uid");

                                    //如果uid不相等则重置计时
                                    if (!TextUtils.equals(uid, uidByStore)){
                                        DataHelper.setStringSF(mActivity,"uid",uid);
                                        JLog.d(TAG,"切换用户>>" );
                                        DataHelper.setLongSF(mActivity,"hide_time", System.currentTimeMillis());
                                    }
                                    long longSF = DataHelper.getLongSF(mActivity, "hide_time");
                                    // A stored value of 0 means no start time was ever saved, so
                                    // the timer starts now.
                                    if (longSF == 0) {
                                        DataHelper.setLongSF(mActivity,"hide_time", System.currentTimeMillis());
                                    }
                                    long currentTime = System.currentTimeMillis();
                                    // Elapsed time since the timer started; for example, with
                                    // hide_day "3600" and a start two hours ago, 7,200,000 >
                                    // 3,600,000, so the flag is set to true.
                                    Long hideTime = currentTime - DataHelper.getLongSF(mActivity, "hide_time");
                                    if (hideTime > hideMillis) {
                                        mFloatViewManager.setIsDartHide(true);
                                    } else {
                                        mFloatViewManager.setIsDartHide(false);
                                    }
                                }

                                //1:显示小红点
                                if (menuInfo.getIs_show_red() == 1) {
                                    mFloatViewManager.setDotVisibility(View.VISIBLE, false);
                                } else {
                                    mFloatViewManager.setDotVisibility(View.INVISIBLE, true);
                                }

                                //更新菜单红点数据
                                menus = menuInfo.getMenus();
                                mFloatViewManager.setDotData(menus);
                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                JLog.d(TAG,"onFailed>>"+error.messages);
                            }
                        });
                    }
                }, 500);
            }
        });
    }


}

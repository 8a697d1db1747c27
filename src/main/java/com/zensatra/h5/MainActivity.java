/*
 * Hosts the game in one web view: onCreate wires the android and analytics JavaScript bridges and
 * hides the floating ball, then posts an init request. Its response is saved to preferences,
 * builds the menu dialog and its callbacks, starts analytics and finally loads the game URL. Every
 * lifecycle callback is forwarded to the analytics class, which is assigned in onCreate and so is
 * never null there. The dialog and floating ball live as long as this activity and are released in
 * onDestroy.
 */
package com.zensatra.h5;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zensatra.bean.InitBean;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.entity.AnalyticsClass;
import com.zensatra.entity.AppClass;
import com.zensatra.helper.DataHelper;
import com.zensatra.helper.JsonHelper;
import com.zensatra.helper.WebViewHelper;
import com.zensatra.manager.FloatViewManager;
import com.zensatra.manager.PopupManager;
import com.zensatra.widget.JZWebView;
import com.zensatra.widget.PopWebViewDialog;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

/**
 * 游戏主界面：请求初始化接口，加载游戏页，挂载悬浮球和菜单弹窗
 */
public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";
    public static final String POP_DIALOG_MARK = "pop_dialog";
    private JZWebView mWebView;
    private FloatViewManager mFloatViewManager;
    private AppClass mAppClass;
    private AnalyticsClass mAnalyticsClass;
    private PopWebViewDialog mPopWebViewDialog;
    /**
     * Kept so that switching account can reload the same page; null until init succeeds.
     */
    private String mGameUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = WebViewHelper.getJZWebview(this);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        // 悬浮球登录后才显示
        mFloatViewManager = FloatViewManager.getInstance(this);
        mFloatViewManager.setViewVisibility(View.GONE);
        // AppClass also gets the fragment manager and floating-ball manager; its activity results
        // arrive through onActivityResult below.
        mAppClass = AppClass.getInstance(this, getSupportFragmentManager(), mWebView, mFloatViewManager, null);
        // Registered before any page loads, so the game script can reach window.android as soon as
        // it runs.
        mWebView.addJavascriptInterface(mAppClass, "android");
        mAnalyticsClass = AnalyticsClass.getInstance(this);
        mAnalyticsClass.setContext(this);
        mWebView.addJavascriptInterface(mAnalyticsClass, "analytics");
        // Nothing is loaded until this request returns, so the web view stays empty meanwhile.
        requestInit();
    }

    private void requestInit() {
        HashMap<String, Object> params = new HashMap<>();
        // Values may come from a channel string saved by AppInfo.setAppParams or from an earlier
        // init response; a missing key sends "".
        params.put("gid", DataHelper.getStringSF(this, "gid"));
        params.put("ctype", DataHelper.getStringSF(this, "ctype"));
        params.put("androidid", DeviceUtil.getAndroidId(this));
        params.put("imei", DeviceUtil.getDeviceNo(this));
        HttpClient.getInstance().httpPost(this, JZAPI.API_INIT, params, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object result) {
                JLog.d(TAG, "init: " + result);
                onInit(JsonHelper.json2bean((String) result, InitBean.class));
            }

            @Override
            public void onFailed(HttpClientError error) {
                // Failure is only logged: onInit never runs, so no game URL is loaded and neither
                // the dialog nor the floating-ball callback is built.
                JLog.e(TAG, "init error: " + error.messages);
            }
        });
    }

    private void onInit(InitBean initBean) {
        DataHelper.setStringSF(this, "gid", initBean.getGid());
        DataHelper.setStringSF(this, "ctype", initBean.getCtype());
        DataHelper.setStringSF(this, "type", initBean.getType());
        DataHelper.setStringSF(this, "deviceno", initBean.getDeviceno());
        DataHelper.setStringSF(this, "doturl", initBean.getDoturl());
        DataHelper.setStringSF(this, "template_id", initBean.getTemplate_id());
        DataHelper.setStringSF(this, "popups_onoff", initBean.getPopups_onoff());
        DataHelper.setStringSF(this, "popups_template_id", initBean.getPopups_template_id());
        // Stored as text, or "{}" when absent, so the next launch's H5Application can start
        // analytics with it before any network call.
        String analyticsData = initBean.getAnalytics_data() == null ? "{}" : initBean.getAnalytics_data().toString();
        DataHelper.setStringSF(this, "analytics_data", analyticsData);
        AppInfo.getInstance().getUserEntity().setGid(initBean.getGid());

        HashMap<String, Object> tabMap = new HashMap<>();
        tabMap.put("gid", initBean.getGid());
        tabMap.put("ctype", initBean.getCtype());
        tabMap.put("type", initBean.getType());
        mPopWebViewDialog = PopWebViewDialog.getInstance(initBean.getFpages(), tabMap, mFloatViewManager);
        mPopWebViewDialog.switchAccountListener(new PopWebViewDialog.AccountListener() {
            @Override
            public void switchAccount() {
                // Clearing the uid in both preferences and memory makes isIsLogined false, so
                // later dialogVisibility calls keep the ball hidden.
                DataHelper.setStringSF(MainActivity.this, "uid", "");
                AppInfo.getInstance().getUserEntity().setUid("");
                mFloatViewManager.setViewVisibility(View.GONE);
                mWebView.loadUrl(mGameUrl);
            }

            @Override
            public void dialogVisibility(int visibility) {
                // 未登录时悬浮球保持隐藏
                mFloatViewManager.setViewVisibility(AppInfo.getInstance().isIsLogined() ? visibility : View.GONE);
            }

            @Override
            public void dotVisibility(boolean hideRedPackageDot) {
                // true hides the red-packet dot with INVISIBLE, which keeps its layout space;
                // false shows it.
                mFloatViewManager.setDotVisibility(hideRedPackageDot ? View.INVISIBLE : View.VISIBLE, hideRedPackageDot);
            }
        });
        PopupManager.getInstance().setPopWebViewDialog(mPopWebViewDialog, getSupportFragmentManager());
        mFloatViewManager.setCallback(new FloatViewManager.FloatViewCallback() {
            @Override
            public void onViewClick() {
                // showNow on a fragment that is already added throws, so a second tap while the
                // dialog is open does nothing.
                if (!mPopWebViewDialog.isAdded()) {
                    mPopWebViewDialog.showNow(getSupportFragmentManager(), POP_DIALOG_MARK);
                }
            }
        });

        HashMap<String, Object> info = new HashMap<>();
        info.put("oaid", DataHelper.getStringSF(this, "oaid"));
        info.put("imei", DeviceUtil.getDeviceNo(this));
        info.put("androidid", DeviceUtil.getAndroidId(this));
        info.put("ctype", initBean.getCtype());
        info.put("gid", initBean.getGid());
        // Analytics gets the report endpoint together with these device and channel fields.
        info.put("url", JZAPI.API_REPORT);
        mAnalyticsClass.onCreate(analyticsData, info);

        mGameUrl = initBean.getUrl();
        // Loaded last, once the dialog, callbacks and analytics are in place.
        mWebView.loadUrl(mGameUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAnalyticsClass.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAnalyticsClass.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAnalyticsClass.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAnalyticsClass.onStop();
    }

    @Override
    protected void onDestroy() {
        mAnalyticsClass.onDestroy();
        // 悬浮球和菜单弹窗属于本页面，随页面释放
        mFloatViewManager.destroy();
        // Clears the dialog's static reference so that it does not outlive this activity.
        PopWebViewDialog.mInstance = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mAnalyticsClass.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAnalyticsClass.onActivityResult(requestCode, resultCode, data);
        // Both receivers get every result; neither is filtered by request code here.
        mAppClass.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAnalyticsClass.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mAnalyticsClass.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAnalyticsClass.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back never navigates the web view's history; it tells analytics to exit and closes the
        // activity.
        mAnalyticsClass.exit();
        finish();
    }
}

/*
 * Forwards analytics events from a web page and from the host activity's lifecycle to
 * AnalyticsManager. Event methods URL-decode their payload, turn it into a map through JsonHelper
 * and run on one worker thread, so events are handled in arrival order and off the caller's
 * thread; onCreate, pay and submit then ask PopupManager for popup data of a matching type.
 * ApplicationCreate and the lifecycle methods call AnalyticsManager directly on the caller's
 * thread.
 */
package com.zensatra.entity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.zensatra.common.entity.UserEntity;
import com.zensatra.common.log.JLog;
import com.zensatra.h5.AppInfo;
import com.zensatra.helper.JsonHelper;
import com.zensatra.manager.AnalyticsManager;
import com.zensatra.manager.PopupManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 统计类
 */
public class AnalyticsClass {
    public static final String TAG = "StatisticsClass";
    private static AnalyticsClass mInstance;
    // activity
    private Context mContext;
    /**
     * One thread runs queued tasks one at a time in submit order, so a sleep inside one task
     * delays every later event.
     */
    private ExecutorService mSingleThreadExecutor;// 只有一个线程的线程池

    public static synchronized AnalyticsClass getInstance(Context context) {
        // Only the first context is kept; later calls with another context return the same
        // instance unless setContext replaces it.
        if (mInstance == null) {
            mInstance = new AnalyticsClass(context);
        }
        return mInstance;
    }

    /**
     * 构造函数
     *
     * @param context activity
     */
    public AnalyticsClass(Context context) {
        this.mContext = context;
        // AnalyticsManager is set up here, before any event can be forwarded to it.
        AnalyticsManager.getInstance(context);//初始化AnalyticsManager
        mSingleThreadExecutor = Executors.newSingleThreadExecutor(new WorkThreadFactory());
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    @JavascriptInterface
    public void init(String initJson) {
    }

    /**
     * apk启动时调用
     *
     * @param initApplication
     */
    public void ApplicationCreate(String initApplication) {
        // Runs at once on the caller's thread. The raw string is parsed as JSON and only the log
        // line is URL-decoded; a parse failure is logged and nothing is forwarded.
        try {
            HashMap<String, Object> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject(initApplication);
            JLog.d(TAG, "ApplicationCreate: " + URLDecoder.decode(initApplication));
            params.put("analytics_data", jsonObject);
            AnalyticsManager.ApplicationOnCreate(mContext, params);
        } catch (Exception e) {
            JLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The caller's params map is changed on the worker thread, gaining an "analytics_data" entry.
     * AnalyticsManager.init runs before the init popup request, and a JSON parse failure skips
     * both.
     */
    public void onCreate(String initJson, HashMap<String, Object> params){
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(initJson);
                    JLog.d(TAG, "init: " + URLDecoder.decode(initJson));
                    params.put("analytics_data", jsonObject);
                    AnalyticsManager.init(mContext, params);
                    PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_INIT);
                } catch (Exception e) {
                    JLog.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void register(String registJson) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String registInfo = URLDecoder.decode(registJson);
                JLog.d(TAG, "register: " + registInfo);
                HashMap<String, Object> registParams = JsonHelper.json2map(registInfo);
                AnalyticsManager.register(registParams);
                // Only the popup type is recorded here; no popup data is requested for
                // registration in this method.
                AppInfo.getInstance().setPopupType(PopupManager.POPUP_TYPE_REG);
                // Holds the worker for five seconds, so any event queued after register, such as
                // login or pay, starts at least that much later.
                SystemClock.sleep(5000);
            }
        });
    }

    @JavascriptInterface
    public void login(String loginJson) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String loginInfo = URLDecoder.decode(loginJson);
                JLog.d(TAG, "login:" + loginInfo);
                HashMap<String, Object> loginParams = JsonHelper.json2map(loginInfo);
                AnalyticsManager.login(mContext, loginParams);
            }
        });
    }

    @JavascriptInterface
    public void logout(String logoutJson) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String logoutInfo = URLDecoder.decode(logoutJson);
                JLog.d(TAG, logoutInfo);
                HashMap<String, Object> logoutParams = JsonHelper.json2map(logoutInfo);
                AnalyticsManager.logout(mContext, logoutParams);
            }
        });
    }

    @JavascriptInterface
    public void pay(String payJson) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String payInfo = URLDecoder.decode(payJson);
                JLog.d(TAG, "pay: " + payInfo);
                HashMap<String, Object> payParams = JsonHelper.json2map(payInfo);
                // A null map from JsonHelper stops the task before anything is forwarded.
                if (payParams == null) return;
                AnalyticsManager.pay(mContext, payParams);
                UserEntity userInfo = AppInfo.getInstance().getUserEntity();
                // The order number is stored on the current user before the pay popup request is
                // made; with no user or no key, the request is still made.
                if (userInfo != null && payParams.containsKey("order_num")) {
                    userInfo.setOrder_num(payParams.get("order_num").toString());
                }
                PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_PAY);
            }
        });
    }



    @JavascriptInterface
    public void submit(String submitJson) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String submitInfo = URLDecoder.decode(submitJson);
                JLog.d(TAG, "sumit: " + submitInfo);
                HashMap<String, Object> submitParams = JsonHelper.json2map(submitInfo);
                if (submitParams == null) return;
                AnalyticsManager.submitGameInfo(mContext, submitParams);
                // A one-second pause after the game info is sent, before the role id is stored and
                // the level-up popup is requested; it also delays later queued events.
                SystemClock.sleep(1000);
                UserEntity userInfo = AppInfo.getInstance().getUserEntity();
                if (userInfo != null && submitParams.containsKey("RoleId")) {
                    userInfo.setRole_id(submitParams.get("RoleId").toString());
                }
                PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LEVELUP);
            }
        });
    }

    /**
     * Queued like the events, so exit reaches AnalyticsManager only after every event submitted
     * before it.
     */
    public void exit() {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.exitGame(mContext, null);
            }
        });
    }

    /**
     * 以下为生命周期方法
     */
    /**
     * onPause
     */
    public void onPause() {
        // Lifecycle calls are not queued, so they can reach AnalyticsManager before events still
        // waiting on the worker thread.
        AnalyticsManager.pauseAll(mContext);
    }

    /**
     * onResume
     */
    public void onResume() {
        AnalyticsManager.resumeAll(mContext);
    }

    /**
     * onStart
     */
    public void onStart() {
        AnalyticsManager.startAll(mContext);
    }

    /**
     * onStop
     */
    public void onStop() {
        AnalyticsManager.stopAll(mContext);
    }

    /**
     * onDestroy
     */
    public void onDestroy() {
        AnalyticsManager.getInstance(mContext).destroy();
    }

    /**
     * onNewIntent
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        AnalyticsManager.onNewIntentAll(intent);
    }

    /**
     * onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AnalyticsManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
        AnalyticsManager.onConfigurationChanged(newConfig);
    }

    /**
     * onRestoreInstanceState
     *
     * @param savedInstanceState
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        AnalyticsManager.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * onSaveInstanceState
     *
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState) {
        AnalyticsManager.onSaveInstanceState(outState);
    }

    /**
     * 自定义线程工厂
     */
    class WorkThreadFactory implements ThreadFactory {
        /**
         * Shared with every thread it creates: incremented when a thread is made and decremented
         * when one finishes, so it counts live threads.
         */
        private AtomicInteger atomicInteger = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            // incrementAndGet logs the count after adding, so the first thread logs "create no 1".
            JLog.d(TAG, "create no " + atomicInteger.incrementAndGet() + " Threads");
            return new WorkThread(r, atomicInteger);
        }
    }

    /**
     * 自定义工作线程
     */
    class WorkThread extends Thread {
        private Runnable target;
        private AtomicInteger counter;

        public WorkThread(Runnable runnable, AtomicInteger atomicInteger) {
            this.target = runnable;
            this.counter = atomicInteger;
        }

        @Override
        public void run() {
            try {
                // target is the executor's worker loop, so run returns only when that worker
                // exits, for example after a task throws; the executor then makes a replacement
                // through the factory.
                target.run();
            } finally {
                // getAndDecrement logs the count before removing this thread, so a lone worker
                // logs "terminate no 1".
                JLog.d(TAG, "terminate no " + counter.getAndDecrement() + " Threads");
            }
        }
    }
}

/*
 * Application subclass that publishes itself through a static accessor and starts the analytics
 * class with the configuration saved by the previous init response; the static reference stays
 * null until onCreate runs.
 */
package com.zensatra.h5;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.entity.AnalyticsClass;
import com.zensatra.helper.DataHelper;

/**
 * 应用入口：启动统计插件
 */
public class H5Application extends Application {
    private static final String TAG = "H5Application";
    private static H5Application mApplication;

    public static H5Application getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: AppInfo, and through it JZAPI, reach the application through this field.
        mApplication = this;
        // 上次初始化接口返回的统计配置，首次启动为空
        String analyticsData = DataHelper.getStringSF(this, "analytics_data");
        AnalyticsClass.getInstance(this).ApplicationCreate(TextUtils.isEmpty(analyticsData) ? "{}" : analyticsData);
    }

    /**
     * 强制模式（manifest 的 is_mandatory 设置）
     */
    public boolean isMandatory() {
        // A missing package yields false after logging, the same as an absent key.
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getBoolean("is_mandatory", false);
        } catch (PackageManager.NameNotFoundException e) {
            JLog.e(TAG, "isMandatory", e);
            return false;
        }
    }
}

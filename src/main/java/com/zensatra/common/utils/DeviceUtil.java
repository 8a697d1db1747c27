/*
 * Reads device identifiers as strings that are never null: the Android ID from secure settings and
 * the telephony device id, each falling back to "".
 */
package com.zensatra.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zensatra.common.log.JLog;

/**
 * 设备信息
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may return null, which is mapped to "" so callers need no null check.
        return androidId == null ? "" : androidId;
    }

    /**
     * IMEI，无权限或读不到时为空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceNo(Context context) {
        // The telephony call can throw without the phone-state permission or on newer systems; any
        // exception is logged and turned into "".
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device without a telephony service yields a null manager, which also leads to "".
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            JLog.d(TAG, "getDeviceNo: " + e.getMessage());
            return "";
        }
    }
}

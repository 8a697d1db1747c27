/*
 * Process-wide holder of user and app settings: a lazily created instance keeps the UserEntity
 * whose uid decides login state, reads the server host from manifest meta-data, and copies gid and
 * ctype from a channel string into preferences for the init request.
 */
package com.zensatra.h5;

import android.text.TextUtils;

import com.zensatra.common.entity.UserEntity;
import com.zensatra.common.utils.Utils;
import com.zensatra.helper.DataHelper;

/**
 * 应用与用户信息
 */
public class AppInfo {
    private static AppInfo mInstance;
    private final UserEntity mUserEntity = new UserEntity();
    private int mPopupType;

    public static synchronized AppInfo getInstance() {
        if (mInstance == null) {
            mInstance = new AppInfo();
        }
        return mInstance;
    }

    public UserEntity getUserEntity() {
        return mUserEntity;
    }

    public void setPopupType(int popupType) {
        mPopupType = popupType;
    }

    public boolean isIsLogined() {
        return !TextUtils.isEmpty(mUserEntity.getUid());
    }

    /**
     * 服务器地址（manifest 的 app_host 设置）
     */
    public String getAppHost() {
        return Utils.getMetaData(H5Application.getApplication(), "app_host");
    }

    /**
     * 渠道参数 k=v&k=v，保存 gid 与 ctype
     */
    public void setAppParams(String appParams) {
        if (TextUtils.isEmpty(appParams)) {
            return;
        }
        for (String pair : appParams.split("&")) {
            // Limit 2 keeps any later '=' in the value: "gid=1001&ctype=a=b&x" stores gid 1001 and
            // ctype a=b, and skips x, which has no '='.
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && ("gid".equals(keyValue[0]) || "ctype".equals(keyValue[0]))) {
                DataHelper.setStringSF(H5Application.getApplication(), keyValue[0], keyValue[1]);
            }
        }
    }
}

/*
 * Decides whether to show a server-driven popup for a game event, then shows it as a dialog.
 * requestActiveData reads a per-event on/off flag from stored preferences and posts a signed
 * request carrying game and user identifiers. On a successful answer it checks a stored
 * remaining-show counter, builds the page URL with user query parameters, shows an ActiveDialog
 * and lowers the counter. Taps inside that dialog go to the PopWebViewDialog and FragmentManager
 * registered through setPopWebViewDialog. Until both are registered, taps are only logged. The
 * manager is a lazily created singleton that destroy clears.
 */
package com.zensatra.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.zensatra.bean.PopupBean;
import com.zensatra.common.entity.UserEntity;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.Utils;
import com.zensatra.h5.AppInfo;
import com.zensatra.h5.JZAPI;
import com.zensatra.helper.DataHelper;
import com.zensatra.helper.JsonHelper;
import com.zensatra.widget.ActiveDialog;
import com.zensatra.widget.PopWebViewDialog;

import java.util.HashMap;
import java.util.Map;

public class PopupManager implements IManager {

    private static PopupManager instance;

    /**
     * Event name chosen by the latest requestActiveData call. A num with no matching case leaves
     * it at the previous call's value.
     */
    private String event_name = "";
    private PopWebViewDialog mPopWebViewDialog;
    private FragmentManager mSupportFragmentManager;
    /**
     * Remaining-show count, read in the response callback and written back minus one after the
     * dialog is attempted.
     */
    private int popupNum;


    public static String POPUP_DIALOG_MARK = "active_dialog";
    public static String TAG = "PopupManager";

    /**
     * Popup type codes. Each is also the 1-based position of its on/off digit in the stored
     * popups_onoff string.
     */
    public static final int POPUP_TYPE_XT = 1;
    public static final int POPUP_TYPE_PAY = 2;
    public static final int POPUP_TYPE_LEVELUP = 3;//等级升级
    public static final int POPUP_TYPE_LOGIN = 4;
    public static final int POPUP_TYPE_REG = 5;
    public static final int POPUP_TYPE_INIT = 6;


    private PopupManager() {
    }


    /**
     * Returns the shared instance, creating it on the first call and again after destroy has
     * cleared it.
     */
    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     * num is a popup type code that selects one character of popups_onoff. For example, num 2 with
     * "1011" reads substring(1, 2), which is "0", so the method returns without a request.
     */
    public void requestActiveData(final Context mContext, int num) {

        String tip_status = DataHelper.getStringSF(mContext, "popups_onoff");
        // With no stored flag string, popups are off for every event.
        if (TextUtils.isEmpty(tip_status)) return;
        String onOff = tip_status.substring(num - 1, num);

        JLog.d(TAG, "requestActiveData num:" + num
                + ">>>>tip_status:" + tip_status
                + ">>>>>>>>>onOff:" + onOff);

        if (onOff.equals("0")) return;
        switch (num) {
            case POPUP_TYPE_INIT:
                event_name = "init";
                break;
            case POPUP_TYPE_XT:
                event_name = "xt";
                break;
            case POPUP_TYPE_PAY:
                event_name = "pay";
                break;
            case POPUP_TYPE_LEVELUP:
                event_name = "levelup";
                break;
            case POPUP_TYPE_LOGIN:
                event_name = "login";
                break;
            case POPUP_TYPE_REG:
                event_name = "reg";
                break;
        }
        // The answer's counter key uses this request's event, not the shared field.
        final String eventName = event_name;
        final String ctype = DataHelper.getStringSF(mContext, "ctype");
        final String gid = DataHelper.getStringSF(mContext, "gid");
        // Optional user fields are added only when non-empty, so they are left out of the signed
        // map rather than sent blank.
        final Map<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("template_id", DataHelper.getStringSF(mContext, "popups_template_id"));
        params.put("ctype", ctype);
        params.put("event_name", event_name);

        final UserEntity userInfo = AppInfo.getInstance().getUserEntity();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getOrder_num())) {
            params.put("order_id", userInfo.getOrder_num());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUid())) {
            params.put("uid", userInfo.getUid());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getRole_id())) {
            params.put("role_id", userInfo.getRole_id());
        }
        // sign is computed from the map as it stands at this point. Every other request parameter
        // must be put before this line, or it will be sent without being covered by the signature.
        params.put("sign", Utils.encodeToMD5(Utils.formatUrlParam(params, "utf-8", true)
                + "+POPUP_SIGN_SECRET"));
        JLog.d(TAG, "requestActiveData params:" + JsonHelper.bean2json(params));

        HttpClient.getInstance().httpPost(mContext, JZAPI.API_POPUP, params, new HttpClient
                .HttpResponseListener() {
            @Override
            public void onSucceed(Object data) {

                JLog.d(TAG, "data:" + data.toString());

                final PopupBean activeBean = JsonHelper.json2bean(data.toString(), PopupBean
                        .class);

                // A status other than 200, or is_show false, ends the callback without showing
                // anything.
                if (activeBean.getStatus() != 200) {
                    return;
                }
                final PopupBean.DataBean activeInfo = activeBean.getData();

                if (!activeInfo.isIs_show()) return;

                // times "0" means no limit: the counter is neither read nor lowered. Otherwise
                // times is the default for the stored counter. For example, with times "3" and no
                // stored count, popupNum is 3, the dialog shows and 2 is stored; after three
                // shows, 0 is stored and the check below returns. An empty times gives a default
                // of 0.
                String times = activeInfo.getTimes();

                boolean isLogined = AppInfo.getInstance().isIsLogined();

                if (!TextUtils.equals(times, "0")) {

                    int popupLimit = 0;
                    if (!TextUtils.isEmpty(times)) {
                        popupLimit = Integer.parseInt(times);
                    }

                    // Logged-in users get one counter per uid and event name. Everyone else shares
                    // the single init_popup counter across all events.
                    if (isLogined) {//已登录过
                        popupNum = DataHelper.getIntergerSF(mContext, userInfo.getUid()
                                + eventName, popupLimit);
                    } else {
                        popupNum = DataHelper.getIntergerSF(mContext, "init_popup",
                                popupLimit);
                    }

                    if (popupNum < 1) {//不能显示弹窗
                        return;
                    }
                }

                String size_x = activeInfo.getSize_x();
                String size_y = activeInfo.getSize_y();
                float x = 0.35f;
                float y = 0.85f;
                if (!TextUtils.isEmpty(size_x)) {
                    // Server sizes are percentages: "50" becomes 0.5. The defaults 0.35 and 0.85
                    // apply only when a size is empty.
                    x = Float.parseFloat(size_x) / 100;
                }
                if (!TextUtils.isEmpty(size_y)) {
                    y = Float.parseFloat(size_y) / 100;
                }
                // Falls back to content when url is empty. With neither present, nothing is shown
                // and the counter is untouched.
                String url = activeInfo.getUrl();
                if (TextUtils.isEmpty(url)) {
                    url = activeInfo.getContent();
                }

                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // This map shadows the request params and only feeds the page URL. User fields are
                // added whenever userInfo exists, even if some values are empty.
                Map<String, Object> params = new HashMap<>();
                params.put("gid", gid);
                if (userInfo != null) {
                    params.put("uid", userInfo.getUid());
                    params.put("username", userInfo.getUsername());
                    params.put("token", userInfo.getToken());
                }
                params.put("ctype", ctype);
                params.put("sdk_ver", "1.0.8");
                url = Utils.getAppendUrl(url, params);

                JLog.d(TAG, "x:" + x + ">>>>>y:" + y + ">>>>>url:" + url);

                // Any exception while building or showing the dialog, such as a context that is
                // not an Activity, is swallowed. The counter below is still lowered.
                try {
                    ActiveDialog activeDialog = ActiveDialog.newInstance(mContext, url, x, y,
                            activeInfo.isCancelable());
                    activeDialog.setOnClickListener(new ActiveDialog.onClickListener() {
                        @Override
                        public void onClickTab(String url) {
                            JLog.d(TAG, "onClickTab:" + url);

                            // Taps are forwarded only once setPopWebViewDialog has supplied both
                            // objects and a user is present. showNow adds the tab dialog at once,
                            // and only if it is not already added, before openMenuTab runs.
                            if (mPopWebViewDialog != null
                                    && mSupportFragmentManager != null
                                    && AppInfo.getInstance().getUserEntity() != null) {
                                if (!mPopWebViewDialog.isAdded()) {
                                    mPopWebViewDialog.showNow(mSupportFragmentManager,
                                            "popup_tab");
                                }
                                mPopWebViewDialog.openMenuTab(url);
                            }
                        }
                    });
                    // The ActiveDialog uses the framework FragmentManager, not the support one
                    // stored for the tab dialog. Running pending transactions first lets isAdded
                    // see a show still queued from an earlier call.
                    android.app.FragmentManager fm = ((Activity) mContext).getFragmentManager();
                    fm.executePendingTransactions();
                    if (!activeDialog.isAdded()) {
                        activeDialog.show(fm, POPUP_DIALOG_MARK);
                    }

                } catch (Exception e) {

                }

                // Lowers the counter under the same key chosen when it was read above.
                if (!TextUtils.equals(times, "0")) {
                    if (isLogined) {
                        DataHelper.setIntergerSF(mContext, userInfo.getUid() + eventName,
                                popupNum - 1);
                    } else {
                        DataHelper.setIntergerSF(mContext, "init_popup", popupNum - 1);
                    }
                }
            }

            @Override
            public void onFailed(HttpClientError error) {

                JLog.d(TAG, "data onFailed:" + error.messages);

            }
        });
    }

    @Override
    public void destroy() {
        // Only drops the singleton reference. The next getInstance builds a fresh manager with no
        // registered tab dialog.
        instance = null;
    }

    /**
     * Both values are kept until replaced or the instance is dropped. Taps cannot open tabs until
     * this has been called.
     */
    public void setPopWebViewDialog(PopWebViewDialog dialog, FragmentManager fragmentManager) {
        mPopWebViewDialog = dialog;
        mSupportFragmentManager = fragmentManager;
    }
}

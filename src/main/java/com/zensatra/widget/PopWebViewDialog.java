/*
 * Shows a dialog that hosts a web view above a bottom tab bar: each tab loads a page URL built
 * from server-supplied tab data plus session values, and red-dot badges on the tabs and on a
 * floating button are kept in step. onCreateDialog sizes the window by screen orientation, then
 * builds the web view and the tabs and loads the first tab. Page scripts reach DialogClass, whose
 * reduce-red-dot listener edits the cached dotData list that getDotData fills. An AccountListener
 * must be set through switchAccountListener before the dialog is shown, because showNow, onDestroy
 * and the account-switch callback all call it.
 */
package com.zensatra.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zensatra.bean.InitBean;
import com.zensatra.bean.TabBean;
import com.zensatra.bean.UserMenuInfoBean;
import com.zensatra.common.entity.UserEntity;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.common.utils.Utils;
import com.zensatra.common.widget.JTabItem;
import com.zensatra.common.widget.JTabLayout;
import com.zensatra.common.widget.UIUtils;
import com.zensatra.demo.R;
import com.zensatra.entity.DialogClass;
import com.zensatra.h5.AppInfo;
import com.zensatra.h5.JZAPI;
import com.zensatra.helper.DataHelper;
import com.zensatra.helper.JsonHelper;
import com.zensatra.helper.WebViewHelper;
import com.zensatra.manager.AnalyticsManager;
import com.zensatra.manager.FloatViewManager;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopWebViewDialog extends DialogFragment {

    /**
     * Shared instance handed out by getInstance; the constructor stays public, so other instances
     * can still be created directly.
     */
    public static PopWebViewDialog mInstance;
    public static final String TAG = "PopWebViewDialog";
    FrameLayout mPopWebView, mLoadingLayout;
    JTabLayout mTabView;
    private JZWebView jzWebView;
    private OnPopWebViewListener mListener;
    private List<TabBean> mTabBeanList;
    private AccountListener mAccountListener;
    private List<UserMenuInfoBean.MenusBean> dotData;
    DialogClass mDialogClass;
    /**
     * Tab definitions in display order; a tab's index here is also its tab id and its position in
     * mTabView.
     */
    private final List<InitBean.FpagesBean> mTabData;
    private final Map<String, Object> mTabMap;
    private final FloatViewManager mFloatViewManager;
    /**
     * Orientation read in onCreateDialog; loadTabUrl uses it later to choose which query
     * parameters to add.
     */
    private int ori;
    /**
     * True when no cached menu has a positive red count; onDestroy passes it to the account
     * listener, and the dot callbacks use it to show or hide the floating button's dot.
     */
    private boolean hideRedPackageDot = true;
    private int onClickNum = 5;
    /**
     * Sent as the new_ver query parameter on tab page URLs.
     */
    private static final String TAB_PAGE_VER = "3";
    /**
     * Menu name of the customer-service tab, whose badge count comes from the Unicorn unread count
     * instead of server data.
     */
    public static final String TAB_TYPE_KF = "service";

    public PopWebViewDialog(List<InitBean.FpagesBean> mTabData, Map<String, Object> mTabMap, FloatViewManager floatViewManager) {
        super();
        this.mTabData = mTabData;
        this.mTabMap = mTabMap;
        this.mFloatViewManager = floatViewManager;
    }

    /**
     * 单例
     */
    public static synchronized PopWebViewDialog getInstance(List<InitBean.FpagesBean> mTabData, Map<String, Object> mTabMap, FloatViewManager floatViewManager) {
        // Only the first call creates the dialog; later calls return that same object and ignore
        // their arguments.
        if (mInstance == null) {
            mInstance = new PopWebViewDialog(mTabData, mTabMap, floatViewManager);
        }
        return mInstance;
    }

    public void setOnclickListener(OnPopWebViewListener listener) {
        this.mListener = listener;
    }

    private JTabLayout.OnItemSelectedListener mTabItemClickListener;

    public void setOnTabItemClickListener(JTabLayout.OnItemSelectedListener tabItemClickListener) {
        mTabItemClickListener = tabItemClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before initWebView, which registers mDialogClass as the page's script bridge
        // and attaches the red-dot listener to it.
        mDialogClass = DialogClass.getInstance(this);
        mDialogClass.switchAccountListener(new DialogClass.AccountListener() {
            @Override
            public void switchAccount() {//切换账号监听
                // Forwards to mAccountListener, so a switch triggered before switchAccountListener
                // has been called fails on a null listener.
                mAccountListener.switchAccount();
            }
        });
        Dialog dialog = new Dialog(getActivity(), R.style.PopDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_webview_dialog);

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //获取Dialog布局参数
        WindowManager.LayoutParams params = window.getAttributes();
        //获取屏幕方向
        ori = getContext().getResources().getConfiguration().orientation;
        // Landscape anchors a 450dp-wide, full-height panel to the left edge; portrait anchors a
        // 450dp-tall, full-width panel to the bottom. Any other orientation value keeps the
        // style's default size.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            params.gravity = Gravity.LEFT;
            params.width = DensityUtil.dip2px(getActivity(), 450f);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            params.gravity = Gravity.BOTTOM;
            params.height = DensityUtil.dip2px(getActivity(), 450f);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialogAnimation);
        // 获取webview
        initWebView(dialog);
        initTabView(dialog);
        return dialog;
    }

    /**
     * Adds a button on top of the window's decor view that sends DialogClass a request to lower
     * the "hongbao" menu's red count by 1.
     */
    private void test(Window window) {
        Button button = new Button(getActivity());
        button.setText("领取红包");
        button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout decorView = (FrameLayout) window.getDecorView();
        decorView.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String param = "{\"menu\":\"hongbao\",\"reduce_num\":1}";
                mDialogClass.reduceRedDot(param);
            }
        });
    }

    public void loadPageUrl(String url) {
        JLog.d(TAG, "loadPageUrl:" + url);
        // Calls made before onCreateDialog has built the web view are ignored.
        if (jzWebView != null) {
            jzWebView.loadUrl(url);
        }
    }

    private void initTabView(Dialog dialog) {
        mTabView = dialog.findViewById(R.id.popTabBar);

        // With no tab data nothing is loaded and mTabBeanList stays null, so openMenuTab does
        // nothing afterwards.
        if (mTabData.isEmpty()) {
            return;
        } else {
            mTabBeanList = new ArrayList<>();
            for (int i = 0; i < mTabData.size(); i++) {
                InitBean.FpagesBean fpagesBean = mTabData.get(i);
                // Icons are looked up by name from the tab's res value, e.g. res "gift" gives
                // "btn_home_gift_normal" and "btn_home_gift_select".
                String iconLabelSelect = "btn_home_" + fpagesBean.getRes() + "_select";
                String iconLabelNormal = "btn_home_" + fpagesBean.getRes() + "_normal";
                JTabItem buildItem = new JTabItem.Builder(getActivity())
                        .titleTextBold(true)
                        .titleTextSize(10)
                        .titleNormalColor(R.color.normal_tab_color)
                        .titleSelectedColor(R.color.selector_tab_color)
                        .create(UIUtils.getImgDrawable(getActivity(), iconLabelNormal), UIUtils.getImgDrawable(getActivity(), iconLabelSelect), fpagesBean.getTitle());

                TabBean tabBean = new TabBean();
                tabBean.setTabName(fpagesBean.getMenu());
                // The tab id is the loop index, which showDot later uses to find the matching item
                // in mTabView.
                tabBean.setTabId(i);
                mTabBeanList.add(tabBean);
                mTabView.addItem(buildItem);

            }
            mTabView.setOnItemSelectedListener(new JTabLayout.OnItemSelectedListener() {
                @Override
                public void onItemSelected(JTabItem item, int positionOld, int positionNew) {
                    // Reselecting the current tab does not reload its page.
                    if (positionOld == positionNew) {
                        return;
                    }
                    loadTabUrl(positionNew);

                }
            });
            // Loads the first tab's page and marks it selected so the content and the highlighted
            // tab agree.
            loadTabUrl(0);
            mTabView.setCurrentItem(0);
        }
    }

    /**
     * Builds the query for the tab at index, appends it to the tab's URL and loads it, then
     * rebuilds the badge cache. Each value comes from the tab's own params when non-empty, and
     * otherwise from mTabMap or the current user entity.
     */
    private void loadTabUrl(int index) {
        InitBean.FpagesBean.ParamsBean paramsBean = mTabData.get(index).getParams();
        String url = mTabData.get(index).getUrl();
        if (!TextUtils.isEmpty(url)) {
            Map<String, Object> map = new HashMap<>();
            String gid = paramsBean.getGid();
            // Fallback example: a tab with an empty gid and mTabMap holding gid "10" produces
            // gid=10 in the query.
            if (TextUtils.isEmpty(gid)) {
                map.put("gid", mTabMap.get("gid").toString());
            } else {
                map.put("gid", gid);
            }
            String uid = paramsBean.getUid();
            if (TextUtils.isEmpty(uid)) {
                map.put("uid", AppInfo.getInstance().getUserEntity().getUid());
            } else {
                map.put("uid", uid);
            }
            String username = paramsBean.getUsername();
            if (TextUtils.isEmpty(username)) {
                map.put("username", AppInfo.getInstance().getUserEntity().getUsername());
            } else {
                map.put("username", username);
            }
            String ctype = paramsBean.getCtype();
            if (TextUtils.isEmpty(ctype)) {
                map.put("ctype", mTabMap.get("ctype").toString());
            } else {
                map.put("ctype", ctype);
            }

            String type = paramsBean.getType();
            // Once paramsBean has been read above, landscape takes only the first branch here, so
            // landscape URLs get new_ver but no type parameter.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                if (paramsBean != null) {
                    map.put("new_ver", TAB_PAGE_VER);
                } else {
                    if (TextUtils.isEmpty(type)) {
                        map.put("type", mTabMap.get("type").toString());
                    } else {
                        map.put("type", type);
                    }
                }

            } else {
                // Portrait URLs always carry new_ver plus a type taken from the tab params or,
                // when empty, from mTabMap.
                map.put("new_ver", TAB_PAGE_VER);
                if (TextUtils.isEmpty(type)) {
                    map.put("type", mTabMap.get("type").toString());
                } else {
                    map.put("type", type);
                }
            }
            // The customer-service page receives the current unread message count as unread_num.
            if (TextUtils.equals(mTabBeanList.get(index).getTabName(), TAB_TYPE_KF)) {
                map.put("unread_num", Unicorn.getUnreadCount() + "");
            }
            loadPageUrl(Utils.getAppendUrl(url, map));
        }
        // Runs even when the tab has no URL, so every tab switch re-applies the floating manager's
        // dot data to the tab badges.
        dotData = getDotData(mFloatViewManager.getDotData());
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Dialog dialog) {
        mLoadingLayout = dialog.findViewById(R.id.loading_layout);
        mPopWebView = dialog.findViewById(R.id.popWebView);
        jzWebView = WebViewHelper.getJZWebview(getActivity());
        // Page scripts reach DialogClass through the global object named "android"; this is how
        // pages report red-dot changes and account switches.
        jzWebView.addJavascriptInterface(mDialogClass, "android");
        mPopWebView.addView(jzWebView);

        jzWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links starting with "http" load in this same web view; every other scheme is
                // also reported as handled, so it is not opened anywhere.
                if (url.startsWith("http") || url.startsWith("https")) {
                    webView.loadUrl(url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap favicon) {
                super.onPageStarted(webView, s, favicon);
                // The loading overlay is shown for each page start and hidden again in
                // onPageFinished.
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoadingLayout.setVisibility(View.GONE);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                webResourceError.getErrorCode();
                super.onReceivedError(webView, webResourceRequest, webResourceError);

            }
        });

        jzWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                Log.d("JzwebView", "onShowFileChooser:" + fileChooserParams.getTitle());
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }

            @Override
            public void onPermissionRequest(PermissionRequest permissionRequest) {
                super.onPermissionRequest(permissionRequest);
                Log.d("JzwebView", "onPermissionRequest:" + permissionRequest.getResources().toString());
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                Log.d("JzwebView", "onReceivedTitle:" + s);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                Log.d("JzwebView", "onShowCustomView:" + view.getId());
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                super.openFileChooser(valueCallback, acceptType, capture);
                Log.d("JzwebView", "openFileChooser:" + acceptType + "\n>>>>>>" + capture);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(i, 2);
            }
        });

        // Receives red-dot changes from page scripts: onDotListener subtracts a count,
        // onDotAllListener replaces it, and both refresh the matching tab badges and the floating
        // button's dot.
        mDialogClass.setOnReduceRedDotListener(new DialogClass.OnReduceRedDotListener() {
            @Override
            public void onDotListener(String menuName, int reduceNum) {//递减
                JLog.d(TAG, "receiveAward>>>>>>>>5: " + menuName + ">>>>>>>>" + reduceNum);
                    // Reset first so that it ends up true only if the loop below finds no menu
                    // with a positive count.
                    hideRedPackageDot = true;
                if (dotData != null && !dotData.isEmpty()) {
                    JLog.d(TAG, "dotData>>>>>>>>: " + JsonHelper.bean2json(dotData));
                    for (UserMenuInfoBean.MenusBean menuinfoBean : dotData) {
                        String menu = menuinfoBean.getMenu();
                        int redDotNum = menuinfoBean.getRed_num();
                        int is_show_red = menuinfoBean.getIs_show_red();
                        // Example: a menu with red_num 3 and reduceNum 1 gives 2, which becomes
                        // the tab badge and the cached count.
                        int newdotNum = redDotNum - reduceNum;
                        if (TextUtils.equals(menu, menuName)) {
                            for (TabBean tabBean : mTabBeanList) {
                                String tabName = tabBean.getTabName();
                                if (TextUtils.equals(menuName, tabName)) {
                                    tabBean.setNum(newdotNum);
                                    showDot(is_show_red, tabBean);
                                }
                            }
                            menuinfoBean.setRed_num(newdotNum);
                        } if(menuinfoBean.getRed_num()>0){
                            hideRedPackageDot = false;
                        }
                    }
                    // All counts at zero hide the floating button's dot; otherwise it is shown.
                    if (hideRedPackageDot) {
                        mFloatViewManager.setDotVisibility(View.INVISIBLE, true);
                    } else {
                        mFloatViewManager.setDotVisibility(View.VISIBLE, false);
                    }
                    JLog.d(TAG, "receiveAward>>>>>>>>hideRedPackageDot: " + hideRedPackageDot);
                }
            }

            @Override
            public void onDotAllListener(String menuName, int redNum) {//全量
                JLog.d(TAG, "onDotAllListener>>>>>>>>: " + menuName + ">>>>>>>>" + redNum);
                hideRedPackageDot = true;
                if (dotData != null && !dotData.isEmpty()) {
                    JLog.d(TAG, "dotData>>>>>>>>: " + JsonHelper.bean2json(dotData));
                    for (UserMenuInfoBean.MenusBean menuinfoBean : dotData) {
                        String menu = menuinfoBean.getMenu();
                        int is_show_red = menuinfoBean.getIs_show_red();
                        if (TextUtils.equals(menu, menuName)) {
                            for (TabBean tabBean : mTabBeanList) {
                                String tabName = tabBean.getTabName();
                                if (TextUtils.equals(menuName, tabName)) {
                                    tabBean.setNum(redNum);
                                    showDot(is_show_red, tabBean);
                                }
                            }
                            menuinfoBean.setRed_num(redNum);
                        }if(menuinfoBean.getRed_num()>0){
                            hideRedPackageDot = false;
                        }
                    }
                    if (hideRedPackageDot) {
                        mFloatViewManager.setDotVisibility(View.INVISIBLE, true);
                    } else {
                        mFloatViewManager.setDotVisibility(View.VISIBLE, false);
                    }
                    JLog.d(TAG, "onDotAllListener>>>>>>>>hideRedPackageDot: " + hideRedPackageDot);
                }

            }
        });
    }



    /**
     * 关闭弹窗并回调点击
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopWebViewDialog.this.dismiss();
            mListener.onClick(v);
        }
    };


    /**
     * Starts an activity from this fragment so that its result is delivered to this fragment's
     * onActivityResult.
     */
    public void classStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with result code 200 carrying data triggers the bind request,
        // which sends the returned code with the user's uid and gid.
        if (resultCode == 200 && requestCode == 100) {
            if (data != null) {
                String code = data.getStringExtra("code");
                UserEntity userEntity = AppInfo.getInstance().getUserEntity();
                String uid = userEntity.getUid();
                String gid = userEntity.getGid();

                Map<String, String> map = new HashMap<>();
                map.put("code", code + "");
                map.put("uid", uid);
                map.put("gid", gid);
                HttpClient.getInstance().httpPost(getActivity(), JZAPI.BIND_DING, map, new HttpClient.HttpResponseListener() {
                    @Override
                    public void onSucceed(Object object) {
                        String toast = "绑定失败";
                        try {
                            JSONObject json = new JSONObject((String) object);
                            JLog.d(TAG, "onActivityResult: json:" + json);
                            // A positive statusCode makes the server message the tip text, and 200
                            // also reloads the page; a missing or non-positive status keeps the
                            // default failure text.
                            int statusCode = json.optInt("statusCode", 0);
                            String message = json.optString("message");
                            if (statusCode > 0) {
                                if (statusCode == 200) {
                                    jzWebView.reload();
                                }
                                toast = message;
                            } else {
                                JLog.e(TAG, "onActivityResult: json error: " + json);
                            }
                        } catch (JSONException e) {
                            JLog.e(TAG, "onActivityResult json error ", e);
                        }
                        JLog.d(TAG, "onActivityResult: toast:" + toast);
                        String h5eval = "document.getElementById('bindTips').style.display = 'block';";
                        // 服务端消息作为 JS 字符串字面量转义后插入
                        h5eval += "document.getElementById('bindTips').innerHTML=" + JSONObject.quote(toast) + ";";
                        h5eval += "void(0);";
                        // Either branch shows the bindTips element with the text:
                        // evaluateJavascript from KitKat on, a javascript: URL on older releases.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            jzWebView.evaluateJavascript(h5eval, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        } else {
                            jzWebView.loadUrl("javascript:" + h5eval);
                        }
                    }

                    @Override
                    public void onFailed(HttpClientError error) {
                        // The failure toast is posted to the UI thread, as the callback's thread
                        // is not assumed to be the main one.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getResources().getString(R.string.binding_fail), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

            }
        }
    }

    @Override
    public void showNow(@NonNull FragmentManager manager, @Nullable String tag) {
        // After the dialog is shown, the listener's view is hidden and an "awaken_float" analytics
        // event is reported with device identifiers and stored ctype, gid and deviceno; uid is
        // added only when one is stored.
        super.showNow(manager, tag);
        JLog.d(TAG, "showNow");
        mAccountListener.dialogVisibility(View.GONE);
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("event_name", "awaken_float"); //事件名称
        paramMap.put("androidid", DeviceUtil.getAndroidId(getActivity()));
        paramMap.put("imei", DeviceUtil.getDeviceNo(getActivity()));
        paramMap.put("ctype", DataHelper.getStringSF(getActivity(), "ctype"));
        paramMap.put("gid", DataHelper.getStringSF(getActivity(), "gid"));
        paramMap.put("deviceno", DataHelper.getStringSF(getActivity(), "deviceno"));
        String uid = DataHelper.getStringSF(getActivity(), "uid");
        if (!TextUtils.isEmpty(uid)) {
            paramMap.put("uid", uid);
        }
        paramMap.put("url", JZAPI.API_REPORT);
        AnalyticsManager.reportData(getActivity(), paramMap, AnalyticsManager.KBIEVENT);
    }

    @Override
    public void onDestroy() {
        // Clears the click listener, hands the final dot state to the account listener and makes
        // its view visible again, undoing showNow.
        setOnclickListener(null);
        JLog.d(TAG, "onDestroy hideRedPackageDot "+":"+hideRedPackageDot);
        mAccountListener.dotVisibility(hideRedPackageDot);
        mAccountListener.dialogVisibility(View.VISIBLE);
        JLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Host callbacks: account switches requested by the page, the visibility of the host's view
     * while the dialog is open, and the dot state when the dialog is destroyed.
     */
    public interface AccountListener {
        void switchAccount();

        void dialogVisibility(int visibility);

        void dotVisibility(boolean hideRedPackageDot);
    }

    /**
     * Finds the tab item by the tab id assigned in initTabView; a positive count shows that
     * number, and zero or less clears the message, notify and dot marks. is_show_red is only
     * logged here.
     */
    public void showDot(int is_show_red, TabBean tabBean) {
        JTabItem jTabItem = mTabView.getBottomItem(tabBean.getTabId());
        String tabName = jTabItem.getTextView().getText().toString();
        JLog.d(TAG, "dot isShow1>>>" + is_show_red + ">>num>>>" + tabBean.getNum() + ">>tabName>>>" + tabBean.getTabName() + ">tabname:" + tabName);
        if (tabBean.getNum() > 0) {
            jTabItem.setUnreadNum(tabBean.getNum());
        } else {
            jTabItem.hideMsg();
            jTabItem.hideNotify();
            jTabItem.setDotGone();
        }

    }

    public void switchAccountListener(AccountListener accountListener) {
        mAccountListener = accountListener;
    }

    /**
     * Copies each menu's red count onto the tab with the same name and shows its badge, replacing
     * the service menu's count with the Unicorn unread count. Returns the same list after these
     * changes, or null when it is null or empty.
     */
    public List<UserMenuInfoBean.MenusBean> getDotData(List<UserMenuInfoBean.MenusBean> dotData) {
        if (dotData != null && !dotData.isEmpty()) {
            hideRedPackageDot = true;
            for (UserMenuInfoBean.MenusBean menuInfoBean : dotData) {
                String menuDot = menuInfoBean.getMenu();
                if (TextUtils.equals(TAB_TYPE_KF, menuDot)) {
                    menuInfoBean.setRed_num(Unicorn.getUnreadCount());
                }
                int red_num = menuInfoBean.getRed_num();
                int is_show_red = menuInfoBean.getIs_show_red();
                for (TabBean tabBean : mTabBeanList) {
                    String tabName = tabBean.getTabName();
                    if (TextUtils.equals(menuDot, tabName)) {
                        tabBean.setNum(red_num);
                        showDot(is_show_red, tabBean);
                    }
                    // Tested once per tab, so a positive count clears hideRedPackageDot only when
                    // at least one tab exists.
                    if(menuInfoBean.getRed_num()>0){
                        hideRedPackageDot = false;
                    }
                }

            }
            JLog.d(TAG, "getDotData :" + JsonHelper.bean2json(dotData));
            return dotData;
        } else {
            JLog.d(TAG, "getDotData is null");
            return null;
        }

    }

    public interface OnPopWebViewListener {
        void onClick(View v);
    }

    /**
     * 客服新消息返回刷新
     */
    public void upServiceData() {
        // After a 3000 ms delay on the main thread, reloads the service tab so it picks up new
        // messages.
        new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                openMenuTab("service");
            }
        }, 3000);

    }

    /**
     * 跳转tab
     *
     * @param tabName
     */
    public void openMenuTab(String tabName) {
        // Every tab whose name matches is loaded and selected in turn, so with duplicate names the
        // last match stays selected.
        if (mTabBeanList != null && !mTabBeanList.isEmpty()) {
            for (TabBean tabBean : mTabBeanList) {
                String tabBeanName = tabBean.getTabName();
                int tabId = tabBean.getTabId();
                if (TextUtils.equals(tabName, tabBeanName)) {
                    loadTabUrl(tabId);
                    mTabView.setCurrentItem(tabId);
                }
            }
        }
    }


}

/*
 * Shows a centered dialog fragment whose layout holds a JZWebView that loads a given URL and
 * exposes an ActiveDialogClass object to the page's script as "android". newInstance builds the
 * fragment, applies the size scales and the outside-cancel flag, and keeps the newest one in a
 * static field. initView then loads the page and wires the bridge so that tab clicks reported
 * through ActiveDialogClass reach the listener given to setOnClickListener.
 */
package com.zensatra.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.common.widget.dialog.ViewHandlerListener;
import com.zensatra.entity.ActiveDialogClass;
import com.zensatra.h5.H5Application;

@SuppressLint("ValidFragment")
public class ActiveDialog extends BaseDialogFragment<ActiveDialog> {

    private JZWebView mWebView;
    public static final String TAG = "ActiveDialog";
    private String mUrl;
    private static ActiveDialog activeDialog;
    private onClickListener mOnClickListener;

    /**
     * Each call replaces the static reference with a new fragment, marks both scales to be kept
     * and centers the dialog.
     */
    public static ActiveDialog newInstance(Context context, String url, float widthScale, float heightScale, boolean cancelableOutside) {
        JLog.d(TAG, url);
        activeDialog = new ActiveDialog(url);
        activeDialog.setWidthScale(widthScale);
        activeDialog.setHeightScale(heightScale);
        activeDialog.setKeepWidthScale(true);
        activeDialog.setKeepHeightScale(true);
        activeDialog.setGravity(Gravity.CENTER);
        activeDialog.setCancelableOutside(cancelableOutside);
        return activeDialog;
    }

    public ActiveDialog(String url) {
        this.mUrl = url;
    }

    @Override
    protected int layoutRes() {
        return InflaterUtils.getLayout(H5Application.getApplication(), "jzyx_active_layout");
    }

    @Override
    public void initView(@NonNull View view) {
        // The web view id is looked up by resource name at run time, as is the layout in
        // layoutRes.
        mWebView = view.findViewById(InflaterUtils.getIdByName(mContext, "id", "web_parent"));
        ActiveDialogClass instance = ActiveDialogClass.getInstance(getActivity());
        // The forwarding calls mOnClickListener with no null check, so setOnClickListener has to
        // be called before the page can report a tab click.
        instance.setOnClickListener(new ActiveDialogClass.onClickListener() {
            @Override
            public void onClickTab(String tabName) {
                mOnClickListener.onClickTab(tabName);
            }
        });
        instance.setDialog(this);
        // Registering the bridge before loadUrl makes it available to the page from its first
        // load.
        mWebView.addJavascriptInterface(instance, "android");           // 交互
        mWebView.loadUrl(mUrl);
    }

    @Nullable
    @Override
    protected View layoutView() {
        return null;
    }

    @Nullable
    @Override
    protected ViewHandlerListener viewHandler() {
        return null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface onClickListener {
        void onClickTab(String tabName);
    }

    public void setOnClickListener(onClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}

/*
 * Base dialog fragment whose subclasses supply content either as a ready view or as a layout
 * resource, and set up that content in initView. Fluent setters store size ratios, gravity and
 * cancel behaviour; the window size and gravity are applied in onStart, and show uses the stored
 * fragment manager and tag. The self-referencing type parameter lets each setter return the
 * subclass type, so chained calls keep subclass methods.
 */
package com.zensatra.common.widget.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹窗基类：布局来自 layoutView() 或 layoutRes()，按屏幕比例和位置设置窗口大小
 */
public abstract class BaseDialogFragment<T extends BaseDialogFragment<T>> extends DialogFragment {
    protected Context mContext;
    /**
     * Fractions of the screen size; used only when the matching keep flag is true.
     */
    private float mWidthScale;
    private float mHeightScale;
    private boolean mKeepWidthScale;
    private boolean mKeepHeightScale;
    /**
     * Window gravity, centered unless setGravity changes it.
     */
    private int mGravity = Gravity.CENTER;
    /**
     * Read when the dialog is created; later changes reach the dialog through
     * setCancelableOutside.
     */
    private boolean mCancelableOutside = true;
    private FragmentManager mFragmentManager;
    private String mTag;

    protected abstract int layoutRes();

    protected abstract View layoutView();

    protected abstract ViewHandlerListener viewHandler();

    public abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null until the fragment attaches, so subclasses should not use it before onAttach.
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be removed before the dialog gets content, which onCreateDialog
        // does ahead of onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(mCancelableOutside);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null layoutView wins; layoutRes is inflated only when layoutView returns null.
        View view = layoutView();
        if (view == null) {
            view = inflater.inflate(layoutRes(), container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses bind their views here, after the content view exists.
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done in onStart because the dialog window exists and has its attributes by
        // then.
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        if (mKeepWidthScale) {
            // For example, a 1080 px wide screen with scale 0.8 gives a width of 864 px; without
            // the keep flag the window keeps its default width.
            params.width = (int) (metrics.widthPixels * mWidthScale);
        }
        if (mKeepHeightScale) {
            params.height = (int) (metrics.heightPixels * mHeightScale);
        }
        params.gravity = mGravity;
        window.setAttributes(params);
    }

    /**
     * Unchecked cast is sound as long as each subclass passes its own type as T.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setWidthScale(float widthScale) {
        mWidthScale = widthScale;
        return self();
    }

    public T setHeightScale(float heightScale) {
        mHeightScale = heightScale;
        return self();
    }

    public T setKeepWidthScale(boolean keepWidthScale) {
        mKeepWidthScale = keepWidthScale;
        return self();
    }

    public T setKeepHeightScale(boolean keepHeightScale) {
        mKeepHeightScale = keepHeightScale;
        return self();
    }

    public T setGravity(int gravity) {
        mGravity = gravity;
        return self();
    }

    public T setCancelableOutside(boolean cancelableOutside) {
        mCancelableOutside = cancelableOutside;
        // Applies at once when the dialog already exists; otherwise the stored value is used in
        // onCreateDialog.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelableOutside);
        }
        return self();
    }

    /**
     * 返回键和点击外部都不可关闭
     */
    public T setCancelableAll(boolean cancelable) {
        // Sets back-press cancel and outside-touch cancel to the same value.
        setCancelable(cancelable);
        return setCancelableOutside(cancelable);
    }

    public T setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return self();
    }

    public T setTag(String tag) {
        mTag = tag;
        return self();
    }

    public void show() {
        // Uses the manager and tag stored by setFragmentManager and setTag; the manager must be
        // set before calling this.
        show(mFragmentManager, mTag);
    }
}

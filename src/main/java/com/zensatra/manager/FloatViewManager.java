/*
 * Keeps a single full-screen overlay window that holds a draggable float button and an unread-dot
 * label, and passes the button's click and edge events on to listeners the caller sets.
 * getInstance builds it once, inflating the layout and adding it to the WindowManager. Setters
 * then change its look, position and dot state, and destroy removes the window and clears the
 * singleton. Touches that reach the overlay's root view are shifted into window coordinates and
 * handed to the Activity.
 */
package com.zensatra.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zensatra.bean.UserMenuInfoBean;
import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.demo.R;

import java.util.List;
import java.util.Objects;

/**
 * Overlay holder for one Activity. The view is attached once, in the constructor, using the context
 * of the first getInstance() call, and removed by destroy().
 */
public class FloatViewManager {
    private static final String TAG = "FloatViewManager";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FloatViewManager sInstance;
    private WindowManager.LayoutParams baseLayoutParams;
    private Context mContext;
    private View view;
    private JzFloatLayout jzFloatLayout;
    private FloatViewCallback mCallback;
    private TextView textView;
    private OnDartListener mOnDartListener;
    /**
     * Edge-hide preference; only setDotVisibility applies it to the layout, together with that
     * call's isStartMoveToEdge argument.
     */
    private boolean mIsDartHide;
    //消息红点
    private List<UserMenuInfoBean.MenusBean> dotData;

    private FloatViewManager(Context context) {
        init(context);
    }

    /**
     * The context matters only on the call that creates the instance, and it must be an Activity,
     * because the touch listener casts it when a touch arrives.
     */
    public static FloatViewManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FloatViewManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatViewManager(context);
                }
            }
        }
        return sInstance;
    }

    @SuppressLint("WrongConstant")
    private void init(Context activity) {
        mContext = activity;
        WindowManager systemService = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        if (baseLayoutParams == null) {
            baseLayoutParams = new WindowManager.LayoutParams();
        }
        // The window fills the screen and never takes focus, so the button is positioned inside it
        // through setXY rather than by moving the window.
        baseLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        baseLayoutParams.format = PixelFormat.RGBA_8888;
        baseLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        baseLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        baseLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        baseLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        baseLayoutParams.x = 0;
        baseLayoutParams.y = 0;
        view = LayoutInflater.from(activity).inflate(R.layout.jzyx_float, null);
        jzFloatLayout = view.findViewById(R.id.jz_float);
        textView = view.findViewById(R.id.tv_point);
        // The listener fields are read when an event fires, so callbacks set after construction
        // still receive events; events with no listener set are only logged.
        jzFloatLayout.setOnDartListener(new JzFloatLayout.OnDartListener() {
            @Override
            public void onClick() {
                JLog.d(TAG, "onClick");
                if (mCallback != null) {
                    mCallback.onViewClick();
                }

            }

            @Override
            public void onDartListener(boolean isDart, boolean isHide, boolean isShow) {
                JLog.d(TAG, "isDart:" + isDart + ">>>" + isHide + ">>>isShow:" + isShow);
                if (mOnDartListener != null) {
                    mOnDartListener.onDartListener(isDart, isHide, isShow);
                }
            }
        });
        // The timer starts before the view is attached. addView happens exactly once per instance;
        // destroy() removes it.
        jzFloatLayout.startTimer(true);
        systemService.addView(view, baseLayoutParams);

        // Touches reaching the root view are offset by its position in the window and dispatched
        // to the Activity beneath the overlay.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int[] location = new int[2];
                FloatViewManager.this.view.getLocationInWindow(location);
                motionEvent.offsetLocation(location[0], location[1]);
                Objects.requireNonNull((Activity) activity).dispatchTouchEvent(motionEvent);
                return false;
            }
        });
    }

    /**
     * Called when the Activity is destroyed: stops the timer, removes the overlay and drops the
     * singleton, so the next getInstance() attaches a new one to the Activity it is given.
     */
    public void destroy() {
        // Stops the layout's timer before removing the view; because init adds the view only once,
        // each instance should be destroyed once.
        jzFloatLayout.startTimer(false);
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        sInstance = null;
    }

    public void setOnDartListener(OnDartListener listener) {
        mOnDartListener = listener;
    }

    public void setAlpha(float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * 设置消息红点数据
     */
    public void setDotData(List<UserMenuInfoBean.MenusBean> dotMenuData) {
        // Only stored for later reads through getDotData; the dot label itself changes through
        // setDotVisibility or getTextView.
        this.dotData = dotMenuData;
    }

    public List<UserMenuInfoBean.MenusBean> getDotData() {
        return dotData;
    }

    public void setCallback(FloatViewCallback callback) {
        mCallback = callback;
    }

    /**
     * The drawable is looked up by name in the context the instance was built with.
     */
    public void setBg(String name) {
        if (jzFloatLayout != null) {
            int resource = InflaterUtils.getDrawable(mContext, name);
            jzFloatLayout.setBackgroundResource(resource);
        }
    }

    public void setBgResource(int resid) {
        if (jzFloatLayout != null) {
            jzFloatLayout.setBackgroundResource(resid);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Edge hiding turns on only when setIsDartHide(true) came earlier and isStartMoveToEdge is
     * true. For example, mIsDartHide true with false passed here turns it off.
     */
    public void setDotVisibility(int visibility, boolean isStartMoveToEdge) {
        if (textView != null) {
            textView.setVisibility(visibility);
        }
        if (jzFloatLayout != null) {
            jzFloatLayout.setIsStartMoveToEdge(isStartMoveToEdge);
            if (mIsDartHide && isStartMoveToEdge) {
                jzFloatLayout.setIsDartHide(true);
            } else {
                jzFloatLayout.setIsDartHide(false);
            }
        }
    }

    public void setViewVisibility(int visibility) {
        JLog.d(TAG, "visibility:" + visibility);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Takes effect only at the next setDotVisibility call.
     */
    public void setIsDartHide(boolean dartHide) {
        mIsDartHide = dartHide;
    }

    public JzFloatLayout getJzFloatLayout() {
        return jzFloatLayout;
    }

    public interface FloatViewCallback {
        void onViewClick();
    }

    public interface OnDartListener {
        void onDartListener(boolean isDart, boolean isHide, boolean isShow);
    }

    /**
     * Moves the inner button, not the window, and resets the button's alpha to fully opaque;
     * setAlpha instead fades the whole overlay view.
     */
    public void setXY(int x, int y) {
        if (jzFloatLayout != null) {
            jzFloatLayout.setAlpha(1f);
            jzFloatLayout.setX(x);
            jzFloatLayout.setY(y);
        }
    }
}

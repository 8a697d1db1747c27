/*
 * Makes a floating button that follows the finger inside its parent and reports a tap through the
 * listener. After each touch ends, a 3-second idle timer runs; when it fires and edge docking is
 * on, the view snaps to the nearer side edge and, if hiding is on, slides half off screen at half
 * opacity. A new touch cancels the timer, fully reveals a hidden view and reports that it is shown
 * again, so the docked, hidden and shown states always pass through notifyDart.
 */
package com.zensatra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 悬浮球：跟随手指拖动，点击回调；空闲后贴边，并按设置半隐藏
 */
public class JzFloatLayout extends FrameLayout {
    /**
     * Idle delay in milliseconds before docking to an edge.
     */
    private static final long IDLE_TIME = 3000;
    private static final float HIDE_ALPHA = 0.5f;
    /**
     * Distance in pixels the finger must travel before a touch counts as a drag instead of a tap.
     */
    private final int mTouchSlop;
    private OnDartListener mOnDartListener;
    /**
     * Docking is off until setIsStartMoveToEdge(true) is called; without it the idle timer fires
     * but does nothing.
     */
    private boolean mIsStartMoveToEdge;
    private boolean mIsDartHide;
    /**
     * Docked and half-hidden states, both cleared on the next touch down.
     */
    private boolean mIsDart;
    private boolean mIsHide;
    private boolean mIsMoving;
    /**
     * Raw finger position and view position captured at touch down; drags move the view by the
     * finger's offset from these.
     */
    private float mDownRawX, mDownRawY, mDownX, mDownY;

    private final Runnable mIdleRunnable = new Runnable() {
        @Override
        public void run() {
            moveToEdge();
        }
    };

    public JzFloatLayout(Context context) {
        this(context, null);
    }

    public JzFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnDartListener {
        void onClick();

        /**
         * @param isDart 已贴边
         * @param isHide 已半隐藏
         * @param isShow 触摸后重新显示
         */
        void onDartListener(boolean isDart, boolean isHide, boolean isShow);
    }

    public void setOnDartListener(OnDartListener listener) {
        mOnDartListener = listener;
    }

    public void setIsStartMoveToEdge(boolean isStartMoveToEdge) {
        mIsStartMoveToEdge = isStartMoveToEdge;
    }

    public void setIsDartHide(boolean isDartHide) {
        mIsDartHide = isDartHide;
    }

    /**
     * 开始（true）或停止（false）空闲计时
     */
    public void startTimer(boolean start) {
        // Any pending run is cancelled first, so repeated calls never stack timers.
        removeCallbacks(mIdleRunnable);
        if (start) {
            postDelayed(mIdleRunnable, IDLE_TIME);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The idle timer stops while a finger is down, so the view cannot dock in
                // mid-drag.
                startTimer(false);
                mIsMoving = false;
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                if (mIsHide) {
                    // 半隐藏时先完整露出
                    setX(getX() < 0 ? 0 : getParentWidth() - getWidth());
                    setAlpha(1f);
                }
                // Recorded after the reveal, so a drag starts from the fully visible position.
                mDownX = getX();
                mDownY = getY();
                if (mIsDart || mIsHide) {
                    mIsDart = false;
                    mIsHide = false;
                    // Reported only when leaving a docked or hidden state, not on every touch.
                    notifyDart(false, false, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // For example, with a slop of 24 px, dx 20 and dy 15 give a distance of 25, which
                // starts the drag; once set, the flag stays on until the next touch down.
                if (!mIsMoving && Math.hypot(dx, dy) > mTouchSlop) {
                    mIsMoving = true;
                }
                if (mIsMoving) {
                    View parent = (View) getParent();
                    // Keeps the view fully inside the parent on both axes.
                    setX(clamp(mDownX + dx, parent.getWidth() - getWidth()));
                    setY(clamp(mDownY + dy, parent.getHeight() - getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is reported only if the finger never passed the slop.
                if (!mIsMoving && mOnDartListener != null) {
                    mOnDartListener.onClick();
                }
                startTimer(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture also restarts the idle timer, so docking still happens.
                startTimer(true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Limits value to the range 0 to max; for example -10 gives 0 and 350 with max 300 gives 300,
     * and a negative max, when the view is larger than the parent, forces 0.
     */
    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    private int getParentWidth() {
        return ((View) getParent()).getWidth();
    }

    /**
     * 贴到最近的左右边缘；需要时再滑出一半并变暗
     */
    private void moveToEdge() {
        // Does nothing when docking is off or the view is detached, since the parent width is
        // needed.
        if (!mIsStartMoveToEdge || getParent() == null) {
            return;
        }
        int parentWidth = getParentWidth();
        // Compares centers; for example, in a 1080 px parent a 100 px view at x 600 has center
        // 650, which is not left of 540, so it docks right at x 980.
        boolean left = getX() + getWidth() / 2f < parentWidth / 2f;
        setX(left ? 0 : parentWidth - getWidth());
        mIsDart = true;
        // Listeners hear the docked state first, then a second call if it also hides.
        notifyDart(true, false, false);
        if (mIsDartHide) {
            // Half of the width goes past the edge; in the example above the view moves to 1080 -
            // 50 = 1030.
            setX(left ? -getWidth() / 2f : parentWidth - getWidth() / 2f);
            setAlpha(HIDE_ALPHA);
            mIsHide = true;
            notifyDart(true, true, false);
        }
    }

    private void notifyDart(boolean isDart, boolean isHide, boolean isShow) {
        if (mOnDartListener != null) {
            mOnDartListener.onDartListener(isDart, isHide, isShow);
        }
    }
}

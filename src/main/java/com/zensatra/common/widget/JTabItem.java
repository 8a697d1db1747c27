/*
 * Builds a bottom tab in code: a centered column of a 24 dp icon and a title, with a red rounded
 * badge layered on top. Builder sets title style and color resources, then create fills in the two
 * icons and resolved colors and puts the item in its unchecked state. setChecked swaps icon and
 * title color between the normal and selected pair, and the badge methods show a count or hide it.
 */
package com.zensatra.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部 tab：图标 + 标题 + 未读数；选中时切换图标和标题颜色
 */
public class JTabItem extends FrameLayout {
    private final ImageView mIconView;
    private final TextView mTitleView;
    private final TextView mBadgeView;
    /**
     * The icon and color pairs are set only by Builder.create; an item made with the constructor
     * alone has null icons and zero colors.
     */
    private Drawable mNormalIcon;
    private Drawable mSelectedIcon;
    private int mNormalColor;
    private int mSelectedColor;

    /**
     * Lays out a vertical LinearLayout filling the frame for icon and title, then adds the badge
     * as a second child so it draws above them.
     */
    public JTabItem(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mIconView = new ImageView(context);
        int iconSize = dp(24);
        content.addView(mIconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        content.addView(mTitleView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBadgeView = new TextView(context);
        mBadgeView.setTextColor(Color.WHITE);
        // 9 sp white text on a red shape keeps the badge small enough to sit over the icon corner.
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        mBadgeView.setGravity(Gravity.CENTER);
        // A 14 dp minimum width with a 7 dp corner radius and 14 dp height makes a circle for one
        // digit and a pill for wider counts.
        mBadgeView.setMinWidth(dp(14));
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        badge.setCornerRadius(dp(7));
        mBadgeView.setBackground(badge);
        mBadgeView.setVisibility(GONE);
        // Anchored top and horizontally centered, then the 20 dp left margin pushes it right of
        // center toward the icon's upper-right corner.
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(14), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = dp(20);
        addView(mBadgeView, badgeParams);
    }

    /**
     * Converts dp to pixels with the current display metrics, truncating the fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public TextView getTextView() {
        return mTitleView;
    }

    /**
     * 选中状态切换图标与标题颜色
     */
    public void setChecked(boolean checked) {
        // Also sets the view's selected state, so selectors on this view follow the same flag.
        mIconView.setImageDrawable(checked ? mSelectedIcon : mNormalIcon);
        mTitleView.setTextColor(checked ? mSelectedColor : mNormalColor);
        setSelected(checked);
    }

    /**
     * 显示未读数
     */
    public void setUnreadNum(int num) {
        // Text is set for every value, but the badge shows only when num is above 0; for example 3
        // shows "3", while 0 or negative hides it.
        mBadgeView.setText(String.valueOf(num));
        mBadgeView.setVisibility(num > 0 ? VISIBLE : GONE);
    }

    public void hideMsg() {
        // Clears the text as well as hiding, unlike hideNotify and setDotGone, which only hide and
        // keep the last count.
        mBadgeView.setText("");
        mBadgeView.setVisibility(GONE);
    }

    public void hideNotify() {
        mBadgeView.setVisibility(GONE);
    }

    public void setDotGone() {
        mBadgeView.setVisibility(GONE);
    }

    /**
     * Collects title style and color resource ids; one builder can create several items with the
     * same style.
     */
    public static class Builder {
        private final Context mContext;
        private boolean mBold;
        /**
         * Title size in sp, 12 unless titleTextSize is called.
         */
        private int mTextSize = 12;
        /**
         * These are color resource ids, resolved only inside create.
         */
        private int mNormalColorRes;
        private int mSelectedColorRes;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder titleTextBold(boolean bold) {
            mBold = bold;
            return this;
        }

        public Builder titleTextSize(int sp) {
            mTextSize = sp;
            return this;
        }

        public Builder titleNormalColor(int colorRes) {
            mNormalColorRes = colorRes;
            return this;
        }

        public Builder titleSelectedColor(int colorRes) {
            mSelectedColorRes = colorRes;
            return this;
        }

        public JTabItem create(Drawable normalIcon, Drawable selectedIcon, String title) {
            JTabItem item = new JTabItem(mContext);
            item.mNormalIcon = normalIcon;
            item.mSelectedIcon = selectedIcon;
            // Both color ids must be set to real resources before create, because resolving id 0
            // throws Resources.NotFoundException.
            item.mNormalColor = mContext.getResources().getColor(mNormalColorRes, mContext.getTheme());
            item.mSelectedColor = mContext.getResources().getColor(mSelectedColorRes, mContext.getTheme());
            item.mTitleView.setText(title);
            item.mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            if (mBold) {
                item.mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // Applies the normal icon and color, so every new item starts unselected.
            item.setChecked(false);
            return item;
        }
    }
}

/*
 * Lays out JTabItem children in a horizontal row of equal width and tracks which one is selected.
 * A click on an item selects it and then notifies the listener with the old and new positions,
 * while setCurrentItem changes the selection without any callback.
 */
package com.zensatra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向 tab 栏：点击选中并回调，setCurrentItem 只选中不回调
 */
public class JTabLayout extends LinearLayout {
    private final List<JTabItem> mItems = new ArrayList<>();
    private OnItemSelectedListener mListener;
    /**
     * -1 means nothing has been selected yet, so the first click reports positionOld as -1.
     */
    private int mCurrentIndex = -1;

    public JTabLayout(Context context) {
        this(context, null);
    }

    public JTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(JTabItem item, int positionOld, int positionNew);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void addItem(final JTabItem item) {
        // The position is fixed when the item is added, so it matches the item's place in mItems.
        final int index = mItems.size();
        mItems.add(item);
        // Zero width with weight 1 gives every item an equal share of the row.
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before setCurrentItem overwrites it; clicking the already selected tab
                // still calls the listener with equal old and new positions.
                int old = mCurrentIndex;
                setCurrentItem(index);
                if (mListener != null) {
                    mListener.onItemSelected(item, old, index);
                }
            }
        });
    }

    /**
     * Checks only the item at index and unchecks all others; an index outside the list unchecks
     * every item but is still stored.
     */
    public void setCurrentItem(int index) {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setChecked(i == index);
        }
        mCurrentIndex = index;
    }

    /**
     * Throws IndexOutOfBoundsException for an index that was never added.
     */
    public JTabItem getBottomItem(int index) {
        return mItems.get(index);
    }
}

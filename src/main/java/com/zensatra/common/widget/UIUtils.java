/*
 * Looks up a drawable by resource name and returns it themed, or null if the name does not exist.
 */
package com.zensatra.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zensatra.common.utils.InflaterUtils;

/**
 * 界面工具
 */
public class UIUtils {

    /**
     * 按名字取图片，没有则为 null
     */
    public static Drawable getImgDrawable(Context context, String name) {
        int id = InflaterUtils.getDrawable(context, name);
        // Id 0 is what the name lookup returns for a missing resource, so it is mapped to null
        // instead of being passed to getDrawable.
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}

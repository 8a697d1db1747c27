/*
 * Looks up resource ids by type and name in the app's own package, with shortcuts for drawables
 * and layouts.
 */
package com.zensatra.common.utils;

import android.content.Context;

/**
 * 按名字查找资源 id
 */
public class InflaterUtils {

    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists, so callers must
        // check for 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * For example, name "tab_home" resolves to R.drawable.tab_home if it exists, otherwise 0.
     */
    public static int getDrawable(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }
}

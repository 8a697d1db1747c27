package com.zensatra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the app keeps its singletons in static fields, which outlive a test inside one
 * Robolectric sandbox, so each test clears them afterwards; HTTP answers arrive from a
 * background thread, so tests idle the main looper until a condition holds.
 */
public final class TestSupport {
    private static final String[][] SINGLETONS = {
            {"com.zensatra.entity.ToastClass", "mInstance"},
            {"com.zensatra.entity.AppClass", "mInstance"},
            {"com.zensatra.entity.AnalyticsClass", "mInstance"},
            {"com.zensatra.entity.DialogClass", "mInstance"},
            {"com.zensatra.entity.ActiveDialogClass", "mInstance"},
            {"com.zensatra.widget.CenterWebViewDialog", "centerWebViewDialog"},
            {"com.zensatra.widget.PopWebViewDialog", "mInstance"},
            {"com.zensatra.manager.FloatViewManager", "sInstance"},
            {"com.zensatra.manager.AnalyticsManager", "mInstance"},
            {"com.zensatra.manager.PopupManager", "instance"},
            {"com.zensatra.manager.SDKManager", "mInstance"},
            {"com.zensatra.h5.AppInfo", "mInstance"},
    };

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        com.zensatra.sdk.plugin.PluginCenter.destroyAll(null);
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The platform WebView inside an X5 WebView, where Robolectric records loads and bridges. */
    public static android.webkit.WebView inner(com.tencent.smtt.sdk.WebView x5) {
        View view = x5.getView();
        return (android.webkit.WebView) view;
    }
}

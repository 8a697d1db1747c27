package com.zensatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.demo.R;

import com.zensatra.entity.AppClass;
import com.zensatra.h5.JZAPI;
import com.zensatra.h5.MainActivity;
import com.zensatra.manager.FloatViewManager;
import com.zensatra.stub.OperatorServer;
import com.zensatra.widget.PopWebViewDialog;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the app keeps its singletons in static fields, which outlive a test inside one
 * Robolectric sandbox, so each test clears them afterwards; HTTP answers arrive from a
 * background thread, so tests idle the main looper until a condition holds.
 */
public final class TestSupport {
    /**
     * Each entry is a class name and one of its static fields. A renamed field makes
     * resetSingletons throw NoSuchFieldException instead of letting state leak into the next test.
     */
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

    /**
     * The chat and attribution classes keep their state in public static fields, so those are
     * reset here by hand along with the app's singletons.
     */
    public static void resetSingletons() throws Exception {
        com.zensatra.sdk.plugin.PluginCenter.destroyAll(null);
        com.qiyukf.unicorn.api.Unicorn.unreadCount = 0;
        com.qq.gdt.action.GDTAction.inited = false;
        com.qq.gdt.action.GDTAction.lastAction = null;
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The null target works because the fields are static. A final field would make set
            // throw.
            field.set(null, null);
        }
    }

    /** Runs the operator's server stand-in around each test and clears the app's singletons after it. */
    public static final class Server extends ExternalResource {
        private OperatorServer server;

        @Override
        protected void before() throws Throwable {
            server = OperatorServer.start(JZAPI.HOST);
        }

        /**
         * after() cannot throw checked exceptions, so a failed reset is wrapped and still fails
         * the test.
         */
        @Override
        protected void after() {
            server.stop();
            try {
                resetSingletons();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public List<Map<String, String>> received(String path) {
            return server.received(path);
        }

        /**
         * Lets a test make the app's later requests fail. after() still calls stop once more.
         */
        public void stop() {
            server.stop();
        }
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because the answers come from a real server thread and
        // not from the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so one that already holds returns after a
            // single pass.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                // The short sleep gives the server and HTTP threads time to post their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a short real time, for an answer that is to change nothing. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition only becomes true with time, so the looper is idled about every 20 ms for
        // 500 ms. This stays well under waitFor's 10 s limit and never throws.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts MainActivity and waits until the game page from the init answer is loaded. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.webkit.WebView game = gamePage(activity);
        // The URL comes from the init answer over HTTP, so the load is only recorded some time
        // after setup returns.
        waitFor(() -> shadowOf(game).getLastLoadedUrl() != null);
        return activity;
    }

    public static android.webkit.WebView gamePage(Activity activity) {
        // The game page has to be the first child of the content view.
        return inner((com.tencent.smtt.sdk.WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** The game page logs in through the android bridge; waits for the menu dot data. */
    public static void login(Activity activity, String uid, String username) {
        AppClass bridge = (AppClass) shadowOf(gamePage(activity)).getJavascriptInterface("android");
        // uid and username are inserted without escaping or URL encoding, so they must not contain
        // quotes, & or =.
        bridge.gotoGame("{\"personal\":\"" + JZAPI.HOST + "personal?uid=" + uid + "&username=" + username
                + "&gid=1001&ctype=2\",\"hongbao\":\"" + JZAPI.HOST + "hongbao\"}");
        // Advances the looper clock by 500 ms so that delayed posts from gotoGame run before the
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        FloatViewManager floatView = FloatViewManager.getInstance(activity);
        waitFor(() -> floatView.getDotData() != null);
    }

    /** Taps the float ball; returns the menu dialog it opens. */
    public static PopWebViewDialog openMenu(MainActivity activity) {
        JzFloatLayout ball = FloatViewManager.getInstance(activity).getJzFloatLayout();
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and one point, so no move comes between them.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // This is null if no menu dialog was shown under that tag.
        return (PopWebViewDialog) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.POP_DIALOG_MARK);
    }

    /** The page shown in the menu dialog. */
    public static android.webkit.WebView menuPage(PopWebViewDialog dialog) {
        FrameLayout holder = dialog.getDialog().findViewById(R.id.popWebView);
        // The first child of the holder has to be the X5 WebView.
        return inner((com.tencent.smtt.sdk.WebView) holder.getChildAt(0));
    }

    /** The platform WebView inside an X5 WebView, where Robolectric records loads and bridges. */
    public static android.webkit.WebView inner(com.tencent.smtt.sdk.WebView x5) {
        View view = x5.getView();
        // The cast throws ClassCastException if the X5 view does not wrap a platform WebView.
        return (android.webkit.WebView) view;
    }
}

/*
 * Starts MainActivity against the test server and checks how the init answer sets up the screen.
 * It checks the stored preferences, the game page's URL and its two JavaScript bridges, and a ball
 * container that stays hidden until login. A second test builds, logs in and destroys one main
 * activity, then starts another. It confirms that the ball, the menu dialog, the menu bridge and
 * the pop-up all belong to the new activity.
 */
package com.zensatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.entity.ActiveDialogClass;
import com.zensatra.entity.AnalyticsClass;
import com.zensatra.entity.AppClass;
import com.zensatra.entity.DialogClass;
import com.zensatra.h5.JZAPI;
import com.zensatra.h5.MainActivity;
import com.zensatra.helper.DataHelper;
import com.zensatra.manager.FloatViewManager;
import com.zensatra.manager.PopupManager;
import com.zensatra.widget.PopWebViewDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Job 4: the main screen from the init answer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void initAnswerBuildsTheMainScreen() {
        MainActivity activity = TestSupport.startMain();
        android.webkit.WebView page = TestSupport.gamePage(activity);

        // The first init request must carry the device identifiers androidid and imei.
        Map<String, String> init = server.received("init").get(0);
        assertTrue(init.containsKey("androidid") && init.containsKey("imei"));
        assertEquals("1001", DataHelper.getStringSF(activity, "gid"));
        assertEquals("2", DataHelper.getStringSF(activity, "ctype"));
        assertEquals(JZAPI.HOST + "dot", DataHelper.getStringSF(activity, "doturl"));
        // Stored as received. PopupTest shows that changing a digit of this string stops one kind
        // of pop-up request.
        assertEquals("011001", DataHelper.getStringSF(activity, "popups_onoff"));
        assertTrue(DataHelper.getStringSF(activity, "analytics_data").contains("UserActionSetID"));
        assertFalse(DataHelper.getStringSF(activity, "deviceno").isEmpty());
        // The game URL is built from the host with the gid and ctype taken from the init answer.
        assertEquals(JZAPI.HOST + "game?gid=1001&ctype=2", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("android") instanceof AppClass);
        assertTrue(shadowOf(page).getJavascriptInterface("analytics") instanceof AnalyticsClass);
        FloatViewManager floatView = FloatViewManager.getInstance(activity);
        assertNotNull(floatView.getJzFloatLayout());
        // The container is GONE before login; GameLoginTest shows it VISIBLE after login.
        assertEquals(View.GONE, ((View) floatView.getJzFloatLayout().getParent()).getVisibility());
    }

    /**
     * The pop-up is looked up in the platform fragment manager. The menu dialog is found through
     * the support fragment manager, as in FloatBallTest and PopupTest.
     */
    private static Fragment popup(MainActivity activity) {
        return activity.getFragmentManager().findFragmentByTag(PopupManager.POPUP_DIALOG_MARK);
    }

    /** A main screen made after the first one is destroyed gets its own ball, menu, bridges and pop-up. */
    @Test
    public void recreatedMainScreenGetsItsOwnBallMenuBridgesAndPopup() {
        // The first activity is built through its own controller so the test can later drive it
        // through pause, stop and destroy.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The pop-up opens only after the server answers. The test waits until the fragment exists
        // and has a view, because its page is read later.
        TestSupport.waitFor(() -> popup(first.get()) != null && popup(first.get()).getView() != null);
        TestSupport.login(first.get(), "u1", "n1");
        PopWebViewDialog firstMenu = TestSupport.openMenu(first.get());
        // The first activity is destroyed before the second is made.
        // FloatViewManager.getInstance(second) must then return a ball whose context is the second
        // activity, which assertSame checks.
        first.pause().stop().destroy();

        MainActivity second = TestSupport.startMain();
        TestSupport.waitFor(() -> popup(second) != null && popup(second).getView() != null);
        TestSupport.login(second, "u1", "n1");
        JzFloatLayout ball = FloatViewManager.getInstance(second).getJzFloatLayout();
        assertSame(second, ball.getContext());
        assertEquals(View.VISIBLE, ((View) ball.getParent()).getVisibility());

        PopWebViewDialog menu = TestSupport.openMenu(second);
        assertNotSame(firstMenu, menu);
        ((DialogClass) shadowOf(TestSupport.menuPage(menu)).getJavascriptInterface("android")).callback("{\"statusCode\":301}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isAdded());

        // inner yields an android.webkit.WebView, the type Robolectric's shadow can read bridges
        // from.
        android.webkit.WebView popupPage = TestSupport.inner((com.tencent.smtt.sdk.WebView) popup(second).getView());
        ((ActiveDialogClass) shadowOf(popupPage).getJavascriptInterface("android")).redirect("{\"statusCode\":\"501\",\"data\":{}}");
        // Redirect code 501 from the pop-up page's bridge is expected to remove the pop-up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup(second));
    }
}

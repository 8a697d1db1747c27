/*
 * Covers the server-driven pop-ups shown in an ActiveDialog. Starting the main screen asks for an
 * init pop-up, and the pay and level-up requests come through the analytics bridge or
 * PopupManager. Each helper waits until a given number of popup requests have reached the server
 * and the dialog has a view. closePopup removes the dialog at once, so the next wait cannot see a
 * stale one. Per-event countdowns are stored as integer preferences keyed by init_popup before
 * login and by uid plus event name after it. The popups_onoff string decides which requests are
 * sent at all.
 */
package com.zensatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import com.tencent.smtt.sdk.WebView;
import com.zensatra.entity.ActiveDialogClass;
import com.zensatra.entity.AnalyticsClass;
import com.zensatra.h5.JZAPI;
import com.zensatra.h5.MainActivity;
import com.zensatra.helper.DataHelper;
import com.zensatra.manager.PopupManager;
import com.zensatra.widget.ActiveDialog;
import com.zensatra.widget.PopWebViewDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 10: pop-ups asked of the server (init, pay, level up) and the pop-up page's redirects. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startMain();
    }

    /**
     * Pop-ups live in the platform fragment manager under POPUP_DIALOG_MARK.
     */
    private ActiveDialog popup() {
        return (ActiveDialog) activity.getFragmentManager().findFragmentByTag(PopupManager.POPUP_DIALOG_MARK);
    }

    /** Waits for the n-th popup request's answer and the dialog it opens. */
    private ActiveDialog awaitPopup(int requests) {
        // The exact request count stops a dialog from an earlier request from satisfying the wait.
        // A non-null view means the pop-up page exists.
        TestSupport.waitFor(() -> server.received("popup").size() == requests && popup() != null && popup().getView() != null);
        return popup();
    }

    private static android.webkit.WebView page(ActiveDialog dialog) {
        return TestSupport.inner((WebView) dialog.getView());
    }

    private void closePopup() {
        popup().dismiss();
        // Pending transactions run now, so popup() returns null right after dismissal instead of
        // finding the fragment still attached.
        activity.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void initPopupOpensAtItsSizeAndCountsDown() {
        ActiveDialog dialog = awaitPopup(1);
        Map<String, String> request = server.received("popup").get(0);
        assertEquals("init", request.get("event_name"));
        assertEquals("7", request.get("template_id"));
        Uri url = Uri.parse(shadowOf(page(dialog)).getLastLoadedUrl());
        assertEquals(JZAPI.HOST + "popup/init", url.buildUpon().clearQuery().build().toString());
        assertEquals("1001", url.getQueryParameter("gid"));
        assertEquals("2", url.getQueryParameter("ctype"));
        assertEquals("1.0.8", url.getQueryParameter("sdk_ver"));
        assertNotNull(url.getQueryParameter("token"));
        WindowManager.LayoutParams window = dialog.getDialog().getWindow().getAttributes();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The window is half the screen width, truncated to int; for example, 1080 pixels gives
        // 540.
        assertEquals((int) (screenWidth * 0.5f), window.width);
        // The countdown goes from 1 after the first showing to 0 after the second. At 0 a third
        // request still reaches the server, but no dialog opens.
        assertEquals(1, DataHelper.getIntergerSF(activity, "init_popup", -1));

        closePopup();
        PopupManager.getInstance().requestActiveData(activity, PopupManager.POPUP_TYPE_INIT);
        awaitPopup(2);
        assertEquals(0, DataHelper.getIntergerSF(activity, "init_popup", -1));
        closePopup();
        PopupManager.getInstance().requestActiveData(activity, PopupManager.POPUP_TYPE_INIT);
        TestSupport.waitFor(() -> server.received("popup").size() == 3);
        // settle lets any answer handling finish, so the null check below does not pass too early.
        TestSupport.settle();
        assertNull("none left to show", popup());
    }

    @Test
    public void payAndLevelUpAskWithTheUserSignedIn() {
        awaitPopup(1);
        closePopup();
        // After login, pay and level-up countdowns are keyed by uid plus event, as in u1pay and
        // u1levelup.
        TestSupport.login(activity, "u1", "n1");
        AnalyticsClass analytics = (AnalyticsClass) shadowOf(TestSupport.gamePage(activity)).getJavascriptInterface("analytics");
        // A pay call on the analytics bridge sends a popup request with event_name pay and
        // order_id o1.
        analytics.pay("{\"Amount\":\"6\",\"order_num\":\"o1\"}");
        ActiveDialog dialog = awaitPopup(2);
        Map<String, String> pay = server.received("popup").get(1);
        assertEquals("pay", pay.get("event_name"));
        assertEquals("o1", pay.get("order_id"));
        assertEquals("u1", Uri.parse(shadowOf(page(dialog)).getLastLoadedUrl()).getQueryParameter("uid"));
        // -1 is the default, so the u1pay key was never written.
        assertEquals("times 0 counts nothing", -1, DataHelper.getIntergerSF(activity, "u1pay", -1));

        closePopup();
        // A submit with dataType 5 leads to a level-up request carrying role_id r1 and leaves
        // u1levelup at 0.
        analytics.submit("{\"dataType\":\"5\",\"RoleLevel\":\"3\",\"RoleId\":\"r1\"}");
        awaitPopup(3);
        assertEquals("r1", server.received("popup").get(2).get("role_id"));
        assertEquals(0, DataHelper.getIntergerSF(activity, "u1levelup", -1));
    }

    /** Two requests in flight each count down their own event. */
    @Test
    public void requestsInFlightCountTheirOwnEvents() {
        awaitPopup(1);
        closePopup();
        TestSupport.login(activity, "u1", "n1");
        // Two requests are sent back to back before either answer. Each must update its own key,
        // so u1init ends at 1 and u1levelup at 0.
        PopupManager.getInstance().requestActiveData(activity, PopupManager.POPUP_TYPE_INIT);
        PopupManager.getInstance().requestActiveData(activity, PopupManager.POPUP_TYPE_LEVELUP);
        TestSupport.waitFor(() -> server.received("popup").size() == 3);
        TestSupport.settle();
        assertEquals(1, DataHelper.getIntergerSF(activity, "u1init", -1));
        assertEquals(0, DataHelper.getIntergerSF(activity, "u1levelup", -1));
    }

    @Test
    public void zeroInOnoffAsksNothing() {
        awaitPopup(1);
        // Compared with the stored 011001, only the third character becomes 0. After that the
        // level-up request is not sent, while the pay request still is.
        DataHelper.setStringSF(activity, "popups_onoff", "010001");
        PopupManager.getInstance().requestActiveData(activity, PopupManager.POPUP_TYPE_LEVELUP);
        PopupManager.getInstance().requestActiveData(activity, PopupManager.POPUP_TYPE_PAY);
        TestSupport.waitFor(() -> server.received("popup").size() == 2);
        TestSupport.settle();
        assertEquals(2, server.received("popup").size());
        assertEquals("pay", server.received("popup").get(1).get("event_name"));
    }

    @Test
    public void redirectsOpenTabBrowserOrAppAndClose() {
        ActiveDialog dialog = awaitPopup(1);
        ActiveDialogClass bridge = (ActiveDialogClass) shadowOf(page(dialog)).getJavascriptInterface("android");

        // Redirect 503 opens data.url with ACTION_VIEW and closes the pop-up.
        bridge.redirect("{\"statusCode\":\"503\",\"data\":{\"url\":\"" + JZAPI.HOST + "news\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(JZAPI.HOST + "news", view.getDataString());
        assertNull(popup());

        // Redirect 504 for a package that is not installed only shows a toast.
        bridge.redirect("{\"statusCode\":\"504\",\"data\":{\"apk\":\"com.example.none\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装此应用", ShadowToast.getTextOfLatestToast());

        // The package is installed and given a launcher activity, so the launch intent for
        // com.example.game resolves to Start.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(app);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        launcher.activityInfo.name = "com.example.game.Start";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"), launcher);
        bridge.redirect("{\"statusCode\":\"504\",\"data\":{\"apk\":\"com.example.game\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.game.Start", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A level-up pop-up needs a signed-in user. Its redirect 502 opens the menu dialog, tagged
        // popup_tab, on the service tab and closes the pop-up.
        TestSupport.login(activity, "u1", "n1");
        PopupManager.getInstance().requestActiveData(activity, PopupManager.POPUP_TYPE_LEVELUP);
        dialog = awaitPopup(2);
        ((ActiveDialogClass) shadowOf(page(dialog)).getJavascriptInterface("android"))
                .redirect("{\"statusCode\":\"502\",\"data\":{\"tap_name\":\"service\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        PopWebViewDialog menu = (PopWebViewDialog) activity.getSupportFragmentManager().findFragmentByTag("popup_tab");
        assertTrue(shadowOf(TestSupport.menuPage(menu)).getLastLoadedUrl().contains("tab/service"));
        assertNull(popup());
    }
}

/*
 * Opens the menu dialog on a logged-in main screen. It checks the tab bar, each tab page's URL
 * parameters, the number badges fed by the dot data, the page's android bridge and its file
 * chooser. Opening the menu hides the ball container and sends one awaken_float report; dismissing
 * it shows the ball again. Reports are counted by event name from the server's "report" requests.
 * waitFor is used wherever a request is sent off the main looper.
 */
package com.zensatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zensatra.common.widget.JTabItem;
import com.zensatra.common.widget.JTabLayout;
import com.zensatra.demo.R;
import com.zensatra.entity.DialogClass;
import com.zensatra.h5.AppInfo;
import com.zensatra.h5.JZAPI;
import com.zensatra.h5.MainActivity;
import com.zensatra.helper.DataHelper;
import com.zensatra.manager.FloatViewManager;
import com.zensatra.widget.PopWebViewDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

/** Jobs 7 and 8: the menu dialog opened from the float ball, and its page's android bridge. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private MainActivity activity;
    private FloatViewManager floatView;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startMain();
        TestSupport.login(activity, "u1", "n1");
        floatView = FloatViewManager.getInstance(activity);
    }

    /**
     * The tab bar lives inside the dialog's own Dialog window, so it is found there by id.
     */
    private static JTabLayout tabs(PopWebViewDialog dialog) {
        return dialog.getDialog().findViewById(R.id.popTabBar);
    }

    /** The number badge of a tab, or null when hidden. */
    private static String badge(JTabItem item) {
        // The badge is the tab item's second child (index 1). A hidden badge reads as null, so
        // tests can tell "hidden" from any text.
        TextView badge = (TextView) item.getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /**
     * Counts report requests whose data text contains "event_name":"<event>". Because this is a
     * substring match, reportsOf("") matches only an empty event name, not every report.
     */
    private int reportsOf(String event) {
        int count = 0;
        for (Map<String, String> report : server.received("report")) {
            if (report.get("data").contains("\"event_name\":\"" + event + "\"")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void menuHasATabPerPageWithUserParamsAndDots() {
        PopWebViewDialog dialog = TestSupport.openMenu(activity);
        JTabLayout tabs = tabs(dialog);
        assertEquals(3, tabs.getChildCount());
        assertEquals("我的", tabs.getBottomItem(0).getTextView().getText().toString());
        assertTrue(tabs.getBottomItem(0).isSelected());
        Uri first = Uri.parse(shadowOf(TestSupport.menuPage(dialog)).getLastLoadedUrl());
        // clearQuery strips the parameters so that only the host and path are compared.
        assertEquals(JZAPI.HOST + "tab/self", first.buildUpon().clearQuery().build().toString());
        assertEquals("1001", first.getQueryParameter("gid"));
        assertEquals("u1", first.getQueryParameter("uid"));
        assertEquals("n1", first.getQueryParameter("username"));
        assertEquals("2", first.getQueryParameter("ctype"));
        assertEquals("1", first.getQueryParameter("type"));
        assertEquals("3", first.getQueryParameter("new_ver"));
        // unread_num is absent on the self tab; the service tab below carries it.
        assertNull(first.getQueryParameter("unread_num"));
        // The dot data gives the first tab 2 and the second tab 1, and leaves the third tab's
        // badge hidden.
        assertEquals("2", badge(tabs.getBottomItem(0)));
        assertEquals("1", badge(tabs.getBottomItem(1)));
        assertNull(badge(tabs.getBottomItem(2)));
        assertEquals(View.GONE, ((View) floatView.getJzFloatLayout().getParent()).getVisibility());
        // Opening the menu sends exactly one awaken_float report; it is awaited because it is sent
        // asynchronously.
        TestSupport.waitFor(() -> reportsOf("awaken_float") == 1);

        // The unread count is set before the click, so the service tab's URL carries unread_num=4.
        Unicorn.unreadCount = 4;
        tabs.getBottomItem(2).performClick();
        Uri service = Uri.parse(shadowOf(TestSupport.menuPage(dialog)).getLastLoadedUrl());
        assertEquals(JZAPI.HOST + "tab/service", service.buildUpon().clearQuery().build().toString());
        assertEquals("4", service.getQueryParameter("unread_num"));
        assertTrue(tabs.getBottomItem(2).isSelected());
        assertFalse(tabs.getBottomItem(0).isSelected());

        // The looper is idled so the dismissal completes before the ball container and its dot are
        // checked.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ((View) floatView.getJzFloatLayout().getParent()).getVisibility());
        assertEquals(View.VISIBLE, floatView.getTextView().getVisibility());
    }

    @Test
    public void bridgeDotsUpdateTheTabsAndTheBallDot() {
        PopWebViewDialog dialog = TestSupport.openMenu(activity);
        DialogClass bridge = (DialogClass) shadowOf(TestSupport.menuPage(dialog)).getJavascriptInterface("android");
        // The self count drops from 2 to 1. The ball's dot stays visible because a count is still
        // above zero.
        bridge.reduceRedDot("{\"menu\":\"self\",\"reduce_num\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", badge(tabs(dialog).getBottomItem(0)));
        assertEquals(View.VISIBLE, floatView.getTextView().getVisibility());

        // Self goes 1 → 0 and hongbao goes 1 → 0. Tab index 1 is the hongbao tab, so both badges
        // hide and the ball's dot becomes INVISIBLE.
        bridge.reduceRedDot("{\"menu\":\"self\",\"reduce_num\":\"1\"}");
        bridge.reduceRedDot("{\"menu\":\"hongbao\",\"reduce_num\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(badge(tabs(dialog).getBottomItem(0)));
        assertNull(badge(tabs(dialog).getBottomItem(1)));
        assertEquals("every number is 0", View.INVISIBLE, floatView.getTextView().getVisibility());

        // red_num 4 brings the self badge back to 4 and makes the ball's dot visible again.
        bridge.showRedDot("{\"menu\":\"self\",\"red_num\":\"4\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", badge(tabs(dialog).getBottomItem(0)));
        assertEquals(View.VISIBLE, floatView.getTextView().getVisibility());
    }

    @Test
    public void callback201ReportsTheEventOnlyWithData() {
        PopWebViewDialog dialog = TestSupport.openMenu(activity);
        DialogClass bridge = (DialogClass) shadowOf(TestSupport.menuPage(dialog)).getJavascriptInterface("android");
        // Status 201 without data must send no report. The call with data "evt" must send one
        // report named evt. Neither call adds a second awaken_float report.
        bridge.callback("{\"statusCode\":201}");
        bridge.callback("{\"statusCode\":201,\"data\":\"evt\"}");
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> reportsOf("evt") == 1);
        assertEquals("no data, no report", 0, reportsOf(""));
        assertEquals(1, reportsOf("awaken_float"));
        assertTrue("the menu stays open", dialog.isAdded());
    }

    @Test
    public void callback202SwitchesAccountAndOtherCodesClose() {
        PopWebViewDialog dialog = TestSupport.openMenu(activity);
        DialogClass bridge = (DialogClass) shadowOf(TestSupport.menuPage(dialog)).getJavascriptInterface("android");
        android.webkit.WebView game = TestSupport.gamePage(activity);
        // The game URL is saved and then the page is moved elsewhere. After status 202, the last
        // loaded URL must be the game URL again, which shows the game page was reloaded.
        String gameUrl = shadowOf(game).getLastLoadedUrl();
        game.loadUrl(JZAPI.HOST + "elsewhere");
        // Status 202 logs out: the dialog closes, the uid is cleared in preferences and in the
        // user entity, the ball container hides, and "logout" is logged under the GDTAdvert tag.
        bridge.callback("{\"statusCode\":202}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals("", DataHelper.getStringSF(activity, "uid"));
        assertEquals("", AppInfo.getInstance().getUserEntity().getUid());
        assertEquals(View.GONE, ((View) floatView.getJzFloatLayout().getParent()).getVisibility());
        assertEquals(gameUrl, shadowOf(game).getLastLoadedUrl());
        assertTrue("analytics logout", ShadowLog.getLogsForTag("GDTAdvert").stream().anyMatch(log -> log.msg.equals("logout")));

        // The user logs in again because 202 logged out. Each pass then opens a fresh menu and
        // expects codes 301 and 500 to close it.
        TestSupport.login(activity, "u2", "n2");
        for (String code : new String[]{"301", "500"}) {
            dialog = TestSupport.openMenu(activity);
            bridge.callback("{\"statusCode\":" + code + "}");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(code + " closes", dialog.isAdded());
        }
    }

    /** A file input whose chooser has no title is passed on to the web view's own handling. */
    @Test
    public void fileChooserWithoutATitleIsPassedOn() {
        PopWebViewDialog dialog = TestSupport.openMenu(activity);
        FrameLayout holder = dialog.getDialog().findViewById(R.id.popWebView);
        // The first child of the popWebView holder is the menu's web view.
        WebView page = (WebView) holder.getChildAt(0);
        // A return of false means the chooser request, here with MODE_OPEN and a null title, is
        // left to the web view.
        assertFalse(page.getWebChromeClient().onShowFileChooser(page, files -> { }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
    }

    @Test
    public void customerServiceOpensAndTheServiceTabReloads() {
        PopWebViewDialog dialog = TestSupport.openMenu(activity);
        DialogClass bridge = (DialogClass) shadowOf(TestSupport.menuPage(dialog)).getJavascriptInterface("android");
        Unicorn.unreadCount = 2;
        // The groupid text "5" reaches the customer-service source as the long 5. The page stays
        // on tab/self at first and switches to the service tab with unread_num=2 only after three
        // seconds of looper time.
        bridge.getCustomerService("{\"groupid\":\"5\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5L, Unicorn.lastSource.groupId);
        assertTrue(shadowOf(TestSupport.menuPage(dialog)).getLastLoadedUrl().contains("tab/self"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Uri service = Uri.parse(shadowOf(TestSupport.menuPage(dialog)).getLastLoadedUrl());
        assertEquals(JZAPI.HOST + "tab/service", service.buildUpon().clearQuery().build().toString());
        assertEquals("2", service.getQueryParameter("unread_num"));
        assertTrue(tabs(dialog).getBottomItem(2).isSelected());
    }
}

/*
 * Robolectric tests that drive MainActivity against a recording test server. They check that
 * analytics calls reach the gdt plugin, as seen through static fields of the GDT action classes
 * and GDTAdvert log lines, and that the server's analytics gate decides whether pay events are
 * reported. Each test starts from a fresh activity whose first act report has already arrived.
 */
package com.zensatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.zensatra.entity.AnalyticsClass;
import com.zensatra.h5.AppInfo;
import com.zensatra.h5.MainActivity;
import com.zensatra.helper.DataHelper;
import com.zensatra.manager.AnalyticsManager;
import com.zensatra.sdk.plugin.PluginError;
import com.zensatra.sdk.plugin.PluginExecutor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 11: analytics bridges and lifecycle calls reach the GDT plugin; the server's gate. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private MainActivity activity;
    private AnalyticsClass analytics;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startMain();
        // Takes the same object the page sees under the analytics name, so calls go through the
        // real bridge instance.
        analytics = (AnalyticsClass) shadowOf(TestSupport.gamePage(activity)).getJavascriptInterface("analytics");
        // Waiting for the act report makes sure init has completed before any test body runs.
        TestSupport.waitFor(() -> !reports("act").isEmpty());
    }

    /**
     * Collects the data field of each recorded report request whose event matches; an unseen event
     * gives an empty list.
     */
    private List<String> reports(String event) {
        List<String> data = new ArrayList<>();
        for (Map<String, String> report : server.received("report")) {
            if (event.equals(report.get("event"))) {
                data.add(report.get("data"));
            }
        }
        return data;
    }

    private static boolean logged(String message) {
        // An exact match on the GDTAdvert tag, so a message that only contains the text does not
        // count.
        return ShadowLog.getLogsForTag("GDTAdvert").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void bridgesAndLifecycleReachTheGdtPlugin() {
        assertTrue("ApplicationCreate initialised GDT", GDTAction.inited);
        // The act report carries the gid from init.
        assertTrue(reports("act").get(0).contains("\"gid\":\"1001\""));
        assertEquals("START_APP", GDTAction.lastAction);

        analytics.register("{\"uid\":\"u9\",\"method\":\"phone\"}");
        TestSupport.waitFor(() -> !reports("reg").isEmpty());
        assertEquals("u9", GDTAction.userUniqueId);
        assertTrue(reports("reg").get(0).contains("\"uid\":\"u9\""));

        analytics.login("{\"uid\":\"u10\"}");
        TestSupport.waitFor(() -> "u10".equals(GDTAction.userUniqueId));
        assertEquals("onLogin", ActionUtils.lastMethod);

        analytics.pay("{\"Amount\":\"6\",\"order_num\":\"o1\"}");
        TestSupport.waitFor(() -> !reports("pay").isEmpty());
        assertEquals("onPurchase", ActionUtils.lastMethod);
        // The amount string "6" arrives as 600, both as the seventh argument to onPurchase and as
        // money in the pay report.
        assertEquals(600, ActionUtils.lastArgs[6]);
        assertTrue(reports("pay").get(0).contains("\"money\":600"));
        assertTrue(reports("pay").get(0).contains("\"order_num\":\"o1\""));

        analytics.submit("{\"dataType\":\"5\",\"RoleLevel\":\"3\",\"RoleId\":\"r1\"}");
        // dataType 5 is handled as a level-up: the role id lands in the user entity and
        // onUpdateLevel gets level 3.
        TestSupport.waitFor(() -> "r1".equals(AppInfo.getInstance().getUserEntity().getRole_id()));
        assertEquals("onUpdateLevel", ActionUtils.lastMethod);
        assertEquals(3, ActionUtils.lastArgs[0]);

        analytics.logout("{}");
        analytics.exit();
        // These two are checked only through their GDTAdvert log lines.
        TestSupport.waitFor(() -> logged("logout") && logged("exitGame"));
    }

    /** Pay and submit without their keys, or not JSON, crash nothing and still ask for pop-ups. */
    @Test
    public void payAndSubmitWithoutTheirKeysStillAskForPopups() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on other threads would not fail the test directly, so a default handler collects
        // them, and the finally block restores the previous one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            analytics.pay("not json");
            analytics.submit("{");
            analytics.pay("{\"Amount\":\"6\"}");
            analytics.submit("{\"dataType\":\"5\",\"RoleLevel\":\"3\"}");
            // The levelup pop-up request is awaited last; the pay one, from an earlier call, is
            // then asserted as already present.
            TestSupport.waitFor(() -> popupEvents().contains("levelup"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(popupEvents().contains("pay"));
        assertEquals(new ArrayList<>(), crashes);
    }

    private List<String> popupEvents() {
        List<String> events = new ArrayList<>();
        server.received("popup").forEach(request -> events.add(request.get("event_name")));
        return events;
    }

    /** A pay request is reported to the server but logged to GDT as a purchase only on success. */
    @Test
    public void payRequestIsNotLoggedAsAPurchase() {
        // Reset so any earlier value cannot mask whether this call logs a method.
        ActionUtils.lastMethod = null;
        AnalyticsManager.reportData(activity, payEvent("o7"), AnalyticsManager.PAYREQUEST);
        TestSupport.waitFor(() -> !reports("pay").isEmpty());
        assertTrue(reports("pay").get(0).contains("GDTAdvert_payRequest"));
        assertNull(ActionUtils.lastMethod);
    }

    /** Without analytics_data GDT starts from the bundled configuration. */
    @Test
    public void missingAnalyticsDataFallsBackToTheBundledConfig() {
        // Cleared so the assertion shows that this call, with no analytics_data, set up GDT again.
        GDTAction.inited = false;
        // With a null callback a failure would go unreported, so only inited shows the result.
        PluginExecutor.execute(activity, "gdt", "ApplicationOnCreate", new HashMap<>(), null);
        assertTrue(GDTAction.inited);
    }

    @Test
    public void decimalAmountIsReportedAsZero() {
        analytics.pay("{\"Amount\":\"6.5\",\"order_num\":\"o2\"}");
        TestSupport.waitFor(() -> !reports("pay").isEmpty());
        // "6.5" is reported as 0, not as 650.
        assertEquals(0, ActionUtils.lastArgs[6]);
    }

    private HashMap<String, Object> payEvent(String order) {
        HashMap<String, Object> pay = new HashMap<>();
        pay.put("Amount", "6");
        pay.put("order_num", order);
        return pay;
    }

    @Test
    public void gateOffStoresItsSwitchAndAsksNoMore() {
        DataHelper.setStringSF(activity, "uid", "u1");
        DataHelper.setStringSF(activity, "template_id", "2");
        AnalyticsManager.reportData(activity, payEvent("o3"), AnalyticsManager.PAYENDED);
        // With default 1, the wait ends only once the gate has stored 0 under the uid, I_MASK and
        // interface 3.
        TestSupport.waitFor(() -> DataHelper.getIntergerSF(activity, "u1" + AnalyticsManager.I_MASK + "3", 1) == 0);
        Map<String, String> asked = server.received("analytics").get(0);
        assertEquals("3", asked.get("interface_id"));
        assertEquals("2", asked.get("template_id"));
        AnalyticsManager.reportData(activity, payEvent("o4"), AnalyticsManager.PAYENDED);
        TestSupport.settle();
        // The second pay sends no new analytics request and no pay report, so the stored switch is
        // what stops it.
        assertEquals(1, server.received("analytics").size());
        assertTrue(reports("pay").isEmpty());
    }

    @Test
    public void gateOnDispatchesByTheAnswerOrRefusesPay() {
        DataHelper.setStringSF(activity, "uid", "u1");
        DataHelper.setStringSF(activity, "template_id", "1");
        AnalyticsManager.reportData(activity, payEvent("o5"), AnalyticsManager.PAYENDED);
        TestSupport.waitFor(() -> !reports("pay").isEmpty());
        // With template_id 1 the pay goes out as a paySuccess report.
        assertTrue(reports("pay").get(0).contains("GDTAdvert_paySuccess"));

        DataHelper.setStringSF(activity, "template_id", "3");
        AnalyticsManager.reportData(activity, payEvent("o6"), AnalyticsManager.PAYENDED);
        // With template_id 3 the same event becomes a pay_refuse report for o6, and the pay count
        // stays at 1.
        TestSupport.waitFor(() -> !reports("pay_refuse").isEmpty());
        assertTrue(reports("pay_refuse").get(0).contains("\"order_num\":\"o6\""));
        assertEquals(1, reports("pay").size());
    }

    @Test
    public void undeclaredActionIsReportedAsNotFound() {
        List<PluginError> errors = new ArrayList<>();
        // PreInit is not an action the gdt plugin accepts, so the executor reports exactly one
        // ACTION_NOT_FOUND through the callback.
        PluginExecutor.execute(activity, "gdt", "PreInit", new HashMap<>(), errors::add);
        assertEquals(1, errors.size());
        assertEquals(PluginError.ACTION_NOT_FOUND, errors.get(0).code);
        assertNotNull(errors.get(0).message);
    }
}

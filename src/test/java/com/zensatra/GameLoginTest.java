/*
 * Checks what a game login does on the main screen. It shows the ball's container, stores the uid
 * and username both in preferences and in AppInfo's user entity, sends a dot request and stamps
 * hide_time. The android bridge's callback leaves the activity running for some answers and
 * finishes it for status 201. Two more tests backdate hide_time by two days. The ball half hides
 * only when the stored uid matches the one logging in; a different uid is overwritten, and the
 * ball just docks.
 */
package com.zensatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zensatra.common.utils.Utils;
import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.entity.AppClass;
import com.zensatra.h5.AppInfo;
import com.zensatra.h5.JZAPI;
import com.zensatra.h5.MainActivity;
import com.zensatra.helper.DataHelper;
import com.zensatra.manager.FloatViewManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/** Job 5: game login through the android bridge, and the red-dot hide timer it sets. */
@RunWith(RobolectricTestRunner.class)
public class GameLoginTest {
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000). It is used to set hide_time two days in the
     * past.
     */
    private static final long DAY = 86400000L;
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void loginShowsBallKeepsUserAndFetchesMenuDots() {
        MainActivity activity = TestSupport.startMain();
        TestSupport.login(activity, "u1", "n1");
        FloatViewManager floatView = FloatViewManager.getInstance(activity);
        // Visibility is switched on the ball's parent container, not on the ball itself.
        assertEquals(View.VISIBLE, ((View) floatView.getJzFloatLayout().getParent()).getVisibility());
        assertEquals("u1", DataHelper.getStringSF(activity, "uid"));
        assertEquals("u1", AppInfo.getInstance().getUserEntity().getUid());
        assertEquals("n1", AppInfo.getInstance().getUserEntity().getUsername());
        // This is the first dot request. Its gid of 1001 is the one the init answer stored, as
        // MainActivityTest checks.
        Map<String, String> dot = server.received("dot").get(0);
        assertEquals("u1", dot.get("uid"));
        assertEquals("1001", dot.get("gid"));
        assertEquals(View.VISIBLE, floatView.getTextView().getVisibility());
        // Three dot entries; MenuDialogTest shows they feed the menu's three tabs.
        assertEquals(3, floatView.getDotData().size());
        assertTrue(DataHelper.getLongSF(activity, "hide_time") != 0);

        AppClass bridge = (AppClass) shadowOf(TestSupport.gamePage(activity)).getJavascriptInterface("android");
        // An empty object, text that is not JSON, and statusCode 200 must all leave the activity
        // running. Only statusCode 201 below finishes it.
        bridge.callback("{}");
        bridge.callback("not json");
        bridge.callback("{\"statusCode\":200}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        bridge.callback("{\"statusCode\":201}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A personal URL with an empty value still logs in; a name is looked up as a whole key. */
    @Test
    public void emptyUrlValueStillLogsIn() {
        MainActivity activity = TestSupport.startMain();
        TestSupport.login(activity, "u1", "");
        assertEquals("u1", AppInfo.getInstance().getUserEntity().getUid());
        assertEquals("", AppInfo.getInstance().getUserEntity().getUsername());
        // "uid" comes first in the query and ends in "id", yet the lookup of "id" returns 2, not
        // 1.
        assertEquals("2", Utils.getValueByName(JZAPI.HOST + "personal?uid=1&id=2", "id"));
    }

    /** The ball half hides once hide_day has passed since hide_time for the same uid. */
    @Test
    public void ballHidesAfterHideDayForTheSameUid() {
        MainActivity activity = TestSupport.startMain();
        // The stored uid is the same one that logs in next, and hide_time is already two days old,
        // so the hide condition is met at login.
        DataHelper.setStringSF(activity, "uid", "quiet");
        DataHelper.setLongSF(activity, "hide_time", System.currentTimeMillis() - 2 * DAY);
        TestSupport.login(activity, "quiet", "q");
        JzFloatLayout ball = FloatViewManager.getInstance(activity).getJzFloatLayout();
        // The dot text view is expected to be invisible here. FloatBallTest shows that an
        // invisible dot lets the ball dock and half hide.
        assertEquals(View.INVISIBLE, FloatViewManager.getInstance(activity).getTextView().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The ball starts at x = 0, so it docks on the left. A negative x means part of it sits
        // past the left edge.
        assertTrue("half hidden", ball.getX() < 0);
        assertEquals(0.5f, ball.getAlpha(), 0.01f);
    }

    /** A new uid restarts the timer: the ball docks but stays whole. */
    @Test
    public void newUidRestartsTheHideTimer() {
        MainActivity activity = TestSupport.startMain();
        // A different stored uid with an equally old hide_time. The login replaces the uid, and
        // the ball ends docked at x = 0 with full alpha, so it has not half hidden.
        DataHelper.setStringSF(activity, "uid", "someone-else");
        DataHelper.setLongSF(activity, "hide_time", System.currentTimeMillis() - 2 * DAY);
        TestSupport.login(activity, "quiet", "q");
        assertEquals("quiet", DataHelper.getStringSF(activity, "uid"));
        JzFloatLayout ball = FloatViewManager.getInstance(activity).getJzFloatLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, ball.getX(), 0.01f);
        assertEquals(1f, ball.getAlpha(), 0.01f);
    }
}

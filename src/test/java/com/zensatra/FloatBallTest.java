/*
 * Exercises the floating ball on a logged-in main screen by sending synthetic touch events
 * straight to the ball and running the main looper. Each test starts a fresh main activity and
 * logs in before touching the ball. The tests check three things: a drag moves the ball by the
 * finger's offset, a still press opens the menu dialog, and an idle ball docks to its nearest
 * edge. While docked it half hides and reports each change to the dart listener, but a visible dot
 * keeps it where it is.
 */
package com.zensatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.h5.MainActivity;
import com.zensatra.manager.FloatViewManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 6: the float ball drags, opens the menu on a tap, docks and half hides when idle. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private MainActivity activity;
    private FloatViewManager floatView;
    private JzFloatLayout ball;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startMain();
        TestSupport.login(activity, "u1", "n1");
        floatView = FloatViewManager.getInstance(activity);
        ball = floatView.getJzFloatLayout();
    }

    /**
     * Down time and event time are both the current uptime. The event is recycled after dispatch
     * because obtain takes it from a shared pool. The looper is then idled so work the ball posts
     * has run before the test asserts.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ball.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragMovesTheBallAndTapOpensTheMenu() {
        // The finger moves by (100, 200). The expected position of 100, 200 therefore holds only
        // if the ball starts at 0, 0 and follows the finger's offset.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 110, 210);
        touch(MotionEvent.ACTION_UP, 110, 210);
        assertEquals(100f, ball.getX(), 0.01f);
        assertEquals(200f, ball.getY(), 0.01f);
        assertNull("a drag is no tap", activity.getSupportFragmentManager().findFragmentByTag(MainActivity.POP_DIALOG_MARK));

        // A down and an up at the same point with no move between them counts as a tap, so this
        // pair, unlike the drag above, opens the menu dialog.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.POP_DIALOG_MARK));
    }

    @Test
    public void idleBallDocksToTheNearestEdgeAndHalfHides() {
        // Each listener call is stored as the text "isDart,isHide,isShow", so the order of the
        // calls can be compared as a list.
        List<String> changes = new ArrayList<>();
        floatView.setOnDartListener((isDart, isHide, isShow) -> changes.add(isDart + "," + isHide + "," + isShow));
        int parentWidth = ((View) ball.getParent()).getWidth();
        // This places the ball 40 pixels from the right edge, so the right edge is the nearest
        // one. For example, with a parent 1000 wide and a ball 100 wide, x becomes 860.
        ball.setX(parentWidth - ball.getWidth() - 40);
        floatView.setIsDartHide(true);
        floatView.setDotVisibility(View.INVISIBLE, true);
        // Advances looper time by three seconds so delayed docking and hiding work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Half hidden means half the ball is past the right edge: with parent 1000 and ball 100, x
        // is 1000 - 50 = 950. The alpha also drops to 0.5.
        assertEquals(parentWidth - ball.getWidth() / 2f, ball.getX(), 0.01f);
        assertEquals(0.5f, ball.getAlpha(), 0.01f);
        assertEquals(List.of("true,false,false", "true,true,false"), changes);

        // A touch on the half-hidden ball brings it back flush with the edge at full alpha. The
        // third listener call reports it as shown.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(parentWidth - ball.getWidth(), ball.getX(), 0.01f);
        assertEquals(1f, ball.getAlpha(), 0.01f);
        assertEquals("false,false,true", changes.get(2));
    }

    @Test
    public void ballWithDotShownStaysWhereItIs() {
        // x = 100 is away from both edges, so any docking would change it. With the dot visible,
        // the ball is expected to stay put after three seconds idle.
        ball.setX(100);
        floatView.setIsDartHide(true);
        floatView.setDotVisibility(View.VISIBLE, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(100f, ball.getX(), 0.01f);
    }
}

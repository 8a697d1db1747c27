package com.zensatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zensatra.entity.AnalyticsClass;
import com.zensatra.entity.AppClass;
import com.zensatra.h5.JZAPI;
import com.zensatra.h5.MainActivity;
import com.zensatra.helper.DataHelper;
import com.zensatra.manager.FloatViewManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        Map<String, String> init = server.received("init").get(0);
        assertTrue(init.containsKey("androidid") && init.containsKey("imei"));
        assertEquals("1001", DataHelper.getStringSF(activity, "gid"));
        assertEquals("2", DataHelper.getStringSF(activity, "ctype"));
        assertEquals(JZAPI.HOST + "dot", DataHelper.getStringSF(activity, "doturl"));
        assertEquals("011001", DataHelper.getStringSF(activity, "popups_onoff"));
        assertTrue(DataHelper.getStringSF(activity, "analytics_data").contains("UserActionSetID"));
        assertFalse(DataHelper.getStringSF(activity, "deviceno").isEmpty());
        assertEquals(JZAPI.HOST + "game?gid=1001&ctype=2", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("android") instanceof AppClass);
        assertTrue(shadowOf(page).getJavascriptInterface("analytics") instanceof AnalyticsClass);
        FloatViewManager floatView = FloatViewManager.getInstance(activity);
        assertNotNull(floatView.getJzFloatLayout());
        assertEquals(View.GONE, ((View) floatView.getJzFloatLayout().getParent()).getVisibility());
    }
}

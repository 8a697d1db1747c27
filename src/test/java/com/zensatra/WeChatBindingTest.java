/*
 * Drives the WeChat binding flow under Robolectric. The menu page's DialogClass bridge has
 * MainActivity start WXEntryActivity for a result, WXEntryActivity turns WeChat's SendAuth
 * response into result code 200 with a code extra, and MainActivity posts that code to
 * auth/binding and passes the server's message to a page. Every test first starts MainActivity and
 * logs in as uid u1. The Server rule stops the server and clears static singletons after each
 * test. answerFromWeChat plays WeChat's side by calling onResp directly.
 */
package com.zensatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zensatra.entity.DialogClass;
import com.zensatra.h5.MainActivity;
import com.zensatra.mhxyyhbb.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 9: binding WeChat from the menu page, and results that reach MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatBindingTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startMain();
        // The uid u1 and gid 1001 set here are what the binding post carries later; login also
        // waits for the float menu's dot data, which openMenu relies on.
        TestSupport.login(activity, "u1", "n1");
    }

    private android.webkit.WebView openMenuPage() {
        return TestSupport.menuPage(TestSupport.openMenu(activity));
    }

    /** Starts WXEntryActivity from the intent the app sent and gives it WeChat's answer. */
    private static Intent answerFromWeChat(Intent request, int errCode, String code) {
        // Built from the app's own request intent, so it holds the same extras it would have if
        // the app had started it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, request).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // Only result code 200 gives back the result intent; any other code gives null, which
        // cancelledAuthGivesNoCode checks.
        return shadowOf(entry).getResultCode() == 200 ? shadowOf(entry).getResultIntent() : null;
    }

    @Test
    public void authBindsWeChatAndShowsTheServerMessage() {
        android.webkit.WebView page = openMenuPage();
        ((DialogClass) shadowOf(page).getJavascriptInterface("android")).auth("{\"appId\":\"wx1\",\"appSecret\":\"s\"}");
        // Idling runs whatever the bridge call posted to the main looper before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities instead of running them; this takes the next one
        // that was started for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("wx1", request.intent.getStringExtra("appId"));
        assertEquals("s", request.intent.getStringExtra("appSecret"));

        Intent result = answerFromWeChat(request.intent, BaseResp.ErrCode.ERR_OK, "c1");
        assertEquals("c1", result.getStringExtra("code"));
        // Feeds WXEntryActivity's result back to MainActivity; the binding answer comes back from
        // a background thread, hence waitFor.
        shadowOf(activity).receiveResult(request.intent, 200, result);
        TestSupport.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        Map<String, String> binding = server.received("auth/binding").get(0);
        assertEquals("c1", binding.get("code"));
        assertEquals("u1", binding.get("uid"));
        assertEquals("1001", binding.get("gid"));
        // OperatorServer.binding answers 绑定成功 uid followed by the posted uid whenever the code is
        // non-empty and not the text null.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("绑定成功 uid u1"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("bindTips"));
        // The menu page is reloaded exactly once after this successful binding.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    /** WeChat's answer that starts a new WXEntryActivity is handled there and returns the code. */
    @Test
    public void answerStartingANewEntryActivityReturnsTheCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c3";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = activity.getPackageName();
        answer.content = "weixin://sendresp?appid=wx1";
        answer.bundle = bundle;
        // The answer is addressed to this app's package; the asserts below check that it resolved
        // to WXEntryActivity.
        MMessageActV2.send(activity, answer);
        Intent fromWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
        // Building the activity delivers the intent to onCreate, where the bundle is handled with
        // no explicit onResp call, and the activity finishes with 200 and code c3.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(200, shadowOf(entry).getResultCode());
        assertEquals("c3", shadowOf(entry).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void cancelledAuthGivesNoCode() {
        // Neither the server nor the menu is involved: only WXEntryActivity's handling of a
        // cancelled answer is checked.
        Intent request = new Intent(activity, WXEntryActivity.class).putExtra("appId", "wx1");
        assertEquals(null, answerFromWeChat(request, BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedBindingPostShowsTheToast() {
        android.webkit.WebView page = openMenuPage();
        ((DialogClass) shadowOf(page).getJavascriptInterface("android")).auth("{\"appId\":\"wx1\",\"appSecret\":\"s\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Stopping the server before the result arrives makes the binding post fail, so the
        // failure toast has to appear.
        server.stop();
        shadowOf(activity).receiveResult(request.intent, 200, new Intent().putExtra("code", "c1"));
        // waitFor is needed because the failure comes back from the request's background thread.
        TestSupport.waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resultReachingMainActivityBindsThroughTheGamePage() {
        android.webkit.WebView game = TestSupport.gamePage(activity);
        // Calls onActivityResult directly with request code 100 and result 200, so the code
        // reaches MainActivity rather than the menu dialog, and the game page gets the server's
        // message.
        shadowOf(activity).callOnActivityResult(100, 200, new Intent().putExtra("code", "c2"));
        TestSupport.waitFor(() -> shadowOf(game).getLastEvaluatedJavascript() != null);
        assertEquals("c2", server.received("auth/binding").get(0).get("code"));
        assertTrue(shadowOf(game).getLastEvaluatedJavascript().contains("绑定成功 uid u1"));
    }
}

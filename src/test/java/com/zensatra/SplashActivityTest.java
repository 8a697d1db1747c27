/*
 * Drives SplashActivity from launch to MainActivity. The splash image fades in. On a first run a
 * privacy page opens in a dialog, and its bridge writes consent to is_firstrun. A hidden fragment
 * then asks for permissions, and once it gets an answer MainActivity starts and the splash
 * finishes, whether the permissions were granted or denied. In mandatory mode a denied permission
 * is asked for again while the rationale flag allows it. Singletons are reset after each test so
 * their state does not carry into the next one.
 */
package com.zensatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.tencent.smtt.sdk.WebView;
import com.zensatra.demo.R;
import com.zensatra.entity.ToastClass;
import com.zensatra.h5.JZAPI;
import com.zensatra.h5.MainActivity;
import com.zensatra.h5.SplashActivity;
import com.zensatra.helper.DataHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 1-3: start, privacy consent on first run, permissions, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The three permissions expected in the request; answerPermissions reports the same result for
     * all of them.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * setup runs the whole lifecycle. The idle lets posted work create the privacy dialog or the
     * permission fragment.
     */
    private static SplashActivity launch() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView privacyWebView(Activity activity) {
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("center_dialog");
        // Returns null when no dialog is attached, so tests can assert that it has closed.
        return dialog == null ? null : (WebView) dialog.getView();
    }

    /** Answers the request that the hidden permission fragment made. */
    private static void answerPermissions(Activity activity, int result) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("permission_fragment");
        assertNotNull("permissions asked", fragment);
        // Calls the fragment's result handler directly with one result for all three permissions,
        // then idles so the follow-up work runs.
        fragment.onRequestPermissionsResult(0x5A, PERMISSIONS, new int[]{result, result, result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void mayAskAgain(Activity activity, boolean again) {
        for (String permission : PERMISSIONS) {
            // Sets what shouldShowRequestPermissionRationale returns. Android uses it to tell a
            // permission that may be asked again from one denied for good.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, again);
        }
    }

    private static void assertMainStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsSplashAndPrivacyDialog() {
        // Only create runs here, so the image and its fade-in animation are checked before start.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity activity = controller.get();
        ImageView image = activity.findViewById(R.id.jzyx_splash_img);
        assertNotNull(image.getDrawable());
        assertTrue("the image fades in", image.getAnimation() instanceof AlphaAnimation);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView page = TestSupport.inner(privacyWebView(activity));
        assertEquals(JZAPI.API_PRIVACY, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("initdlg") instanceof ToastClass);
    }

    /** The dialog's size in dp becomes pixels once, whatever the screen density. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void privacyDialogKeepsItsSizeOnDenseScreens() {
        SplashActivity activity = launch();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("center_dialog");
        WindowManager.LayoutParams window = dialog.getDialog().getWindow().getAttributes();
        // xhdpi has a density of 2, so 640 × 840 pixels is 320 × 420 dp converted once; converting
        // twice would give 1280 × 1680.
        assertEquals(640, window.width);
        assertEquals(840, window.height);
    }

    @Test
    public void acceptingThenGrantingOpensMain() {
        SplashActivity activity = launch();
        ToastClass bridge = (ToastClass) shadowOf(TestSupport.inner(privacyWebView(activity))).getJavascriptInterface("initdlg");
        // Status 301 records consent: is_firstrun becomes 1 and the dialog closes before
        // permissions are asked.
        bridge.callback("{\"statusCode\":301}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DataHelper.getIntergerSF(activity, "is_firstrun", 0));
        assertNull(privacyWebView(activity));
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertMainStarted(activity);
    }

    @Test
    public void deniedPermissionsStillOpenMain() {
        // With is_firstrun already 1 the privacy dialog is skipped and permissions are asked at
        // once.
        DataHelper.setIntergerSF(RuntimeEnvironment.getApplication(), "is_firstrun", 1);
        SplashActivity activity = launch();
        assertNull("second launch skips the dialog", privacyWebView(activity));
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertMainStarted(activity);
    }

    /** Mandatory mode asks again for a denied permission until it is denied for good. */
    @Test
    public void mandatoryModeAsksAgainUntilDeniedForGood() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Sets the is_mandatory meta-data flag on the app's package info before launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("is_mandatory", true);
        DataHelper.setIntergerSF(app, "is_firstrun", 1);
        SplashActivity activity = launch();
        String ask = "android.content.pm.action.REQUEST_PERMISSIONS";
        // In mandatory mode the permission request activity is started straight away.
        assertEquals(ask, shadowOf(activity).getNextStartedActivity().getAction());
        // Rationale true means the permission may be asked again, so a denial starts the request
        // again. With rationale false the next denial counts as final and MainActivity starts.
        mayAskAgain(activity, true);
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals("asked again", ask, again == null ? null : again.getAction());
        mayAskAgain(activity, false);
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertMainStarted(activity);
    }

    /** An answer without a statusCode cancels: the dialog closes and startup goes on. */
    @Test
    public void answerWithoutStatusCodeCancels() {
        SplashActivity activity = launch();
        ToastClass bridge = (ToastClass) shadowOf(TestSupport.inner(privacyWebView(activity))).getJavascriptInterface("initdlg");
        bridge.callback("{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(privacyWebView(activity));
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertMainStarted(activity);
    }

    @Test
    public void quitAnswerLeavesFirstRunUnset() {
        SplashActivity activity = launch();
        ToastClass bridge = (ToastClass) shadowOf(TestSupport.inner(privacyWebView(activity))).getJavascriptInterface("initdlg");
        // Status 201 closes the dialog but leaves is_firstrun at 0, so the privacy dialog will
        // show on the next launch.
        bridge.callback("{\"statusCode\":201}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DataHelper.getIntergerSF(activity, "is_firstrun", 0));
        assertNull(privacyWebView(activity));
    }
}

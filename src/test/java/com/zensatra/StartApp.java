/*
 * Launches whichever activity the manifest marks as launcher, against a local OperatorServer
 * listening on JZAPI.HOST, and reports what appears as text and as a PNG. start() resolves the
 * launch intent, runs the activity through setup and drains the main looper. print() then walks
 * the decor view tree depth first, and the activity and any showing DialogFragment dialogs are
 * painted onto one bitmap. The server is stopped in finally, so a failed launch still closes its
 * listener.
 */
package com.zensatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zensatra.h5.JZAPI;
import com.zensatra.stub.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (its host): the operator's server stand-in, then the
 * manifest's launcher activity; prints what is shown and saves target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so requests the app sends while starting already
        // find a listener.
        OperatorServer server = OperatorServer.start(JZAPI.HOST);
        try {
            // getLaunchIntentForPackage gives null when the manifest declares no launcher
            // activity, and the next line then throws NullPointerException, which fails the test.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // setup() creates, starts and resumes the activity; idling then runs what those steps
            // posted to the main looper, so the printed tree includes it.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Shown: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            View root = activity.getWindow().getDecorView();
            // Sized from the decor view after layout; a width or height of zero would make
            // createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            // A dialog has its own window, so root.draw never paints it; each showing one is drawn
            // separately onto the same canvas.
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("Dialog " + fragment.getTag() + ":");
                    View decor = dialog.getWindow().getDecorView();
                    print(decor, "  ");
                    canvas.save();
                    // Centres the dialog on the root, e.g. a 320x480 root and a 300x200 dialog
                    // give an offset of (10, 140); save and restore keep one dialog's offset from
                    // reaching the next.
                    canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
                    decor.draw(canvas);
                    canvas.restore();
                }
            }
            // The path is relative to the working directory, and FileOutputStream throws
            // FileNotFoundException if its target folder does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName()
                + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "");
        if (view instanceof android.webkit.WebView) {
            // The URL the Robolectric shadow recorded from the last load call; null if the view
            // has loaded nothing.
            line += " url=" + shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Each level of nesting adds two spaces of indent, so the output mirrors the tree's
            // depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

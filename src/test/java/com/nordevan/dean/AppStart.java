/*
 * Boots the app under Robolectric as a launcher would and renders its first screen to a PNG. start
 * brings up SchoolServer on port 8088, finds the launcher activity through the package manager,
 * and runs it through its full lifecycle. It then drains the main looper so posted work finishes,
 * and draws the window's decor view into a bitmap. main runs this test through JUnitCore so it can
 * be started as an ordinary program.
 */
package com.nordevan.dean;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import school.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: Robolectric launches the manifest's launcher activity with
 * MyApplication, as a launcher would, against the stand-in servers, and saves a picture of the
 * screen it shows to target/screen.png. Run through main (README), not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The exit status is 0 only when every test passed, so a script can check the outcome; failure
     * traces go to standard error.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The app's requests go to localhost:8088, the same address the other tests read image
        // URLs from. The finally block stops the server even when launching throws.
        SchoolServer server = SchoolServer.start(8088);
        try {
            // Limiting the intent to the app's own package makes resolveActivity return the
            // manifest's launcher entry rather than another app's activity.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(launcher, 0);
            // asSubclass throws ClassCastException if the resolved class is not an Activity, and a
            // package with no launcher entry leaves info null.
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
            // setup runs create, start, resume and visible; idling then runs the work those steps
            // posted, so the drawn screen reflects it.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and createBitmap would throw if
            // either side were zero. NATIVE graphics mode makes the draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + cls.getSimpleName() + "; screen saved to target/screen.png");
        } finally {
            server.stop();
        }
    }
}

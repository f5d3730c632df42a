/*
 * Launches the app from its manifest launcher against a stub server and reports what the first
 * screen shows. A system property picks which launcher activity runs, and the server URL reaches
 * the app through two system properties. After launch the main looper is pumped for about a second
 * so server replies land before the view tree is printed and drawn to a PNG under target.
 */
package wellavia.gododelivery.com.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start command (`./run driver` or `./run inspection`): starts the stub server with the
 * sample seed, points the app at it, launches the manifest's launcher activity as a device would,
 * prints the texts the screen shows and saves a screenshot. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Any value other than inspection selects the driver launcher; with no property set it is
        // driver.
        String which = System.getProperty("app", "driver");
        // Port 0 lets the server take a free port, which is why the URL is read back through
        // baseUrl.
        StubServer server = StubServer.start(Paths.get("stubs/server/seed.json"), 0);
        System.setProperty("delivery.server", server.baseUrl());
        System.setProperty("peoples.server", server.baseUrl());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            String name = null;
            for (ResolveInfo info : found) {
                // A launcher counts as the inspection app when its class name contains
                // .peoplesfoundation.; the loop keeps the last match, and when nothing matches
                // name stays null and Class.forName throws.
                boolean inspection = info.activityInfo.name.contains(".peoplesfoundation.");
                if (inspection == which.equals("inspection")) {
                    name = info.activityInfo.name;
                }
            }
            // The launcher intent is reused with the chosen class set, so the activity sees the
            // same action and category as a device launch; setup runs create, start and resume and
            // makes it visible.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                    new Intent(launcher).setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
            // Idling the main looper 50 times with 20 ms sleeps gives about one second in which
            // work posted from other threads, such as server replies, gets run.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Only reports the next screen; it is not built, so the texts and screenshot below are
            // those of the launched activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("Launched " + name + (next == null ? "" : ", which opened " + next.getComponent().getClassName()));
            View root = activity.getWindow().getDecorView().getRootView();
            printTexts(root);
            // createBitmap rejects a zero width or height, so a root that was never laid out still
            // gets a 1 by 1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen-" + which + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // Stopped in finally so the server's port is released even when launching or drawing
            // throws.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // With empty text the hint is printed; concatenating a null hint gives the string
            // null, which the next check drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "" + text.getHint();
            if (!shown.isEmpty() && !shown.equals("null")) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

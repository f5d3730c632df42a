/*
 * Checks that the manifest lists LoginActivity as a launcher activity, and that starting it the
 * way a launcher does shows the username, password and sign-in controls. The stub backend is
 * loaded with an empty state, so there is a server but no data.
 */
package wellavia.gododelivery.com.driverapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;



@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DriverStartTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // An empty object gives the backend no drivers and no orders.
        StubBackend.load("{}");
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginActivityStartsFromTheLauncherAndShowsItsForm() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ComponentName login = null;
        // Any other launcher activity is ignored; login stays null unless LoginActivity resolves.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(LoginActivity.class.getName())) {
                login = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        assertNotNull("LoginActivity is not a launcher", login);

        // The activity receives the launcher intent with its component set, as on a device.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(launcher).setComponent(login)).setup().get();
        // The looper is paused, so work the activity posted during setup runs here, before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // isShown requires the view and all its ancestors to be visible, not just attached.
        assertTrue(activity.findViewById(R.id.username).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertTrue(activity.findViewById(R.id.login).isShown());
    }
}

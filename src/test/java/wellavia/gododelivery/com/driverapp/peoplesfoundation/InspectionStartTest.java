package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.fragment.PendingFragment;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class InspectionStartTest {

    Application app;

    @Before
    public void setUp() {
        System.setProperty("peoples.server", "http://127.0.0.1:1");
        app = RuntimeEnvironment.getApplication();
    }

    /** The manifest's MAIN/LAUNCHER intent that resolves to LoginActivity_New. */
    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(LoginActivity_New.class.getName())) {
                return new Intent(main).setClassName(app, info.activityInfo.name);
            }
        }
        return null;
    }

    @Test
    public void launcherStartsLoginWithItsForm() {
        Intent launch = launcherIntent();
        assertNotNull(launch);
        LoginActivity_New login = Robolectric.buildActivity(LoginActivity_New.class, launch).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_phone).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signedInGoesToDashboardOnPendingTab() {
        app.getSharedPreferences("notification", Context.MODE_PRIVATE).edit().putString("token", "t0k3n").commit();
        new SessionManager(app).setLogin(true);
        LoginActivity_New login = Robolectric.buildActivity(LoginActivity_New.class, launcherIntent()).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        TabbedActivity dashboard = Robolectric.buildActivity(TabbedActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pending", ((TextView) dashboard.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof PendingFragment);
    }
}

package wellavia.gododelivery.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wellavia.gododelivery.com.driverapp.utils.DbHandler;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DriverStartTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StubBackend.load("{}");
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginActivityStartsFromTheLauncherAndShowsItsForm() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ComponentName login = null;
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(LoginActivity.class.getName())) {
                login = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        assertNotNull("LoginActivity is not a launcher", login);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(launcher).setComponent(login)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.username).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertTrue(activity.findViewById(R.id.login).isShown());
    }

    @Test
    public void signedInDriverGetsTheDashboardWithItsDrawer() throws Exception {
        new DbHandler(context).insertUser("7", "3", "5", "secret");
        new SessionManager(context).setLogin(true);
        context.getSharedPreferences("orgname", 0).edit().putString("orgname", "Acme").commit();
        context.getSharedPreferences("notification_islogin", 0).edit().putString("notif", "yes").commit();

        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.exp_list);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        List<String> groups = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groups.add(text(adapter.getGroupView(i, false, null, drawer), R.id.group_name));
        }
        assertEquals(Arrays.asList("Refresh Tasks", "Edit Profile", "Change Language", "Logout"), groups);

        View language = adapter.getGroupView(2, false, null, drawer);
        drawer.performItemClick(language, 2, adapter.getGroupId(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isGroupExpanded(2));
        assertEquals(2, adapter.getChildrenCount(2));
        assertEquals("Arabic", text(adapter.getChildView(2, 0, false, null, drawer), R.id.child_name));
        assertEquals("English", text(adapter.getChildView(2, 1, true, null, drawer), R.id.child_name));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

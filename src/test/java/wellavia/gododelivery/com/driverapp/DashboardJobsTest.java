/*
 * Drives the driver app's sign-in, dashboard, dashboard map and navigation drawer against the stub
 * backend seeded by DriverTesting. Most tests sign in through the real login screen, then open a
 * dashboard with dashboard(), which places the device and waits for the first server load. Tests
 * change the seed by exact string replacement on DriverTesting.SEED and reload it, after which
 * onRefresh or a new screen picks up the change. The looper is paused, so waiting goes through
 * StubBackend.waitFor or explicit idling.
 */
package wellavia.gododelivery.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wellavia.gododelivery.com.driverapp.DriverTesting.assertStarted;
import static wellavia.gododelivery.com.driverapp.DriverTesting.deviceAt;
import static wellavia.gododelivery.com.driverapp.DriverTesting.driver;
import static wellavia.gododelivery.com.driverapp.DriverTesting.map;
import static wellavia.gododelivery.com.driverapp.DriverTesting.text;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;

import wellavia.gododelivery.com.driverapp.utils.DbHandler;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

/** Driver sign-in, dashboard, dashboard map, drawer (profile, language, logout). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardJobsTest {

    private Application app;
    /**
     * Captured when the test instance is made, so the default locale can be put back after a test
     * that switches the app's language.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Kept so a test can drive pause, stop and destroy and then check that the dashboard released
     * its location updates.
     */
    private ActivityController<DashBoardActivity> shown; // the dashboard dashboard() opened last

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetLocale() {
        // Runs even when a test fails midway, so the Arabic switch cannot leak into later tests.
        Locale.setDefault(locale);
    }

    @Test
    public void signInChecksTheFormAndTheServerThenStoresTheDriver() throws Exception {
        StubBackend.load(DriverTesting.SEED);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("driver1");
        // Only the username is filled, so the app's empty-field toast must show.
        login.findViewById(R.id.login).performClick();
        assertEquals(app.getString(R.string.enterusernamepassword), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The wrong-password message comes back in the server reply, so the test waits for it
        // rather than asserting at once.
        StubBackend.waitFor(() -> "Username or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused sign-in leaves the screen open and writes no driver to the local database.
        assertTrue(new DbHandler(app).getUserDetails().isEmpty());

        DriverTesting.signIn();
        HashMap<String, String> user = new DbHandler(app).getUserDetails();
        // The stored values are the seed driver's: emp_id 7, org_id 12, password secret; the saved
        // org name Swift Parcels belongs to the seed organisation 12.
        assertEquals("7", user.get("empid"));
        assertEquals("12", user.get("orgid"));
        assertEquals("secret", user.get("password"));
        assertTrue(new SessionManager(app).isLoggedIn());
        assertEquals("Swift Parcels", app.getSharedPreferences("orgname", 0).getString("orgname", ""));
        assertEquals("yes", app.getSharedPreferences("notification_islogin", 0).getString("notif", ""));

        // With the session flag set, a new login screen finishes at once and forwards to the
        // dashboard.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertStarted(again, DashBoardActivity.class);
    }

    @Test
    public void dashboardShowsTheDriverAndServerCountsAndItsTilesOpenTheLists() throws Exception {
        DriverTesting.signIn();
        DashBoardActivity dash = dashboard();
        assertEquals("Sam Carter", text(dash, R.id.name));
        assertEquals("Swift Parcels", text(dash, R.id.orgname));
        // Of the seed's four orders, 101 pending and 102 inprogress both count as pending, which
        // gives 2; complete and incomplete have one each.
        assertCounts(dash, "4", "2", "1", "1");
        // The summary is complete over all: 1 of 4.
        assertEquals("1/4", text(dash, R.id.jobsummarytv));
        assertEquals("2 " + app.getString(R.string.pendingjobs), text(dash, R.id.pends));

        // Only order 101 has the status pending, so it becomes complete, and after the refresh the
        // counts read 4, 1, 2, 1.
        StubBackend.load(DriverTesting.SEED.replace("\"order_status\":\"pending\"", "\"order_status\":\"complete\""));
        dash.onRefresh();
        // The complete count reaching 2 can only come from the refreshed load.
        StubBackend.waitFor(() -> text(dash, R.id.completejobstv).equals("2"));
        assertCounts(dash, "4", "1", "2", "1");

        assertTileOpens(dash, R.id.pending, PendingJobList.class);
        assertTileOpens(dash, R.id.complete, CompleteJobList.class);
        assertTileOpens(dash, R.id.incomplete, IncompleteJobList.class);
        assertTileOpens(dash, R.id.listview, AllJobsList.class);
    }

    @Test
    public void mapShowsTaskMarkersAndTheDriverAndATapShowsTheOrder() throws Exception {
        DriverTesting.signIn();
        StubBackend.load(DriverTesting.SEED.replace("\"emp_photo\":\"\"", "\"emp_photo\":\"sam.jpg\""));
        DashBoardActivity dash = dashboard();
        GoogleMap map = map(dash);
        // Markers are found by snippet: driver for the device, and each task's index in the load,
        // so snippet 2 is the third seed order, 103 at 25.2285.
        StubBackend.waitFor(() -> marker(map, "driver") != null && marker(map, "3") != null);
        // The driver marker sits where dashboard() placed the device, 25.1, 55.2.
        assertEquals(25.1, marker(map, "driver").getPosition().latitude, 1e-9);
        assertEquals(55.2, marker(map, "driver").getPosition().longitude, 1e-9);
        assertEquals(25.2285, marker(map, "2").getPosition().latitude, 1e-9);

        // A task marker click is consumed and shows an info window with that order's number, area
        // and description; a click on the driver marker is not consumed.
        assertTrue(map.performMarkerClick(marker(map, "2")));
        View tooltip = map.getShownInfoWindow();
        assertEquals("1003", text(tooltip, R.id.ordno));
        assertEquals("Deira", text(tooltip, R.id.location));
        assertEquals("Groceries", text(tooltip, R.id.desc));
        assertFalse(map.performMarkerClick(marker(map, "driver")));

        // a load's markers replace the last ones: one per task and the driver's
        StubBackend.waitFor(() -> dash.j == 8); // both loads of the start were read
        // Moving order 102 to driver 8 leaves driver 7 with three tasks.
        StubBackend.load(DriverTesting.SEED.replace("\"emp_photo\":\"\"", "\"emp_photo\":\"sam.jpg\"")
                .replace("\"order_id\":\"102\",\"emp_id\":\"7\"", "\"order_id\":\"102\",\"emp_id\":\"8\""));
        dash.onRefresh();
        StubBackend.waitFor(() -> dash.j == 11);
        // Three task markers, snippets 0 to 2, plus the driver make 4; snippet 3 is gone, so the
        // earlier markers were removed rather than added to.
        assertEquals(4, map.getMarkers().size());
        assertNull(marker(map, "3"));
    }

    @Test
    public void drawerRefreshesEditsTheProfileAndSwitchesToArabic() throws Exception {
        DriverTesting.signIn();
        DashBoardActivity dash = dashboard();
        ExpandableListView drawer = (ExpandableListView) dash.findViewById(R.id.exp_list);

        // Group 0 reloads by starting a new dashboard and finishing this one.
        clickGroup(drawer, 0);
        assertStarted(dash, DashBoardActivity.class);
        assertTrue(dash.isFinishing());

        // A fresh dashboard is needed because the first one is finishing.
        dash = dashboard();
        drawer = (ExpandableListView) dash.findViewById(R.id.exp_list);
        clickGroup(drawer, 1);
        Intent profileIntent = assertStarted(dash, ProfileActivity.class);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        // secret is the seed password; the change is checked on the server and in the local
        // database.
        changePassword(profile, "secret", "newpass");
        StubBackend.waitFor(() -> app.getString(R.string.passwordchanged).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass", driver().get("password").getAsString());
        assertEquals("newpass", new DbHandler(app).getUserDetails().get("password"));

        // Group 2 is clicked first to expand it so its first child can be clicked; that child
        // click restarts the dashboard.
        clickGroup(drawer, 2);
        drawer.performItemClick(drawer.getChildAt(0), drawer.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        Intent relaunch = assertStarted(dash, DashBoardActivity.class);
        assertTrue(dash.isFinishing());
        // The relaunched dashboard is built from the intent it was started with, and the title of
        // its first drawer group is read through the adapter in Arabic.
        DashBoardActivity arabic = Robolectric.buildActivity(DashBoardActivity.class, relaunch).setup().get();
        assertEquals("تحديث المهام", ((TextView) ((ExpandableListView) arabic.findViewById(R.id.exp_list))
                .getExpandableListAdapter().getGroupView(0, false, null, drawer).findViewById(R.id.group_name)).getText().toString());
    }

    @Test
    public void countsAndMarkersFollowTheOrderStatus() throws Exception {
        DriverTesting.signIn();
        // Splices a cancelled order 105 in before the closing brackets of the orders array; it
        // adds to the total of 5 but to none of pending, complete or incomplete.
        StubBackend.load(DriverTesting.SEED.replace("]}}", "," + DriverTesting.order("105", "1005", "cancelled", "25.3", "55.3",
                "Karama", "Shoes", "Ali", "cash", "") + "]}}"));
        DashBoardActivity dash = dashboard();
        assertCounts(dash, "5", "2", "1", "1");
        GoogleMap map = map(dash);
        // Icons are compared by their centre pixel against each status drawable; the inprogress
        // order 102, snippet 1, uses the pending icon, and the cancelled order, snippet 4, gets no
        // marker.
        assertEquals(colour(app, R.drawable.pendingpackage), colour(marker(map, "0")));
        assertEquals(colour(app, R.drawable.pendingpackage), colour(marker(map, "1")));
        assertEquals(colour(app, R.drawable.completepackage), colour(marker(map, "2")));
        assertEquals(colour(app, R.drawable.incompletepackage), colour(marker(map, "3")));
        assertNull(marker(map, "4"));
    }

    @Test
    public void aTileWhoseCountIsZeroOpensNothing() throws Exception {
        DriverTesting.signIn();
        // Handing orders 1003 and 1004 to driver 8 leaves driver 7 only the pending and inprogress
        // orders, so the counts read 2, 2, 0, 0.
        StubBackend.load(DriverTesting.SEED.replace("\"emp_id\":\"7\",\"order_no\":\"1003\"", "\"emp_id\":\"8\",\"order_no\":\"1003\"")
                .replace("\"emp_id\":\"7\",\"order_no\":\"1004\"", "\"emp_id\":\"8\",\"order_no\":\"1004\""));
        DashBoardActivity dash = dashboard();
        assertCounts(dash, "2", "2", "0", "0");
        dash.findViewById(R.id.complete).performClick();
        dash.findViewById(R.id.incomplete).performClick();
        // Neither zero-count tile started anything, while the pending tile still opens its list.
        assertNull(shadowOf(dash).getNextStartedActivity());
        assertTileOpens(dash, R.id.pending, PendingJobList.class);
    }

    @Test
    public void logoutDialogNoKeepsEverythingYesSignsOut() throws Exception {
        DriverTesting.signIn();
        DashBoardActivity dash = dashboard();
        ExpandableListView drawer = (ExpandableListView) dash.findViewById(R.id.exp_list);
        // Group 3 asks for confirmation in a dialog first.
        clickGroup(drawer, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new SessionManager(app).isLoggedIn());
        assertEquals("7", new DbHandler(app).getUserDetails().get("empid"));
        // Declining leaves the session, the local driver record and the screen as they were.
        assertNull(shadowOf(dash).getNextStartedActivity());

        clickGroup(drawer, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertFalse(new SessionManager(app).isLoggedIn());
        assertEquals("no", app.getSharedPreferences("notification_islogin", 0).getString("notif", ""));
        assertTrue(new DbHandler(app).getUserDetails().isEmpty());
        Intent login = assertStarted(dash, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above the login screen in the task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(dash.isFinishing());
        // The chat status is reset on the server in the background, so the test waits for it.
        StubBackend.waitFor(() -> driver().has("chat_status"));
        assertEquals("0", driver().get("chat_status").getAsString());
        // Destroying the kept controller must unregister the dashboard from location updates.
        shown.pause().stop().destroy();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(dash));

        // a dashboard opened while signed out goes straight to sign-in
        DashBoardActivity signedOut = Robolectric.buildActivity(DashBoardActivity.class).create().get();
        // Only create runs, and that is enough for a signed-out dashboard to finish and start
        // sign-in.
        assertTrue(signedOut.isFinishing());
        assertStarted(signedOut, LoginActivity.class);
    }

    @Test
    public void profileRefusesAWrongOldPassword() throws Exception {
        DriverTesting.signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // An empty old password is refused on the device with a toast.
        changePassword(profile, "", "newpass");
        assertEquals(app.getString(R.string.enterpasswords), ShadowToast.getTextOfLatestToast());
        // A wrong old password is refused by the server, and the password stays secret on both
        // sides.
        changePassword(profile, "guess", "newpass");
        StubBackend.waitFor(() -> app.getString(R.string.oldpasswordwrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret", driver().get("password").getAsString());
        assertEquals("secret", new DbHandler(app).getUserDetails().get("password"));
    }

    /** The dashboard as the app opens it after sign-in, with the device at 25.1, 55.2; waits for the counts. */
    private DashBoardActivity dashboard() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deviceAt(25.1, 55.2);
        // The controller is kept in shown so a test can finish the lifecycle later.
        shown = Robolectric.buildActivity(DashBoardActivity.class).setup();
        DashBoardActivity dash = shown.get();
        // Both the driver name and the job summary must be filled, and that only happens after the
        // server replies.
        StubBackend.waitFor(() -> !text(dash, R.id.name).isEmpty() && !text(dash, R.id.jobsummarytv).isEmpty());
        return dash;
    }

    private static void assertCounts(Activity a, String all, String pending, String complete, String incomplete) {
        assertEquals(all, text(a, R.id.alljobstv));
        assertEquals(pending, text(a, R.id.pendingjobstv));
        assertEquals(complete, text(a, R.id.completejobstv));
        assertEquals(incomplete, text(a, R.id.incompletejobstv));
    }

    private static void assertTileOpens(Activity a, int tile, Class<?> list) {
        a.findViewById(tile).performClick();
        assertStarted(a, list);
    }

    private static void clickGroup(ExpandableListView drawer, int group) {
        // The group's view, flat position and index are passed as view, position and id; the flat
        // position comes from the packed group position, so expanded children above do not shift
        // it.
        drawer.performItemClick(drawer.getChildAt(group), drawer.getFlatListPosition(
                ExpandableListView.getPackedPositionForGroup(group)), group);
        // The looper is paused, so idling runs work the click posted, such as showing the logout
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void changePassword(ProfileActivity profile, String old, String now) {
        ((EditText) profile.findViewById(R.id.oldpassword)).setText(old);
        ((EditText) profile.findViewById(R.id.newpassword)).setText(now);
        profile.findViewById(R.id.changepassword).performClick();
    }

    /**
     * Returns the first marker whose snippet matches, or null when none does.
     */
    private static Marker marker(GoogleMap map, String snippet) {
        for (Marker m : map.getMarkers()) {
            if (snippet.equals(m.getSnippet())) {
                return m;
            }
        }
        return null;
    }

    private static int colour(Marker m) {
        Bitmap b = m.getIcon().getBitmap();
        // Only the centre pixel is compared, for example x 24, y 24 on a 48 by 48 icon.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int colour(Context c, int drawable) {
        // Decodes the drawable so that its centre pixel can be compared with a marker icon's in
        // the same way.
        Bitmap b = BitmapFactory.decodeResource(c.getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}

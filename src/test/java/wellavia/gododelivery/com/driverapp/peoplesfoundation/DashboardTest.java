/*
 * Drives the inspector dashboard, TabbedActivityNew, against the stub backend that Insp seeds.
 * Each test starts from three applications and a signed-in session, and opens the dashboard
 * through Insp.dashboard so that its first load has finished before the test acts on its views.
 * The tests cover the profile header, the tab tiles, pull to refresh, logout through the drawer,
 * and push events. Insp.end in tearDown destroys every screen a test started, so no activity or
 * push client carries over into the next test.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pusher.client.connection.ConnectionState;


import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.StubBackend;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * These are kept as constants so that pullToRefreshReloadsCounts can reseed the same pending
     * and completed applications and change only the scheduled one. Going by the assertions, HOME
     * (status 0, visit yesterday) shows under Pending, and WELL (status 1) shows under Completed.
     */
    static final String HOME = Insp.app("501|Ramesh Kumar|9000000001|Home Build|HB-17|0|1|@today-1 10:00:00"),
            WELL = Insp.app("503|Joseph Thomas|9000000003|Well Digging|WD-09|1|2|@today-5 09:00:00");

    @Before
    public void setUp() throws Exception {
        // With 502's visit three days ahead, the three applications land one on each tab.
        Insp.seed(Insp.TOKEN, HOME, Insp.app("502|Sita Devi|9000000002|Roof Repair|RR-04|0|1|@today+3 11:30:00"), WELL);
        Insp.signIn(Insp.TOKEN);
    }

    @After
    public void tearDown() {
        Insp.end();
    }

    @Test
    public void profileCountsAndTilesSwitchTabs() throws Exception {
        TabbedActivityNew d = Insp.dashboard();
        assertEquals("Anita Joseph", Insp.text(d, R.id.user_name));
        assertEquals("(North Zone)", Insp.text(d, R.id.area));
        // Insp.counts joins the pending, scheduled and completed counts, so "111" means one
        // application on each tab.
        assertEquals("111", Insp.counts(d));
        // The inspector's image_url "anita.png" must be requested under the server's
        // /app/public/img/ path.
        assertTrue(Insp.photos.contains(Insp.server.baseUrl() + "/app/public/img/anita.png"));
        ListView list = Insp.list(d);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The list must have a nonzero height, and its bottom edge (its top in the window plus its
        // height) must stay inside the decor view.
        assertTrue(list.getHeight() > 0 && at[1] + list.getHeight() <= d.getWindow().getDecorView().getHeight());

        // Each tile switches the list to its tab's applications and the title to the tab's name.
        d.findViewById(R.id.scheduled).performClick();
        assertEquals(List.of("Roof Repair (RR-04)"), Insp.column(d, R.id.order_no));
        assertEquals("Scheduled", Insp.text(d, R.id.tv_title));
        d.findViewById(R.id.complete).performClick();
        assertEquals(List.of("Well Digging (WD-09)"), Insp.column(d, R.id.order_no));
        assertEquals("Completed", Insp.text(d, R.id.tv_title));
        d.findViewById(R.id.pending).performClick();
        assertEquals(List.of("Home Build (HB-17)"), Insp.column(d, R.id.order_no));
        assertEquals("Pending", Insp.text(d, R.id.tv_title));
    }

    @Test
    public void pullToRefreshReloadsCounts() throws Exception {
        TabbedActivityNew d = Insp.dashboard();
        // The reseed happens after the dashboard has loaded and moves 502's visit to midnight
        // today, so only a reload can change the counts on screen.
        Insp.seed(Insp.TOKEN, HOME, Insp.app("502|Sita Devi|9000000002|Roof Repair|RR-04|0|1|@today 00:00:00"), WELL);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) d.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout keeps its refresh listener private, so the test fetches it by
        // reflection and calls it directly instead of simulating a swipe.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // "201" means 502 now counts as pending alongside 501, scheduled drops to zero, and
        // completed stays at one. The refresh spinner must also be off afterwards.
        StubBackend.waitFor(() -> Insp.counts(d).equals("201"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void logoutAsksThenOpensSignIn() throws Exception {
        TabbedActivityNew d = Insp.dashboard();
        ExpandableListView drawer = (ExpandableListView) d.findViewById(R.id.exp_list);
        // Clicks drawer group 0 through the list itself, using the group view the adapter builds.
        drawer.performItemClick(drawer.getExpandableListAdapter().getGroupView(0, false, null, drawer), 0, 0);
        Dialog confirm = Insp.dialog();
        assertEquals(d.getString(R.string.logoutconfirm), Insp.text(confirm.getWindow().getDecorView(), R.id.mesg));
        // The session is still signed in while the confirmation dialog is open.
        assertTrue(new SessionManager(d).isLoggedIn());

        confirm.findViewById(R.id.positive).performClick();
        assertFalse(new SessionManager(d).isLoggedIn());
        // Confirming sets the flag that Insp.signIn wrote as "yes" to "no".
        assertEquals("no", d.getSharedPreferences("notification_islogin", Context.MODE_PRIVATE).getString("notif", null));
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(LoginActivity_New.class.getName(), next.getComponent().getClassName());
        assertTrue(d.isFinishing());
        // Opens the sign-in screen for real to check that, with the session cleared, it does not
        // forward to the dashboard again.
        LoginActivity_New login = Insp.start(LoginActivity_New.class, next);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pushEventPostsNewTaskNotificationAndAClosedDashboardHearsNoMore() throws Exception {
        TabbedActivityNew d = Insp.dashboard();
        // Calls the event callback directly with a channel, an event name and a message. Idling
        // the main looper then runs any notification work that was posted.
        d.onEvent("ApprovedApplications16", "App\\Events\\NotifyUser", "Application 501 approved");
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) d.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New Task", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Application 501 approved", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The push service can't be reached here: the client reports it to the dashboard, until it closes.
        StubBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("pusher: There was a problem connecting!"));
        // Ends the dashboard early, so the Insp.end in tearDown finds nothing left to end.
        Insp.end();
        // A false result shows that the destroyed dashboard was no longer bound as a connection
        // listener.
        assertFalse(d.pusher.getConnection().unbind(ConnectionState.ALL, d));
    }
}

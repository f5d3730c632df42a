/*
 * Robolectric tests for the push path. A message pushed to GCMPushReceiverService either posts a
 * notification chosen by its text or starts UpdateLocationService. The registration service sends
 * the instance-id token to the stub server. A token refresh starts registration again. Robolectric
 * only records service starts, so runStartedService finds the recorded intent and runs that
 * service by hand. With the main looper paused, StubBackend.waitFor idles it between polls until
 * the server shows the driver's record changed.
 */
package wellavia.gododelivery.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wellavia.gododelivery.com.driverapp.DriverTesting.deviceAt;
import static wellavia.gododelivery.com.driverapp.DriverTesting.driver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import wellavia.gododelivery.com.driverapp.GCM.GCMPushReceiverService;
import wellavia.gododelivery.com.driverapp.GCM.GCMRegistrationIntentService;
import wellavia.gododelivery.com.driverapp.GCM.GCMTokenRefreshListenerService;
import wellavia.gododelivery.com.driverapp.utils.UpdateLocationService;

/**
 * In PAUSED mode, posted main-thread work runs only when a test idles the looper, so each server
 * round trip is awaited with StubBackend.waitFor.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DriverTesting.signIn();
    }

    @Test
    public void resumedDashboardSendsTheInstanceIdTokenForTheDriver() throws Exception {
        ActivityController<DashBoardActivity> dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup();
        // Read before the service runs on its own thread, so that both use the one instance id.
        final String token = InstanceID.getInstance(app)
                .getToken(app.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        runStartedService(GCMRegistrationIntentService.class);
        // The condition is polled with the looper idled in between, and a missing reg_id is read
        // as null so the comparison fails instead of throwing.
        StubBackend.waitFor(() -> token.equals(driver().get("reg_id") == null ? null : driver().get("reg_id").getAsString()));
        dashboard.pause().stop().destroy(); // its receiver leaves the app-wide broadcast manager
    }

    @Test
    public void tokenRefreshStartsTheRegistrationAgain() {
        Robolectric.buildService(GCMTokenRefreshListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        // The refresh only asks for the registration service to start, so the next recorded start
        // must name it.
        assertEquals(GCMRegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void locationUpdateMessageSendsTheDeviceLocationForTheDriver() throws Exception {
        // The device fix set here is what the location service later reports to the server for the
        // driver.
        deviceAt(25.25, 55.3);
        receive("Location Update");
        // A "Location Update" message posts no notification; it only starts UpdateLocationService,
        // which runStartedService then has to find.
        assertTrue(notifications().isEmpty());
        runStartedService(UpdateLocationService.class);
        StubBackend.waitFor(() -> driver().has("longitude"));
        // A 1e-9 tolerance compares the stored doubles with the fix given to deviceAt.
        assertEquals(25.25, driver().get("latitude").getAsDouble(), 1e-9);
        assertEquals(55.3, driver().get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void messageTextChoosesTheNotification() {
        // Each row holds the pushed text, the expected title, the body, the activity the tap opens
        // and its "id" extra. For "(42)Hello" the number in brackets becomes the chat id 42 and
        // "Hello" the body.
        String[][] cases = {
                {"New Task", "You have new pending task.", "Show Task =>", PendingJobList.class.getName(), null},
                {"Task unassigned", "One of your task has been assigned to another driver", "Show Task =>",
                        PendingJobList.class.getName(), null},
                {"(42)Hello", "New Message", "Hello", ChatActivity.class.getName(), "42"}};
        for (String[] c : cases) {
            receive(c[0]);
            List<Notification> all = notifications();
            assertEquals(c[0], 1, all.size());
            Notification n = all.get(0);
            assertEquals(c[1], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(c[2], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(c[3], opens.getComponent().getClassName());
            assertEquals(c[4], opens.getStringExtra("id"));
            // Clearing after each case lets the next one expect exactly one posted notification.
            nm().cancelAll();
        }
        receive("(41)Hi"); // the unopened "(42)" one gives way
        assertEquals("41", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("id"));
        nm().cancelAll();
        // Text matching none of the known forms posts nothing.
        receive("Hello there");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notificationsOffOrSignedOutPostNothing() {
        // The "notif" value in the "notification" preferences switches notifications off when it
        // is "false".
        app.getSharedPreferences("notification", 0).edit().putString("notif", "false").commit();
        receive("New Task");
        assertTrue(notifications().isEmpty());

        app.getSharedPreferences("notification", 0).edit().putString("notif", "true").commit();
        app.getSharedPreferences("notification_islogin", 0).edit().putString("notif", "no").commit(); // as logout leaves it
        receive("New Task");
        assertTrue(notifications().isEmpty());
    }

    private void receive(String message) {
        // The "from" extra is set to the app's own sender id and "message" carries the pushed
        // text.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId)).putExtra("message", message);
        Robolectric.buildService(GCMPushReceiverService.class, gcm).create().startCommand(0, 1);
    }

    /**
     * Recorded service starts are taken in order, and any of another class are dropped until one
     * of the wanted type turns up. The test fails if none was started. The found intent is then
     * used to create and start that service.
     */
    private void runStartedService(Class<? extends android.app.Service> type) {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(type.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertTrue(type.getSimpleName() + " not started", started != null);
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        // The shadow lists the notifications currently posted, so a cancelled one no longer
        // appears.
        return shadowOf(nm()).getAllNotifications();
    }
}

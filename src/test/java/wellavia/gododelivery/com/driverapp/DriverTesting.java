/*
 * Shared fixture for the driver app tests. It provides one seed string holding an organisation,
 * the driver driver1 and four orders, and a sign-in that goes through LoginActivity and remembers
 * the stub server it loaded. Other helpers read server records, place the device, check started
 * screens and read views. signIn must run before order(String) or driver(), which read the server
 * kept in the static field.
 */
package wellavia.gododelivery.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * A driver with one order of each status, signed in through the app's own sign-in screen; the
 * device's place, and what the server and the screens hold.
 */
public final class DriverTesting {

    /**
     * In seed order the statuses are pending, inprogress, complete and incomplete, all for driver
     * 7. Tests edit this text by exact string replacement, so spacing and key order matter, and
     * extra orders are spliced in before the closing ]}}.
     */
    public static final String SEED = "{\"delivery\":{"
            + "\"organisations\":[{\"org_id\":\"12\",\"org_name\":\"Swift Parcels\"}],"
            + "\"drivers\":[{\"emp_id\":\"7\",\"username\":\"driver1\",\"password\":\"secret\",\"org_id\":\"12\","
            + "\"buss_id\":\"3\",\"name\":\"Sam Carter\",\"emp_photo\":\"\"}],"
            + "\"orders\":["
            + order("101", "1001", "pending", "25.2048", "55.2708", "Al Barsha", "Books", "Nadia", "cash", "|M:Call first^01-Jan-25 09:00")
            + "," + order("102", "1002", "inprogress", "25.1972", "55.2744", "Downtown", "Flowers", "Omar", "credit_card", "")
            + "," + order("103", "1003", "complete", "25.2285", "55.3273", "Deira", "Groceries", "John", "cash", "")
            + "," + order("104", "1004", "incomplete", "25.1124", "55.1390", "JLT", "Furniture", "Carlos", "credit_card", "")
            + "]}}";

    /**
     * Set by each signIn call; order(String) and driver() throw NullPointerException while it is
     * still null.
     */
    private static StubServer server;

    private DriverTesting() {
    }

    /**
     * emp_id is always 7. Other fields derive from the arguments: id 101 with number 1001 gives
     * building Tower 1001, room 301 from the id's third character, phone 0501001 and amount 101.
     */
    static String order(String id, String no, String status, String lat, String lon, String location,
                        String desc, String customer, String payment, String chat) {
        return "{\"order_id\":\"" + id + "\",\"emp_id\":\"7\",\"order_no\":\"" + no + "\",\"order_status\":\"" + status
                + "\",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lon + "\",\"location\":\"" + location
                + "\",\"order_desc\":\"" + desc + "\",\"cust_name\":\"" + customer + "\",\"bldg_name\":\"Tower " + no
                + "\",\"floor_no\":\"3\",\"room_no\":\"30" + id.charAt(2) + "\",\"cust_phone\":\"050" + no
                + "\",\"order_date\":\"@today\",\"order_time\":\"10:30\",\"payment_method\":\"" + payment
                + "\",\"order_amount\":\"" + id + "\",\"last_updated\":\"@today 08:00:00\",\"chat\":\"" + chat + "\"}";
    }

    /** Loads the seed and signs in as driver1 through LoginActivity, which opens the dashboard. */
    public static StubServer signIn() throws Exception {
        server = StubBackend.load(SEED);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("driver1");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        // The login screen finishes once the server accepts, which signals that the reply has been
        // handled.
        StubBackend.waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        // Any other next screen, or none, fails the calling test at once.
        if (next == null || !next.getComponent().getClassName().equals(DashBoardActivity.class.getName())) {
            throw new AssertionError("sign-in did not open the dashboard");
        }
        return server;
    }

    /** The server's order with this order_id. */
    public static JsonObject order(String id) {
        // Reads the server's current state, so values include updates the app has posted.
        for (JsonElement o : server.state().getAsJsonObject("delivery").getAsJsonArray("orders")) {
            if (o.getAsJsonObject().get("order_id").getAsString().equals(id)) {
                return o.getAsJsonObject();
            }
        }
        // An unknown id fails the test instead of returning null.
        throw new AssertionError("no order " + id);
    }

    /** The server's record of the signed-in driver. */
    public static JsonObject driver() {
        // Takes the first driver, which in SEED is the only one, driver1.
        return server.state().getAsJsonObject("delivery").getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    /** Location allowed and on, with the device's last known place here. */
    public static void deviceAt(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Only the network provider gets a position; tests that pass null here for this provider
        // leave the device with none.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The next screen this one started, which must be the given one. */
    public static Intent assertStarted(Activity from, Class<?> screen) {
        // Takes the next started intent off the queue, so successive calls check successive
        // screens; with nothing started it throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The map a screen's map fragment hands out. */
    public static GoogleMap map(Activity screen) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    public static String text(Activity screen, int id) {
        // Searching from the decor view finds views anywhere in the window.
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        // Throws ClassCastException when the id does not belong to a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

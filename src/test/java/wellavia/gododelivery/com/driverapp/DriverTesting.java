package wellavia.gododelivery.com.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** A driver with one order of each status, signed in through the app's own sign-in screen. */
public final class DriverTesting {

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

    private DriverTesting() {
    }

    private static String order(String id, String no, String status, String lat, String lon, String location,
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
        StubServer server = StubBackend.load(SEED);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("driver1");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        StubBackend.waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(DashBoardActivity.class.getName())) {
            throw new AssertionError("sign-in did not open the dashboard");
        }
        return server;
    }
}

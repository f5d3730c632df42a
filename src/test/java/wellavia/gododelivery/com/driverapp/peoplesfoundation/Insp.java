/*
 * Shared static fixture for the inspection tests. seed builds the stub backend's state from one
 * inspector and applications made by app, and signIn writes the preferences and session that a
 * good sign-in leaves behind. start and dashboard open screens through Robolectric controllers
 * kept in started, and end later destroys them. The other helpers read what a screen shows
 * (adapter rows, single texts, the three tab counts) and drive the date and time pickers. seed may
 * be called again during a test to replace the backend's data.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.StubBackend;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

/** Small inspection seeds, the state the app's sign-in leaves, and reading what the screens show. */
final class Insp {
    /**
     * Every application made by app points at PHONE as its inspector. TOKEN is both seeded and
     * signed in with, so the app's requests match the backend.
     */
    static final String PHONE = "9876543210", TOKEN = "tok-1";
    static final List<String> photos = new Vector<>(); // addresses Picasso was asked to load
    /**
     * Controllers of every screen opened through start, kept so that end can run them down.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();
    static StubServer server;

    /** The inspector (fixed token unless null) and applications made by {@link #app}. */
    static StubServer seed(String token, String... apps) throws Exception {
        try {
            // Picasso's singleton can be set only once per process, so later seeds hit
            // IllegalStateException; it is swallowed and the first instance stays in place.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
                public boolean canHandleRequest(Request data) {
                    // Vector.add always returns true, so this records the address and then
                    // declines it, leaving the request to Picasso's other handlers. As a result,
                    // load is never reached.
                    return !photos.add(data.uri.toString());
                }

                public Result load(Request request, int networkPolicy) {
                    return null;
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
        }
        // A null token leaves the inspector without a token member, while "tok-1" adds "token":
        // "tok-1". The applications are joined with commas into one array.
        return server = StubBackend.load("""
                {"inspection": {"inspectors": [{"phone": "%s", "name": "Anita Joseph", "role": "Inspector",
                  "image_url": "anita.png", "s_area_name": "North Zone"%s}], "applications": [%s]}}"""
                .formatted(PHONE, token == null ? "" : ", \"token\": \"" + token + "\"", String.join(",", apps)));
    }

    /** "id|applicant|phone|project|project id|status|stage|next visit", stages 500 and 300, then extra members. */
    static String app(String fields, String... extra) {
        // The pipe is escaped because split takes a regex. Each string needs all eight fields, or
        // reading f[7] throws.
        String[] f = fields.split("\\|");
        // %1$s reuses the id, so the address becomes, for example, "Lake Road 501". Only extra[0]
        // is appended, after a comma, as further members.
        return """
                {"applicant_id": "%s", "applicant_name": "%s", "phone_number": "%s", "project_name": "%s", "project_id": "%s",
                 "status": "%s", "current_stage_number": "%s", "next_schedule_time": "%s", "inspector": "%s",
                 "address": "Lake Road %1$s", "stages": ["500", "300"], "comments": [], "log": []%s}"""
                .formatted(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], PHONE, extra.length == 0 ? "" : "," + extra[0]);
    }

    static JsonObject application(String id) {
        // Searches the server's current state, so it also sees changes the app has made. Returns
        // null if no applicant_id matches.
        for (var a : server.state().getAsJsonObject("inspection").getAsJsonArray("applications"))
            if (a.getAsJsonObject().get("applicant_id").getAsString().equals(id)) return a.getAsJsonObject();
        return null;
    }

    /** What LoginActivity_New leaves after a good sign-in. */
    static void signIn(String token) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before a screen reads them.
        app.getSharedPreferences("notification", 0).edit().putString("token", token).commit();
        app.getSharedPreferences("notification_islogin", 0).edit().putString("notif", "yes").commit();
        new SessionManager(app).setLogin(true);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views exist before the test touches them.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        started.add(screen);
        return screen.get();
    }

    /** Ends the screens a test started, and with them the dashboards' push clients. */
    static void end() {
        // Clearing the list makes a second call do nothing, so a test may end its screens early
        // and tearDown can still call this.
        for (ActivityController<?> screen : started) screen.pause().stop().destroy();
        started.clear();
        // Runs work posted during teardown now rather than during the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TabbedActivityNew dashboard() throws Exception {
        TabbedActivityNew d = start(TabbedActivityNew.class, null);
        // Waits until the load has filled the pending count and set the list's adapter.
        StubBackend.waitFor(() -> text(d, R.id.pending_count).length() > 0 && list(d).getAdapter() != null);
        return d;
    }

    static ListView list(Activity a) {
        ListView lv = a.findViewById(R.id.lv_pending);
        // Falls back to lv_history when the screen has no lv_pending view.
        return lv != null ? lv : a.findViewById(R.id.lv_history);
    }

    /** The rows the shown list would draw. */
    static List<View> rows(Activity a) throws Exception {
        // The adapter can arrive after the screen, with a backend reply, hence the wait.
        StubBackend.waitFor(() -> list(a).getAdapter() != null);
        List<View> out = new ArrayList<>();
        // Builds each row fresh with a null convertView, in adapter order, whether or not that row
        // is on screen.
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) out.add(list(a).getAdapter().getView(i, null, list(a)));
        return out;
    }

    /** The text of one view in each row. */
    static List<String> column(Activity a, int id) throws Exception {
        List<String> out = new ArrayList<>();
        for (View row : rows(a)) out.add(text(row, id));
        return out;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The pending, scheduled and completed counts shown. */
    static String counts(Activity d) {
        // For example, "1", "1" and "1" give "111"; the result reads unambiguously only while each
        // count is a single digit.
        return text(d, R.id.pending_count) + text(d, R.id.scheduled_count) + text(d, R.id.complete_count);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the latest (date or time picker) dialog's positive button. */
    static void ok() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's listener finish; after a date is confirmed, the latest dialog
        // becomes the time picker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Calendar cal(int days) {
        Calendar c = Calendar.getInstance();
        // add rolls over into the next month or year (January 30 plus 3 days is February 2) and
        // keeps the current time of day.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /** The date so many days from today, yyyy-MM-dd. */
    static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(cal(days).getTime());
    }

    /** Picks the day so many days from today in the latest date picker. */
    static void pickDate(int days) {
        // Calendar.MONTH is zero-based, as updateDate expects, so the fields pass through
        // unchanged.
        Calendar c = cal(days);
        ((DatePickerDialog) dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ok();
    }

    private Insp() {
    }
}

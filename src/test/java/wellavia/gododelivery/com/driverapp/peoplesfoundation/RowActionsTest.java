/*
 * Exercises the actions on application 501's dashboard row: dialing, the comment, log and payment
 * history screens, and StatusUpdate, whose submissions are then checked in the stub backend's
 * state. click, history and statusUpdate find the row by its project label and open screens from
 * it. submit fills StatusUpdate through its date and time pickers and returns a freshly loaded
 * dashboard. The last test shows what each screen does when the stored token does not match the
 * backend's.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

    @Before
    public void setUp() throws Exception {
        // The extra members give 501 two comments, whose posted field is a name and a role split
        // by a pipe, and one log entry with a stage amount of 500.
        Insp.seed(Insp.TOKEN, Insp.app("501|Ramesh Kumar|9000000001|Home Build|HB-17|0|1|@today-1 10:00:00", """
                "comments": [{"comment": "Foundation looks solid", "posted": "Meera Nair|Engineer", "created_at": "@today-10 11:00:00"},
                  {"comment": "Plinth done", "posted": "Anita Joseph|", "created_at": "@today-3 12:00:00"}],
                "log": [{"id": "1", "current_stage_number": "1", "stage_amount": "500", "description": "Foundation approved",
                  "name": "Anita Joseph", "roll": "Inspector", "next_schedule_time": "@today-1 10:00:00",
                  "created_at": "@today-2T09:00:00", "updated_at": "@today-2T09:00:00"}]"""));
        Insp.signIn(Insp.TOKEN);
    }

    @After
    public void tearDown() {
        Insp.end();
    }

    /** Clicks the view of the project's dashboard row; the intent it starts. */
    static Intent click(TabbedActivityNew d, String project, int id) throws Exception {
        // Finds the row by its order_no label; a label that isn't shown gives index -1, and get
        // throws. The returned intent is null if the click started nothing.
        Insp.rows(d).get(Insp.column(d, R.id.order_no).indexOf(project)).findViewById(id).performClick();
        return shadowOf(d).getNextStartedActivity();
    }

    /** The rows of the history screen the row opens. */
    static List<View> history(TabbedActivityNew d, int id, Class<? extends Activity> type) throws Exception {
        Intent open = click(d, "Home Build (HB-17)", id);
        // Each history screen receives the application's id as the applicant_id extra.
        assertEquals("501", open.getStringExtra("applicant_id"));
        Activity a = Insp.start(type, open);
        return Insp.rows(a);
    }

    static View only(List<View> rows) {
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void callCommentsInfoAndPayment() throws Exception {
        TabbedActivityNew d = Insp.dashboard();
        Intent dial = click(d, "Home Build (HB-17)", R.id.frame_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses the applicant's phone from the seed.
        assertEquals("tel:9000000001", dial.getDataString());

        List<View> comments = history(d, R.id.frame_comment, Comments.class);
        View comment = comments.get(0);
        assertEquals("Foundation looks solid", Insp.text(comment, R.id.txt_comment));
        // "Meera Nair|Engineer" shows as the name followed by the role in parentheses; with an
        // empty role, as in "Anita Joseph|", only the name shows.
        assertEquals("Meera Nair (Engineer)", Insp.text(comment, R.id.txt_user));
        // Only the date part of created_at is shown, as yyyy-MM-dd.
        assertEquals(Insp.day(-10), Insp.text(comment, R.id.tv_date));
        assertEquals("Anita Joseph", Insp.text(comments.get(1), R.id.txt_user));
        View log = only(history(d, R.id.frame_info, Info.class));
        assertEquals("Stage 1", Insp.text(log, R.id.txt_stage));
        assertEquals("Foundation approved", Insp.text(log, R.id.txt_comment));
        assertEquals("Anita Joseph\n (Inspector)", Insp.text(log, R.id.txt_user));
        // This created_at uses a T separator, yet only the date is shown here as well.
        assertEquals(Insp.day(-2), Insp.text(log, R.id.tv_date));
        View paid = only(history(d, R.id.frame_payment, Payment.class));
        // The payment row comes from the single log entry, whose stage_amount 500 shows as "Rs.
        // 500".
        assertEquals("1", Insp.text(paid, R.id.tv_payment));
        assertEquals("Rs. 500", Insp.text(paid, R.id.tv_payment_amount));
    }

    /** Opens StatusUpdate from the project's row on the dashboard. */
    static StatusUpdate statusUpdate(TabbedActivityNew d, String project) throws Exception {
        Intent open = click(d, project, R.id.call);
        // Opening StatusUpdate finishes the dashboard, which is why submit has to open a new one.
        assertTrue(d.isFinishing());
        return Insp.start(StatusUpdate.class, open);
    }

    /** Fills in description and next time (days ahead, 15:30), submits; the dashboard it returns to. */
    static TabbedActivityNew submit(StatusUpdate s, String description, int days, boolean approve) throws Exception {
        ((EditText) s.findViewById(R.id.et_description)).setText(description);
        // Tapping the time field opens a date picker; once pickDate confirms it, the latest dialog
        // is the time picker.
        s.findViewById(R.id.et_next_time).performClick();
        Insp.pickDate(days);
        ((TimePickerDialog) Insp.dialog()).updateTime(15, 30);
        Insp.ok();
        // Without approve, the submission only reschedules the visit.
        if (approve) s.findViewById(R.id.rb_approve).performClick();
        s.findViewById(R.id.btn_submit).performClick();
        StubBackend.waitFor(s::isFinishing);
        Intent back = shadowOf(s).getNextStartedActivity();
        assertEquals(TabbedActivityNew.class.getName(), back.getComponent().getClassName());
        // The returning intent is checked but not started; Insp.dashboard opens a fresh dashboard
        // and waits for its load instead.
        return Insp.dashboard();
    }

    static JsonObject lastLog(String id) {
        var log = Insp.application(id).getAsJsonArray("log");
        // Needs at least one entry; the last entry is the newest one, appended by a submit.
        return log.get(log.size() - 1).getAsJsonObject();
    }

    @Test
    public void statusUpdateNeedsDescriptionAndTime() throws Exception {
        StatusUpdate s = statusUpdate(Insp.dashboard(), "Home Build (HB-17)");
        EditText description = (EditText) s.findViewById(R.id.et_description), time = (EditText) s.findViewById(R.id.et_next_time);
        // Setting the text directly opens no picker. shown captures the latest dialog so the later
        // assertSame can prove the rejected submits opened none.
        time.setText(Insp.day(2) + " 10:00:00");
        android.app.Dialog shown = Insp.dialog();
        s.findViewById(R.id.btn_submit).performClick();
        assertEquals(s.getString(R.string.insp_enter_description_time), ShadowToast.getTextOfLatestToast());
        description.setText("Walls done");
        time.setText("");
        // Clears the earlier toast so the second rejection is checked on its own.
        ShadowToast.reset();
        s.findViewById(R.id.btn_submit).performClick();
        assertEquals(s.getString(R.string.insp_enter_description_time), ShadowToast.getTextOfLatestToast());
        assertSame(shown, Insp.dialog());
        // Only the seeded entry remains, so neither attempt reached the backend.
        assertEquals(1, Insp.application("501").getAsJsonArray("log").size());
    }

    @Test
    public void rescheduleWithTwoPhotosMovesToScheduledTab() throws Exception {
        StatusUpdate s = statusUpdate(Insp.dashboard(), "Home Build (HB-17)");
        for (int i = 0; i < 2; i++) {
            s.findViewById(R.id.btn_photo).performClick();
            Intent camera = shadowOf(s).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // Answers the camera request with an 8x8 bitmap under "data", the extra
            // ACTION_IMAGE_CAPTURE uses for a thumbnail.
            shadowOf(s).receiveResult(camera, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        TabbedActivityNew d = submit(s, "Walls half done", 2, false);

        JsonObject app = Insp.application("501"), log = lastLog("501");
        // The picked date is stored together with the fixed 15:30 and zero seconds.
        assertEquals(Insp.day(2) + " 15:30:00", app.get("next_schedule_time").getAsString());
        assertEquals("1", app.get("current_stage_number").getAsString());
        assertEquals("Walls half done", log.get("description").getAsString());
        for (int n = 1; n <= 2; n++)
            assertTrue(Files.size(Insp.server.files().resolve("img").resolve(log.get("stage_image" + n).getAsString())) > 0);
        assertEquals("", log.get("stage_image3").getAsString());
        // "010": 501 is the only seeded application, and with its visit two days ahead it is the
        // single scheduled one.
        assertEquals("010", Insp.counts(d));
        d.findViewById(R.id.scheduled).performClick();
        assertEquals(List.of("Home Build (HB-17)"), Insp.column(d, R.id.order_no));
    }

    @Test
    public void approveAdvancesStageThenCompletes() throws Exception {
        TabbedActivityNew d = submit(statusUpdate(Insp.dashboard(), "Home Build (HB-17)"), "Stage 1 done", 1, true);
        // Approving moves stage 1 to 2 and logs the first entry of stages, "500".
        assertEquals("2", Insp.application("501").get("current_stage_number").getAsString());
        assertEquals("500", lastLog("501").get("stage_amount").getAsString());

        // The new visit is a day ahead, so the row sits on the Scheduled tab, which must be shown
        // before click can find the row.
        d.findViewById(R.id.scheduled).performClick();
        d = submit(statusUpdate(d, "Home Build (HB-17)"), "Stage 2 done", 1, true);
        // Approving the second and last stage logs "300" and sets status "1", which moves the row
        // to Completed.
        assertEquals("1", Insp.application("501").get("status").getAsString());
        assertEquals("300", lastLog("501").get("stage_amount").getAsString());
        d.findViewById(R.id.complete).performClick();
        assertEquals(List.of("Home Build (HB-17)"), Insp.column(d, R.id.order_no));
    }

    @Test
    public void badTokenAnswers401WithMessages() throws Exception {
        // Replaces the stored token with one the backend does not hold.
        Insp.signIn("stale");
        TabbedActivityNew d = Insp.start(TabbedActivityNew.class, null);
        StubBackend.waitFor(() -> ShadowToast.showedToast("User Details Not Available"));
        assertEquals("", Insp.text(d, R.id.user_name));
        assertNull(Insp.list(d).getAdapter());
        // With no adapter set, the list shows its empty view.
        assertEquals("No pending tasks", Insp.text(d, android.R.id.empty));

        Comments c = Insp.start(Comments.class, new Intent().putExtra("applicant_id", "501"));
        StubBackend.waitFor(() -> ShadowToast.showedToast(c.getString(R.string.insp_not_available)));
        assertNull(Insp.list(c).getAdapter());

        // Started directly with an applicant_id and a current_stage, since the dashboard has no
        // rows to click.
        StatusUpdate s = Insp.start(StatusUpdate.class, new Intent().putExtra("applicant_id", "501").putExtra("current_stage", "1"));
        ((EditText) s.findViewById(R.id.et_description)).setText("Walls done");
        ((EditText) s.findViewById(R.id.et_next_time)).setText(Insp.day(2) + " 10:00:00");
        s.findViewById(R.id.btn_submit).performClick();
        StubBackend.waitFor(() -> ShadowToast.showedToast(s.getString(R.string.insp_update_failed)));
        assertFalse(s.isFinishing());
        // A failed update leaves the screen open and adds no log entry.
        assertEquals(1, Insp.application("501").getAsJsonArray("log").size());
    }
}

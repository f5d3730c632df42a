/*
 * Robolectric tests of the inspector dashboard's three tabs, its search box and its date-range
 * filter. Before each test, six applications are seeded, the inspector signs in with Insp.TOKEN
 * and the dashboard opens; tearDown ends the session. The seeds spread over the tabs by their
 * sixth field and their next visit time: one unscheduled, two at or before the start of today, two
 * later, and one completed.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import wellavia.gododelivery.com.driverapp.R;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * The dashboard opened in setUp; each test drives it only through its views.
     */
    TabbedActivityNew d;

    @Before
    public void setUp() throws Exception {
        // Each seed is one pipe-separated row whose last field is the next visit time. The times
        // are written relative to today, as the expected Insp.day(-1) date below shows, so each
        // row stays on the same side of midnight whatever day the tests run.
        Insp.seed(Insp.TOKEN,
                Insp.app("500|Leela Menon|9000000000|Water Tank|WT-01|0|1|not set"),
                Insp.app("501|Ramesh Kumar|9000000001|Home Build|HB-17|0|1|@today-1 10:00:00"),
                Insp.app("502|Sita Devi|9000000002|Roof Repair|RR-04|0|2|@today 00:00:00"),
                Insp.app("503|Joseph Thomas|9000000003|Well Digging|WD-09|0|1|@today 23:59:00"),
                Insp.app("504|Mary Paul|9000000004|Toilet Block|TB-33|0|1|@today+3 11:30:00"),
                Insp.app("505|Arun Das|9000000005|Solar Lamp|SL-02|1|2|@today-5 09:00:00"));
        Insp.signIn(Insp.TOKEN);
        d = Insp.dashboard();
    }

    @After
    public void tearDown() {
        Insp.end();
    }

    @Test
    public void tabsSplitByStatusAndDay() throws Exception {
        // The first tab holds the dated, not completed applications due at or before the start of
        // today: Home Build (yesterday) and Roof Repair (today 00:00:00). Water Tank, which has no
        // time, appears in no tab.
        assertEquals(List.of("Home Build (HB-17)", "Roof Repair (RR-04)"), Insp.column(d, R.id.order_no));
        View row = Insp.rows(d).get(0);
        // Row views reuse ids from another layout: payment_type shows the applicant's name, job
        // the address, building the phone and amount the seventh seed field.
        assertEquals("Ramesh Kumar", Insp.text(row, R.id.payment_type));
        assertEquals("Lake Road 501", Insp.text(row, R.id.job));
        assertEquals("9000000001", Insp.text(row, R.id.building));
        assertEquals("1", Insp.text(row, R.id.amount));
        assertEquals(Insp.day(-1), Insp.text(row, R.id.task_date));
        // The expected counts 2, 2, 1 match the seeds. Home Build and Roof Repair are due by the
        // start of today, Well Digging and Toilet Block are due later, Solar Lamp is completed,
        // and Water Tank counts nowhere.
        assertEquals("221", Insp.counts(d));

        d.findViewById(R.id.scheduled).performClick();
        assertEquals(List.of("Well Digging (WD-09)", "Toilet Block (TB-33)"), Insp.column(d, R.id.order_no));
        // Today 23:59:00 falls after the start of today, so Well Digging is scheduled rather than
        // due, and its time is shown in full.
        assertTrue(Insp.column(d, R.id.inspection_date).get(0).endsWith(" 23:59:00"));
        d.findViewById(R.id.complete).performClick();
        assertEquals(List.of("Solar Lamp (SL-02)"), Insp.column(d, R.id.order_no));
        assertEquals(List.of("Arun Das"), Insp.column(d, R.id.payment_type));
        // The bearer token must not appear in any log line written during the run.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains(Insp.TOKEN));
        }
    }

    @Test
    public void searchByNameProjectProjectIdOrPhone() throws Exception {
        EditText search = (EditText) d.findViewById(R.id.et_search);
        // The queries cover a name in another case, a project name, a lower-case project id and a
        // phone fragment; "0002" occurs only in Roof Repair's 9000000002.
        String[][] cases = {{"RAMESH", "Home Build (HB-17)"}, {"roof", "Roof Repair (RR-04)"}, {"hb-17", "Home Build (HB-17)"},
                {"0002", "Roof Repair (RR-04)"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // The query is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], List.of(c[1]), Insp.column(d, R.id.order_no));
        }
    }

    @Test
    public void scheduledSearchOpensNoDialogAndItsIconOpensTheDateRange() throws Exception {
        d.findViewById(R.id.scheduled).performClick();
        Insp.rows(d);
        Dialog loading = Insp.dialog();
        ((EditText) d.findViewById(R.id.et_search)).setText("toilet");
        assertEquals(List.of("Toilet Block (TB-33)"), Insp.column(d, R.id.order_no));
        // Searching on the scheduled tab must not open another dialog: the dialog on top before
        // typing is still the one on top after.
        assertSame(loading, Insp.dialog());
        d.findViewById(R.id.img_date_picker).performClick();
        assertTrue(Insp.dialog().findViewById(R.id.edit_from_date).isShown());
    }

    /** Filters the shown tab from and to so many days from today; the projects it then lists. */
    List<String> filter(int fromDays, int toDays) throws Exception {
        Insp.rows(d);
        d.findViewById(R.id.img_date_picker).performClick();
        View form = Insp.dialog().getWindow().getDecorView();
        form.findViewById(R.id.edit_from_date).performClick();
        Insp.pickDate(fromDays);
        form.findViewById(R.id.edit_to_date).performClick();
        Insp.pickDate(toDays);
        form.findViewById(R.id.btn_filter).performClick();
        return Insp.column(d, R.id.order_no);
    }

    @Test
    public void dateFilterNeedsBothDatesAndKeepsTheirWholeDays() throws Exception {
        d.findViewById(R.id.img_date_picker).performClick();
        Dialog filter = Insp.dialog();
        View form = filter.getWindow().getDecorView();
        EditText from = form.findViewById(R.id.edit_from_date), to = form.findViewById(R.id.edit_to_date);
        // Filtering with neither date set puts an error on the from field and does nothing else.
        form.findViewById(R.id.btn_filter).performClick();
        assertEquals("Enter from date", from.getError().toString());

        from.performClick();
        Insp.pickDate(-1);
        form.findViewById(R.id.btn_filter).performClick();
        assertEquals("Enter to date", to.getError().toString());
        // With only the from date set, the form stays open.
        assertTrue(filter.isShowing());

        to.performClick();
        Insp.pickDate(3);
        form.findViewById(R.id.btn_filter).performClick();
        // A range from yesterday to three days on takes in all four dated, not completed
        // applications, drawn from both the first tab and the scheduled tab.
        assertTrue(!filter.isShowing());
        // the unscheduled Water Tank is left out
        assertEquals(List.of("Home Build (HB-17)", "Roof Repair (RR-04)", "Well Digging (WD-09)", "Toilet Block (TB-33)"),
                Insp.column(d, R.id.order_no));
        // A range from today to today keeps both 00:00:00 and 23:59:00, so each end date counts as
        // a whole day; the scheduled tab gives the same two.
        assertEquals(List.of("Roof Repair (RR-04)", "Well Digging (WD-09)"), filter(0, 0));
        d.findViewById(R.id.scheduled).performClick();
        assertEquals(List.of("Roof Repair (RR-04)", "Well Digging (WD-09)"), filter(0, 0));
        d.findViewById(R.id.complete).performClick();
        // On the complete tab, a range five days back still finds Solar Lamp at 09:00.
        assertEquals(List.of("Solar Lamp (SL-02)"), filter(-5, -5));
    }
}

/*
 * Robolectric tests of DbHandler's table of updates waiting to be synchronised. They check how
 * inserts, field and image updates, deletion and a schema upgrade show through getDataToSynch and
 * getUserDetails. Each test gets a fresh handler on the Robolectric application context.
 */
package wellavia.gododelivery.com.driverapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHandlerTest {

    private DbHandler db;

    @Before
    public void setUp() {
        db = new DbHandler(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pendingUpdateIsKeptOncePerOrderChangedAndDeleted() throws Exception {
        assertTrue(db.getDataToSynch().isEmpty());

        db.insertTempData("42", "incomplete", "a.jpg", "true", "25.1", "55.2", "late");
        // A second insert for order 42 must not replace the first: the assertions below still see
        // the first insert's update_status, coordinates and remarks.
        db.insertTempData("42", "complete", "b.jpg", "false", "0", "0", "other");
        // Order 43 is pending too, yet getDataToSynch returns order 42's row; deleteTemp below
        // must clear both.
        db.insertTempData("43", "pending", "", "true", "1", "2", "");
        // Updates keyed by order id change only the named column, and updateimage replaces the
        // image list rather than appending to it.
        db.updatefield("status", "inprogress", "42");
        db.updateimage("a.jpg,c.jpg", "42");

        HashMap<String, String> row = db.getDataToSynch();
        assertEquals("42", row.get("order_id"));
        assertEquals("inprogress", row.get("status"));
        assertEquals("a.jpg,c.jpg", row.get("images"));
        assertEquals("true", row.get("update_status"));
        assertEquals("25.1", row.get("lat"));
        assertEquals("55.2", row.get("longi"));
        assertEquals("late", row.get("remarks"));

        db.deleteTemp();
        assertTrue(db.getDataToSynch().isEmpty());
    }

    @Test
    public void anUpgradeMakesBothTablesAfresh() throws Exception {
        db.insertTempData("42", "incomplete", "a.jpg", "true", "25.1", "55.2", "late");
        // Upgrading from version 1 to 2 must leave both the pending-update table and the user
        // table empty.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.getDataToSynch().isEmpty());
        assertTrue(db.getUserDetails().isEmpty());
    }
}

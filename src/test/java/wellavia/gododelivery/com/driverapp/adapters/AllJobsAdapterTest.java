package wellavia.gododelivery.com.driverapp.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.gettersetters.AllJobsGetterSetter;

@RunWith(RobolectricTestRunner.class)
public class AllJobsAdapterTest {

    @Test
    public void rowsShowTheJobAndTheSelectedRowIsHighlighted() {
        Context context = RuntimeEnvironment.getApplication();
        AllJobsAdapter adapter = new AllJobsAdapter(context,
                Arrays.asList(job("1001", "Nadia - Al Barsha", "inprogress"), job("1002", "Omar - Deira", "incomplete")), 1);

        View first = adapter.getView(0, null, null);
        View second = adapter.getView(1, null, null);

        assertEquals("1001", text(first, R.id.order_no));
        assertEquals("Nadia - Al Barsha", text(first, R.id.destination));
        assertEquals("Palm Tower", text(first, R.id.building));
        assertEquals("120", text(first, R.id.amount));
        assertEquals("Cash", text(first, R.id.payment_type));
        assertEquals(context.getString(R.string.inprogress_str), text(first, R.id.status));
        assertEquals(R.drawable.pendingpackage, shadowOf(((ImageView) first.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());
        assertNotEquals(R.drawable.rowbackground, background(first));

        assertEquals(context.getString(R.string.incomplete_jobs_str), text(second, R.id.status));
        assertEquals(R.drawable.rowbackground, background(second));
    }

    private static AllJobsGetterSetter job(String orderNo, String destination, String status) {
        AllJobsGetterSetter job = new AllJobsGetterSetter();
        job.setOrder_no(orderNo);
        job.setDestination(destination);
        job.setBuilding("Palm Tower");
        job.setFloor("3");
        job.setFlatno("304");
        job.setTime("10:30");
        job.setAmount("120");
        job.setPayment_method("Cash");
        job.setJob("Two boxes");
        job.setStatus(status);
        return job;
    }

    private static int background(View row) {
        Drawable background = row.findViewById(R.id.llmain).getBackground();
        return background == null ? 0 : shadowOf(background).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

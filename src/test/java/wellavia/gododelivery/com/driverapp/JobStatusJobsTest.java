/*
 * Exercises the job status screen reached from the pending list. It covers order details on its
 * map, photo capture and upload, moving the client location, status updates with remarks and
 * distance, and signature capture. Each test signs in with the seed, registers a minimal media
 * store provider and places the device about 30 m from order 101. open(row) follows the driver's
 * path from the pending list. photo answers the camera intent with a generated bitmap and waits
 * until the server state grows and the upload toast appears.
 */
package wellavia.gododelivery.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wellavia.gododelivery.com.driverapp.DriverTesting.assertStarted;
import static wellavia.gododelivery.com.driverapp.DriverTesting.deviceAt;
import static wellavia.gododelivery.com.driverapp.DriverTesting.map;
import static wellavia.gododelivery.com.driverapp.DriverTesting.order;
import static wellavia.gododelivery.com.driverapp.DriverTesting.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobStatusJobsTest {

    /** The device's media store: files each picture as item 1; its bytes go through the streams below. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * onCreate returns true so the provider counts as loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every insert is filed as item 1 under the given URI, the same URI mediaStore registers
         * streams for.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
        @Override public int delete(Uri uri, String s, String[] a) { return 1; }
        /**
         * Queries return no cursor at all.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
    }

    private StubServer server;
    private ActivityController<JobStatusUpdate> shown; // the screen open() opened last
    /**
     * Date part of uploaded image names, as in today_1001_before_1.
     */
    private final String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    @Before
    public void setUp() throws Exception {
        server = DriverTesting.signIn();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // 0.0002 degrees north and east of order 101 at 25.2048, 55.2708, about 30 m away.
        deviceAt(25.2050, 55.2710);
    }

    @Test
    public void jobStatusUpdateShowsTheOrderTakesAPhotoAndMovesTheClientLocation() throws Exception {
        JobStatusUpdate screen = open(0);
        GoogleMap map = map(screen);
        // Only the opened order's marker shows, and its info window is already open when open
        // returns.
        assertEquals(1, map.getMarkers().size());
        View info = map.getShownInfoWindow();
        assertEquals("1001", text(info, R.id.ordno));
        assertEquals("Al Barsha", text(info, R.id.location));
        assertEquals("Books", text(info, R.id.desc));
        // DriverTesting.order uses the order id as the amount, hence 101.
        assertEquals("101", text(info, R.id.amount));
        assertEquals("Cash", text(info, R.id.payment_type));

        photo(screen, R.id.fab_before);
        // Each uploaded image name is appended to the order's images field after a bar.
        assertTrue(order("101").get("images").getAsString().contains("|" + today + "_1001_before_1"));
        byte[] png = Files.readAllBytes(server.files().resolve("order_image/" + today + "_1001_before_1.jpg"));
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The top-right pixel is taken as the background. Pixels from x 10 onward in the 20 rows
        // from 25 to 6 above the bottom are counted when they differ from it, and more than 20
        // such pixels means text was drawn there.
        int ground = sent.getPixel(sent.getWidth() - 1, 0), stamped = 0;
        for (int x = 10; x < sent.getWidth(); x++) {
            for (int y = sent.getHeight() - 25; y < sent.getHeight() - 5; y++) {
                stamped += sent.getPixel(x, y) == ground ? 0 : 1;
            }
        }
        assertTrue("no date stamp", stamped > 20);

        // The device moves before the tap, so 25.3, 55.4 is the position that gets sent.
        deviceAt(25.3000, 55.4000);
        screen.findViewById(R.id.fab_poi).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The server is unchanged until the dialog is confirmed.
        assertEquals("25.2048", order("101").get("latitude").getAsString());
        ask.findViewById(R.id.positive).performClick();
        StubBackend.waitFor(() -> "Client location is updated.".equals(ShadowToast.getTextOfLatestToast()));
        // Stored as 25.3 and 55.4, the shortest text of the doubles.
        assertEquals("25.3", order("101").get("latitude").getAsString());
        assertEquals("55.4", order("101").get("longitude").getAsString());
    }

    @Test
    public void captureSignatureCompletesTheTaskAndLeavesThePendingList() throws Exception {
        JobStatusUpdate screen = open(0);
        Dialog dialog = statusDialog(screen, "Delivered to reception");
        // Button 1 opens signature capture and passes the remarks along instead of posting a
        // status.
        dialog.findViewById(R.id.my_swipe_button1).performClick();
        Intent next = assertStarted(screen, CaptureSignature.class);
        assertEquals("Delivered to reception", next.getStringExtra("remarks"));

        CaptureSignature sign = Robolectric.buildActivity(CaptureSignature.class, next).setup().visible().get();
        // An empty pad is refused with a toast.
        sign.findViewById(R.id.done).performClick();
        assertEquals(sign.getString(R.string.plssign_str), ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any request time to land, so the missing images field shows
        // nothing was uploaded.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(order("101").has("images"));
        assertFalse(sign.isFinishing());

        View pad = ((LinearLayout) sign.findViewById(R.id.signature_pad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One down, move and up stroke on the pad's first child is enough to be accepted as a
        // signature.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 60, 0));
        sign.findViewById(R.id.done).performClick();
        StubBackend.waitFor(sign::isFinishing);
        JsonObject done = order("101");
        assertEquals("complete", done.get("order_status").getAsString());
        // The remarks end with the remark and the status joined by ^, and the signature image name
        // joins the images list.
        assertTrue(done.get("remarks").getAsString().endsWith("^Delivered to reception^complete"));
        assertTrue(done.get("images").getAsString().contains("|" + today + "_1001_signature"));

        // After completion 101 leaves the pending list, leaving only 102, the inprogress order;
        // 103 and 104 are not listed.
        ListView rows = pendingRows(Robolectric.buildActivity(PendingJobList.class, assertStarted(sign, PendingJobList.class)).setup().get());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("102", ((wellavia.gododelivery.com.driverapp.gettersetters.PendingJobsGetterSetter)
                rows.getAdapter().getItem(0)).getId());
    }

    @Test
    public void atMostThreePhotosOfEachKind() throws Exception {
        JobStatusUpdate screen = open(0);
        for (int i = 0; i < 3; i++) {
            photo(screen, R.id.fab_before);
        }
        // Clearing the queue means the check below sees only what the fourth click starts.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.fab_before).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.threephotosalready_str), ShadowToast.getTextOfLatestToast());
        // The limit is per kind, so an after photo is still accepted; names count up within each
        // kind, before_1 to before_3 and then after_1.
        photo(screen, R.id.fab_after);
        assertEquals("|" + today + "_1001_before_1|" + today + "_1001_before_2|" + today + "_1001_before_3|"
                + today + "_1001_after_1", order("101").get("images").getAsString());
    }

    @Test
    public void updateStatusIsFlaggedFalseOverTwoHundredMetresFromTheOrder() throws Exception {
        // At latitude 25.2 one degree of longitude is about 100.7 km, so 0.0021 degrees is about
        // 211 m and 0.0019 about 191 m, either side of 200 m.
        deviceAt(25.2048, 55.2708 + 0.0021);
        JobStatusUpdate near = open(0);
        statusDialog(near, "").dismiss(); // asked from afar, then walked up to the door
        deviceAt(25.2048, 55.2708 + 0.0019);
        // Button 3 sets inprogress and returns to the pending list; the request made from about
        // 191 m is flagged true.
        statusDialog(near, "At the door").findViewById(R.id.my_swipe_button3).performClick();
        assertStarted(near, PendingJobList.class);
        StubBackend.waitFor(() -> order("101").get("order_status").getAsString().equals("inprogress"));
        assertEquals("true", order("101").get("update_status").getAsString());
        String when = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH).format(new Date());
        // The new remark entry starts with a bar, then the date in dd-MMM-yy with English months
        // and the time, then the remark and the status joined by ^.
        assertTrue(order("101").get("remarks").getAsString()
                .matches(".*\\|" + when + " \\d\\d:\\d\\d\\^At the door\\^inprogress"));

        deviceAt(25.2048, 55.2708 + 0.0021);
        JobStatusUpdate far = open(0);
        // Button 2 marks the order incomplete; from about 211 m the flag is false.
        statusDialog(far, "Nobody home").findViewById(R.id.my_swipe_button2).performClick();
        StubBackend.waitFor(() -> order("101").get("order_status").getAsString().equals("incomplete"));
        assertEquals("false", order("101").get("update_status").getAsString());
    }

    @Test
    public void withoutAFixNothingIsSentYetAPhotoTheStoreCannotKeepIsUploaded() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Clearing the network position leaves the device with no last known location.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        JobStatusUpdate screen = open(0);
        String noFix = "Current location is not available, please try again.";
        Dialog last = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.statusupdate).performClick();
        assertEquals(noFix, ShadowToast.getTextOfLatestToast());
        // No new dialog was opened; the latest is still the one seen before the tap.
        assertSame(last, ShadowDialog.getLatestDialog());
        ShadowToast.reset();
        screen.findViewById(R.id.fab_poi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(noFix, ShadowToast.getTextOfLatestToast());

        // No streams are registered for the media store item, yet the picture is still uploaded.
        photo(screen, R.id.fab_before, false); // a store that cannot keep the picture
        assertTrue(order("101").get("images").getAsString().contains("|" + today + "_1001_before_1"));
        // The refused client-location update left the seed latitude on the server.
        assertEquals("25.2048", order("101").get("latitude").getAsString());

        shown.pause().stop().destroy();
        // Destroying the screen must remove it from location updates.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(screen));
    }

    @Test
    public void statusNeedsRemarks() throws Exception {
        JobStatusUpdate screen = open(0);
        Dialog dialog = statusDialog(screen, "");
        // Each of the three outcome buttons is refused with the same toast while the remarks are
        // empty, and the dialog stays open.
        for (int button : new int[]{R.id.my_swipe_button1, R.id.my_swipe_button2, R.id.my_swipe_button3}) {
            dialog.findViewById(button).performClick();
            assertEquals("Please add your remarks and then submit.", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The wait gives any wrongly sent update time to land before the status is checked.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("pending", order("101").get("order_status").getAsString());
    }

    @Test
    public void paymentIsGreenForCashAndRedOtherwise() throws Exception {
        View cash = map(open(0)).getShownInfoWindow();
        View card = map(open(1)).getShownInfoWindow();
        // credit_card is shown as Credit Card; for cash the text and the amount are green, and for
        // other methods red.
        assertEquals("Credit Card", text(card, R.id.payment_type));
        assertEquals(Color.parseColor("#0BAB00"), ((TextView) cash.findViewById(R.id.payment_type)).getCurrentTextColor());
        assertEquals(Color.parseColor("#0BAB00"), ((TextView) cash.findViewById(R.id.amount)).getCurrentTextColor());
        assertEquals(Color.parseColor("#F54F4F"), ((TextView) card.findViewById(R.id.payment_type)).getCurrentTextColor());
        assertEquals(Color.parseColor("#F54F4F"), ((TextView) card.findViewById(R.id.amount)).getCurrentTextColor());
    }

    /** Opens the status screen from the pending list for the given row, as the driver does. */
    private JobStatusUpdate open(int row) throws Exception {
        // Rows follow the seed's pending orders: row 0 is 101 and row 1 is 102.
        PendingJobList list = Robolectric.buildActivity(PendingJobList.class).setup().get();
        ListView rows = pendingRows(list);
        // The long press comes first, then the statusupdate button, whose started intent is built
        // into the status screen.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
        list.findViewById(R.id.statusupdate).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        shown = Robolectric.buildActivity(JobStatusUpdate.class, next).setup();
        final JobStatusUpdate screen = shown.get();
        // Waiting on the info window means the map and the order details are ready.
        StubBackend.waitFor(() -> map(screen).getShownInfoWindow() != null);
        return screen;
    }

    private static ListView pendingRows(PendingJobList list) throws Exception {
        final ListView rows = (ListView) list.findViewById(R.id.list);
        StubBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return (ListView) list.findViewById(R.id.list);
    }

    private void photo(JobStatusUpdate screen, int fab) throws Exception {
        photo(screen, fab, true);
    }

    /** Answers the camera with a photo and waits for the upload to be counted. */
    private void photo(JobStatusUpdate screen, int fab, boolean stored) throws Exception {
        // The length of the server state's text is the progress signal; an upload adds an image
        // name, so it must grow past this.
        final int before = server.state().toString().length();
        screen.findViewById(fab).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 160 by 120 solid blue picture, returned in the data extra like a camera's thumbnail
        // result.
        Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        // With stored false no streams exist for the media store item, which exercises a store
        // that cannot keep the picture.
        if (stored) {
            mediaStore(screen);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        StubBackend.waitFor(() -> server.state().toString().length() > before
                && "Photo uploaded to system sucessfully".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toast makes the next photo's wait require a new upload toast.
        ShadowToast.reset();
    }

    /** The device's media store: keeps the one picture put in it and gives it back. */
    private static void mediaStore(Activity screen) {
        ShadowContentResolver store = shadowOf(screen.getContentResolver());
        // Holding the stream in an array lets the supplier lambda replace it; each write opens a
        // fresh stream, and each read returns the latest bytes.
        final ByteArrayOutputStream[] kept = {new ByteArrayOutputStream()};
        // Item 1 matches the URI that the provider's insert returns.
        Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        store.registerOutputStreamSupplier(uri, () -> kept[0] = new ByteArrayOutputStream());
        store.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(kept[0].toByteArray()));
    }

    /**
     * Opens the status dialog and fills its remarks field, leaving the caller to pick a button.
     */
    private Dialog statusDialog(JobStatusUpdate screen, String remarks) {
        screen.findViewById(R.id.statusupdate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(remarks);
        return dialog;
    }

}

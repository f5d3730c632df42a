/*
 * Robolectric tests of the driver's four task lists, the two task maps and the order chat, run
 * against the stub server. Each test starts from DriverTesting.SEED or a copy edited with
 * String.replace, which swaps every match. open() builds a screen, keeps its controller in the
 * static field for later teardown and waits for the first load. row() and message() bind a fresh
 * view from the adapter, so assertions read adapter state rather than laid-out children. Server
 * answers come back on other threads, so waits idle the paused main looper between polls.
 * Advancing the looper clock by ten seconds triggers the chat's timed reload.
 */
package wellavia.gododelivery.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wellavia.gododelivery.com.driverapp.DriverTesting.assertStarted;
import static wellavia.gododelivery.com.driverapp.DriverTesting.deviceAt;
import static wellavia.gododelivery.com.driverapp.DriverTesting.map;
import static wellavia.gododelivery.com.driverapp.DriverTesting.order;
import static wellavia.gododelivery.com.driverapp.DriverTesting.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import wellavia.gododelivery.com.driverapp.utils.AppConfig;

/** The driver's task lists, the task maps and the chat, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TaskJobsTest {

    /**
     * This toast text is what a list shows when an action needs a chosen order and none is chosen.
     */
    private static final String SELECT = "Please select a task";
    /**
     * The field is static so the static open() can set it. Tests use it to run the last screen
     * through pause, stop and destroy and then check what the teardown released.
     */
    private static ActivityController<?> opened; // the screen open() started last

    @Before
    public void setUp() throws Exception {
        DriverTesting.signIn();
        // Start, cancel and navigation read the device fix set here. The first pending order's
        // navigation target equals these coordinates.
        deviceAt(25.2048, 55.2708);
    }

    @Test
    public void taskListsShowTheOrdersAndChatAboutTheTappedOne() throws Exception {
        AllJobsList all = open(AllJobsList.class, null);
        View row = row(all, 0);
        // The first All-list row from the seed, read column by column through the listed view ids.
        assertEquals(Arrays.asList("1001", "Nadia - Al Barsha", "Tower 1001", "3", "301", "10:30", "101", "Cash", "Pending"),
                texts(row, R.id.order_no, R.id.destination, R.id.building, R.id.floor, R.id.flatno, R.id.time, R.id.amount,
                        R.id.payment_type, R.id.status));
        View more = row.findViewById(R.id.llmore);
        // Clicking the details strip toggles the hidden part. Two clicks bring back whatever
        // visibility it started with.
        int hidden = more.getVisibility();
        row.findViewById(R.id.llmoredetails).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        row.findViewById(R.id.llmoredetails).performClick();
        assertEquals(hidden, more.getVisibility());
        shadowOf(all).clickMenuItem(android.R.id.home);
        assertStarted(all, DashBoardActivity.class);

        // Each row holds the list class, the row to pick, the order id chat should receive and the
        // screen the map button opens. Only the Complete list's map button leads to a map; the
        // others go to the dashboard.
        Object[][] lists = {{AllJobsList.class, 1, "102", DashBoardActivity.class},
                {CompleteJobList.class, 0, "103", CompleteMapActivity.class},
                {IncompleteJobList.class, 0, "104", DashBoardActivity.class}};
        for (Object[] l : lists) {
            Activity list = open((Class<? extends Activity>) l[0], null);
            ListView lv = (ListView) list.findViewById(R.id.list);
            lv.performItemClick(row(list, (Integer) l[1]), (Integer) l[1], (Integer) l[1]);
            // The row is bound afresh, so its background drawable shows that the adapter itself
            // remembers the clicked position.
            assertEquals(R.drawable.rowbackground, shadowOf(row(list, (Integer) l[1]).findViewById(R.id.llmain).getBackground()).getCreatedFromResId());
            shadowOf(list).clickMenuItem(R.id.chat);
            assertEquals(l[2], assertStarted(list, ChatActivity.class).getStringExtra("id"));
            list.findViewById(R.id.mapview).performClick();
            assertStarted(list, (Class<?>) l[3]);
            // Leaving through the map button also finishes the list.
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void eachListKeepsOnlyItsStatusesAndShowsThePaymentAsItMapsIt() throws Exception {
        // Order 104's payment method becomes "cheque", a value outside the seed's usual ones.
        StubBackend.load(DriverTesting.SEED.replace("\"payment_method\":\"credit_card\",\"order_amount\":\"104\"",
                "\"payment_method\":\"cheque\",\"order_amount\":\"104\""));
        // Expected order numbers and payment texts per list. The All and Pending lists turn
        // credit_card into "Credit Card", and the All list shows "" for cheque. The Complete and
        // Incomplete lists show the raw value, such as "cash" in lower case.
        Object[][] lists = {{AllJobsList.class, Arrays.asList("1001", "1002", "1003", "1004"), Arrays.asList("Cash", "Credit Card", "Cash", "")},
                {CompleteJobList.class, Arrays.asList("1003"), Arrays.asList("cash")},
                {IncompleteJobList.class, Arrays.asList("1004"), Arrays.asList("cheque")},
                {PendingJobList.class, Arrays.asList("1001", "1002"), Arrays.asList("Cash", "Credit Card")}};
        for (Object[] l : lists) {
            Activity list = open((Class<? extends Activity>) l[0], null);
            assertEquals(l[1], column(list, R.id.order_no));
            assertEquals(l[2], column(list, R.id.payment_type));
        }
        // The Pending list keeps both pending and in-progress orders and labels them differently.
        assertEquals(Arrays.asList("Pending", "In Progress"), column(open(PendingJobList.class, null), R.id.status));
    }

    @Test
    public void pendingListActsOnTheSelectedOrderAndItsRowButtons() throws Exception {
        // Orders 1001 and 1002 get png and pdf attachments. The completed order is made pending so
        // a third, attachment-less row appears in the Pending list.
        StubBackend.load(DriverTesting.SEED.replace("\"order_no\":\"1001\"", "\"order_no\":\"1001\",\"attachment\":\"png\"")
                .replace("\"order_no\":\"1002\"", "\"order_no\":\"1002\",\"attachment\":\"pdf\"")
                .replace("\"order_status\":\"complete\"", "\"order_status\":\"pending\""));
        PendingJobList list = open(PendingJobList.class, null);
        // The time column prefixes the seed time with today's date in dd-MMM-yy and a line break,
        // e.g. "05-Mar-25\n10:30".
        assertEquals(new SimpleDateFormat("dd-MMM-yy").format(new Date()) + "\n10:30", texts(row(list, 0), R.id.time).get(0));

        row(list, 0).findViewById(R.id.call).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0501001", dial.getDataString());
        String[][] attachments = {{AppConfig.order_image + "1001.png", "image/*"}, {AppConfig.order_image + "1002.pdf", "application/pdf"}};
        for (int i = 0; i < 2; i++) {
            row(list, i).findViewById(R.id.llattachment).performClick();
            Intent view = shadowOf(list).getNextStartedActivity();
            assertEquals(Arrays.asList(Intent.ACTION_VIEW, attachments[i][0], attachments[i][1]),
                    Arrays.asList(view.getAction(), view.getDataString(), view.getType()));
        }
        row(list, 2).findViewById(R.id.llattachment).performClick();
        assertEquals("This order have no attachment.", ShadowToast.getTextOfLatestToast());

        // Start and cancel need the row selected first. Start changes the shown status at once,
        // and the server copy of order 101 is then polled until it reads inprogress; cancel sets
        // it back to pending.
        longPress(list, 0);
        row(list, 0).findViewById(R.id.startbutton).performClick();
        assertEquals("In Progress", texts(row(list, 0), R.id.status).get(0));
        StubBackend.waitFor(() -> order("101").get("order_status").getAsString().equals("inprogress"));
        row(list, 0).findViewById(R.id.cancelbutton).performClick();
        StubBackend.waitFor(() -> order("101").get("order_status").getAsString().equals("pending"));

        list.findViewById(R.id.startnavigation).performClick();
        Intent navigation = shadowOf(list).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "google.navigation:q=25.2048,55.2708"),
                Arrays.asList(navigation.getAction(), navigation.getDataString()));
        list.findViewById(R.id.statusupdate).performClick();
        // The status screen receives both the order id and the order number, and the list finishes
        // behind it.
        Intent update = assertStarted(list, JobStatusUpdate.class);
        assertEquals(Arrays.asList("101", "1001"), Arrays.asList(update.getStringExtra("id"), update.getStringExtra("ord_no")));
        assertTrue(list.isFinishing());

        // Every seed order written as emp_id 7 directly before order_no moves to driver 8. The
        // Pending list then has nothing to show, and the test expects it to finish and open the
        // dashboard once the load answers.
        StubBackend.load(DriverTesting.SEED.replace("\"emp_id\":\"7\",\"order_no\"", "\"emp_id\":\"8\",\"order_no\""));
        final PendingJobList empty = Robolectric.buildActivity(PendingJobList.class).setup().get();
        StubBackend.waitFor(() -> empty.isFinishing());
        assertStarted(empty, DashBoardActivity.class);
    }

    @Test
    public void aLongPressSelectsARowAndASecondOneOnItDeselects() throws Exception {
        PendingJobList list = open(PendingJobList.class, null);
        longPress(list, 0);
        // The pair is the start control's and the cancel control's visibility. The first pending
        // order offers only start; the in-progress second order offers only cancel.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), controls(list, 0));
        longPress(list, 1);
        // Long-pressing another row moves the selection, so row 0 loses its controls.
        assertEquals(Arrays.asList(View.GONE, View.GONE), controls(list, 0));
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), controls(list, 1));
        list.findViewById(R.id.startnavigation).performClick();
        assertEquals("google.navigation:q=25.1972,55.2744", shadowOf(list).getNextStartedActivity().getDataString());
        // A second long press on the chosen row clears the choice, and navigation then starts
        // nothing.
        longPress(list, 1);
        assertEquals(Arrays.asList(View.GONE, View.GONE), controls(list, 1));
        list.findViewById(R.id.startnavigation).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        // every adapter a press made stops its location updates with the list
        opened.pause().stop().destroy();
        // Teardown of the last-opened list must leave no location listener registered.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void startOrCancelWithoutAFixOrWithAFailedUpdateLeavesTheOrderAsItWas() throws Exception {
        PendingJobList list = open(PendingJobList.class, null);
        longPress(list, 0);
        // An order whose order_id is an object is put first on the server. The start request is
        // then expected to end in the servererror toast while the row stays Pending.
        StubBackend.load(DriverTesting.SEED.replace("\"orders\":[", "\"orders\":[{\"order_id\":{}},"));
        row(list, 0).findViewById(R.id.startbutton).performClick();
        StubBackend.waitFor(() -> list.getString(R.string.servererror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pending", texts(row(list, 0), R.id.status).get(0));

        // With no last-known network fix, cancel is refused with a toast and the order keeps its
        // In Progress status.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        longPress(list, 1);
        row(list, 1).findViewById(R.id.cancelbutton).performClick();
        assertEquals("Current location is not available, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("In Progress", texts(row(list, 1), R.id.status).get(0));
    }

    @Test
    public void withoutASelectionTheActionsOnlySaySo() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(AllJobsList.class, CompleteJobList.class,
                IncompleteJobList.class, PendingJobList.class)) {
            Activity list = open(screen, null);
            // The reset keeps a toast from an earlier screen from satisfying the check.
            ShadowToast.reset();
            shadowOf(list).clickMenuItem(R.id.chat);
            assertEquals(SELECT, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(list).getNextStartedActivity());
        }
        PendingJobList pending = open(PendingJobList.class, null);
        for (int button : new int[] {R.id.startnavigation, R.id.statusupdate}) {
            ShadowToast.reset();
            pending.findViewById(button).performClick();
            assertEquals(SELECT, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(pending).getNextStartedActivity());
        }
    }

    @Test
    public void taskMapsShowTheirOrdersAndGoBackToTheirLists() throws Exception {
        // Each row holds the list, its map screen and the expected info-window texts ("order no,
        // location, description" joined by spaces) in marker order.
        Object[][] maps = {{CompleteJobList.class, CompleteMapActivity.class, Arrays.asList("1003 Deira Groceries")},
                {PendingJobList.class, PendingMapActivity.class, Arrays.asList("1001 Al Barsha Books", "1002 Downtown Flowers")}};
        for (Object[] m : maps) {
            Activity list = open((Class<? extends Activity>) m[0], null);
            list.findViewById(R.id.mapview).performClick();
            // The map is opened with the exact intent the list started, so whatever extras the
            // list passed reach it.
            Activity map = open((Class<? extends Activity>) m[1], assertStarted(list, (Class<?>) m[1]));
            GoogleMap google = map(map);
            List<?> expected = (List<?>) m[2];
            // Markers appear only after the server answers, so the count is polled.
            StubBackend.waitFor(() -> google.getMarkers().size() == expected.size());
            List<String> tips = new ArrayList<String>();
            for (Marker marker : google.getMarkers()) {
                google.performMarkerClick(marker);
                tips.add(String.join(" ", texts(google.getShownInfoWindow(), R.id.ordno, R.id.location, R.id.desc)));
            }
            assertEquals(expected, tips);
            // The home button goes back to the list the map came from and finishes the map.
            shadowOf(map).clickMenuItem(android.R.id.home);
            assertStarted(map, (Class<?>) m[0]);
            assertTrue(map.isFinishing());
        }
    }

    @Test
    public void aRefreshThatDropsTheChosenOrderLeavesNoneChosen() throws Exception {
        // Moving orders 102 to 104 to driver 8 leaves only order 101 for this driver.
        String fewer = DriverTesting.SEED;
        for (String id : new String[] {"102", "103", "104"}) {
            fewer = fewer.replace("\"order_id\":\"" + id + "\",\"emp_id\":\"7\"", "\"order_id\":\"" + id + "\",\"emp_id\":\"8\"");
        }
        // The chosen row in each list is one whose order the reduced data removes. Index 3 of the
        // All list is order 104, and row 1 of Pending is order 102.
        Object[][] lists = {{AllJobsList.class, 3}, {CompleteJobList.class, 0}, {IncompleteJobList.class, 0}, {PendingJobList.class, 1}};
        for (Object[] l : lists) {
            // The full seed is loaded again because the previous pass left the reduced one on the
            // server.
            StubBackend.load(DriverTesting.SEED);
            Activity list = open((Class<? extends Activity>) l[0], null);
            int i = (Integer) l[1];
            if (list instanceof PendingJobList) {
                longPress(list, i);
            } else {
                ((ListView) list.findViewById(R.id.list)).performItemClick(row(list, i), i, i);
            }
            StubBackend.load(fewer);
            refresh(list);
            ShadowToast.reset();
            shadowOf(list).clickMenuItem(R.id.chat);
            // After the refresh drops the chosen order, chat behaves as though nothing was chosen.
            assertEquals(SELECT, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(list).getNextStartedActivity());
        }
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(PendingJobList.class, CompleteJobList.class)) {
            StubBackend.load(DriverTesting.SEED);
            Activity list = open(screen, null);
            // Order 104's emp_id becomes an object. A refresh is then expected to end in the
            // servererror toast with the spinner stopped, which refresh() waits for.
            StubBackend.load(DriverTesting.SEED.replace("\"order_id\":\"104\",\"emp_id\":\"7\"", "\"order_id\":\"104\",\"emp_id\":{}"));
            ShadowToast.reset();
            refresh(list);
            assertEquals(list.getString(R.string.servererror), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void chatShowsTheOrderReloadsEveryTenSecondsAndSends() throws Exception {
        final ChatActivity chat = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", "101"));
        // The chat is ready once it shows the seed's single message and a last-updated time.
        StubBackend.waitFor(() -> chats(chat).getCount() == 1 && !texts(chat.getWindow().getDecorView(), R.id.lastupdated).get(0).isEmpty());
        // The task info joins customer, area and description with CRLF.
        assertEquals(Arrays.asList("1001", "Nadia - Al Barsha\r\nBooks", "08:00"),
                texts(chat.getWindow().getDecorView(), R.id.orderno, R.id.taskinfo, R.id.lastupdated));
        assertEquals(R.drawable.pendingpackage, shadowOf(((ImageView) chat.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());
        // Each message in the chat string has the form "|M:text^time". The letter M shows as
        // "Manager", the part before ^ as the text and the part after as the time.
        assertEquals(Arrays.asList("Manager", "Call first", "01-Jan-25 09:00"), texts(message(chat, 0), R.id.desig, R.id.tvchat, R.id.datetime));

        // A manager message is appended straight on the server, as the manager side would do.
        // Advancing the clock ten seconds fires the timed reload that fetches it.
        post("tag=updatemgrchat&order_id=101&msg=" + URLEncoder.encode("|M:Ready?^01-Jan-25 09:05", "UTF-8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StubBackend.waitFor(() -> chats(chat).getCount() == 2);
        assertEquals("Ready?", texts(message(chat, 1), R.id.tvchat).get(0));

        TextView text = chat.chat;
        chat.findViewById(R.id.send).performClick();
        // An empty send only shows a toast.
        assertEquals("Enter text to send..", ShadowToast.getTextOfLatestToast());
        text.setText("On my way");
        SimpleDateFormat stamp = new SimpleDateFormat("dd-MMM-yy HH:mm", Locale.ENGLISH);
        // A stamp taken before and after the send lets the check pass even if the minute changes
        // during the send.
        String before = stamp.format(new Date());
        chat.findViewById(R.id.send).performClick();
        final List<String> echo = texts(message(chat, 2), R.id.tvchat, R.id.datetime);
        assertEquals("On my way", echo.get(0));
        assertTrue(Arrays.asList(before, stamp.format(new Date())).contains(echo.get(1)));
        // The server's chat string gains the driver's message as "|D:text^stamp".
        StubBackend.waitFor(() -> order("101").get("chat").getAsString().endsWith("|D:On my way^" + echo.get(1)));

        // "|" and "^" separate messages and times in the chat string. Sent text has them replaced
        // by "/", so "Gate A|B^2" shows, and is stored, as "Gate A/B/2".
        text.setText("Gate A|B^2");
        chat.findViewById(R.id.send).performClick();
        assertEquals("Gate A/B/2", texts(message(chat, 3), R.id.tvchat).get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StubBackend.waitFor(() -> chats(chat).getCount() == 4 && order("101").get("chat").getAsString().contains("|D:Gate A/B/2^"));
        // The row is still "Gate A/B/2" after the reload brings back the server copy.
        assertEquals("Gate A/B/2", texts(message(chat, 3), R.id.tvchat).get(0));

        // a closed chat asks the server no more
        opened.pause().stop().destroy();
        // A new server message after teardown must not reach the destroyed chat.
        post("tag=updatemgrchat&order_id=101&msg=" + URLEncoder.encode("|M:Thanks^01-Jan-25 09:10", "UTF-8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The sleep gives any late request time to return before the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, chats(chat).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "ar")
    public void chatRowsBoundAgainKeepTheirSideAndTheDriverRowGetsTheNameWhenItComes() throws Exception {
        // Three messages, one each from the manager (M), C and the driver (D).
        StubBackend.load(DriverTesting.SEED.replace("|M:Call first^01-Jan-25 09:00", "|M:Hi^01-Jan-25 09:00|C:Ring^01-Jan-25 09:01|D:Ok^02-Jan-25 10:00"));
        final ChatActivity chat = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", "101"));
        StubBackend.waitFor(() -> chats(chat).getCount() == 3);
        ListView lv = chats(chat);
        for (int i = 0; i < 3; i++) {
            // Binding row i into a view first bound for another row must give the same bubble
            // gravity as a fresh view. The side follows the sender, not the recycled view. For i =
            // 2 the recycled view is row 0's.
            View fresh = lv.getAdapter().getView(i, null, lv);
            View again = lv.getAdapter().getView(i, lv.getAdapter().getView((i + 1) % 3, null, lv), lv);
            assertEquals(side(fresh), side(again));
        }
        // The driver row's name shows up later than the rows. The loop waits up to 100 frames of
        // 20 ms, about two seconds.
        for (int frame = 0; frame < 100 && !text(lastRow(lv), R.id.desig).equals("Sam Carter"); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // well before the 10 s reload
            Thread.sleep(20);
        }
        // The list ends scrolled to the last message.
        assertEquals(2, lv.getLastVisiblePosition());
        assertEquals("Sam Carter", text(lastRow(lv), R.id.desig));
    }

    @Test
    public void theChatStringIsSplitIntoMessagesAndReloadedRowsShowTheirOwnTime() throws Exception {
        // The first load holds two messages and two laid-out rows.
        StubBackend.load(DriverTesting.SEED.replace("|M:Call first^01-Jan-25 09:00", "|M:Hi^01-Jan-25 09:00|D:Ok^02-Jan-25 10:00"));
        final ChatActivity chat = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", "101"));
        StubBackend.waitFor(() -> chats(chat).getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the rows out
        assertEquals(2, chats(chat).getChildCount());
        // The reloaded string contains an empty segment between "||", which gives no row, and a C
        // message without "^", which shows as "Support" with an empty time.
        StubBackend.load(DriverTesting.SEED.replace("|M:Call first^01-Jan-25 09:00", "|M:Hi^01-Jan-25 09:00||C:Ring twice|D:Ok^02-Jan-25 10:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StubBackend.waitFor(() -> chats(chat).getCount() == 3);
        assertEquals(Arrays.asList("Manager", "Hi", "01-Jan-25 09:00"), texts(message(chat, 0), R.id.desig, R.id.tvchat, R.id.datetime));
        assertEquals(Arrays.asList("Support", "Ring twice", ""), texts(message(chat, 1), R.id.desig, R.id.tvchat, R.id.datetime));
        assertEquals(Arrays.asList("Ok", "02-Jan-25 10:00"), texts(message(chat, 2), R.id.tvchat, R.id.datetime));

        // The rows the list shows are the first load's views, bound again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = chats(chat);
        // Each on-screen child must show the same text and time as a fresh binding of its
        // position, so reused rows carry no stale time.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(texts(message(chat, list.getFirstVisiblePosition() + i), R.id.tvchat, R.id.datetime),
                    texts(list.getChildAt(i), R.id.tvchat, R.id.datetime));
        }
    }

    /** Starts a screen and, for a list, waits until its first load has finished. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        opened = Robolectric.buildActivity(screen, intent).setup();
        final T activity = (T) opened.get();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        // Screens without a swipe layout, such as the chat and the maps, need no wait.
        StubBackend.waitFor(() -> swipe == null || !swipe.isRefreshing());
        return activity;
    }

    /** A pull on the list: its spinner turns, the list loads again; waits until the spinner stops. */
    private static void refresh(Activity list) throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout);
        // The spinner is turned on and onRefresh called directly, as a pull would do. The cast
        // requires the activity itself to be the refresh listener.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        StubBackend.waitFor(() -> !swipe.isRefreshing());
    }

    private void post(String form) throws Exception {
        // AppConfig.URL_REGISTER points at the stub server, so this form post changes the server
        // data directly.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.URL_REGISTER).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Reading the response code also completes the request, so the server has the change
        // before the test goes on.
        assertEquals(200, c.getResponseCode());
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static View lastRow(ListView list) {
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** Which side of the chat a row's bubble stands on. */
    private static int side(View row) {
        // The bubble side is the gravity in the lltop view's FrameLayout parameters.
        return ((FrameLayout.LayoutParams) row.findViewById(R.id.lltop).getLayoutParams()).gravity;
    }

    private static ListView chats(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.list);
    }

    private static View message(ChatActivity chat, int i) {
        // A null convert view makes the adapter build a new row, so the result reflects only its
        // data.
        return chats(chat).getAdapter().getView(i, null, chats(chat));
    }

    private static void longPress(Activity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.list);
        // The list's long-click listener is called directly with the freshly bound row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, i), i, i);
    }

    private static List<Integer> controls(Activity list, int i) {
        View row = row(list, i);
        // The pair is the visibility of the start control and of the cancel control in a freshly
        // bound row.
        return Arrays.asList(row.findViewById(R.id.rlstart).getVisibility(), row.findViewById(R.id.rlcancel).getVisibility());
    }

    private static View row(Activity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.list);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static List<String> column(Activity list, int id) {
        List<String> values = new ArrayList<String>();
        ListView lv = (ListView) list.findViewById(R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // One fresh row per adapter position is bound to read the column's text.
            values.add(texts(row(list, i), id).get(0));
        }
        return values;
    }

    private static List<String> texts(View view, int... ids) {
        List<String> values = new ArrayList<String>();
        for (int id : ids) {
            values.add(text(view, id));
        }
        return values;
    }
}

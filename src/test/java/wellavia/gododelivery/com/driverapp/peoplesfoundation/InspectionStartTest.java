/*
 * Checks how the app is entered. The launcher intent must reach LoginActivity_New, sign-in by
 * phone is tried against the stub backend, a stored session must forward straight to the
 * dashboard's Pending tab, and the static page must show its title. setUp seeds an inspector with
 * no token, so a successful sign-in can only get its token from the backend.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.StubBackend;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.fragment.PendingFragment;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.StaticPage;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class InspectionStartTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        Insp.seed(null, Insp.app("501|Ramesh Kumar|9000000001|Home Build|HB-17|0|1|@today-1 10:00:00"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Insp.end();
    }

    /** The manifest's MAIN/LAUNCHER intent that resolves to LoginActivity_New. */
    private Intent launcherIntent() {
        // Limited to this package, so only the app's own launcher activities are considered.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(LoginActivity_New.class.getName())) {
                // Returns a copy of the MAIN intent aimed at the match. If the manifest does not
                // launch LoginActivity_New, this returns null, which assertNotNull then reports.
                return new Intent(main).setClassName(app, info.activityInfo.name);
            }
        }
        return null;
    }

    @Test
    public void launcherSignsInByPhone() throws Exception {
        Intent launch = launcherIntent();
        assertNotNull(launch);
        LoginActivity_New login = Robolectric.buildActivity(LoginActivity_New.class, launch).setup().get();
        assertTrue(login.findViewById(R.id.et_phone).isShown());
        login.findViewById(R.id.btn_login).performClick();
        // An empty phone is rejected on the spot with a toast and without opening any dialog.
        assertEquals(login.getString(R.string.insp_enter_phone), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) login.findViewById(R.id.et_phone)).setText("5550000");
        // A number the backend doesn't know gets the invalid-phone toast, and the screen stays
        // open without starting anything.
        login.findViewById(R.id.btn_login).performClick();
        StubBackend.waitFor(() -> ShadowToast.showedToast(login.getString(R.string.insp_invalid_phone)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.et_phone)).setText(" " + Insp.PHONE + " ");
        // The number is padded with spaces, so sign-in must trim it before it can match PHONE.
        login.findViewById(R.id.btn_login).performClick();
        StubBackend.waitFor(login::isFinishing);
        // setUp seeded no token, so the token is read back from the backend's state and must equal
        // the one saved in the "notification" preferences.
        String token = Insp.server.state().getAsJsonObject("inspection").getAsJsonArray("inspectors").get(0).getAsJsonObject().get("token").getAsString();
        assertEquals(token, app.getSharedPreferences("notification", Context.MODE_PRIVATE).getString("token", null));
        assertTrue(new SessionManager(app).isLoggedIn());
        assertEquals(TabbedActivityNew.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInGoesToDashboardOnPendingTab() throws Exception {
        // Reseeds with TOKEN so that the session signIn writes matches the backend.
        Insp.seed(Insp.TOKEN, Insp.app("501|Ramesh Kumar|9000000001|Home Build|HB-17|0|1|@today-1 10:00:00"));
        Insp.signIn(Insp.TOKEN);
        LoginActivity_New login = Robolectric.buildActivity(LoginActivity_New.class, launcherIntent()).setup().get();
        // With the session already signed in, setup alone forwards to the dashboard and finishes
        // the login screen, with no click needed.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TabbedActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Starts the dashboard from the forwarded intent, just as the login screen would.
        TabbedActivityNew dashboard = Insp.start(TabbedActivityNew.class, next);
        assertEquals("Home Build (HB-17)", Insp.column(dashboard, R.id.order_no).get(0));
        assertEquals("Pending", ((TextView) dashboard.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof PendingFragment);
    }

    @Test
    public void staticPageShowsItsPage() {
        StaticPage page = Insp.start(StaticPage.class, null);
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for the title string and requires exactly one visible match.
        page.getWindow().getDecorView().findViewsWithText(found, page.getString(R.string.insp_static_page_title), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.size() == 1 && found.get(0).isShown());
    }
}

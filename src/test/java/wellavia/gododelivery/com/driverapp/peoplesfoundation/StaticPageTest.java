package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.StaticPage;

@RunWith(RobolectricTestRunner.class)
public class StaticPageTest {

    @Test
    public void showsItsPage() {
        StaticPage page = Insp.start(StaticPage.class, null);
        for (int text : new int[]{R.string.insp_static_page_title, R.string.insp_static_page_text}) {
            ArrayList<View> found = new ArrayList<>();
            page.getWindow().getDecorView().findViewsWithText(found, page.getString(text), View.FIND_VIEWS_WITH_TEXT);
            assertTrue(found.size() == 1 && found.get(0).isShown());
        }
    }
}

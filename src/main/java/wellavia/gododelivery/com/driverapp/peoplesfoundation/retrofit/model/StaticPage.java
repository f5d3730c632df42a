/*
 * An Android screen that only shows the static_page layout, with no data loading or event
 * handlers.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import wellavia.gododelivery.com.driverapp.R;

public class StaticPage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.static_page);
    }
}

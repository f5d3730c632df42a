/*
 * Fills the shared history screen with the stage log. The constructor picks the heading, request
 * calls statusLogByid with the bearer token and applicant id, and adapter gives the answer's log
 * to InfoAdapter.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import android.widget.ListAdapter;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter.InfoAdapter;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.getstatusLogByid;

import retrofit2.Call;

/**
 * The stage log of one application.
 */
public class Info extends HistoryActivity<getstatusLogByid> {

    public Info() {
        super(R.string.insp_info_title);
    }

    @Override
    Call<getstatusLogByid> request(ApiInterface apiInterface, String token, String applicant_id) {
        return apiInterface.statusLogByid(token, applicant_id);
    }

    @Override
    ListAdapter adapter(getstatusLogByid body) {
        return new InfoAdapter(this, body.getLog());
    }
}

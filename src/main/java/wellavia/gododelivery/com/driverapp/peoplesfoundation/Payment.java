/*
 * Fills the shared history screen with stage amounts. The constructor picks the heading, request
 * calls getAllStageAmount with the bearer token and applicant id, and adapter gives the answer's
 * stage amounts to PaymentAdapter.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import android.widget.ListAdapter;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter.PaymentAdapter;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.getAllStageAmount;

import retrofit2.Call;

/**
 * The stage amounts of one application.
 */
public class Payment extends HistoryActivity<getAllStageAmount> {

    public Payment() {
        super(R.string.insp_payment_title);
    }

    @Override
    Call<getAllStageAmount> request(ApiInterface apiInterface, String token, String applicant_id) {
        return apiInterface.getAllStageAmount(token, applicant_id);
    }

    @Override
    ListAdapter adapter(getAllStageAmount body) {
        return new PaymentAdapter(this, body.getStageAmounts());
    }
}

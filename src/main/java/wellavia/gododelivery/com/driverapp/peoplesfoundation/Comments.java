/*
 * Fills the shared history screen with comments. The constructor picks the heading, request asks
 * getComment with the bearer token and applicant id, and adapter gives the answer's comment list
 * to CommentAdapter.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import android.widget.ListAdapter;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter.CommentAdapter;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.getComment;

import retrofit2.Call;

/**
 * The comments on one application.
 */
public class Comments extends HistoryActivity<getComment> {

    public Comments() {
        super(R.string.insp_comments_title);
    }

    @Override
    Call<getComment> request(ApiInterface apiInterface, String token, String applicant_id) {
        return apiInterface.getComment(token, applicant_id);
    }

    @Override
    ListAdapter adapter(getComment body) {
        return new CommentAdapter(this, body.getComment());
    }
}

/*
 * onCreate shows the subclass heading, sends the one request the subclass builds and, on a 200
 * answer, fills the list through the subclass adapter. The two abstract methods are the only
 * hooks, and both run on each create. The list shows the android.R.id.empty view until an adapter
 * arrives. Any other status shows the not-available toast, and a transport failure shows a generic
 * one.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiClient;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list of one application's records (extra applicant_id), asked for with the bearer token.
 * Comments, Info and Payment each say which call to make and which adapter shows the answer.
 */
public abstract class HistoryActivity<T> extends AppCompatActivity {

    ListView lv_history;
    /**
     * A string resource id, resolved with getString in onCreate.
     */
    int heading;

    HistoryActivity(int heading) {
        this.heading = heading;
    }

    abstract Call<T> request(ApiInterface apiInterface, String token, String applicant_id);

    abstract ListAdapter adapter(T body);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_list);
        ((TextView) findViewById(R.id.tv_heading)).setText(getString(heading));
        lv_history = (ListView) findViewById(R.id.lv_history);
        lv_history.setEmptyView(findViewById(android.R.id.empty));

        // Same preferences file and key that LoginActivity_New writes after a successful sign-in.
        String token = getSharedPreferences("notification", Context.MODE_PRIVATE).getString("token", null);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        request(apiInterface, "Bearer " + token, getIntent().getStringExtra("applicant_id")).enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Only status 200 fills the list; another 2xx code such as 201 also lands here and
                // gets the toast.
                if (response.code() == 200) {
                    lv_history.setAdapter(adapter(response.body()));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.insp_not_available), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Oops something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

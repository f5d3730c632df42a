/*
 * Lists completed applications fetched through Retrofit, and narrows the list by a search text or
 * by a date range. completeJobs loads the list and keeps it in ar_application. Both the search
 * watcher and filter() build a new subset from that full list and set a fresh adapter, so the full
 * list stays intact. The date dialog and the shared date listener pass state through fields:
 * int_date picks which field a picked day fills, and s_from_date and s_to_date hold the bounds
 * that filter() reads.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.model.AllApplications;
import wellavia.gododelivery.com.driverapp.model.AllApplicationsApiResponse;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter.CompleteJobsAdapter_New;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiClient;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.Applications;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteFragment extends Fragment {

    ListView lv_pending;

    /**
     * Starts empty, so searching before the first load returns nothing. It is replaced on each
     * successful load.
     */
    List<AllApplications> ar_application = new ArrayList<>();

    List<Applications> ar_application_sorted = new ArrayList<>();

    CompleteJobsAdapter_New pendingJobsAdapter;

    SwipeRefreshLayout refreshLayout;

    TextView tv_empty;

    SharedPreferences sharedPreferences;

    EditText et_from_date,et_to_date,et_search;

    ImageView img_date_picker;

    Calendar myCalendar = Calendar.getInstance();

    /**
     * 0 until a date field is tapped, then 1 for the from field or 2 for the to field. The shared
     * date listener uses it to pick which field and bound to set.
     */
    int int_date = 0;

    DateFormat dateFormat;

    /**
     * Set only by the date listener, together with the text field that the filter button checks
     * before calling filter().
     */
    Date s_from_date = null,s_to_date = null;

    /**
     * Kept in a field so the filter button's listener, which is created before the dialog, can
     * dismiss it.
     */
    AlertDialog dialog;

    public static CompleteFragment newInstance() {
        return new CompleteFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pending_list_activity_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // filter() parses next-schedule times with this pattern, so it must be set before any
        // filtering runs.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        sharedPreferences = getActivity().getSharedPreferences("notification", Context.MODE_PRIVATE);

        et_search = (EditText)getView().findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Runs on every keystroke. An empty query matches every entry because contains("")
                // is true, so clearing the box restores the full list.
                List<AllApplications> ar_temp = new ArrayList<>();

                for(AllApplications temp_scheduled : ar_application){
                    // Name, project name and project id are compared case-insensitively, the phone
                    // as it is.
                    if(temp_scheduled.getApplicantName().toLowerCase().contains(charSequence.toString().toLowerCase()) || temp_scheduled.getProject_name().toLowerCase().contains(charSequence.toString().toLowerCase()) || temp_scheduled.getProject_id().toLowerCase().contains(charSequence.toString().toLowerCase()) || temp_scheduled.getPhoneNumber().contains(charSequence.toString().toLowerCase()))
                        ar_temp.add(temp_scheduled);
                }

                pendingJobsAdapter = new CompleteJobsAdapter_New(getActivity(), ar_temp);

                lv_pending.setAdapter(pendingJobsAdapter);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        // completeJobs stops this spinner in both its success and failure callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                completeJobs();

            }
        });

        img_date_picker = (ImageView)getView().findViewById(R.id.img_date_picker);
        img_date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialog();
            }
        });
        // The listeners above only run after this method returns, by which time lv_pending is set.
        lv_pending = (ListView) getView().findViewById(R.id.lv_pending);
        tv_empty = (TextView) getView().findViewById(android.R.id.empty);
        tv_empty.setText("No completed tasks");
        // The empty view shows whenever the current adapter has no rows, including after a search
        // or filter that matches nothing.
        lv_pending.setEmptyView(tv_empty);

        completeJobs();

    }


    /**
     * Each call inflates a new dialog and reassigns et_from_date and et_to_date, so the date
     * listener writes into the latest dialog. The bounds from an earlier dialog remain, although
     * the new fields start empty.
     */
    public void ShowDialog()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.alert_date_picker_tasks, null);
        builder.setView(dialogView);

        et_from_date = (EditText) dialogView.findViewById(R.id.edit_from_date);
        et_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int_date = 1;
                // The picker opens on myCalendar's date, which is today at first and afterwards
                // the last day picked in either field.
                new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        et_to_date = (EditText) dialogView.findViewById(R.id.edit_to_date);
        et_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int_date = 2;
                new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        Button btn_filter = (Button)dialogView.findViewById(R.id.btn_filter);

        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The from field is checked first, so at most one error is shown per tap.
                if(et_from_date.getText().toString().isEmpty()){
                    et_from_date.setError("Enter from date");

                }
                else if(et_to_date.getText().toString().isEmpty()){
                    et_to_date.setError("Enter to date");

                }
                else{
                    dialog.dismiss();
                    filter();
                }
            }
        });

        dialog = builder.create();

        dialog.show();
    }

    public void completeJobs(){

        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading Completed Jobs...");

        pd.show();

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Logs only whether a token is stored, not its value.
        Log.e("Token",sharedPreferences.contains("token") ? "present" : "missing");

        // With no stored token, getString returns null and the header becomes "Bearer null". The
        // second argument is passed as the literal string shown.
        Call<AllApplicationsApiResponse> call = apiInterface.getApplications("Bearer "+sharedPreferences.getString("token",null),"1");

        call.enqueue(new Callback<AllApplicationsApiResponse>() {
            @Override
            public void onResponse(Call<AllApplicationsApiResponse> call, Response<AllApplicationsApiResponse> response) {

                // Any other code leaves the previous list and adapter in place.
                if(response.code() == 200){
                    ar_application = response.body().getApplication();

                    Log.e("Complete Jobs Response",response.body().toString());

                    pendingJobsAdapter = new CompleteJobsAdapter_New(getActivity(),response.body().getApplication());

                    lv_pending.setAdapter(pendingJobsAdapter);
                }
                else{
                    Log.e("No Completed Jobs","No Completed Jobs");
                }
                // The spinner is stopped here and in onFailure, so a pull to refresh always ends.
                if(refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                pd.dismiss();
            }

            @Override
            public void onFailure(Call<AllApplicationsApiResponse> call, Throwable t) {

                pd.dismiss();

                if(refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                Log.e("Completed Jobs Failure","Completed Jobs Failure");
            }
        });
    }

    /**
     * Only year, month and day are set on myCalendar. The from bound is the start of the picked
     * day and the to bound its last second, so each bound takes in its whole day.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, as Calendar.MONTH is, so it is stored unchanged.
            // Keeping the picked day here makes the next picker open on it.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "yyyy-MM-dd";
            String format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            // Only the yyyy-MM-dd part is kept, and a fixed time of day is appended below to form
            // each bound.
            String formattedDate = sdf.format(myCalendar.getTime());

            try{
                // When int_date is still 0, no field or bound is set.
                if(int_date == 1) {
                    et_from_date.setText(formattedDate);
                    s_from_date = dateFormat.parse(formattedDate + " 00:00:00");
                }
                else if(int_date == 2) {
                    et_to_date.setText(formattedDate);
                    s_to_date = dateFormat.parse(formattedDate + " 23:59:59");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    };

    /**
     * Walks the full list, parses each next-schedule time, and keeps the entries within the
     * inclusive bounds. For example, with both bounds on day D, an entry at D 14:30:00 lies
     * between D 00:00:00 and D 23:59:59 and is kept.
     */
    public void filter(){

        Date s_date = null;

        List<AllApplications> ar_temp = new ArrayList<>();

        for(int i = 0;i< ar_application.size();i++){

            // Reset on each pass so an earlier entry's date cannot stand in for one that fails to
            // parse.
            s_date = null;
            try {
                Log.e("Next scheduled date",ar_application.get(i).getNext_schedule_time());
                s_date = dateFormat.parse(ar_application.get(i).getNext_schedule_time());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // entries whose schedule time cannot be parsed are skipped
            if(s_date == null)
                continue;

            // Both bounds are inclusive, so picking the same day for both keeps that day.
            if(!s_date.before(s_from_date) && !s_date.after(s_to_date)){
                Log.e("Date",s_date+" "+s_from_date+" "+s_to_date+" "+s_date.after(s_from_date)+" "+s_date.before(s_to_date));
                ar_temp.add(ar_application.get(i));
            }
        }

        // The next search keystroke filters the full list again, not this date-filtered subset.
        pendingJobsAdapter = new CompleteJobsAdapter_New(getActivity(),ar_temp);
        lv_pending.setAdapter(pendingJobsAdapter);
    }
}

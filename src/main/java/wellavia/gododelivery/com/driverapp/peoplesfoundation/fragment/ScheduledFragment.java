/*
 * Shows the applications whose next schedule time is later than midnight at the start of today,
 * fetched with a stored bearer token, and lets the user narrow the list by search text or by a day
 * range. onActivityCreated attaches the search watcher, refresh and picker listeners and then
 * calls scheduledJobs, which pull-to-refresh calls again. Its callback stores the fetched list in
 * ar_application and builds the scheduled subset. Search and filter() both start from
 * ar_application and install a fresh adapter, so the last one to run sets the list.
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
import wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter.ScheduledJobsAdapter_New;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiClient;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;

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

public class ScheduledFragment extends Fragment {
    /**
     * Whole list from the last response with status 200; search and filter() read from it, so
     * their results are not limited to the scheduled subset.
     */
    List<AllApplications> ar_application = new ArrayList<>();
    /**
     * Scheduled subset, cleared before each rebuild so entries from an earlier fetch do not
     * remain.
     */
    List<AllApplications> ar_application_sorted = new ArrayList<>();
    /**
     * Replaced by a new adapter on every change of the shown list.
     */
    ScheduledJobsAdapter_New pendingJobsAdapter;
    ListView lv_pending;
    SharedPreferences sharedPreferences;

    DateFormat dateFormat;
    /**
     * Hold values from the last entry handled in scheduledJobs; current_date is midnight at the
     * start of today.
     */
    Date task_date, current_date;

    TextView tv_empty;

    ImageView img_date_picker;

    EditText et_from_date, et_to_date, et_search;

    /**
     * Shared by both pickers, so each picker opens on the last day chosen in either field, or on
     * today before any choice.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Set to 1 by the from field and 2 by the to field before a picker opens, so onDateSet knows
     * which field and bound to fill.
     */
    int int_date = 0;
    /**
     * Stored so the filter button can dismiss the dialog it belongs to.
     */
    AlertDialog dialog;

    /**
     * Midnight at the start of each chosen day; null until a day is picked, and kept when a new
     * dialog is opened.
     */
    Date s_from_date = null, s_to_date = null;

    /**
     * Reads hours, minutes and seconds too; scheduledJobs compares this result with today.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    SwipeRefreshLayout refreshLayout;


    public static ScheduledFragment newInstance() {

        ScheduledFragment fragment = new ScheduledFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as the pending list, so the ids looked up in onActivityCreated must
        // exist in it.
        return inflater.inflate(R.layout.pending_list_activity_new, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Year-month-day only. Formatting now and parsing the result back gives midnight at the
        // start of today, and parsing a longer text keeps only its leading day.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // The token sent by scheduledJobs is read from this preferences file.
        sharedPreferences = getActivity().getSharedPreferences("notification", Context.MODE_PRIVATE);

        et_search = getView().findViewById(R.id.et_search);
        // Each text change rebuilds the list from ar_application, dropping any day-range filter in
        // effect.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<AllApplications> filter_applications = new ArrayList<>();
                for (AllApplications all_applications : ar_application) {
                    // Name, project name and project id are matched case-insensitively, the phone
                    // as stored. An empty query matches every entry.
                    if (all_applications.getApplicantName().toLowerCase().contains(s.toString().toLowerCase()) ||
                            all_applications.getProject_name().toLowerCase().contains(s.toString().toLowerCase()) ||
                            all_applications.getProject_id().toLowerCase().contains(s.toString().toLowerCase())
                    ||all_applications.getPhoneNumber().contains(s.toString().toLowerCase())) {
                        filter_applications.add(all_applications);
                    }
                }
                pendingJobsAdapter = new ScheduledJobsAdapter_New(getActivity(), filter_applications);
                lv_pending.setAdapter(pendingJobsAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lv_pending = getView().findViewById(R.id.lv_pending);

        refreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        // A pull runs the fetch again; both callbacks clear the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scheduledJobs();
            }
        });

        img_date_picker = getView().findViewById(R.id.img_date_picker);
        img_date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog();

            }
        });

        // The list shows this text whenever its adapter is empty, after a fetch, search or day
        // range alike.
        tv_empty = getView().findViewById(android.R.id.empty);
        tv_empty.setText("No scheduled tasks");
        lv_pending.setEmptyView(tv_empty);
        scheduledJobs();
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "yyyy-MM-dd";
            String myFormat2 = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2);

            try {
                // The formatted text includes a time, but dateFormat stops after the day, so the
                // bound becomes midnight of the picked day whatever the clock reads.
                if (int_date == 1) {
                    et_from_date.setText(sdf.format(myCalendar.getTime()));

                    s_from_date = dateFormat.parse(sdf2.format(myCalendar.getTime()));
                } else if (int_date == 2) {
                    et_to_date.setText(sdf.format(myCalendar.getTime()));
                    s_to_date = dateFormat.parse(sdf2.format(myCalendar.getTime()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Inflates a new view on each call and points et_from_date and et_to_date at it, so picks go
     * to the fields on screen.
     */
    public void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.alert_date_picker_tasks, null);
        builder.setView(dialogView);

        et_from_date = dialogView.findViewById(R.id.edit_from_date);
        et_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_date = 1;
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        et_to_date = dialogView.findViewById(R.id.edit_to_date);
        et_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int_date = 2;
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        Button btn_filter = dialogView.findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks only that both fields hold text. If the from day is after the to day,
                // filter() keeps nothing.
                if (et_from_date.getText().toString().isEmpty()) {
                    et_from_date.setError("Enter from date");
                } else if (et_to_date.getText().toString().isEmpty()) {
                    et_to_date.setError("Enter to date");
                } else {
                    dialog.dismiss();
                    filter();

                }
            }
        });


        dialog = builder.create();
        dialog.show();
    }

    public void scheduledJobs() {
        // Both callbacks dismiss it, since nothing else does.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading Scheduled Jobs...");
        pd.show();

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // A missing token gives getString null, so the header becomes "Bearer null".
        Call<AllApplicationsApiResponse> getApplication = apiInterface.getApplications("Bearer " + sharedPreferences.getString("token", null),"0");
        getApplication.enqueue(new Callback<AllApplicationsApiResponse>() {
            @Override
            public void onResponse(Call<AllApplicationsApiResponse> call, Response<AllApplicationsApiResponse> response) {

                // Any code other than 200 leaves the lists and adapter as they were; the spinner
                // and dialog are cleared either way.
                if (response.code() == 200) {
                    Log.e("Pending Jobs Response", response.body().toString());
                    ar_application = response.body().getApplication();
                    ar_application_sorted.clear();

                    // One instant for the whole loop, so every entry meets the same start of
                    // today.
                    Date date1 = new Date();
                    for (int i = 0; i < ar_application.size(); i++) {
                        try {
                            current_date = dateFormat.parse(dateFormat.format(date1));

                            // Its value is only logged, but a ParseException here skips the entry,
                            // so an entry must parse under both dateFormat and formatter.
                            task_date = dateFormat.parse(ar_application.get(i).getNext_schedule_time());


                            Date taskdate = formatter.parse(ar_application.get(i).getNext_schedule_time());

                            Log.e("Curr Date Task", current_date + " " + task_date);
                            // tasks after today are scheduled
                            if (taskdate.after(current_date)) {
                                // taskdate keeps its hours, so a task at 09:15 today is after
                                // midnight and kept here. A task at exactly 00:00:00 today is not
                                // kept, and neither is any earlier day.
                                ar_application_sorted.add(ar_application.get(i));
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Search text still in the field is not applied again to the new list.
                    pendingJobsAdapter = new ScheduledJobsAdapter_New(getActivity(), ar_application_sorted);
                    lv_pending.setAdapter(pendingJobsAdapter);
                } else {
                    Log.e("No Pending Jobs", "No Pending Jobs");
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                pd.dismiss();

            }

            @Override
            public void onFailure(Call<AllApplicationsApiResponse> call, Throwable t) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                Log.e("Pending Jobs Failure", "Pending Jobs Failure");
                pd.dismiss();
            }
        });
    }

    /**
     * Keeps entries whose schedule time, read with the date-only pattern, lies between the bounds,
     * both days included; entries whose time does not parse are left out.
     */
    public void filter() {
        List<AllApplications> ar_application_filter = new ArrayList<>();
        Date end_date_date = null;
        for (int i = 0; i < ar_application.size(); i++) {
            try {
                // Only the leading day is read, so every entry compares as midnight of its day.
                end_date_date = dateFormat.parse(ar_application.get(i).getNext_schedule_time());

            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            // Inclusive at both ends. With from and to on the same day, every entry on that day
            // equals both bounds and is kept, whatever its time.
            if (!end_date_date.before(s_from_date) && !end_date_date.after(s_to_date)) {
                ar_application_filter.add(ar_application.get(i));
            }
        }
        // Stays shown until a keystroke or refresh installs another adapter.
        pendingJobsAdapter = new ScheduledJobsAdapter_New(getActivity(), ar_application_filter);
        lv_pending.setAdapter(pendingJobsAdapter);

    }
}

/*
 * Shows the applications whose next schedule time falls at or before the start of today, fetched
 * from the server with a stored bearer token, and lets the user narrow the list by search text or
 * by a day range. onActivityCreated finds the views, attaches the listeners and calls pendingJobs,
 * which pull-to-refresh also calls. The fetch callback replaces ar_application with the fetched
 * list and builds the pending subset from it. The search watcher and filter() both read
 * ar_application and each installs a new adapter, so whichever ran last decides what the list
 * shows.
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
import wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter.PendingJobsAdapter_New;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiClient;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;

import com.google.gson.Gson;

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

public class PendingFragment extends Fragment {
    /**
     * Whole list from the last response with status 200, replaced on each fetch rather than
     * merged. The search watcher and filter() both draw from it, so entries outside the pending
     * subset can appear through either of them.
     */
    List<AllApplications> ar_application = new ArrayList<>();
    /**
     * Pending subset of ar_application. It is cleared before each rebuild, so a refresh keeps no
     * entries from the previous fetch.
     */
    List<AllApplications> ar_application_sorted = new ArrayList<>();
    /**
     * Replaced by a new adapter each time the shown list changes, rather than updated in place.
     */
    PendingJobsAdapter_New pendingJobsAdapter;
    ListView lv_pending;
    SharedPreferences sharedPreferences;

    /**
     * dateFormat2 reads the day first. In pendingJobs its result is only logged, but it still
     * decides whether an entry survives, because a parse failure skips that entry.
     */
    DateFormat dateFormat, dateFormat2;
    /**
     * Both hold values from the last entry handled in pendingJobs; current_date is midnight at the
     * start of today.
     */
    Date task_date, current_date;

    TextView tv_empty;

    ImageView img_date_picker;

    EditText et_from_date, et_to_date,et_search;

    /**
     * Shared by both pickers and holding the last day chosen, so either picker opens on that day,
     * or on today before any choice.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Tells the shared date listener which field the open picker belongs to: 1 for the from field,
     * 2 for the to field. Any other value leaves both fields and both bounds unchanged.
     */
    int int_date = 0;
    /**
     * Kept as a field so the filter button's listener, made before the dialog is built, can
     * dismiss it.
     */
    AlertDialog dialog;

    /**
     * Bounds for filter(), each midnight at the start of the chosen day. They stay null until a
     * day is picked and keep their values when a new dialog opens.
     */
    Date s_from_date = null, s_to_date = null;

    /**
     * Parses the full schedule time, hours included; pendingJobs compares this result, not
     * task_date, with today.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    SwipeRefreshLayout refreshLayout;


    /**
     * Sets no arguments on the fragment; all of its state is built in onActivityCreated.
     */
    public static PendingFragment newInstance() {

        PendingFragment fragment = new PendingFragment();
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain the swipe layout, search field, picker icon, list and
        // android.R.id.empty views that onActivityCreated looks up by id.
        return inflater.inflate(R.layout.pending_list_activity_new, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Year-month-day with no time part, the date part of next_schedule_time. Formatting now
        // and parsing the result back yields midnight at the start of today.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        // The same preferences file holds the token that pendingJobs sends as the bearer
        // credential.
        sharedPreferences = getActivity().getSharedPreferences("notification", Context.MODE_PRIVATE);

        refreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh runs the whole fetch again; both callbacks in pendingJobs stop the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pendingJobs();
            }
        });

        img_date_picker = getView().findViewById(R.id.img_date_picker);
        // Each tap builds a new dialog through ShowDialog.
        img_date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog();

            }
        });

        et_search = getView().findViewById(R.id.et_search);
        // Rebuilds the list on every text change from ar_application, so any day-range filter in
        // effect is dropped.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<AllApplications> filter_applications = new ArrayList<>();
                // Name, project name and project id are matched case-insensitively, the phone as
                // stored. An empty query keeps every entry, because contains("") is true.
                for (AllApplications all_applications : ar_application) {
                    if (all_applications.getApplicantName().toLowerCase().contains(s.toString().toLowerCase()) ||
                            all_applications.getProject_name().toLowerCase().contains(s.toString().toLowerCase()) ||
                            all_applications.getProject_id().toLowerCase().contains(s.toString().toLowerCase()) || all_applications.getPhoneNumber().contains(s.toString().toLowerCase())) {
                        filter_applications.add(all_applications);
                    }
                }
                pendingJobsAdapter = new PendingJobsAdapter_New(getActivity(), filter_applications);
                lv_pending.setAdapter(pendingJobsAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lv_pending = getView().findViewById(R.id.lv_pending);
        tv_empty = getView().findViewById(android.R.id.empty);
        // The list shows this text whenever its adapter is empty, including after a search or day
        // range that matches nothing.
        tv_empty.setText("No pending tasks");
        lv_pending.setEmptyView(tv_empty);
        // First fetch; the list stays empty until the response callback installs an adapter.
        pendingJobs();
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the day is set, so myCalendar keeps its time of day; the date-only parse below
            // drops that time.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "yyyy-MM-dd";
            String myFormat2 = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2);

            try {
                // sdf2's output carries a time, but dateFormat parses only the leading
                // year-month-day and ignores the rest. A day picked while the clock reads 14:30
                // therefore gives a bound of 00:00:00 on that day.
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
     * Each call inflates a new view and points et_from_date and et_to_date at its fields, so
     * onDateSet writes into the dialog now showing.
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
                // Opens on myCalendar's day, which is the last day picked in either field.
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
                // Only the field text is checked. A from day later than the to day passes this
                // check, and filter() then keeps no entries.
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


        // Assigned before show(), so the filter button's listener always finds it set.
        dialog = builder.create();
        dialog.show();
    }

    public void pendingJobs() {
        // Nothing else cancels it, so both callbacks must dismiss it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading Pending Jobs...");
        pd.show();

        SimpleDateFormat datePickerFormat = new SimpleDateFormat("EEE-dd-MM-yyyy");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // If no token is stored, getString returns null and the header reads "Bearer null".
        Call<AllApplicationsApiResponse> getApplication = apiInterface.getApplications("Bearer " + sharedPreferences.getString("token", null),"0");
        getApplication.enqueue(new Callback<AllApplicationsApiResponse>() {
            @Override
            public void onResponse(Call<AllApplicationsApiResponse> call, Response<AllApplicationsApiResponse> response) {

                // Only status 200 replaces the lists. Any other code logs the code and keeps the
                // current adapter; the spinner and progress dialog are cleared in both cases.
                if (response.code() == 200) {
                    Log.e("Login Response", new Gson().toJson(response.body()));
                    // Replaced as a whole, so the search watcher and filter() use the new list
                    // from the next keystroke or filter on.
                    ar_application = response.body().getApplication();
                    ar_application_sorted.clear();

                    // Taken once, so every entry is compared with the same start of today.
                    Date date1 = new Date();
                    for (int i = 0; i < ar_application.size(); i++) {
                        try {
                            current_date = dateFormat.parse(dateFormat.format(date1));
                            Log.e("getting date", "getting date" + ar_application.get(i).getNext_schedule_time());
                            // An entry is kept only if its time parses under both dateFormat2 and
                            // formatter.
                            task_date = dateFormat2.parse(ar_application.get(i).getNext_schedule_time());

                            Date taskdate = formatter.parse(ar_application.get(i).getNext_schedule_time());

                            Log.e("Curr Date Task", current_date + " " + task_date+"  "+taskdate);
                            // tasks due today or earlier are pending
                            if (taskdate.before(current_date) || taskdate.equals(current_date)) {


                                // The full time is compared with midnight, so only earlier days
                                // and exactly 00:00:00 today qualify. A task at 09:15 today is
                                // after midnight and is not kept here.
                                ar_application_sorted.add(ar_application.get(i));
                            }
                        } catch (ParseException e) {
                            Log.e("check error", "error " + e);
                            e.printStackTrace();
                        }
                    }
                    // The search text is not applied again, so the pending set shows even if the
                    // search field still holds text.
                    pendingJobsAdapter = new PendingJobsAdapter_New(getActivity(), ar_application_sorted);
                    lv_pending.setAdapter(pendingJobsAdapter);
                } else {
                    Log.e("No Pending Jobs", "" + response.code());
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
     * Keeps entries whose schedule time, parsed with the date-only pattern, lies between the two
     * bounds, both days included; entries whose time does not parse are left out. The search text
     * is not applied here.
     */
    public void filter() {
        List<AllApplications> ar_application_filter = new ArrayList<>();
        Date end_date_date = null;
        for (int i = 0; i < ar_application.size(); i++) {
            try {
                // The date-only pattern ignores any time after the day, so each entry becomes
                // midnight of its day.
                end_date_date = dateFormat.parse(ar_application.get(i).getNext_schedule_time());

            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            // Both bounds are inclusive. An entry on the from day or the to day parses to that
            // day's midnight, which equals the bound, so neither before nor after is true and the
            // entry is kept.
            if (!end_date_date.before(s_from_date) && !end_date_date.after(s_to_date)) {
                ar_application_filter.add(ar_application.get(i));
            }
        }
        // Replaces whatever the search or the last fetch showed, until the next keystroke or
        // refresh replaces it again.
        pendingJobsAdapter = new PendingJobsAdapter_New(getActivity(), ar_application_filter);
        lv_pending.setAdapter(pendingJobsAdapter);

    }
}

/*
 * Lists the current driver's orders whose status is "complete". The list is fetched with tag
 * "taskinfo" and the employee id from the local database, once on start and again on each swipe
 * refresh. Tapping a row records it in selection and rebuilds the adapter so that row is marked.
 * The chat menu item then opens ChatActivity for that row's order id. The map button opens
 * CompleteMapActivity and home opens DashBoardActivity, and both close this screen.
 */
package wellavia.gododelivery.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.adapters.CompleteJobsAdapter;
import wellavia.gododelivery.com.driverapp.gettersetters.CompleteJobsGetterSetter;
import wellavia.gododelivery.com.driverapp.gettersetters.Group;
import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

import com.google.android.gms.maps.GoogleMap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteJobList extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    private CompleteJobsAdapter adapterAll;
    CircleImageView mapview;
    CompleteJobsGetterSetter CGS;
    DbHandler db;
    String mActivityTitle;
    private SessionManager session;
    ListView lv;
    private GoogleMap map;
    private List<CompleteJobsGetterSetter> AllList = new ArrayList<CompleteJobsGetterSetter>();
    /**
     * -1 means no row is chosen; otherwise it is an index into AllList. The adapter receives it
     * only through its constructor.
     */
    int selection = -1;
    private SwipeRefreshLayout swipeRefreshLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.other_list_layout);
        db = new DbHandler(this);
        Toolbar toolbar_top = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);

        setSupportActionBar(toolbar_top);

        session = new SessionManager(CompleteJobList.this);
        mActivityTitle = getTitle().toString();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(
                R.id.swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);

        swipeRefreshLayout.setOnRefreshListener(this);
        lv = (ListView) findViewById(R.id.list);

        adapterAll = new CompleteJobsAdapter(CompleteJobList.this, AllList, selection);
        lv.setAdapter(adapterAll);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter takes the selection only when it is built, so a new adapter is made
                // instead of notifying the old one. setSelection then keeps the tapped row in
                // view.
                selection = position;
                System.out.println(position);

                lv = (ListView) findViewById(R.id.list);
                adapterAll = new CompleteJobsAdapter(CompleteJobList.this, AllList, selection);
                lv.setAdapter(adapterAll);
                lv.setSelection(position);
            }
        });


        session = new SessionManager(getApplicationContext());

        mapview = (CircleImageView) findViewById(R.id.mapview);
        mapview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // This screen finishes, so going back from the map does not return here.
                Intent i = new Intent(CompleteJobList.this, CompleteMapActivity.class);
                startActivity(i);
                finish();
            }
        });
        // Posting puts the first load on the view's queue, after onCreate returns. The spinner is
        // set and the request is started there.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                GetTaskInfo();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));
    }

    /**
     * Returns three groups in the order Dashboard, Refresh Tasks, Logout, which differs from the
     * order in which they are built.
     */
    public ArrayList<Group> SetStandardGroups() {
        Group gru2 = new Group();

        gru2.setName("Refresh Tasks");
        gru2.setImage(R.drawable.loop);

        Group gru3 = new Group();

        gru3.setName("Dashboard");
        gru3.setImage(R.drawable.dashboard);

        Group gru4 = new Group();

        gru4.setName("Logout");
        gru4.setImage(R.drawable.poweroff);

        ArrayList<Group> list = new ArrayList<Group>();

        list.add(gru3);
        list.add(gru2);
        list.add(gru4);

        return list;
    }

    /**
     * Fetches every order for the driver and keeps only the complete ones. It shows the spinner on
     * both callers' paths and hides it on success and on failure.
     */
    private void GetTaskInfo() {
        swipeRefreshLayout.setRefreshing(true);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "taskinfo");
        // The employee id is read from the local database on each call.
        params.put("emp_id", db.getUserIdformDB());

        System.out.println("getting driver info");

        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String s = new String(response);
                // The list is cleared before parsing. A "null" body, a non-true status or a
                // JSONException leaves it empty. A row chosen before no longer stands.
                AllList.clear();
                selection = -1;
                // A new adapter with -1 clears any marked row, in keeping with selection being
                // reset.
                adapterAll = new CompleteJobsAdapter(CompleteJobList.this, AllList, selection);
                lv.setAdapter(adapterAll);
                System.out.println(s);
                try {
                    if (!s.equals("null")) {
                        JSONObject jresponse = new JSONObject(s);
                        if (jresponse.getString("status").equals("true")) {
                            JSONArray obj2 = jresponse.getJSONArray("info");
                            JSONObject obj;
                            System.out.println();
                            // Rows keep the reply's order. For example, a reply with orders whose
                            // statuses are pending, complete and complete gives two rows.
                            for (int i = 0; i < obj2.length(); i++) {
                                CGS = new CompleteJobsGetterSetter();
                                obj = obj2.getJSONObject(i);
                                if(obj.getString("order_status").equals("complete")) {
                                    CGS.setOrder_no(obj.getString("order_no"));

                                    CGS.setId(obj.getString("order_id"));
                                    // optString gives "" for missing fields. A missing
                                    // order_status, order_no or order_id throws instead, which
                                    // ends the loop in the catch and keeps the rows added so far.
                                    String dest = obj.optString("cust_name") + " - " + obj.optString("location");
                                    CGS.setDestination(dest);

                                    CGS.setBuilding(obj.optString("bldg_name"));
                                    CGS.setFloor(obj.optString("floor_no"));
                                    CGS.setFlatno(obj.optString("room_no"));

                                    CGS.setJob(obj.optString("order_desc"));
                                    CGS.setStatus(obj.optString("order_status"));
                                    CGS.setPhoneno(obj.optString("cust_phone"));
                                    CGS.setLat(obj.optString("latitude"));
                                    CGS.setLon(obj.optString("longitude"));
                                    CGS.setTime(obj.optString("order_time"));
                                    CGS.setPayment_method(obj.optString("payment_method"));
                                    CGS.setAmount(obj.optString("order_amount"));
                                    AllList.add(CGS);
                                }
                            }

                        } else {
                            Toast.makeText(CompleteJobList.this,
                                    "Username or password is incorrect.", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (JSONException jres) {
                    jres.printStackTrace();
                }
                // Runs after every path through the try, so the list view shows whatever AllList
                // holds, even when it is empty.
                adapterAll.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] e, Throwable throwable) {
                // On failure the list keeps whatever the earlier part of onSuccess left in it, or
                // stays empty if no reply has arrived yet.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(CompleteJobList.this, R.string.servererror, Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pending_menu, menu);
        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home opens the dashboard and finishes this screen rather than just going back.
                Intent i = new Intent(CompleteJobList.this, DashBoardActivity.class);
                startActivity(i);
                finish();
                return true;

            case R.id.chat:
                // A non-negative selection is a valid index, because every reload clears AllList
                // and resets selection to -1 together.
                if (selection > -1) {
                    Intent j = new Intent(CompleteJobList.this, ChatActivity.class);
                    j.putExtra("id", AllList.get(selection).getId());
                    startActivity(j);
                    return true;
                } else {
                    Toast.makeText(CompleteJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                    // With no row chosen, a toast is shown and false is returned.
                    return false;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The user id is read for the status update before deleteUsers clears the local users.
     */
    private void logoutUser() {
        session.setLogin(false);
        updatechatstatus("" + db.getUserIdformDB());
        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(CompleteJobList.this, LoginActivity.class);
        intent.putExtra("logout","logout");
        startActivity(intent);
        finish();
    }

    /**
     * Posts status 0 for the given employee id, and the reply is ignored.
     */
    private void updatechatstatus(String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatechatstatus");
        params.put("emp_id", id);
        params.put("status", 0);

        System.out.println("getting driver info");

        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {

            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] e, Throwable throwable) {
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        GetTaskInfo();
    }
}

/*
 * Fetches the signed-in driver's tasks with tag "taskinfo", keeps those whose order_status is
 * "incomplete", and shows them through IncompleteJobsAdapter. onCreate posts the first fetch, and
 * swipe-to-refresh triggers later ones; each fetch resets the list and the selection before
 * parsing. The selected index is shared state: a row tap sets it and rebuilds the adapter around
 * it, and the chat menu item reads it to pick the order id for ChatActivity.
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

import wellavia.gododelivery.com.driverapp.adapters.IncompleteJobsAdapter;
import wellavia.gododelivery.com.driverapp.gettersetters.IncompleteJobsGetterSetter;
import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in driver's orders with status "incomplete"; a tap selects a row for the chat
 * menu item.
 */
public class IncompleteJobList extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Rebuilt instead of updated, because the selection is handed over only at construction.
     */
    private IncompleteJobsAdapter adapterAll;
    /**
     * Every adapter gets this same list instance, so clearing and filling it, followed by
     * notifyDataSetChanged, updates what is shown.
     */
    private List<IncompleteJobsGetterSetter> AllList = new ArrayList<IncompleteJobsGetterSetter>();
    DbHandler db;
    ListView lv;
    /**
     * An index into AllList, or -1 when no row is chosen.
     */
    int selection = -1;
    private SwipeRefreshLayout swipeRefreshLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_list_layout);
        db = new DbHandler(this);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
        swipeRefreshLayout.setOnRefreshListener(this);
        lv = (ListView) findViewById(R.id.list);
        adapterAll = new IncompleteJobsAdapter(this, AllList, selection);
        lv.setAdapter(adapterAll);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selection = position;
                // setAdapter resets the scroll position, so setSelection then brings the tapped
                // row back into view.
                adapterAll = new IncompleteJobsAdapter(IncompleteJobList.this, AllList, selection);
                lv.setAdapter(adapterAll);
                lv.setSelection(position);
            }
        });
        // There is no map of incomplete tasks of its own; the dashboard's map shows them.
        findViewById(R.id.mapview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This list finishes itself, so Back from the dashboard does not return here.
                startActivity(new Intent(IncompleteJobList.this, DashBoardActivity.class));
                finish();
            }
        });
        // Posted so that the refresh indicator turned on in GetTaskInfo is set after the layout
        // has been laid out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                GetTaskInfo();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));
    }

    private void GetTaskInfo() {
        swipeRefreshLayout.setRefreshing(true);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "taskinfo");
        // The employee id comes from the local store written at sign-in.
        params.put("emp_id", db.getUserIdformDB());
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String s = new String(response);
                AllList.clear();
                // Resetting the selection before the new rows arrive keeps the chat item from
                // reading an index past the end of a shorter list.
                selection = -1;
                adapterAll = new IncompleteJobsAdapter(IncompleteJobList.this, AllList, selection);
                lv.setAdapter(adapterAll);
                try {
                    // A literal body of null means there is nothing to show, and the list stays
                    // empty.
                    if (!s.equals("null")) {
                        JSONObject jresponse = new JSONObject(s);
                        if (jresponse.getString("status").equals("true")) {
                            JSONArray info = jresponse.getJSONArray("info");
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject obj = info.getJSONObject(i);
                                // getString throws when order_status is missing, and the catch
                                // then ends parsing while keeping the rows added so far: a bad
                                // third row still leaves the first two shown.
                                if (obj.getString("order_status").equals("incomplete")) {
                                    IncompleteJobsGetterSetter IGS = new IncompleteJobsGetterSetter();
                                    IGS.setOrder_no(obj.getString("order_no"));
                                    IGS.setId(obj.getString("order_id"));
                                    // optString gives "" for a missing key, so a customer name X
                                    // with no location shows as "X - ".
                                    IGS.setDestination(obj.optString("cust_name") + " - " + obj.optString("location"));
                                    IGS.setBuilding(obj.optString("bldg_name"));
                                    IGS.setFloor(obj.optString("floor_no"));
                                    IGS.setFlatno(obj.optString("room_no"));
                                    IGS.setJob(obj.optString("order_desc"));
                                    IGS.setStatus(obj.optString("order_status"));
                                    IGS.setPhoneno(obj.optString("cust_phone"));
                                    IGS.setLat(obj.optString("latitude"));
                                    IGS.setLon(obj.optString("longitude"));
                                    IGS.setTime(obj.optString("order_time"));
                                    String method = obj.optString("payment_method");
                                    // "cash" becomes "Cash" and "credit_card" becomes "Credit
                                    // Card"; any other value is shown unchanged.
                                    IGS.setPayment_method(method.equals("cash") ? "Cash" : method.equals("credit_card") ? "Credit Card" : method);
                                    IGS.setAmount(obj.optString("order_amount"));
                                    AllList.add(IGS);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the adapter reflects whatever rows were kept.
                adapterAll.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // A failed request leaves the previous rows and selection as they were.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pending_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up reopens the dashboard and ends this screen rather than returning through the
                // back stack.
                startActivity(new Intent(this, DashBoardActivity.class));
                finish();
                return true;
            case R.id.chat:
                if (selection > -1) {
                    Intent j = new Intent(this, ChatActivity.class);
                    // selection is below AllList's size here, because every reload resets it to -1
                    // before refilling the list.
                    j.putExtra("id", AllList.get(selection).getId());
                    startActivity(j);
                    return true;
                }
                Toast.makeText(this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                // Returning false reports the item as unhandled after the toast.
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The same fetch as on start; whichever response handler runs turns the refresh indicator
        // off.
        GetTaskInfo();
    }
}

/*
 * Lists the driver's pending and in-progress delivery tasks in a pull-to-refresh list, filled from
 * a server request that sends the user id held in the local database. A long press selects or
 * clears a row. The chosen index in `selection` is shared by the navigation button, the
 * status-update button and the chat menu item; each of them shows a toast when no row is chosen.
 * Every change of selection and every reload builds a fresh PendingJobsAdapter over the same
 * `AllList`, with the current selection passed in. GetTaskInfo runs once after creation, through
 * the refresh layout's posted runnable, and again on each swipe.
 */
package wellavia.gododelivery.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.adapters.PendingJobsAdapter;
import wellavia.gododelivery.com.driverapp.gettersetters.Group;
import wellavia.gododelivery.com.driverapp.gettersetters.PendingJobsGetterSetter;
import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingJobList extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener,OnMapReadyCallback{
    /**
     * Local store; GetTaskInfo reads the employee id for its request from it.
     */
    DbHandler db;
    /**
     * Scratch holder for the parse loop in GetTaskInfo. Each pass assigns a new instance before
     * adding it, so the entries in the list are distinct objects.
     */
    PendingJobsGetterSetter PGS;
    private PendingJobsAdapter adapterAll;
    // Each adapter asks it for location updates; a replaced adapter's are removed.
    LocationManager locationManager;
    /**
     * Backing list shared by every adapter this activity creates. GetTaskInfo clears and refills
     * this same object rather than replacing it, so an adapter built before parsing still sees the
     * new rows.
     */
    private List<PendingJobsGetterSetter> AllList = new ArrayList<PendingJobsGetterSetter>();
    ListView lv;
    /**
     * Index into AllList of the chosen row, with -1 meaning none. Every action that reads
     * AllList.get(selection) first checks that it is greater than -1.
     */
    int selection=-1;
    String mActivityTitle;
    private GoogleMap map;
    MapFragment mapFragment;

    private SessionManager session;

    CircleImageView mapview;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_list_activity);
        db=new DbHandler(PendingJobList.this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(myToolbar);
        session = new SessionManager(PendingJobList.this);
        // This second assignment is the one kept, so the session is built on the application
        // context, not the activity.
        session = new SessionManager(getApplicationContext());

        mActivityTitle = getTitle().toString();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
        // Swiping down calls this activity's onRefresh, which reloads the tasks.
        swipeRefreshLayout.setOnRefreshListener(this);


        lv=(ListView)findViewById(R.id.list);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The first adapter starts over the still-empty list with no row chosen.
        adapterAll = new PendingJobsAdapter(PendingJobList.this, AllList,selection);
        lv.setAdapter(adapterAll);

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-pressing the chosen row clears the choice, and long-pressing any other row
                // moves it there. For example, with row 2 chosen, a long press on 2 sets -1 and a
                // long press on 4 sets 4.
                if(selection==position){
                    selection=-1;
                    // setAdapter resets the list's scroll position, so the state is saved first
                    // and restored after the swap. This keeps the list where the user left it
                    // while the new adapter redraws the highlight.
                    final Parcelable state = lv.onSaveInstanceState();
                    lv=(ListView)findViewById(R.id.list);
                    locationManager.removeUpdates(adapterAll);
                    // The adapter receives the selection only through its constructor, so a new
                    // one is needed to show the change.
                    adapterAll = new PendingJobsAdapter(PendingJobList.this,AllList,selection);
                    lv.setAdapter(adapterAll);
                    lv.setSelection(position);
                    lv.onRestoreInstanceState(state);
                    return true;
                }else{
                    selection=position;
                    // Prints the newly chosen position to standard output.
                    System.out.println(position);
                    final Parcelable state = lv.onSaveInstanceState();
                    lv=(ListView)findViewById(R.id.list);
                    locationManager.removeUpdates(adapterAll);
                    adapterAll = new PendingJobsAdapter(PendingJobList.this,AllList,selection);
                    lv.setAdapter(adapterAll);
                    lv.setSelection(position);
                    lv.onRestoreInstanceState(state);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }

            }
        });
        mapview=(CircleImageView)findViewById(R.id.mapview);
        mapview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PendingJobList.this,PendingMapActivity.class);
                startActivity(intent);
                // The activity is finished, so pressing back from the map screen does not return
                // here.
                finish();
            }
        });


        // Posting delays the first load until the layout has been attached, so the refresh spinner
        // set here is actually shown while the request runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                GetTaskInfo();
            }
        });


        Button startnavi=(Button)findViewById(R.id.startnavigation);
        startnavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selection>-1){
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q="+AllList.get(selection).getLat()+","+AllList.get(selection).getLon()));

                    // Starts the navigation app in its own task, separate from this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Toast.makeText(PendingJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button statusupdate=(Button)findViewById(R.id.statusupdate);
        statusupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selection>-1){
                    Intent intent=new Intent(PendingJobList.this,JobStatusUpdate.class);
                    // The status screen receives the chosen task's order number under "ord_no" and
                    // its order id under "id". This list is then finished.
                    intent.putExtra("ord_no",AllList.get(selection).getOrder_no());
                    intent.putExtra("id",AllList.get(selection).getId());
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(PendingJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));

    }

    /**
     * Builds three menu groups, each with a name and a drawable. They are added as Dashboard,
     * Refresh Tasks, Logout, which is not the order in which they are created.
     */
    public ArrayList<Group> SetStandardGroups() {

        Group grp1 = new Group();
        grp1.setName("Refresh Tasks");
        grp1.setImage(R.drawable.loop);

        Group grp2 = new Group();
        grp2.setName("Dashboard");
        grp2.setImage(R.drawable.dashboard);

        Group grp3=new Group();
        grp3.setName("Logout");
        grp3.setImage(R.drawable.poweroff);

        ArrayList<Group> list = new ArrayList<Group>();
        list.add(grp2);
        list.add(grp1);
        list.add(grp3);

        return list;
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
        if (item.getItemId() == android.R.id.home) {
            Intent intent=new Intent(PendingJobList.this,DashBoardActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        // Chat needs a chosen task and passes its order id as "id". Without a selection, a toast
        // is shown and false is returned so the item is not treated as handled.
        if (id == R.id.chat) {
            if(selection>-1){
                Intent intent=new Intent(PendingJobList.this,ChatActivity.class);
                intent.putExtra("id",AllList.get(selection).getId());
                startActivity(intent);
                return true;
            }else{
                Toast.makeText(PendingJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    private void logoutUser() {
        session.setLogin(false);
        updatechatstatus(db.getUserIdformDB()+"");
        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(PendingJobList.this, LoginActivity.class);
        intent.putExtra("logout","logout");
        startActivity(intent);
        finish();
    }

    private void updatechatstatus(final String registerId) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatechatstatus");
        params.put("emp_id", registerId);
        params.put("status", 0);
        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }@Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {}
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    /**
     * Clears every existing marker, then puts the source at the app's own icon and the destination
     * with the title "Destination". The map field must already be set before this runs.
     */
    public void drawmap(LatLng source, LatLng destination) {
        map.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
        markerOptions.position(source);
        map.addMarker(markerOptions);

        MarkerOptions markerOptions2 = new MarkerOptions()
                .position(destination)
                .title("Destination");
        map.addMarker(markerOptions2);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(adapterAll.getCount()<0){
            Intent intent=new Intent(PendingJobList.this,DashBoardActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates to the current adapter before the activity goes away. Earlier
        // adapters have already been unregistered when they were replaced.
        locationManager.removeUpdates(adapterAll);
        super.onDestroy();
    }
    private void initilizeMap() {
        if (map == null) {
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

            mapFragment.getMapAsync(this);
            map.setTrafficEnabled(true);
            map.getUiSettings().setAllGesturesEnabled(true);
            LatLng dxb = new LatLng(25.2048, 55.2708);
            map.moveCamera(CameraUpdateFactory.newLatLng(dxb));
            map.animateCamera(CameraUpdateFactory.zoomTo(10));
            // check if map is created successfully or not
            if (map == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
    private void GetTaskInfo() {
        // Set again here because the swipe path reaches this method without going through the
        // posted runnable.
        swipeRefreshLayout.setRefreshing(true);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "taskinfo");
        // The employee id is read from the local database on every call.
        params.put("emp_id", db.getUserIdformDB());
        System.out.println("getting driver info");

        // The same endpoint URL serves several requests, told apart by the "tag" parameter.
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String driverinfo = new String(response);
                // The old tasks are cleared before parsing. A "null" body, a status other than
                // "true", or an exception therefore leaves the list empty or holding only the
                // entries parsed before the failure. A row chosen before no longer stands.
                AllList.clear();
                selection=-1;
                // The replacement adapter gets -1, so no row stays highlighted after a reload.
                locationManager.removeUpdates(adapterAll);
                adapterAll = new PendingJobsAdapter(PendingJobList.this,AllList,selection);
                lv.setAdapter(adapterAll);
                System.out.println(driverinfo);
                try{
                    // A literal body of "null" skips parsing entirely, and the list stays empty.
                    if(!driverinfo.equals("null")) {
                        JSONObject obj=new JSONObject(driverinfo);
                        String status=obj.getString("status");
                        if (status.equals("true")) {
                            JSONArray k = obj.getJSONArray("info");
                            // A successful reply whose "info" array is empty sends the driver to
                            // the dashboard and closes this list.
                            if(k.length()>0) {
                                for (int i = 0; i < k.length(); i++){
                                    PGS = new PendingJobsGetterSetter();
                                    JSONObject jo = k.getJSONObject(i);
                                    // Only rows whose status is "pending" or "inprogress" are
                                    // kept. Other rows get a fresh PGS that is never added to the
                                    // list.
                                    if(jo.getString("order_status").equals("pending") || jo.getString("order_status").equals("inprogress")) {
                                        // order_date must be in yyyy-MM-dd form. A missing date
                                        // yields "" from optString, which fails to parse and
                                        // throws ParseException. That ends the loop, but rows
                                        // added before it remain in the list.
                                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(jo.optString("order_date"));
                                        // Rewrites the date as a two-digit day, a short month name
                                        // and a two-digit year.
                                        SimpleDateFormat dt1 = new SimpleDateFormat("dd-MMM-yy");
                                        String date1 = dt1.format(date);

                                        PGS.setOrder_no(jo.getString("order_no"));
                                        PGS.setId(jo.getString("order_id"));
                                        // The destination line joins the customer name and the
                                        // location with " - "; missing fields become empty
                                        // strings.
                                        PGS.setDestination(jo.optString("cust_name") + " - " + jo.optString("location"));
                                        PGS.setBuilding(jo.optString("bldg_name"));
                                        PGS.setFloor(jo.optString("floor_no"));
                                        PGS.setFlatno(jo.optString("room_no"));
                                        PGS.setJob(jo.optString("order_desc"));
                                        PGS.setRemarks(jo.optString("remarks"));
                                        PGS.setFile(jo.optString("attachment"));
                                        // The raw payment method is stored first. Only "cash" and
                                        // "credit_card" are then replaced with display labels, and
                                        // any other value stays as received.
                                        PGS.setPayment_method(jo.optString("payment_method"));
                                        PGS.setAmount(jo.optString("order_amount"));
                                        if(jo.optString("payment_method").equals("cash")){
                                            PGS.setPayment_method("Cash");
                                        }else if(jo.optString("payment_method").equals("credit_card")){
                                            PGS.setPayment_method("Credit Card");
                                        }

                                        // "inprogress" is shown as "In Progress", while "pending"
                                        // is kept as received, in lower case.
                                        if(jo.optString("order_status").equals("inprogress")){
                                            PGS.setStatus("In Progress");
                                        }else{
                                            PGS.setStatus(jo.optString("order_status"));
                                        }

                                        PGS.setPhoneno(jo.optString("cust_phone"));
                                        PGS.setLat(jo.optString("latitude"));
                                        PGS.setLon(jo.optString("longitude"));
                                        // The time cell holds the reformatted date and the order
                                        // time on two lines.
                                        PGS.setTime(date1 + "\n" + jo.optString("order_time"));
                                        AllList.add(PGS);
                                    }
                                }
                            }else{
                                Intent intent=new Intent(PendingJobList.this,DashBoardActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The adapter was built over AllList before parsing, so it is told the data
                // changed after the rows are added. This runs after the catch blocks too, so a
                // partly parsed list is shown as well.
                adapterAll.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }@Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a failed request the list keeps its earlier contents, because it is only
                // cleared in onSuccess.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(PendingJobList.this, R.string.servererror, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Downloads the content at the given url as a single string
     */
    private String downloadUrl(String strUrl) throws IOException {
        String xmlData = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            xmlData = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d(" downloading url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return xmlData;

    }
    @Override
    public void onRefresh() {
        // A swipe reloads the whole list, and any chosen row is cleared when the reply arrives.
        GetTaskInfo();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }
}

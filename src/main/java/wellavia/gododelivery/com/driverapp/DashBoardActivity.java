/*
 * Runs the delivery driver's dashboard: after a login check it shows the driver's name and photo,
 * the organisation logo, job counts per status, and a Google map with one marker for the driver
 * and one for each task. Driver and task data come from POST requests to AppConfig.URL_REGISTER,
 * each with a tag parameter and the stored employee id, and their success handlers write into the
 * views and the map. The arrays order_no, location, description and markers share one index, and
 * each task marker carries that index as its snippet so the marker click listener can find its
 * text. A navigation drawer offers reload, profile, language and logout, and a local broadcast
 * receiver forwards push registration tokens to the server.
 */
package wellavia.gododelivery.com.driverapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.GCM.GCMRegistrationIntentService;
import wellavia.gododelivery.com.driverapp.gettersetters.Child;
import wellavia.gododelivery.com.driverapp.gettersetters.Group;
import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;
import wellavia.gododelivery.com.driverapp.utils.LocationManager_check;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardActivity extends AppCompatActivity implements LocationListener,SwipeRefreshLayout.OnRefreshListener,OnMapReadyCallback{
        int j = 0;
        /**
         * Task count of the latest taskinfo reply; it sizes the four per-task arrays.
         */
        int k;
        Location loc1;
        /**
         * Order number of each task, indexed by the task's position in the reply's info array; the
         * same index is stored as the marker snippet.
         */
        String[] order_no;
        /**
         * Markers added for the latest task list, kept so that the next load can take them off the
         * map before it draws new ones.
         */
        Marker[] markers;
        String[] location;
        String[] description;
        /**
         * Tooltip view built in onMarkerClick and returned by getInfoWindow; one instance is
         * shared by all task markers and is rebuilt on each click.
         */
        View view;
        TextView ordno;
        TextView loc;
        TextView desc;
        SharedPreferences sharedPreferences;
    SharedPreferences pref;
         /**
          * Last known device position, read once in onCreate. It stays null when location services
          * are off or no provider has a cached fix, and GetDriverInfo then centres the map on a
          * fixed point instead.
          */
         Location location_curr=null;
    private ExpandableListView ExpandList;
    private ArrayList<Group> ExpListItems;
    private NavigatioExpandableAdapter ExpAdapter;
    private SessionManager session;
   String mActivityTitle;
    BroadcastReceiver mRegistrationBroadcastReceiver;
    CircleImageView img;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    NavigationView mNavigationView;
    /**
     * Header and counter text views filled by GetDriverInfo and GetTaskInfo; the counter texts
     * also decide whether a tile click opens its list.
     */
    RobotoTextView name,alljobstv,completejobstv,incompletejobstv,pendingjobstv,jobsum,pends;
    Configuration config;
    DbHandler db;
    /**
     * Stored user row from DbHandler; its empid key feeds every server request and its orgid key
     * feeds the logo URL.
     */
    HashMap<String,String> users;
    ActionBar acbar;
    /**
     * Assigned only in onMapReady, from the map that getMapAsync delivers.
     */
    private GoogleMap map;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    /**
     * Kept as a field so onDestroy can remove the updates that getLocation registered.
     */
    LocationManager locationManager;
    String languageToLoad;
    Locale locale;
    CircleImageView listview;
    MapFragment mapFragment;

    /**
     * Builds the screen in a fixed order: permission request, location read, toolbar and drawer
     * views, login check, map, click handlers, the driver and task requests, drawer list, map
     * listeners, and then push registration. The login check comes before initilizeMap and the
     * requests because they rely on the stored user, and a signed-out session returns before any
     * of them. Every view that the network handlers write is looked up before GetDriverInfo and
     * GetTaskInfo are sent.
     */
    @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dashboard);
            db = new DbHandler(this);
            users = db.getUserDetails();

        // Runtime permissions exist only from Android M on; older versions grant them at install,
        // so the check is skipped there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheck_FINE_LOCATION = checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION );
            int permissionCheck_COURSE_LOCATION = checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION );
            int permissionCheck_WRITE_EXTERNAL_STORAGE = checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE );
            // Any missing permission triggers a single request for all three.
            if (permissionCheck_FINE_LOCATION != PackageManager.PERMISSION_GRANTED || permissionCheck_COURSE_LOCATION != PackageManager.PERMISSION_GRANTED  || permissionCheck_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED ) {
                int MY_PERMISSIONS_REQUEST_LOCATION = 123;
                // The request is asynchronous, so onCreate keeps running while the dialog is
                // shown. getLocation below can therefore run before the permissions are granted,
                // and its catch-all then leaves the location null.
                requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_LOCATION );
            }
        }
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
            // A pull-down gesture calls onRefresh, which reloads the counters and the task
            // markers.
            swipeRefreshLayout.setOnRefreshListener(this);
        // getLocation is tried only when LocationManager_check reports a service. Otherwise
        // location_curr stays null and createLocationServiceError runs instead.
        LocationManager_check mb =new LocationManager_check(DashBoardActivity.this);
        if( mb.isLocationServiceAvailable() == true ){
            location_curr = getLocation();
        }
        else {
            mb.createLocationServiceError();
        }
            setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard));

            acbar = getSupportActionBar();
        acbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));

            mNavigationView = (NavigationView) findViewById(R.id.orderhistory_shitstuff);
            mNavigationView.setItemIconTintList(null);
            mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
            mActivityTitle = getTitle().toString();
            // permitAll lifts the thread checks, so the blocking URL reads later in onCreate and
            // in the driver-info handler are allowed to run on the UI thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                    permitAll().build();

            StrictMode.setThreadPolicy(policy);

            session = new SessionManager(getApplicationContext());
                // A signed-out driver goes to the login screen; nothing of the dashboard is built.
                if (!session.isLoggedIn()) {
                    Intent intent = new Intent(DashBoardActivity.this, LoginActivity.class);
                    intent.putExtra("logout", "logout");
                    startActivity(intent);
                    finish();
                    return;
                }
            // Starts the asynchronous map load; map gets its value only when onMapReady fires.
            initilizeMap();

            final View pending = findViewById(R.id.pending);
            final View all = findViewById(R.id.all);
            final View complete = findViewById(R.id.complete);
            final View incomplete = findViewById(R.id.incomplete);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            img =  (CircleImageView)findViewById(R.id.photo);
             CircleImageView orgprofile =  (CircleImageView)findViewById(R.id.orgprofile);
             TextView orgname =  (TextView) findViewById(R.id.orgname);
            this.name = (RobotoTextView)findViewById(R.id.name);
            this.alljobstv = (RobotoTextView)findViewById(R.id.alljobstv);
            this.completejobstv = (RobotoTextView)findViewById(R.id.completejobstv);
            this.incompletejobstv = (RobotoTextView)findViewById(R.id.incompletejobstv);
            this.pendingjobstv = (RobotoTextView)findViewById(R.id.pendingjobstv);
            this.jobsum = (RobotoTextView)findViewById(R.id.jobsummarytv);
            this.pends = (RobotoTextView)findViewById(R.id.pends);
            pref = getSharedPreferences("orgname", MODE_PRIVATE);

            // The literal is shown when the orgname preference file has no orgname key.
            orgname.setText(pref.getString("orgname", "Organisation name"));

            // Each counter tile compares its displayed count text, as set by GetTaskInfo, with
            // exactly "0". A tile whose count is zero ignores taps.
            pending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!pendingjobstv.getText().toString().equals("0")) {
                        Intent i = new Intent(DashBoardActivity.this,
                                PendingJobList.class);
                        startActivity(i);
                    }
                }
            });
            complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!completejobstv.getText().toString().equals("0")) {
                        Intent i = new Intent(DashBoardActivity.this,
                                CompleteJobList.class);
                        startActivity(i);
                    }
                }
            });
            incomplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!incompletejobstv.getText().toString().equals("0")) {
                        Intent i = new Intent(DashBoardActivity.this,
                                IncompleteJobList.class);
                        startActivity(i);
                    }
                }
            });

            listview =  (CircleImageView)findViewById(R.id.listview);
            // The list icon opens the full job list with no count check.
            listview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DashBoardActivity.this,
                            AllJobsList.class);
                    startActivity(i);
                }
            });



            // Both requests are asynchronous, and their handlers fill the header, counters and map
            // once the server answers. GetTaskInfo is sent again by the posted refresh Runnable
            // below, so the task request goes out twice at start.
            GetDriverInfo();
            GetTaskInfo();

            ExpandList = (ExpandableListView) findViewById(R.id.exp_list);
            // The group and child positions handled by the listeners below follow the order in
            // which SetStandardGroups adds its entries.
            ExpListItems = SetStandardGroups();
            ExpAdapter = new NavigatioExpandableAdapter(DashBoardActivity.this, ExpListItems);
            ExpandList.setAdapter(ExpAdapter);
            ExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                boolean x = false;
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Position 0 restarts this activity as a refresh, 1 opens the profile, 2 is
                    // the language group and 3 asks for logout. Returning true for 0, 1 and 3
                    // consumes the click, so those rows never expand. Position 2 returns false, so
                    // the list expands it and shows its children.
                    switch ( groupPosition ) {

                        case 0 :
                            x = true;
                            Intent ii = new Intent(DashBoardActivity.this,
                                    DashBoardActivity.class);
                            startActivity(ii);
                            finish();
                            break;
                        case 1 :
                            x = true;
                            Intent i = new Intent(DashBoardActivity.this,
                                    ProfileActivity.class);
                            startActivity(i);
                            break;
                        case 2 :
                            x = false;
                            break;
                        case 3 :
                            x = true;
                            logoutUser();
                    }
                    return x;
                }
            });

            ExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Only group 2 has children: child 0 is the Arabic entry and child 1 is
                    // English, in the order ch2 and ch3 are added. setLocale restarts the activity
                    // so that the new language takes effect.
                    if(groupPosition == 2){
                        switch ( childPosition ) {

                            case 0 :
                                  setLocale(getApplicationContext(),"ar");
                                break;
                            case 1 :
                                setLocale(getApplicationContext(),"en");
                                break;
                        }
                    }
                    return false;
                }
            });
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker markers) {
                    // The driver marker's snippet is "driver", and returning false keeps the map's
                    // default click handling for it. A task marker's snippet is its array index;
                    // for example, "3" selects order_no[3], location[3] and description[3].
                    if(markers.getSnippet().equals("driver")){
                        return false;
                    }
                    else {
                        int i = Integer.parseInt(markers.getSnippet());
                        // A fresh tooltip replaces the shared view on every click and is filled
                        // before showInfoWindow, so getInfoWindow always returns the clicked
                        // task's data.
                        view = getLayoutInflater().inflate(R.layout.tooltip_complete_incomplete, null);
                        ordno = (TextView) view.findViewById(R.id.ordno);
                        loc = (TextView) view.findViewById(R.id.location);
                        desc = (TextView) view.findViewById(R.id.desc);

                        ordno.setText(order_no[i]);
                        loc.setText(location[i]);
                        desc.setText(description[i]);

                        markers.showInfoWindow();
                        // Returning true suppresses the map's default click handling, so the
                        // camera is not re-centred on the task marker.
                        return true;
                    }

                }
            });
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returns the shared view prepared in onMarkerClick for a task marker; the
                    // driver's marker has no tooltip. getInfoContents is only consulted when this
                    // returns null.
                    if (marker.getSnippet().equals("driver")) {
                        return null;
                    }
                    return view;
                }

                // The driver marker also gets null from getInfoWindow, so returning null here
                // leaves it to the map's default window.
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
            // With home-as-up enabled, the home button press reaches mDrawerToggle in
            // onOptionsItemSelected, which opens or closes the drawer.
            acbar.setDisplayHomeAsUpEnabled(true);
            acbar.setDisplayShowTitleEnabled(false);
        acbar.setHomeButtonEnabled(true);
            acbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));
            // Posting defers the call until after the current layout pass, when the refresh layout
            // can draw its spinner; GetTaskInfo's handlers later turn the spinner off.
            swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                // initially set to true and make call to server
                swipeRefreshLayout.setRefreshing(true);
                GetTaskInfo();
            }
        });
            // Must run before onPostCreate, which calls syncState on the mDrawerToggle set here.
            setupDrawer();

            // Receives the local broadcasts registered in onResume. A RegistrationSuccess intent
            // carries the token, and Registration posts it together with the employee id. Any
            // other action only shows a toast.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("RegistrationSuccess")) {
                        // gcm successfully registered

                        String token = intent.getStringExtra("token");
                        System.out.println("The token :"+token);

                        Registration(token);

                    } else if (intent.getAction().equals("RegistrationError")) {
                        Toast.makeText(getApplicationContext(), "GCM registration error!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error occurred", Toast.LENGTH_LONG).show();
                    }
                }
            };

            // The push registration service starts only when Google Play services report SUCCESS.
            // A recoverable problem also posts the platform's error notification, while an
            // unrecoverable one only shows a toast.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    Toast.makeText(getApplicationContext(),
                            "Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
                    GooglePlayServicesUtil.showErrorNotification(resultCode, getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(),
                            "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
                }
            } else {
                Intent itent = new Intent(this, GCMRegistrationIntentService.class);
                startService(itent);
            }
            try {
                URL url = null;
                // The logo is fetched synchronously, and its file name is built from the stored
                // orgid; for example, orgid 7 gives delivery_7.jpg under AppConfig.orgimage. A
                // failed read is only logged, and a null decode is skipped, so the view keeps its
                // layout image in both cases.
                url = new URL(AppConfig.orgimage+"delivery_"+users.get("orgid")+".jpg");
                InputStream logo = url.openConnection().getInputStream();
                Bitmap bitmap1 = BitmapFactory.decodeStream(logo);
                logo.close();
                if(bitmap1 !=null) {
                    orgprofile.setImageBitmap(bitmap1);
                }
            }
            catch(MalformedURLException er) {
                er.printStackTrace();
            } catch(IOException ex) {
                ex.printStackTrace();
            }

        }

    /**
     * Returns a cached last-known fix instead of waiting for a new one. The network provider is
     * asked first, and GPS is consulted only when that gives nothing. Each provider used is also
     * registered for updates with zero interval and distance; onLocationChanged has an empty body,
     * so new fixes are never read back. A null result means both providers are off, neither has a
     * cached fix, or a call threw.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) DashBoardActivity.this
                    .getSystemService(Context.LOCATION_SERVICE);

            // Getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, canGetLocation stays false and loc1 keeps its earlier
            // value, which is null on the first call.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        loc1 = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // loc1 is a field, so on a repeated call any earlier value also skips the GPS
                    // branch.
                    if (loc1 == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                0,
                               0, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            loc1 = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, such as a SecurityException while the runtime permissions are not
            // granted, is logged and the current loc1 is returned.
            e.printStackTrace();
        }
        return loc1;
    }
    /**
     * Builds the four drawer entries in the order refresh, profile, language, logout. The
     * group-click switch in onCreate relies on these positions, so reordering them here changes
     * which action each row triggers. Only the language group has children: the Arabic string and
     * then a literal English entry, which are child positions 0 and 1. Each call returns new
     * objects.
     */
    public ArrayList<Group> SetStandardGroups() {

        Group gru1 = new Group();
        gru1.setName(getString(R.string.refreshtask));
        gru1.setImage(R.drawable.loop);

        Group gru11 = new Group();
        gru11.setName(getString(R.string.editprofile));
        gru11.setImage(R.drawable.user);

        Group gru3 = new Group();
        gru3.setName(getString(R.string.changelanguage));
        gru3.setImage(R.drawable.language);

            Child ch2 = new Child();
            ch2.setName(getString(R.string.arabic_str));
        Child ch3 = new Child();
        ch3.setName("English");
            ArrayList<Child> ch_list = new ArrayList<Child>();
            ch_list.add(ch2);
        ch_list.add(ch3);

            gru3.setItems(ch_list);

        Group gru2 = new Group();
        gru2.setName(getString(R.string.logout));
        gru2.setImage(R.drawable.poweroff);

        ArrayList<Group> list = new ArrayList<Group>();
        list.add(gru1);
        list.add(gru11);
        list.add(gru3);
        list.add(gru2);

        return list;
    }
    private void setupDrawer() {

        // Both overrides invalidate the options menu, so onCreateOptionsMenu runs again whenever
        // the drawer opens or closes and sets the toolbar date afresh.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,  R.string.drawer_open, R.string.drawer_close){
            @Override
            public void onDrawerOpened(View view) {

                super.onDrawerOpened(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Registered as the drawer listener, the toggle keeps its indicator icon in step with the
        // drawer's slide.
        mDrawerLayout.setDrawerListener(mDrawerToggle);


    }

    /**
     * syncState runs here so that the toggle reflects the drawer's restored open or closed state;
     * it requires setupDrawer to have set mDrawerToggle.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
// Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);

    }
    /**
     * The calendar item is an action view whose text is today's date; the dd.MM.yyyy pattern pads
     * the day and month to two digits and separates them with dots.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu,menu);

        MenuItem item = menu.findItem(R.id.calender);
        View view1 = item.getActionView();
        TextView dateonly = (TextView) view1.findViewById(R.id.datetoday);
        dateonly.setText(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();
        // The calendar item is consumed with no action. Other items go first to the drawer toggle,
        // which handles the home button, and then to the default handling.
        switch (id) {
            case R.id.calender:
                return true;
            default:
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }

                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Shows a confirmation dialog; nothing changes until the positive button is pressed. On
     * confirm it clears the session login flag, stores "no" under notif in notification_islogin,
     * posts the chat status update, deletes the local user rows and returns to the login screen.
     * The negative button only dismisses the dialog.
     */
    private void logoutUser() {
        final Dialog dialog = new Dialog(DashBoardActivity.this);
        dialog.setContentView(R.layout.layoutdialog);

        TextView tv = (TextView) dialog.findViewById(R.id.mesg);

        tv.setText(getString(R.string.logoutconfirm));
        dialog.show();
        ((Button) dialog.findViewById(R.id.positive)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                session.setLogin(false);
                sharedPreferences =getSharedPreferences("notification_islogin", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("notif","no");
                // commit writes synchronously, so the value is stored before the activity
                // finishes.
                editor.commit();
                // The request is asynchronous and its reply is ignored, so logout continues
                // without waiting for the server.
                updatechatstatus(users.get("empid"));
                    db.deleteUsers();
                Intent intent = new Intent(DashBoardActivity.this, LoginActivity.class);
                intent.putExtra("logout", "logout");
                // CLEAR_TOP closes the activities above an existing LoginActivity in the task, so
                // back does not lead into the signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }

        });
        ((Button) dialog.findViewById(R.id.negative)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }


        });
    }
    @Override
    public void onBackPressed() {

            super.onBackPressed();


    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.w("MainActivity", "onResume");
// The same receiver is registered for both actions. The single unregister in onPause removes it
// from both filters, so broadcasts arrive only while the screen is in the foreground.
LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
        new IntentFilter("RegistrationSuccess"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationError"));
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.w("MainActivity", "onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /** The location updates getLocation asked for end with the screen. */
    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }


    /**
     * Stores the map that getMapAsync delivers; every other use of map reads this field.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    /**
     * Asks the fragment with id map for its GoogleMap, and onMapReady receives it.
     */
    private void initilizeMap() {
        if (map == null) {
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(
                    R.id.map);
            mapFragment.getMapAsync(this);
            map.setTrafficEnabled(true);
            if (map == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    /**
     * Required by LocationListener. Updates from getLocation's registrations arrive here and are
     * ignored, so location_curr only ever holds the fix read in onCreate.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Posts tag driverinfo with the employee id and expects JSON with a status and an info object
     * holding name and emp_photo. A body of exactly "null" is ignored. When a photo name is
     * present, the photo is downloaded synchronously, shown in the header and its URL saved under
     * photolink. The same photo is drawn into the driver marker at location_curr, or with no fix
     * the camera moves to the fixed UAE point. An empty emp_photo skips the photo, marker and
     * camera steps, and the failure handler does nothing.
     */
    private  void  GetDriverInfo(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag",  "driverinfo");
        params.put("emp_id",   users.get("empid"));
        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int  i, Header[] headers,byte[] res) {
                String response = new String(res);
                SharedPreferences pref = getSharedPreferences("photolink", MODE_PRIVATE);
                System.out.println(response);
                JSONObject object = null;

                try {

                    if (!response.equals("null")) {
                        object = new JSONObject(response);
                        if(object.getString("status").equals("true")) {
                            JSONObject userjso = object.getJSONObject("info");
                            name.setText(userjso.getString("name"));
                            if(!userjso.getString("emp_photo").equals("")){
                                // getBitmapFromURL returns null on an IOException or an
                                // undecodable body, and the header and marker photo then get no
                                // image.
                                Bitmap bitmap = getBitmapFromURL(AppConfig.img_url + userjso.getString("emp_photo"));

                                img.setImageBitmap(bitmap);

                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("photolink",AppConfig.img_url + userjso.getString("emp_photo"));
                                editor.apply();

                                LatLng UAE = new LatLng(25.2048, 55.2708);
                                map.getUiSettings().setAllGesturesEnabled(true);

                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                View marker = inflater.inflate(R.layout.drivermarker, null);
                                ImageView photo = (ImageView)marker.findViewById(R.id.photo);
                                photo.setImageBitmap(bitmap);

                                MarkerOptions options = new MarkerOptions();

                                if(location_curr!=null){
                                    options.position(new LatLng(location_curr.getLatitude(),location_curr.getLongitude()));
                                    // The marker layout holding the photo is rendered to a bitmap,
                                    // because MarkerOptions.icon accepts an image descriptor and
                                    // not a view.
                                    options.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(DashBoardActivity.this,marker)));
                                    options.snippet("driver");
                                    map.addMarker(options);
                                    // moveCamera jumps to the point first, and then zoom level 10
                                    // is animated from there.
                                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location_curr.getLatitude(),location_curr.getLongitude())));
                                    map.animateCamera(CameraUpdateFactory.zoomTo(10));
                                }
                                else {
                                    map.moveCamera(CameraUpdateFactory.newLatLng(UAE));
                                    map.animateCamera(CameraUpdateFactory.zoomTo(10));
                                }
                            }
                        }
                        else
                            Toast.makeText(DashBoardActivity.this,"Username or password is incorrect.", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
    /**
     * Sends the push token with tag reg and the employee id; the reply is not read, and a failure
     * only prints a line.
     */
    private  void  Registration(final String token){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag",  "reg");
        params.put("emp_id",   users.get("empid"));
        params.put("reg_id", token);
        System.out.println("reg id to server");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int  i, Header[] headers,byte[] res) {
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                System.out.println("Failed");
            }
        });
    }
    /**
     * Assigned in onCreate before any task request is sent, so both of GetTaskInfo's handlers can
     * stop its spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Posts tag taskinfo. A reply with status true carries a count object (total, pending,
     * complete, incomplete, as strings) and an info array of tasks with order_status, latitude,
     * longitude and text fields. The counters and summary are written first, and then the markers
     * are rebuilt. It is called at start, from the posted refresh Runnable and from onRefresh, and
     * each reply replaces the arrays and markers in full.
     */
    private  void  GetTaskInfo(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag",  "taskinfo");
        params.put("emp_id",   users.get("empid"));
        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int  i, Header[] headers,byte[] res) {
                String response = new String(res);
                System.out.println(response);
                JSONObject object;
                try {
                    if (!response.equals("null")) {
                        object = new JSONObject(response);
                        if (object.getString("status").equals("true")) {
                            JSONObject userjso = object.getJSONObject("count");

                            alljobstv.setText(userjso.getString("total"));
                            pendingjobstv.setText(userjso.getString("pending"));
                            completejobstv.setText(userjso.getString("complete"));
                            incompletejobstv.setText(userjso.getString("incomplete"));
                            // The summary reads completed over total; for example, complete 3 and
                            // total 8 show 3/8.
                            jobsum.setText(userjso.getString("complete")+"/"+userjso.getString("total"));
                            if(Integer.parseInt(userjso.getString("pending"))>1){
                                pends.setText(userjso.getString("pending")+" "+getString(R.string.pendingjobs));
                            }
                            else{
                                pends.setText(userjso.getString("pending")+" "+getString(R.string.pendingjobs));
                            }


                            JSONArray tasks = object.getJSONArray("info");
                            k = tasks.length();
                            // The arrays are sized to the task count and replaced on every load,
                            // so a parsed index refers to the latest response. The markers of the
                            // previous load are taken off the map first.
                            if (markers != null) {
                                for (Marker old : markers) {
                                    if (old != null) {
                                        old.remove();
                                    }
                                }
                            }
                            markers = new Marker[k];
                            order_no = new String[k];
                            location = new String[k];
                            description = new String[k];
                            for (int m = 0; m < tasks.length(); m++) {
                                JSONObject task = tasks.getJSONObject(m);
                                j++;
                                // Only these four statuses get a marker, and any other status
                                // leaves its slots null, which the removal loop above skips. The
                                // inprogress and pending statuses share the pending marker layout.
                                switch(task.getString("order_status")){
                                    case "complete": {
                                        LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        View marker1 = inflater1.inflate(R.layout.completemarker, null);
                                        LatLng coord = new LatLng(Double.parseDouble(task.getString("latitude")), Double.parseDouble(task.getString("longitude")));
                                        order_no[m] = task.getString("order_no");
                                        location[m] = task.getString("location");
                                        description[m] = task.getString("order_desc");
                                        // The snippet is the task's index in this reply; the
                                        // fourth task gets "3", which onMarkerClick parses back to
                                        // read order_no[3].
                                        markers[m] = map.addMarker(new MarkerOptions().position(coord).snippet(""+m).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(DashBoardActivity.this, marker1))));
                                        break;
                                    }
                                    case "inprogress":{
                                        LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        View marker1 = inflater1.inflate(R.layout.pendingmarker, null);
                                        LatLng coord = new LatLng(Double.parseDouble(task.getString("latitude")), Double.parseDouble(task.getString("longitude")));
                                        order_no[m] = task.getString("order_no");
                                        location[m] = task.getString("location");
                                        description[m] = task.getString("order_desc");
                                        markers[m] = map.addMarker(new MarkerOptions().position(coord).snippet(""+m).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(DashBoardActivity.this, marker1))));
                                        break;
                                    }
                                    case "pending":{
                                        LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        View marker1 = inflater1.inflate(R.layout.pendingmarker, null);
                                        LatLng coord = new LatLng(Double.parseDouble(task.getString("latitude")), Double.parseDouble(task.getString("longitude")));
                                        order_no[m] = task.getString("order_no");
                                        location[m] = task.getString("location");
                                        description[m] = task.getString("order_desc");
                                        markers[m] = map.addMarker(new MarkerOptions().position(coord).snippet(""+m).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(DashBoardActivity.this, marker1))));
                                        break;
                                    }
                                    case "incomplete":{
                                        LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        View marker1 = inflater1.inflate(R.layout.incompletemarker, null);
                                        LatLng coord = new LatLng(Double.parseDouble(task.getString("latitude")), Double.parseDouble(task.getString("longitude")));
                                        order_no[m] = task.getString("order_no");
                                        location[m] = task.getString("location");
                                        description[m] = task.getString("order_desc");
                                        markers[m] = map.addMarker(new MarkerOptions().position(coord).snippet(""+m).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(DashBoardActivity.this, marker1))));
                                        break;
                                    }
                                }

                            }
                        }
                        else
                            Toast.makeText(DashBoardActivity.this,"Username or password is incorrect.", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on every successful HTTP response, including status "false" and JSON
                // errors, so the pull-to-refresh spinner stops. onFailure stops it too.
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(DashBoardActivity.this, R.string.servererror, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Renders a view that is not attached to any window into a bitmap. The raw pixel counts passed
     * to measure carry no mode bits, which MeasureSpec reads as UNSPECIFIED, so the view measures
     * to its own content size, and the bitmap takes that size; a 48 by 60 pixel marker layout
     * gives a 48 by 60 bitmap. The context must be an Activity, because the display metrics come
     * from its window manager.
     */
    public Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    /**
     * Blocking download and decode that returns null on any IOException, and also when the body
     * does not decode as an image. The callers run it on the main thread under the StrictMode
     * policy set in onCreate.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Posts tag updatechatstatus with status 0 for the given employee; neither handler reads the
     * reply, so logout continues whatever the server answers.
     */
    private void updatechatstatus(final String empid){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatechatstatus");
        params.put("emp_id", empid);
        params.put("status", 0);
        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * Swipe-down reload; GetTaskInfo's handlers turn the spinner off on success and on failure.
     */
    @Override
    public void onRefresh() {
        GetTaskInfo();
    }

    /**
     * Sets the process default locale and the application resources' configuration, then restarts
     * this activity with its launch intent so that every string loads again in the new language;
     * for example, lang "ar" selects the Arabic resources. Nothing here stores the choice, so it
     * lasts only as long as the running process.
     */
    public void setLocale(Context context, String lang) {
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            context.getResources().updateConfiguration(config, null);
            // getIntent is the intent that launched this screen; with CLEAR_TOP and finish, the
            // new instance replaces the current one instead of stacking on top of it.
            Intent j = getIntent();
            j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(j);
            finish();
    }
}

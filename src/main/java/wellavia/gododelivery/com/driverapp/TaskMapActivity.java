/*
 * Base map screen: a subclass supplies the list activity to return to, a title, a marker icon and
 * the order statuses to show. onCreate asks for the map asynchronously. onMapReady sets the
 * camera, marker and info-window handlers and only then fetches tasks, so the map is set when the
 * reply arrives. Each matching task is added to tasks and given a marker whose snippet holds its
 * index there, which is how a marker tap finds its task. The tap builds a view that the
 * info-window adapter then returns.
 */
package wellavia.gododelivery.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's tasks of some statuses as markers on a map; a marker tap shows its order number,
 * location and description. Up and back return to the list the map was opened from.
 */
public abstract class TaskMapActivity extends ActionBarActivity implements OnMapReadyCallback {

    /**
     * The activity started again on Back or Up.
     */
    private final Class<?> list;
    private final int title, icon;
    /**
     * Order statuses to show; a task is kept only when its order_status equals one of them
     * exactly.
     */
    private final List<String> statuses;
    private GoogleMap map;
    // Row i of the server's answer; a marker's snippet is its index here.
    private final List<JSONObject> tasks = new ArrayList<JSONObject>();
    /**
     * Filled by the marker-click handler and returned by the info-window adapter, so it must be
     * set before showInfoWindow asks for it.
     */
    View view;

    /**
     * Package-private; each subclass's no-argument constructor, which Android uses to create the
     * activity, calls this with fixed values.
     */
    TaskMapActivity(Class<?> list, int title, int icon, String... statuses) {
        this.list = list;
        this.title = title;
        this.icon = icon;
        this.statuses = Arrays.asList(statuses);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskmap);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // A fixed starting centre, used until the tasks arrive.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(25.2048, 55.2708)));
        map.animateCamera(CameraUpdateFactory.zoomTo(10));
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The snippet is the task's index as text, so "2" picks the third kept task.
                JSONObject task = tasks.get(Integer.parseInt(marker.getSnippet()));
                view = getLayoutInflater().inflate(R.layout.tooltip_complete_incomplete, null);
                ((TextView) view.findViewById(R.id.ordno)).setText(task.optString("order_no"));
                ((TextView) view.findViewById(R.id.location)).setText(task.optString("location"));
                ((TextView) view.findViewById(R.id.desc)).setText(task.optString("order_desc"));
                marker.showInfoWindow();
                // Returning true consumes the tap, so the default camera move and info window are
                // skipped and showInfoWindow is called directly.
                return true;
            }
        });
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // While this returns a view, it replaces the whole window and getInfoContents is
                // not consulted.
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        GetTaskInfo();
    }

    private void GetTaskInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "taskinfo");
        params.put("emp_id", new DbHandler(this).getUserIdformDB());
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject object = new JSONObject(new String(response));
                    if (object.getString("status").equals("true")) {
                        JSONArray info = object.getJSONArray("info");
                        // Tasks and markers are cleared together, so snippet indexes keep matching
                        // positions in tasks.
                        tasks.clear();
                        map.clear();
                        for (int m = 0; m < info.length(); m++) {
                            JSONObject task = info.getJSONObject(m);
                            if (statuses.contains(task.getString("order_status"))) {
                                LatLng coord = new LatLng(Double.parseDouble(task.getString("latitude")), Double.parseDouble(task.getString("longitude")));
                                // The snippet is tasks.size() taken before the add, so the first
                                // match gets "0" and the second "1".
                                map.addMarker(new MarkerOptions().position(coord).snippet("" + tasks.size()).icon(BitmapDescriptorFactory.fromResource(icon)));
                                tasks.add(task);
                            }
                        }
                        if (!tasks.isEmpty()) {
                            JSONObject first = tasks.get(0);
                            // Only the centre moves; the zoom set in onMapReady stays.
                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(first.getString("latitude")), Double.parseDouble(first.getString("longitude")))));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up takes the same route as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The list finished itself when it opened this map, so it is opened again.
        startActivity(new Intent(this, list));
        // Ending the map leaves the reopened list in its place.
        finish();
    }
}

/*
 * Shows the task list returned by the server for the user id stored in the local database, and
 * lets the user pick one row to open its chat. onCreate wires the toolbar, swipe-to-refresh and
 * the ListView, then queues a first fetch; a swipe gesture calls onRefresh, which repeats the same
 * fetch. GetTaskInfo clears and refills the shared AllList and resets selection to -1, so a row
 * picked before a refresh is dropped. The row index held in selection is what the chat menu item
 * uses to find the order id.
 */
package wellavia.gododelivery.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.adapters.AllJobsAdapter;
import wellavia.gododelivery.com.driverapp.gettersetters.AllJobsGetterSetter;
import wellavia.gododelivery.com.driverapp.gettersetters.Group;
import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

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

public class AllJobsList extends ActionBarActivity implements
        SwipeRefreshLayout.OnRefreshListener{

    private AllJobsAdapter adapterAll;
	/**
	 * Backing list handed to every AllJobsAdapter built here; GetTaskInfo refills it and
	 * onOptionsItemSelected indexes into it with selection.
	 */
	private List<AllJobsGetterSetter> AllList= new ArrayList<>();
	AllJobsGetterSetter AGS;
	String mActivityTitle;
	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;
	NavigationView mNavigationView;
	private SwipeRefreshLayout swipeRefreshLayout;
    
	//ExpandableListView Dataset
	private ExpandableListView ExpandList;
	private ArrayList<Group> ExpListItems;
	private NavigatioExpandableAdapter ExpAdapter;
	ListView lv;
	/**
	 * -1 means no row is chosen; the chat menu item acts only when this is above -1.
	 */
	int selection = -1  ;
	private SessionManager session;
	CircleImageView mapview;

	DbHandler db;

	/**
	 * Clears the session login flag before opening LoginActivity, and finishes this activity so
	 * Back does not return to the task list.
	 */
	private void logoutUser() {
		session.setLogin(false);

		// Launching the login activity
		Intent intent = new Intent(this, LoginActivity.class);
	    intent.putExtra("logout", "logout");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.other_list_layout);
		// Must be created before the first GetTaskInfo call, which reads the user id from it.
		db = new DbHandler(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
	    setSupportActionBar(toolbar);

		// session manager
		session = new SessionManager(this);

		mActivityTitle = getTitle().toString();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);

        swipeRefreshLayout.setOnRefreshListener(this);

		lv=(ListView) findViewById(R.id.list);
		adapterAll=new AllJobsAdapter(this, AllList, selection);  //Initialize adapter
		lv.setAdapter(adapterAll);                                                 //Assign Adapter to listview
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selection = position;
				System.out.println(position);

				lv=(ListView) findViewById(R.id.list);
		        // The adapter is rebuilt with the new selection rather than notified, so the list
		        // is re-bound and setSelection moves it back to the tapped row.
		        adapterAll=new AllJobsAdapter(AllJobsList.this, AllList, selection);
				lv.setAdapter(adapterAll);
				lv.setSelection(position);
			}
		});
		
		mapview=(CircleImageView)findViewById(R.id.mapview);
		mapview.setOnClickListener(new View.OnClickListener() {
			          @Override
					  public void onClick(View v) {
				         // The map button leaves for the dashboard and finishes this screen.
				         Intent intent = new Intent(AllJobsList.this, DashBoardActivity.class);
			         	 startActivity(intent);
					     finish();
			         }
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282C")));



		// Posting to the view's queue runs the first fetch once the layout is attached, with the
		// refresh spinner shown.
		swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        GetTaskInfo();
                    }
                }
        );
        
	}   
	
	/**
	 * Drawer entries are returned in the order Dashboard, Refresh Tasks, Logout, not in the order
	 * they are created.
	 */
	public ArrayList<Group> SetStandardGroups() {

		Group group1 = new Group();
	    group1.setName("Refresh Tasks");
	    group1.setImage(R.drawable.loop);

	    Group group2 = new Group();
	    group2.setName("Dashboard");
	    group2.setImage(R.drawable.dashboard);
	    
	    
	    Group group3 = new Group();
	    group3.setName("Logout");
	    group3.setImage(R.drawable.poweroff);

	    ArrayList<Group> list = new ArrayList<Group>();
	    
	    list.add(group2);
	    list.add(group1);
	    list.add(group3);

		return list;
	}


	/**
	 * Posts tag "taskinfo" and emp_id to AppConfig.URL_REGISTER; the callbacks rebuild the list on
	 * success or just stop the spinner on failure.
	 */
	private void GetTaskInfo()
	{
        swipeRefreshLayout.setRefreshing(true);
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.put("tag", "taskinfo");
		params.put("emp_id", db.getUserIdformDB());
		System.out.println("getting driver info");
		client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String res = new String(response);
	            // Every successful reply first empties the list and clears the selection, so a
	            // "null" body or a false status leaves an empty list.
	            AllList.clear();
	            selection = -1;
	            adapterAll = new AllJobsAdapter(AllJobsList.this, AllList, selection);
	            lv.setAdapter(adapterAll);
				System.out.println(res);
                try{
                // A body that is the literal text "null" is treated as no tasks and skips parsing.
                if (!res.equals("null")) {
					JSONObject jObj = new JSONObject(res);

					if (jObj.getString("status").equals("true")) {
						JSONArray array = jObj.getJSONArray("info");
						System.out.println();
						for(int i=0;i<array.length();i++){
							AGS = new AllJobsGetterSetter();
							JSONObject object = array.getJSONObject(i);

                            // order_no and order_id use getString, so a row missing either throws
                            // JSONException and ends the loop; rows already added stay, while the
                            // other fields use optString and become "" when absent.
                            AGS.setOrder_no(object.getString("order_no"));
							AGS.setId(object.getString("order_id"));
							// For cust_name "A" and location "B" the destination becomes "A - B".
							AGS.setDestination(object.optString("cust_name")+" - "+object.optString("location"));
							AGS.setBuilding(object.optString("bldg_name"));
							AGS.setFloor(object.optString("floor_no"));
							AGS.setFlatno(object.optString("room_no"));
							AGS.setJob(object.optString("order_desc"));
							AGS.setStatus(object.optString("order_status"));
							AGS.setPhoneno(object.optString("cust_phone"));
							AGS.setLat(object.optString("latitude"));
							AGS.setLon(object.optString("longitude"));
							AGS.setTime(object.optString("order_time"));
							// Only "cash" and "credit_card" are mapped to display text; any other
							// value leaves the payment method unset on this row.
							if(object.optString("payment_method").equals("cash"))
							{
								AGS.setPayment_method("Cash");
							}
							else if(object.optString("payment_method").equals("credit_card"))
							{
								AGS.setPayment_method("Credit Card");
							}
							AGS.setAmount(object.optString("order_amount"));
							AllList.add(AGS);
						}
					} else {
						// Shown whenever the status field is anything other than "true".
						Toast.makeText(AllJobsList.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();
					}
				}
                 }
                catch(JSONException j){
                    j.printStackTrace();
                }
                // Reached after parsing or after a JSON error, so the spinner always stops on a
                // successful reply.
                adapterAll.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable arg3) {
                // On failure the list is not cleared, so the rows from the last successful fetch
                // stay visible.
                swipeRefreshLayout.setRefreshing(false);
			}

		});
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pending_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home/up arrow goes to the dashboard and closes this screen instead of
			// plain back navigation.
			case android.R.id.home:
				Intent intent2=new Intent(this, DashBoardActivity.class);
				startActivity(intent2);
				finish();
				return true;
			case R.id.chat:
				// selection is an index into AllList, which is why GetTaskInfo resets it whenever
				// the list is rebuilt.
				if(selection>-1) {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("id", AllList.get(selection).getId());
					startActivity(intent);
					return true;
				}
				else
				{
					Toast.makeText(AllJobsList.this,R.string.plsselecttask , Toast.LENGTH_SHORT).show();
					return false;
				}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
    public void onRefresh() {
        GetTaskInfo();
    }
}

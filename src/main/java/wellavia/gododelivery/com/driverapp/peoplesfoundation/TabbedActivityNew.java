/*
 * Drives the driver dashboard and listens for live events from Pusher. The header shows name,
 * photo, area and three task counts, a frame shows the Pending, Scheduled or Completed list, and a
 * side list offers logout behind a confirmation dialog. onCreate connects the Pusher client and
 * subscribes to two channels for the same event, then binds views, shows the Pending list and
 * fetches the profile. Each event that arrives on either channel is turned into a "New Task"
 * notification. onDestroy detaches this activity from the client and disconnects it.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.NavigatioExpandableAdapter;
import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.gettersetters.Group;
import wellavia.gododelivery.com.driverapp.model.Profile;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.fragment.CompleteFragment;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.fragment.PendingFragment;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.fragment.ScheduledFragment;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiClient;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for both the connection and the channels, so state changes, errors,
 * subscription results and events all arrive in the callbacks at the end of this class.
 */
public class TabbedActivityNew extends AppCompatActivity implements ConnectionEventListener, ChannelEventListener {

    LinearLayout pending,scheduled,complete;
    TextView pending_count,scheduled_count,complete_count;
    SwipeRefreshLayout swipeRefreshLayout;
    CircleImageView user_photo;
    TextView user_name,tv_title;
    TextView area;
    private SessionManager session;

    /**
     * Opened on "notification" and read for "token" by getProfile; logout repoints it at
     * "notification_islogin" right before finishing.
     */
    SharedPreferences sharedPreferences;
    /**
     * Created and connected in onCreate and disconnected in onDestroy; between those it holds this
     * activity as its listener.
     */
    Pusher pusher;
    //Expandable List
    private ExpandableListView ExpandList;
    private NavigatioExpandableAdapter ExpAdapter;
    private ArrayList<Group> ExpListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_new);
        sharedPreferences=getSharedPreferences("notification", Context.MODE_PRIVATE);
        session = new SessionManager(getApplicationContext());
        PusherOptions options = new PusherOptions();
        // The cluster selects the regional endpoint, and together with the key it has to match the
        // app registered with the service, or the connection fails and onError is called.
        options.setCluster("ap2");
        pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);
        // Passing this registers onConnectionStateChange and onError for the connection.
        pusher.connect(this);
        // The doubled backslash in the Java literal is a single one in the event name,
        // App\Events\NotifyUser; both channels bind that name with this activity, so an event on
        // either reaches onEvent and each success reaches onSubscriptionSucceeded.
        pusher.subscribe("ApprovedApplications16", this, "App\\Events\\NotifyUser");
        pusher.subscribe("ApprovedApplications17", this, "App\\Events\\NotifyUser");
        tv_title=(TextView)findViewById(R.id.tv_title);
        area=(TextView)findViewById(R.id.area);
        pending=(LinearLayout) findViewById(R.id.pending);
        scheduled=(LinearLayout) findViewById(R.id.scheduled);
        complete=(LinearLayout) findViewById(R.id.complete);
        pending_count=(TextView)findViewById(R.id.pending_count);
        scheduled_count=(TextView)findViewById(R.id.scheduled_count);
        complete_count=(TextView)findViewById(R.id.complete_count);
        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProfile();
            }
        });
        user_photo=(CircleImageView)findViewById(R.id.user_photo);
        user_name=(TextView)findViewById(R.id.user_name);

        // Pending is the default tab; the tiles below switch with indices 0, 1 and 2.
        LoadFragment(0);

        pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadFragment(0);
            }
        });
        scheduled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadFragment(1);
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadFragment(2);
            }
        });
        // This first fetch happens without a pull gesture, so the callbacks check isRefreshing
        // before stopping the spinner.
        getProfile();


        //Expandable list

        ExpandList = (ExpandableListView) findViewById(R.id.exp_list);
        ExpListItems = SetStandardGroups();
        ExpAdapter = new NavigatioExpandableAdapter(this, ExpListItems);
        ExpandList.setAdapter(ExpAdapter);
        ExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            boolean clicked=false;
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // the first group is the logout entry
                if(groupPosition==0){
                    clicked = true;
                    logoutUser();
                }

                // True marks the click as handled, so the logout group opens the dialog instead of
                // expanding.
                return clicked;
            }
        });


    }

    /**
     * The push client outlives the screen unless it is told: this screen stops hearing from it and
     * its connection is closed, so no notification or error comes from a dashboard that is gone.
     */
    @Override
    protected void onDestroy() {
        pusher.getConnection().unbind(ConnectionState.ALL, this);
        pusher.disconnect();
        super.onDestroy();
    }

    private void logoutUser() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layoutdialog);
        TextView mesg = (TextView) dialog.findViewById(R.id.mesg);
        mesg.setText(getString(R.string.logoutconfirm));
        dialog.show();
        Button Positive = (Button) dialog.findViewById(R.id.positive);
        Button Negative = (Button) dialog.findViewById(R.id.negative);

        Positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                session.setLogin(false);
                sharedPreferences=getSharedPreferences("notification_islogin", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit =sharedPreferences.edit();
                edit.putString("notif","no");
                // commit writes synchronously, so the value is stored before the login screen
                // starts.
                edit.commit();
                Intent i=new Intent(TabbedActivityNew.this,LoginActivity_New.class);
                i.putExtra("logout","logout");
                // An existing login screen in the task is brought forward with the activities
                // above it closed; finish then drops the dashboard so Back cannot reach it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                dialog.dismiss();
                finish();

            }
        });
        Negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Maps a tab index to a title and a new fragment and swaps it into frame_layout; for example
     * LoadFragment(2) shows "Completed" with a new CompleteFragment. Each call builds a fresh
     * instance, so re-tapping a tile reloads its list.
     */
    public void LoadFragment(int menuId) {
        Fragment fragment = null;
        switch (menuId) {
            case 0:
                tv_title.setText("Pending");
                fragment = PendingFragment.newInstance();
                break;

            case 1:
                tv_title.setText("Scheduled");
                fragment =ScheduledFragment.newInstance();
                break;
            case 2:
                tv_title.setText("Completed");
                fragment = CompleteFragment.newInstance();
                break;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragment);
        fragmentTransaction.commit(); // save the changes
    }

    /**
     * Retrofit on Android calls back on the main thread, so the callbacks below set views
     * directly.
     */
    public void getProfile()
    {
        ApiInterface apiInterface= ApiClient.getClient().create(ApiInterface.class);
        // With no saved token the header becomes "Bearer null".
        final Call<Profile> call = apiInterface.getProfile("Bearer "+sharedPreferences.getString("token",null));
        call.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {

                // Only status 200 updates the header; every other status shows a toast and leaves
                // the old name, counts and area in place.
                if(response.code()==200)
                {
                    Log.e("Profile Response",new Gson().toJson(response.body()));
                    user_name.setText(response.body().getName());
                    Picasso.get().load(ApiClient.getImageUrl()+response.body().getImage_url()).placeholder(R.drawable.driver).into(user_photo);

                    Log.e("Profile Response",response.body().getPending()+" "+response.body().getRescheduled()+" "+response.body().getCompleted());
                    pending_count.setText(response.body().getPending());
                    scheduled_count.setText(response.body().getRescheduled());
                    complete_count.setText(response.body().getCompleted());

                    String s_area_name=response.body().getS_area_name();
                    // Shown in brackets, so "North" reads "(North)".
                    area.setText("("+s_area_name+")");
                }
                else {

                    Toast.makeText(getApplicationContext(),"User Details Not Available",Toast.LENGTH_SHORT).show();

                }
                // After both branches, so the spinner stops whether or not data arrived.
                if(swipeRefreshLayout.isRefreshing())
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {

                Log.e("Profile Failure","Profile Failure");
                if(swipeRefreshLayout.isRefreshing())
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }


    /**
     * One-entry menu holding the logout item; the click handler expects it at position 0.
     */
    public ArrayList<Group> SetStandardGroups() {
        ArrayList<Group> list = new ArrayList<Group>();
        Group logoutGroup=new Group();
        logoutGroup.setName(getString(R.string.logout));
        logoutGroup.setImage(R.drawable.poweroff);
        list.add(logoutGroup);
        return list;
    }

    @Override
    public void onSubscriptionSucceeded(String channelName) {
        Log.e("pusher: subscribed","Yes");
    }

    @Override
    public void onEvent(String channelName, String eventName, String data) {
        Log.e("Channel Event","pusher: channel=" + channelName + " event= data=" + data);
        addNotification(data);
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange change) {

        // Only logged; a lost connection is not retried or shown from here.
        Log.e("State change to", change.getCurrentState() + " from " + change.getPreviousState());

    }

    @Override
    public void onError(final String message, String code, Exception e) {
        // Pusher calls this on its own thread; a toast needs the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),"pusher: There was a problem connecting! msg:"+message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * No content intent is attached, so the notification shows the title "New Task" and the
     * payload but tapping it opens nothing.
     */
    private void addNotification(String data) {

        NotificationCompat.Builder builder =new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.peoples_foundation_logo)
                .setContentTitle("New Task")
                .setContentText(data);

        // Add as notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means a second event replaces the first notification; only the latest
        // payload stays visible.
        manager.notify(0, builder.build());
    }
}

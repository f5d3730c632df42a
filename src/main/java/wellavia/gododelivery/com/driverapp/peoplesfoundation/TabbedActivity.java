/*
 * Builds the driver dashboard. The header shows the driver's name, photo and area and three task
 * counts, a content frame shows the Pending, Scheduled or Completed list, and a side list holds a
 * single logout entry. onCreate binds the views, shows the Pending list first, wires the three
 * count tiles to LoadFragment and pull-to-refresh to getProfile, then fetches the profile once.
 * getProfile reads a bearer token from the "notification" preferences and fills the header from
 * the server's answer. Logout goes through a confirmation dialog that clears the session flag,
 * writes "no" to a second preference file and opens the login screen.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabbedActivity extends AppCompatActivity {

    LinearLayout pending,scheduled,complete;
    TextView pending_count,scheduled_count,complete_count;
    SwipeRefreshLayout swipeRefreshLayout;
    CircleImageView user_photo;
    TextView user_name,tv_title;
    TextView area;
    private SessionManager session;

    /**
     * Opened on the "notification" file in onCreate and read for "token" by getProfile; the logout
     * handler repoints it at "notification_islogin" just before the activity finishes.
     */
    SharedPreferences sharedPreferences;
    //Expandable List
    private ExpandableListView ExpandList;
    private NavigatioExpandableAdapter ExpAdapter;
    /**
     * Backing list for the side menu, built by SetStandardGroups, so position 0 is the logout
     * entry the group click handler checks for.
     */
    private ArrayList<Group> ExpListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_new);
        // Must be assigned before getProfile runs at the end of onCreate, because the request
        // header is built from this file.
        sharedPreferences=getSharedPreferences("notification", Context.MODE_PRIVATE);
        session = new SessionManager(getApplicationContext());
        tv_title=(TextView)findViewById(R.id.tv_title);
        area=(TextView)findViewById(R.id.area);
        pending=(LinearLayout) findViewById(R.id.pending);
        scheduled=(LinearLayout) findViewById(R.id.scheduled);
        complete=(LinearLayout) findViewById(R.id.complete);
        pending_count=(TextView)findViewById(R.id.pending_count);
        scheduled_count=(TextView)findViewById(R.id.scheduled_count);
        complete_count=(TextView)findViewById(R.id.complete_count);
        // The spinner started by a pull is turned off only inside the getProfile callbacks, so
        // each callback path has to clear it.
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
        // This first fetch runs without a pull gesture, which is why the callbacks check
        // isRefreshing before switching the spinner off.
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

                // Returning true marks the click as handled, so the logout group opens the dialog
                // instead of trying to expand.
                return clicked;
            }
        });


    }


    /**
     * Shows a two-button confirmation; nothing about the session changes unless the positive
     * button is pressed.
     */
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
                // commit writes synchronously, so "no" is stored before the login screen is
                // started and this activity ends.
                edit.commit();
                Intent i=new Intent(TabbedActivity.this,LoginActivity_New.class);
                i.putExtra("logout","logout");
                // If the login screen is already in the task, the activities above it are closed
                // rather than a second copy being stacked; the extra passes the string "logout"
                // along.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                dialog.dismiss();
                // Removes the dashboard so Back from the login screen does not return to it.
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
     * Maps a tab index to a title and a new fragment, then swaps it into frame_layout; for example
     * LoadFragment(1) sets the title to "Scheduled" and replaces whatever list was shown with a
     * new ScheduledFragment. Each call makes a new instance, so tapping the same tile again
     * reloads that list.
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
        // The replacement is scheduled on the main thread rather than applied immediately.
        fragmentTransaction.commit(); // save the changes
    }

    /**
     * Builds the service from ApiClient and queues the profile request; Retrofit on Android
     * delivers the callbacks on the main thread, so they can update views directly.
     */
    public void getProfile()
    {
        ApiInterface apiInterface= ApiClient.getClient().create(ApiInterface.class);
        // If no token was saved, the header sent is "Bearer null".
        final Call<Profile> call = apiInterface.getProfile("Bearer "+sharedPreferences.getString("token",null));
        call.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {

                // Only status 200 fills the header; any other status, including other 2xx codes,
                // shows the toast and leaves the previous values on screen.
                if(response.code()==200)
                {
                    Log.e("Profile Response",new Gson().toJson(response.body()));
                    user_name.setText(response.body().getName());
                    // The photo URL is the image base plus the image_url from the server. The driver
                    // placeholder stays if loading fails.
                    Picasso.get().load(ApiClient.getImageUrl()+response.body().getImage_url()).placeholder(R.drawable.driver).into(user_photo);
                    pending_count.setText(response.body().getPending());
                    scheduled_count.setText(response.body().getRescheduled());
                    complete_count.setText(response.body().getCompleted());
                    Log.e("Profile Response",response.body().getPending()+" "+response.body().getRescheduled()+" "+response.body().getCompleted());
                    String s_area_name=response.body().getS_area_name();
                    // The area is shown in brackets, so "North" appears as "(North)".
                    area.setText("("+s_area_name+")");
                }else {

                    Toast.makeText(getApplicationContext(),"User Details Not Available",Toast.LENGTH_SHORT).show();

                }

                // Sits after both branches so the spinner stops whether or not data arrived.
                if(swipeRefreshLayout.isRefreshing())
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {

                Log.e("Profile Failure","Profile Failure");
                Toast.makeText(getApplicationContext(),"Oops something went wrong",Toast.LENGTH_SHORT).show();
                if(swipeRefreshLayout.isRefreshing())
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }


    /**
     * Returns a one-entry menu, the logout item with the power icon; the group click handler
     * relies on it being at position 0.
     */
    public ArrayList<Group> SetStandardGroups() {
        ArrayList<Group> list = new ArrayList<Group>();
        Group logoutGroup=new Group();
        logoutGroup.setName(getString(R.string.logout));
        logoutGroup.setImage(R.drawable.poweroff);
        list.add(logoutGroup);
        return list;
    }


    /**
     * Posts a notification with the given title and text; tapping it opens this activity through
     * the PendingIntent below.
     */
    private void addNotification(String title, String data) {
        NotificationCompat.Builder builder =new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.peoples_foundation_logo)
                .setContentTitle(title)
                .setContentText(data);

        Intent notificationIntent = new Intent(this,TabbedActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call and
        // refreshes its intent instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // Add as notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 0, each new notification replaces the one before instead of adding a
        // second.
        manager.notify(0, builder.build());
    }
}

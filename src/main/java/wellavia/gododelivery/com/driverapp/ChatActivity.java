/*
 * Shows the chat for one order, whose id comes from the intent extra "id", together with a header
 * holding that order's number, customer and place, description, status icon and last update time.
 * A handler reloads the whole chat every 10 seconds. Each reload posts tag "getmgrchat" and
 * rebuilds AllList, the list behind ChatAdapter, from one stored string. Sending a message shows
 * it in the list at once, posts it with tag "updatemgrchat" and reloads the header. Every request
 * goes to AppConfig.URL_REGISTER, and the server's action is chosen by its "tag" parameter.
 * onDestroy removes the handler's callbacks so the polling stops with the screen.
 */
package wellavia.gododelivery.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.adapters.ChatAdapter;
import wellavia.gododelivery.com.driverapp.gettersetters.ChatGetterSetter;
import wellavia.gododelivery.com.driverapp.gettersetters.Group;
import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends ActionBarActivity {
    private ChatAdapter chatAdapter;
    Button mapview;
    ChatGetterSetter CGS;
    DbHandler db;
    String mActivityTitle;
    private SessionManager session;
    ListView lv;
    TextView orderno;
    TextView taskinfo;
    ImageView photo;
    TextView lastupdated;
    private GoogleMap map;
    List<String> vehic = new ArrayList<>();
    List<String> vehic_lat = new ArrayList<>();
    List<String> vehic_lng = new ArrayList<>();
    List<String> dest = new ArrayList<>();
    List<String> dest_lng = new ArrayList<>();
    List<String> dest_lat = new ArrayList<>();
    LatLng veh;
    LatLng destin;
    EditText chat;
    TextView send;
    String time;
    String distance;
    private NavigatioExpandableAdapter ExpAdapter;
    private ArrayList<Group> ExpListItems;
    /**
     * The adapter is built on this one list object, so every reload clears and refills it in
     * place. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<ChatGetterSetter> AllList = new ArrayList<ChatGetterSetter>();
    /**
     * Created in onCreate and used only to carry the polling runnable. onDestroy empties it.
     */
    Handler h;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        db = new DbHandler(this);
        Toolbar toolbar_top = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);

        setSupportActionBar(toolbar_top);

        session = new SessionManager(ChatActivity.this);
        mActivityTitle = getTitle().toString();

        lv = (ListView) findViewById(R.id.list);

        chatAdapter = new ChatAdapter(ChatActivity.this, AllList);
        lv.setAdapter(chatAdapter);
        orderno = (TextView) findViewById(R.id.orderno);
        taskinfo = (TextView) findViewById(R.id.taskinfo);
        photo = (ImageView) findViewById(R.id.photo);
        lastupdated = (TextView) findViewById(R.id.lastupdated);
        // The header loads once here and again after each send. The chat itself is loaded by the
        // first run of the handler below.
        getOrderInfo(getIntent().getStringExtra("id"));

        // The runnable posts itself again after each run, so the chat keeps reloading until the
        // screen is destroyed. The first load happens at once.
        h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                GetTaskInfo(getIntent().getStringExtra("id"));
                h.postDelayed(this, 10000);        // reload the chat from the server every 10 seconds
            }
        });

        chat = (EditText) findViewById(R.id.tvchat);
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Empty text gives a toast and sends nothing. Text made only of spaces is not
                // empty and is sent.
                if (!chat.getText().toString().equals("")) {
                    // Locale.ENGLISH keeps the month abbreviation the same whatever the device's
                    // language, so all stored timestamps share one form.
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
                    DateFormat tfm = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    String finlaTime = tfm.format(new Date());
                    Date date = new Date();
                    String dt = dateFormat.format(date);
                    // The stored chat is one string. Each message is appended as "|" + sender +
                    // ":" + text + "^" + timestamp, with the timestamp as "dd-MMM-yy HH:mm". A
                    // message sent from here always has sender "D". The two separators cannot
                    // stand in the text, so a typed '|' or '^' goes as '/'.
                    String text = chat.getText().toString().replace('|', '/').replace('^', '/');
                    // The server update and the local add happen together, so the message shows
                    // before any reply comes back. The next poll clears AllList and rebuilds it
                    // from the server's string, which then decides what the list holds.
                    updatetaskbyid(getIntent().getStringExtra("id"), "|D:" + text + "^" + dt + " " + finlaTime);
                    CGS = new ChatGetterSetter();
                    // This is the same "text^timestamp" form that GetTaskInfo cuts from the stored
                    // string, so local and reloaded entries look alike to the adapter.
                    CGS.setMsg(text + "^" + dt + " " + finlaTime);
                    CGS.setPerson("D");
                    AllList.add(CGS);

                    chatAdapter.notifyDataSetChanged();
                    chat.setText("");
                    getOrderInfo(getIntent().getStringExtra("id"));
                } else {
                    Toast.makeText(ChatActivity.this, "Enter text to send..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));
    }

    /**
     * Asks for the stored chat of order id and rebuilds AllList from it. The handler in onCreate
     * calls it on every tick.
     */
    private void GetTaskInfo(String id) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "getmgrchat");
        params.put("order_id", id);

        System.out.println("getting driver info");

        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                String s = new String(response);
                // Clearing before parsing means a "null" body, a status other than "true" or a
                // JSONException leaves the chat empty until the next tick.
                AllList.clear();
                System.out.println(s);
                try {
                    if (!s.equals("null")) {
                        JSONObject jresponse = new JSONObject(s);
                        if (jresponse.getString("status").equals("true")) {
                            JSONObject obj = jresponse.getJSONObject("info");
                            String chat = obj.getString("chat");
                            // messages are separated by '|', each one starts with the sender and a separator
                            String[] chatarr = chat.split("\\|");
                            // Example: "|D:hi^t|M:ok^t" splits into "", "D:hi^t" and "M:ok^t".
                            // Index 0 is the empty piece before the first '|', so the loop starts
                            // at 1.
                            for (int j = 1; j < chatarr.length; j++) {
                                CGS = new ChatGetterSetter();
                                // Empty pieces come from two '|' in a row or a trailing '|' and
                                // are skipped. Every kept piece needs at least two characters for
                                // substring(2).
                                if(!chatarr[j].equals("")) {
                                    // substring(2) drops the sender and its ':', so "D:hi^t" gives
                                    // message "hi^t" and person "D". The sender is taken as
                                    // exactly one character.
                                    CGS.setMsg(chatarr[j].substring(2));
                                    CGS.setPerson(chatarr[j].substring(0, 1));
                                    AllList.add(CGS);
                                }
                            }
                        } else {
                            Toast.makeText(ChatActivity.this,
                                    "Username or password is incorrect.", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (JSONException jres) {
                    jres.printStackTrace();
                }

                // Runs on every path after the try, so the view matches the list whether it was
                // refilled or left empty.
                chatAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] e, Throwable throwable) {
            }

        });
    }

    /**
     * Posts one piece already formatted by the send button as "msg", with the order id. Both
     * callbacks do nothing, so the result is never checked.
     */
    private void updatetaskbyid(String id, String msgtext) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatemgrchat");
        params.put("order_id", id);
        params.put("msg", msgtext);

        System.out.println("getting driver info");

        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] e, Throwable throwable) {
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The user id is read from the local database before deleteUsers runs. Reversing these two
     * steps would send the status update without the id.
     */
    private void logoutUser() {
        session.setLogin(false);
        updatechatstatus("" + db.getUserIdformDB());
        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(ChatActivity.this, LoginActivity.class);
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
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) clears everything posted to h, including the
        // self-reposting runnable. Without it the polling would go on after the screen is gone.
        h.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Loads one order by id and fills the header views. The reply is used only when its status is
     * "true".
     */
    private void getOrderInfo(String id) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "taskinfobyid");
        params.put("order_id", id);

        System.out.println("getting driver info");

        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                System.out.println("On success");
                try {
                    String s = new String(response);
                    System.out.println(s);
                    JSONObject jresponse = new JSONObject(s);
                    JSONObject obj;
                    if (jresponse.getString("status").equals("true")) {
                        obj = jresponse.getJSONObject("info");

                        String orderno = obj.getString("order_no");
                        // optString gives "" for a missing field, so the line reads " - place" or
                        // "name - " rather than failing. A missing order_no or order_desc throws
                        // before any view is changed.
                        String dest = obj.optString("cust_name") + " - " + obj.optString("location");

                        String desc = obj.getString("order_desc");

                        ChatActivity.this.orderno.setText(orderno);
                        ChatActivity.this.taskinfo.setText(dest + "\r\n" + desc);
                        // Any other status leaves the image that was shown before.
                        switch (obj.optString("order_status")) {
                            case "pending":
                                photo.setImageResource(R.drawable.pendingpackage);
                                break;
                            case "complete":
                                photo.setImageResource(R.drawable.completepackage);
                                break;
                            case "incomplete":
                                photo.setImageResource(R.drawable.incompletepackage);
                                break;
                        }
                        // Takes characters 11 to 15 of the value, so it needs at least 16
                        // characters. A shorter value throws StringIndexOutOfBoundsException,
                        // which the JSONException catch does not handle.
                        lastupdated.setText(obj.getString("last_updated").substring(11, 16));
                    }
                } catch (JSONException jres) {
                    jres.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] e, Throwable throwable) {
            }

        });
    }

}

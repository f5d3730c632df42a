/*
 * Runs a driver's work screen for one delivery order. It fetches the order by the id from the
 * launching intent, pins it on the map with an info window, and lets the driver send a location
 * update or a status update. It also lets the driver take up to three "before" and three "after"
 * photos, which are date-stamped, Base64-encoded and posted. Every server call posts to
 * AppConfig.URL_REGISTER, and a "tag" parameter picks the action. The getOrderInfo callback fills
 * the order fields and lati/longi, then calls initilizeMap, which draws on the map stored by
 * onMapReady. The photo buttons set type and kind, which the encoder and upload read later, and
 * before/after only rise when an upload succeeds.
 */
package wellavia.gododelivery.com.driverapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;
import wellavia.gododelivery.com.driverapp.utils.LocationManager_check;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own LocationListener for the updates getLocation requests, but its listener
 * callbacks are empty, so positions come only from last-known fixes. It is also the
 * OnMapReadyCallback that receives the map.
 */
public class JobStatusUpdate extends ActionBarActivity implements LocationListener, OnMapReadyCallback {

    /**
     * location, description, order_no, amount and payment_type start empty and are filled from the
     * taskinfobyid response. The info window shows them, and order_no also names the saved photo
     * file.
     */
    String location = "";
    String description = "";
    String order_no = "";
    /**
     * These views are looked up again each time the info window is built, so they always point
     * into the newest inflated tooltip.
     */
    TextView loc;
    /**
     * This holds the fix getLocation last returned. It is kept between calls, so a call that reads
     * no provider can return an earlier fix.
     */
    Location loc1;
    TextView desc;
    TextView remarks;
    TextView amounttv;
    TextView payment_method;
    String amount = "";
    String payment_type = "";
    private GoogleMap map;
    View view;
    /**
     * selectImage passes REQUEST_CAMERA as the request code, but onActivityResult reads neither
     * request code.
     */
    int REQUEST_CAMERA = 0;
    int SELECT_FILE = 1;

    MapFragment mapFragment;
    /**
     * id comes from the "id" extra and is sent as the order id in lookups and updates. ord_no
     * comes from the "ord_no" extra and is used in photo uploads and the signature hand-off.
     */
    String id;
    String ord_no;
    String mActivityTitle;
    private SessionManager session;
    DbHandler db;
    /**
     * Both coordinates start at 0.0, and stay there until getOrderInfo parses the order's
     * latitude and longitude.
     */
    Double lati = 0.0, longi = 0.0;
    String longs = "";
    String lats = "";
    /**
     * This stays null until getLocation finds a fix. The status button and updateLocation refresh
     * it and stop with a toast while it is null.
     */
    Location location_curr=null;
    /**
     * The manager is kept in a field so onDestroy can unregister the updates that getLocation
     * requested.
     */
    LocationManager locationManager;
     boolean isGPSEnabled = false;
     boolean isNetworkEnabled = false;
     boolean canGetLocation = false;
    /**
     * The map arrives asynchronously from getMapAsync. initilizeMap and drawmap dereference this
     * field, so they need this callback to have run first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jobstatusupdate);
        db = new DbHandler(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(toolbar);
        session = new SessionManager(this);
        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Photos are written to the root of external storage, as order_no + "_" + type + ".png".
        // The field is static, so every instance shares it.
        tempDir = Environment.getExternalStorageDirectory() + "/";
        // One progress dialog serves the image upload. onPreExecute replaces its message, and the
        // upload callbacks hide it.
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("Uploading image,Please wait...");
        prgDialog.setCancelable(false);
        mActivityTitle = getTitle().toString();
        id = getIntent().getStringExtra("id");
        ord_no = getIntent().getStringExtra("ord_no");

        System.out.println(getIntent().getStringExtra("id"));
        // getOrderInfo returns at once. The response arrives later, fills the order fields and
        // coordinates, and then draws the map.
        getOrderInfo(id);

        LocationManager_check manager_check = new LocationManager_check(this);
        // An initial fix is taken only when the checker reports location service available.
        // Otherwise its createLocationServiceError is called and location_curr stays null until a
        // later getLocation call.
        if (manager_check.isLocationServiceAvailable() == true) {
            location_curr = getLocation();
        } else {
            manager_check.createLocationServiceError();
        }


        // This replaces the SessionManager built a few lines above with one built on the
        // application context, and the first instance is dropped.
        session = new SessionManager(getApplicationContext());




        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        // The overlay behind the action menu starts fully transparent and is only dimmed while the
        // menu is open.
        frameLayout.getBackground().setAlpha(0);

        final FloatingActionsMenu fabMenu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
        final FloatingActionButton beforefab = (FloatingActionButton) findViewById(R.id.fab_before);
        final FloatingActionButton afterfab = (FloatingActionButton) findViewById(R.id.fab_after);
        final FloatingActionButton updatelocation = (FloatingActionButton) findViewById(R.id.fab_poi);

        beforefab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // before counts successful "before" uploads, so a new capture can start while one
                // is still uploading. For example, with before at 2 a tap names the photo
                // before_3, and once that upload succeeds before becomes 3 and later taps only
                // show the toast.
                if(before<3)
                {
                    selectImage();
                    // startActivityForResult returns at once, so type and kind are set before the
                    // camera result arrives and the upload reads them.
                    type = "before_"+(before+1);
                    kind = "before";
                }
                else
                {
                    Toast.makeText(JobStatusUpdate.this,R.string.threephotosalready_str,Toast.LENGTH_SHORT).show();
                }


            }
        });

        afterfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // This mirrors the "before" button. The after counter only rises in the upload's
                // success handler, so the limit of three counts uploaded photos, not captures.
                if(after<3)
                {

                    selectImage();
                    type = "after_"+(after+1);
                    kind = "after";
                }
                else
                {
                    Toast.makeText(JobStatusUpdate.this,R.string.threephotosalready_str,Toast.LENGTH_SHORT).show();
                }

            }
        });

        updatelocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The confirmation dialog reuses one Button variable for both actions. The
                // positive button posts the current location and closes the dialog, and the
                // negative button only closes it.
                final Dialog dialog = new Dialog(JobStatusUpdate.this);
                dialog.setContentView(R.layout.layoutdialog);
                TextView mesg = (TextView) dialog.findViewById(R.id.mesg);
                mesg.setText(getString(R.string.realywanttoupdatelocation_str));
                dialog.show();

                Button declineButton = (Button) dialog.findViewById(R.id.positive);
                declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateLocation(id);
                        dialog.dismiss();
                    }
                });
                declineButton = (Button) dialog.findViewById(R.id.negative);
                declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        });







        // While the menu is open, the overlay is dimmed to alpha 240 and takes every touch to
        // collapse the menu. Collapsing clears the listener so touches reach the views below
        // again.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });



        // Each press recomputes the distance flag and opens the remarks dialog. The flag it stores
        // in the status field is later sent as update_status.
        Button statusupdate = (Button) findViewById(R.id.statusupdate);
        statusupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Distance in metres from the device to the order's coordinates. Beyond 200 m the
                // update is flagged "false", within it "true". Without a fix nothing is sent.
                Location locationA = new Location("");

                locationA.setLatitude(lati);
                locationA.setLongitude(longi);
                location_curr = getLocation();
                if (location_curr == null) {
                    Toast.makeText(JobStatusUpdate.this,"Current location is not available, please try again.",Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, 150 m sets status to "true" and 250 m sets it to "false". Until
                // getOrderInfo has filled lati and longi, the target is 0,0, so the flag is
                // usually "false".
                float distance = location_curr.distanceTo(locationA);

                if(distance>200)
                {
                    status = "false";
                }
                else
                {
                    status = "true";
                }

                // The dialog holds a remarks field and three buttons. Each button refuses to act
                // while the remarks are empty.
                LayoutInflater li = LayoutInflater.from(JobStatusUpdate.this);
                View promptsView = li.inflate(R.layout.compincompinpro, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        JobStatusUpdate.this);

                // set the prompt layout to the alert dialog builder
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);
                Button endtask = (Button) promptsView.findViewById(R.id.my_swipe_button1);
                Button incomplete = (Button) promptsView.findViewById(R.id.my_swipe_button2);
                Button inprogress = (Button) promptsView.findViewById(R.id.my_swipe_button3);

                alertDialogBuilder
                        .setCancelable(true);

                // create alert dialog
                final AlertDialog finalAlertDialog = alertDialogBuilder.create();

                // show it
                finalAlertDialog.show();


                endtask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Ending the task posts nothing here. It passes the order id, order
                        // number, order coordinates and remarks to CaptureSignature and closes the
                        // dialog. The distance flag is not passed along.
                        if(!userInput.getText().toString().equals(""))
                        {
                            Intent i = new Intent(JobStatusUpdate.this,CaptureSignature.class);
                            i.putExtra("id",id);
                            i.putExtra("order_no",ord_no);
                            i.putExtra("lts",lati);
                            i.putExtra("lngs",longi);
                            i.putExtra("remarks",userInput.getText().toString());
                            finalAlertDialog.dismiss();
                            startActivity(i);
                        }
                        else
                        {
                            Toast.makeText(JobStatusUpdate.this,"Please add your remarks and then submit.",Toast.LENGTH_SHORT).show();
                        }

                    }
                });


                incomplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!userInput.getText().toString().equals(""))
                        {
                            // The distance flag goes as update_status and the literal "incomplete"
                            // as status.
                            updatestatus(id,userInput.getText().toString(),status,"incomplete");
                            // The status post is asynchronous and not awaited, so its response can
                            // arrive after this activity has finished.
                            Intent i = new Intent(JobStatusUpdate.this,PendingJobList.class);
                            startActivity(i);
                            finish();
                        }
                        else
                        {
                            Toast.makeText(JobStatusUpdate.this,"Please add your remarks and then submit.",Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                inprogress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!userInput.getText().toString().equals(""))
                        {
                            updatestatus(id,userInput.getText().toString(),status,"inprogress");
                            Intent i = new Intent(JobStatusUpdate.this,PendingJobList.class);
                            startActivity(i);
                            finish();
                        }
                        else
                        {
                            Toast.makeText(JobStatusUpdate.this,"Please add your remarks and then submit.",Toast.LENGTH_SHORT).show();
                        }


                    }
                });

            }
        });

        // The up arrow enabled here is handled in onOptionsItemSelected, which returns to the
        // pending job list.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));


    }


    /**
     * Posts the current device fix for the order. Failures are silent, and the toast shows only on
     * success. Without a fix nothing is posted.
     */
    void updateLocation(String orderid)
    {
        location_curr = getLocation();
        if (location_curr == null) {
            Toast.makeText(JobStatusUpdate.this,"Current location is not available, please try again.",Toast.LENGTH_SHORT).show();
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The server reads the action from "tag". The coordinates are put as doubles from the
        // fresh fix, not from the order.
        params.put("tag", "updatelocation");
        params.put("orderid", orderid);
        params.put("latitude", (location_curr.getLatitude()));
        params.put("longitude", (location_curr.getLongitude()));

        // The response body is ignored. Only the success toast tells the driver anything, and a
        // failure shows nothing.
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                System.out.println("On success");
                Toast.makeText(JobStatusUpdate.this, "Client location is updated.", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });


    }

    String time;
    /**
     * encodedString is the Base64 image that makeHTTPCall sends. safeString is a URL-safe variant
     * built next to it. mypath is the PNG file written under tempDir.
     */
    String encodedString,safeString;
    File mypath;
    /**
     * ACTION_IMAGE_CAPTURE is sent without an output URI, so the camera returns a small thumbnail
     * Bitmap in the "data" extra, which encodeImagetoString reads.
     */
    private void selectImage() {


        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Neither the request code nor the result code is checked. Any result that carries an
        // Intent is treated as a captured photo, and a capture that returns no data is skipped.
        if (data != null) {

            encodeImagetoString(data);
        }
    }

    public static String tempDir;
    public String current = null;


    /**
     * The work runs in an AsyncTask. In the background it saves the thumbnail to a PNG file,
     * inserts it into MediaStore and reads it back. It then stamps the current time on a mutable
     * copy, re-encodes that as PNG and Base64-encodes it into encodedString. onPostExecute runs on
     * the UI thread and starts the upload.
     */
    public void encodeImagetoString(final Intent data) {

        new AsyncTask<Void, Void, String>() {

            protected void onPreExecute() {

                prgDialog.setMessage(getString(R.string.plswaitimageupload_str));
                prgDialog.setCancelable(false);
                prgDialog.show();

            };

            @Override
            protected String doInBackground(Void... params) {

                // This date is only printed. The file name uses order_no and type instead.
                SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy"); // Just the date
                String date = df.format(new Date());
                System.out.println(date);

                // For example, order_no "A12" with type "before_2" gives "A12_before_2.png".
                // Before the order info has loaded, order_no is empty and the name becomes
                // "_before_2.png".
                current = order_no+"_"+type+".png";
                mypath = new File(tempDir, current);


                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Bitmap savedBitmap = null;

                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(mypath);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.flush();


                    // insertImage returns the new content URI as a string, or null. The value is
                    // kept in url, the upload's success handler uses it, and it decides which
                    // bitmap gets stamped.
                    url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
                    System.out.println("Mypath :"+mypath.getPath());
                    System.out.println("URL :"+url);
                    if (url != null) {
                        savedBitmap = MediaStore.Images.Media.getBitmap(
                                getContentResolver(), Uri.parse(url));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A mutable copy is needed because a Canvas can only draw on a mutable bitmap.
                // When the picture could not be stored or read back, the camera's own is stamped.
                Bitmap bmpWithBorder = (savedBitmap != null ? savedBitmap : bitmap).copy(Bitmap.Config.ARGB_8888, true);
                // The stamp uses "yyyy-MM-dd HH:mm:ss" in the default locale, read at encode time
                // rather than at capture time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());


                // Stamp the current date and time onto the photo
                Canvas canvas = new Canvas(bmpWithBorder);
                Paint paint = new Paint();
                // The text is 15 px high and drawn 10 px from the left, with its baseline 10 px
                // above the bottom edge, so it sits in the lower-left corner.
                paint.setTextSize(15);
                paint.setColor(Color.parseColor("#FFFC5A1A"));
                paint.setStyle(Paint.Style.FILL);

                float height = paint.measureText("yY");

                float x_coord = 10;

                canvas.drawText(currentDateandTime, x_coord, bmpWithBorder.getHeight()-10, paint);


                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bmpWithBorder.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byte_arr = stream.toByteArray();

                // Base64.DEFAULT wraps lines every 76 characters. The uploaded value is
                // encodedString.
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                // The replacements turn '+' into '-' and '/' into '_'. Line breaks from DEFAULT
                // stay in the string.
                safeString = encodedString.replace('+', '-');
                safeString = safeString.replace('/', '_');
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                // Put converted Image string into Async Http Post param
                triggerImageUpload();
            }
        }.execute(null, null, null);
    }

    ProgressDialog prgDialog;
    /**
     * This only delegates to makeHTTPCall, which reads encodedString, ord_no and type from the
     * fields.
     */
    public void triggerImageUpload() {

        makeHTTPCall();
    }




    /**
     * url starts empty and is overwritten by each insertImage result, including null.
     */
    String url = "";

    int before = 0;
    int after = 0;
    /**
     * status is "true" until the status button recomputes it from the distance. type and kind are
     * set by the photo buttons before each capture.
     */
    String status = "true";
    String type = "";
    String kind = "";
    // Uploads the encoded image to the server
    public void makeHTTPCall() {


        // The date is formatted as dd-MM-yyyy. "date" is sent with a leading "|". "type" combines
        // the date, ord_no and the photo type, so with ord_no "77" and type "after_1" it reads
        // DD-MM-YYYY_77_after_1.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy"); // Just the date
        String date = df.format(new Date());
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "uploadimage");
        params.put("image", encodedString);
        params.put("id",ord_no);
        params.put("date", "|"+date);
        params.put("type",date+"_"+ord_no+"_"+type);

        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"

                if(kind.equals("before"))
                {
                    before++;
                    System.out.println("In before :"+before);
                }
                else
                {
                    after++;
                    System.out.println("In after :"+after);
                }


                Location locationA = new Location("");

                // The coordinates are read from this activity's own intent under "lts"/"lngs",
                // defaulting to 0. The distance is only printed.
                locationA.setLatitude(getIntent().getDoubleExtra("lts",0));
                locationA.setLongitude(getIntent().getDoubleExtra("lngs",0));
                if (location_curr != null) {
                    System.out.println("Distance :"+location_curr.distanceTo(locationA));
                }

                prgDialog.hide();
                Toast.makeText(getApplicationContext(),
                        "Photo uploaded to system sucessfully",
                        Toast.LENGTH_LONG).show();
                // A File is built from the path part of the MediaStore URI string and deleted, and
                // the delete result is logged. This step is skipped when insertImage returned
                // null.
                if (url != null) {
                    File fdelete = new File(URI.create(url).getPath());
                    boolean del = fdelete.delete();
                    Log.v("log_tag", "deleted: " +url+del);
                }



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                // Hide Progress Dialog
                prgDialog.hide();
                // Only 404 and 500 get a message. Any other failure just hides the dialog.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found",
                            Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end",
                            Toast.LENGTH_LONG).show();
                }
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
        // Home, like back, opens the pending job list and finishes this screen rather than relying
        // on the back stack.
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(JobStatusUpdate.this,PendingJobList.class);
                startActivity(i);
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }


    /**
     * The user id is read from the database before deleteUsers runs, because the chat-status call
     * needs it. The login flag is cleared first, and LoginActivity gets the "logout" extra.
     */
    private void logoutUser() {
        session.setLogin(false);
        updatechatstatus(""+db.getUserIdformDB());
        db.deleteUsers();



        Intent intent = new Intent(JobStatusUpdate.this, LoginActivity.class);
        intent.putExtra("logout", "logout");
        startActivity(intent);
        finish();
    }

    /**
     * This sends status 0 for the given employee id. Both response handlers are empty, so the
     * result is never checked.
     */
    private void updatechatstatus(String emp_id)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatechatstatus");
        params.put("emp_id", emp_id);
        params.put("status", 0);
        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the pending job list is then started
        // explicitly so the driver always lands there.
        super.onBackPressed();
        Intent i = new Intent(JobStatusUpdate.this,PendingJobList.class);
        startActivity(i);
        finish();
    }
    /**
     * Updates requested in getLocation arrive here and are dropped. Positions are only taken from
     * getLastKnownLocation when getLocation is called.
     */
    public void onLocationChanged(Location arg0) {

    }

    /**
     * This clears the map, then adds point1 with the app icon and point2 as a titled "Destination"
     * marker. It needs the map from onMapReady.
     */
    public void drawmap(LatLng point1,LatLng point2)
    {

        map.clear();
        MarkerOptions mk = new MarkerOptions();
        mk.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
        mk.position(point1);
        map.addMarker(mk);
        map.addMarker(new MarkerOptions()
                .position(point2)
                .title("Destination"));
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

    /** The location updates getLocation asked for end with the screen. */
    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }


    /**
     * This is called from the getOrderInfo callback after parsing. It pins lati/longi with an icon
     * rendered from the pendingmarker layout, moves the camera there and animates to zoom 12. It
     * installs an info window adapter that builds the whole window, then opens the window.
     */
    private void initilizeMap() {


        map.setTrafficEnabled(true);

        map.getUiSettings().setAllGesturesEnabled(true);

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = li.inflate(R.layout.pendingmarker, null);

        LatLng cord = new LatLng(lati,longi);
        Marker mk = map.addMarker(new MarkerOptions().position(cord).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, marker))));
        map.moveCamera(CameraUpdateFactory.newLatLng(cord));
        map.animateCamera(CameraUpdateFactory.zoomTo(12));

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {

                view = getLayoutInflater().inflate(
                        R.layout.tooltip_complete_incomplete, null);
                loc = (TextView) view.findViewById(R.id.location);
                desc = (TextView) view.findViewById(R.id.desc);
                remarks = (TextView) view.findViewById(R.id.ordno);
                amounttv = (TextView) view.findViewById(R.id.amount);
                payment_method = (TextView) view.findViewById(R.id.payment_type);

                // Raw values "cash" and "credit_card" become labels. The field itself is
                // overwritten, so later rebuilds see "Cash" and keep the green color. Any other
                // value is shown unchanged in red.
                if (payment_type.equals("cash")) {
                    payment_type = "Cash";


                } else if (payment_type.equals("credit_card")) {
                    payment_type = "Credit Card";

                }

                if (payment_type.equals("Cash")) {
                    payment_method.setTextColor(Color.parseColor("#0BAB00"));
                    amounttv.setTextColor(Color.parseColor("#0BAB00"));

                } else {
                    payment_method.setTextColor(Color.parseColor("#F54F4F"));
                    amounttv.setTextColor(Color.parseColor("#F54F4F"));
                }
                amounttv.setText(amount);
                payment_method.setText(payment_type);
                // The view with id ordno, held in the remarks field, shows the order number.
                remarks.setText(order_no);
                loc.setText(location);

                desc.setText(description);


                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });


        mk.showInfoWindow();

        if(map == null) {
            Toast.makeText(getApplicationContext(),
                    "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * The view is measured and laid out using the screen's pixel size, and a drawing cache is
     * built. The view is then drawn into an ARGB_8888 bitmap of its measured size, which becomes a
     * marker icon.
     */
    public Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * This posts the status update. Latitude and longitude come from location_curr with a leading
     * "|", and the callers reach it only after the status button has found a fix. Remarks are
     * packed as "|time^remarks^status", for example "|dd-MMM-yy HH:mm^Left at door^incomplete",
     * with the time in English month form.
     */
    private void updatestatus(String orderid, final String remarks,String update_status,final String status)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm", Locale.ENGLISH);
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());


        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatetaskstatus");
        params.put("status",status);
        params.put("orderid", orderid);
        params.put("update_status",update_status);
        params.put("latitude", "|"+location_curr.getLatitude());
        params.put("longitude", "|"+location_curr.getLongitude());
        params.put("remarks", "|" + currentDateandTime + "^" + remarks + "^" + status);


        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                System.out.println("On success");

                try {

                    String response = new String(responseBody);
                    System.out.println(response);
                    JSONObject object = new JSONObject(response);
                    // The reply's "status" is parsed, but nothing follows a "true" result. A JSON
                    // error is only printed.
                    String success = object.getString("status");
                    if(success.equals("true"))
                    {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * This posts taskinfobyid for the order. initilizeMap runs after the try block even when
     * status is not "true" or the JSON fails, so the map is still drawn, at whatever coordinates
     * are held. A failed request shows nothing and draws no map.
     */
    private void getOrderInfo(String orderid)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "taskinfobyid");
        params.put("order_id", orderid);
        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                System.out.println("On success");

                try {

                    String response = new String(responseBody);
                    System.out.println(response);
                    JSONObject object = new JSONObject(response);
                    if(object.getString("status").equals("true"))
                    {


                        JSONObject obj = object.getJSONObject("info");
                        location = obj.getString("location");
                        description = obj.getString("order_desc");
                        order_no = obj.getString("order_no");
                        payment_type = obj.getString("payment_method");
                        amount = obj.getString("order_amount");
                        // The coordinates arrive as strings and are parsed to doubles, and the
                        // status button and the map marker use them.
                        lati =  Double.parseDouble(obj.getString("latitude"));
                        longi = Double.parseDouble(obj.getString("longitude"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                initilizeMap();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Each call registers this activity for updates with zero time and distance, then reads
     * last-known fixes. The network provider is tried first, and GPS only when that leaves loc1
     * null. If both providers are off, or an exception such as a missing permission occurs, loc1
     * keeps its previous value and is returned.
     */
    public Location getLocation() {
        try {


            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers disabled nothing is read, and canGetLocation keeps whatever
            // value it had before.
            if (!isGPSEnabled && !isNetworkEnabled) {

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


                // If GPS enabled, get latitude/longitude using GPS Services
                if (isGPSEnabled) {
                    // GPS is consulted only when the network step left loc1 null. For example,
                    // with the network enabled but no last network fix, the GPS last-known fix is
                    // used instead.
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
            e.printStackTrace();
        }

        return loc1;
    }
}

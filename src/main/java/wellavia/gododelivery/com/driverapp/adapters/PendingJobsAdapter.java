/*
 * Shows pending delivery jobs as list rows with actions to dial the customer, view an attachment,
 * and start or cancel a job. The constructor looks up a last known device location once. The start
 * and cancel buttons store the job's coordinates in loc2 and call updatestatus, which posts the
 * new status with the device coordinates and a flag saying whether the device is within 200 metres
 * of the job. The handler then changes the local status and redraws at once, and the response
 * handler restores the earlier status if the request fails. Rows are recycled through a holder
 * kept as each view's tag, and only the row at the selection index shows the start or cancel
 * panel.
 */
package wellavia.gododelivery.com.driverapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.gettersetters.PendingJobsGetterSetter;
import wellavia.gododelivery.com.driverapp.utils.AppConfig;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PendingJobsAdapter extends BaseAdapter implements LocationListener {
    Context context;
    private List<PendingJobsGetterSetter> jobs;
    /**
     * location_curr is the device location found at construction, and nothing in this class
     * changes it later. loc1 holds getLocation's result. loc2 holds the target job's coordinates,
     * which the button handlers set just before updatestatus reads them.
     */
    Location location_curr = null,loc1,loc2;
    /**
     * Holds the holder of the latest getView call only. Listeners that outlive that call read the
     * holder from their own row's tag instead.
     */
    ViewHolder holder;
    LocationManager locationManager;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * getLocation fills these three flags. canGetLocation becomes true when either provider is
     * enabled, even if no fix is then found.
     */
    boolean canGetLocation = false;
    /**
     * Text flag sent as update_status. updatestatus sets it to "true" or "false" before every
     * request, and that method's parameter named status shadows it.
     */
    String status = "true";
    /**
     * Index of the row that shows action buttons. The default -1 matches no position, and the
     * constructor replaces it.
     */
    int selection = -1;

    public class ViewHolder {
        LinearLayout llinfo, llmoredetails, llmore, call, llattachment;
        ImageView img;
        TextView destination, floor, flatno, building, time, status, order_no, job, payment_method, amount;
        Button start, cancel;
        RelativeLayout llmain, rlstart, rlcancel;
    }

    public PendingJobsAdapter(Context context, List<PendingJobsGetterSetter> jobs, int selection) {
        super();
        this.context = context;
        this.jobs = jobs;
        this.selection = selection;
        // The location is read only here. If no last known fix exists at this moment,
        // location_curr stays null and both the start and cancel buttons only show a toast.
        this.location_curr = getLocation();
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View rowView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Passing null as parent means the root layout parameters from the row XML are not
            // applied against the list.
            rowView = inflater.inflate(R.layout.job_row_pending, null);

            holder = new ViewHolder();

            holder.llinfo = (LinearLayout) rowView.findViewById(R.id.llinfo);
            holder.llmain = (RelativeLayout) rowView.findViewById(R.id.llmain);
            holder.rlstart = (RelativeLayout) rowView.findViewById(R.id.rlstart);
            holder.rlcancel = (RelativeLayout) rowView.findViewById(R.id.rlcancel);
            holder.llmoredetails = (LinearLayout) rowView.findViewById(R.id.llmoredetails);
            holder.llmore = (LinearLayout) rowView.findViewById(R.id.llmore);
            holder.llattachment = (LinearLayout) rowView.findViewById(R.id.llattachment);
            holder.call = (LinearLayout) rowView.findViewById(R.id.call);
            holder.img = (ImageView) rowView.findViewById(R.id.photo);
            holder.destination = (TextView) rowView.findViewById(R.id.destination);
            holder.floor = (TextView) rowView.findViewById(R.id.floor);
            holder.flatno = (TextView) rowView.findViewById(R.id.flatno);
            holder.building = (TextView) rowView.findViewById(R.id.building);
            holder.time = (TextView) rowView.findViewById(R.id.time);
            holder.status = (TextView) rowView.findViewById(R.id.status);
            holder.order_no = (TextView) rowView.findViewById(R.id.order_no);
            holder.start = (Button) rowView.findViewById(R.id.startbutton);
            holder.cancel = (Button) rowView.findViewById(R.id.cancelbutton);
            holder.job = (TextView) rowView.findViewById(R.id.job);
            holder.payment_method = (TextView) rowView.findViewById(R.id.payment_type);
            holder.amount = (TextView) rowView.findViewById(R.id.amount);

            // For the selected row, a "pending" job shows only the start panel, and any other
            // status shows the cancel panel. The cancel button itself is hidden when the job has
            // non-empty remarks. For example, a selected job with status "In Progress" and remarks
            // "" shows the cancel button. getStatus and getRemarks must not return null, since
            // equals on null throws.
            if (selection == position) {
                if (jobs.get(position).getStatus().equals("pending")) {
                    holder.rlstart.setVisibility(View.VISIBLE);
                    holder.rlcancel.setVisibility(View.GONE);
                } else {
                    // This fresh-row path leaves rlstart and the cancel button at their layout
                    // defaults in some cases. The recycled path below sets all three explicitly,
                    // because a reused row may hold visibilities set for another position.
                    if (jobs.get(position).getRemarks().equals("")) {
                        holder.rlstart.setVisibility(View.GONE);
                        holder.rlcancel.setVisibility(View.VISIBLE);
                    } else {
                        holder.rlcancel.setVisibility(View.VISIBLE);
                        holder.cancel.setVisibility(View.GONE);

                    }
                }
            } else {
                // Unselected rows hide both action panels.
                holder.rlstart.setVisibility(View.GONE);
                holder.rlcancel.setVisibility(View.GONE);
            }


            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.amount.setText(jobs.get(position).getAmount());
            holder.payment_method.setText(jobs.get(position).getPayment_method());
            holder.job.setText(jobs.get(position).getJob());
            holder.order_no.setText(jobs.get(position).getOrder_no());


            // Started jobs are stored locally as "In Progress", the value the start button writes,
            // while the server is sent "inprogress". A status outside these four cases keeps its
            // raw text here and the layout's default icon.
            String status = jobs.get(position).getStatus();
            switch (status) {
                case "In Progress":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.inprogress_str);
                    break;
                case "pending":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.peding_jobs_str);
                    break;
                case "complete":
                    holder.img.setImageResource(R.drawable.completepackage);
                    holder.status.setText(R.string.complete_update_str);
                    break;
                case "incomplete":
                    holder.img.setImageResource(R.drawable.incompletepackage);
                    holder.status.setText(R.string.incomplete_jobs_str);
                    break;
            }

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Collapses the extra panel so an expanded state from the previously shown position
            // does not carry over.
            holder.llmore.setVisibility(View.GONE);

            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.amount.setText(jobs.get(position).getAmount());
            holder.payment_method.setText(jobs.get(position).getPayment_method());
            holder.job.setText(jobs.get(position).getJob());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            if (selection == position) {
                if (jobs.get(position).getStatus().equals("pending")) {
                    holder.rlstart.setVisibility(View.VISIBLE);
                    holder.rlcancel.setVisibility(View.GONE);
                } else {
                    if (jobs.get(position).getRemarks().equals("")) {
                        holder.rlstart.setVisibility(View.GONE);
                        holder.rlcancel.setVisibility(View.VISIBLE);
                        // Made visible again because this reused row may come from a job whose
                        // remarks hid the button.
                        holder.cancel.setVisibility(View.VISIBLE);
                    } else {
                        holder.rlstart.setVisibility(View.GONE);
                        holder.rlcancel.setVisibility(View.VISIBLE);
                        holder.cancel.setVisibility(View.GONE);

                    }
                }
            } else {
                holder.rlstart.setVisibility(View.GONE);
                holder.rlcancel.setVisibility(View.GONE);
            }

            String status = jobs.get(position).getStatus();
            switch (status) {
                case "In Progress":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.inprogress_str);
                    break;
                case "pending":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.peding_jobs_str);
                    break;
                case "complete":
                    holder.img.setImageResource(R.drawable.completepackage);
                    holder.status.setText(R.string.complete_update_str);
                    break;
                case "incomplete":
                    holder.img.setImageResource(R.drawable.incompletepackage);
                    holder.status.setText(R.string.incomplete_jobs_str);
                    break;
            }
            rowView = convertView;
        }

        // ACTION_DIAL only opens the dialer with the number filled in, and the user places the
        // call. Each listener captures its own position, so every row dials its own job's number.
        holder.call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + jobs.get(position).getPhoneno()));
                context.startActivity(intent);
            }
        });


        // Flips the extra panel of the tapped row, found through the row's tag rather than the
        // shared holder field.
        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) rowView.getTag();
                if (holder.llmore.getVisibility() == View.GONE) {
                    holder.llmore.setVisibility(View.VISIBLE);
                } else {
                    holder.llmore.setVisibility(View.GONE);
                }
            }
        });

        holder.start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // loc2 must be set before updatestatus, which measures the distance to it. A
                // non-numeric coordinate makes parseDouble throw. Without a fix nothing changes.
                if (location_curr == null) {
                    Toast.makeText(context, "Current location is not available, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                loc2 = new Location("");
                loc2.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                loc2.setLongitude(Double.parseDouble(jobs.get(position).getLon()));

                // The server is sent "inprogress", while the local list gets "In Progress", the
                // value getView's switch recognises.
                updatestatus(jobs.get(position).getId(), "inprogress");

                jobs.get(position).setStatus("In Progress");
                // Redraws the list. If this is the selected row, its status is no longer
                // "pending", so it now shows the cancel panel instead of the start panel.
                // onFailure rolls the change back if the post fails.
                notifyDataSetChanged();


            }
        });

        holder.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (location_curr == null) {
                    Toast.makeText(context, "Current location is not available, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                loc2 = new Location("");
                loc2.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                loc2.setLongitude(Double.parseDouble(jobs.get(position).getLon()));

                // Sending "pending" returns the job to its waiting state. After the redraw, the
                // selected row shows the start panel again.
                updatestatus(jobs.get(position).getId(), "pending");
                jobs.get(position).setStatus("pending");
                notifyDataSetChanged();


            }
        });


        holder.llattachment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // getFile holds a file extension, with "" meaning the job has no attachment. It
                // must not return null.
                if (!jobs.get(position).getFile().equals("")) {

                    if (jobs.get(position).getFile().equals("jpg") || jobs.get(position).getFile().equals("jpeg") || jobs.get(position).getFile().equals("png")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(AppConfig.order_image + jobs.get(position).getOrder_no() + "." + jobs.get(position).getFile()), "image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(AppConfig.order_image + jobs.get(position).getOrder_no() + "." + jobs.get(position).getFile()), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                } else {
                    Toast.makeText(context, "This order have no attachment.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return rowView;
    }

    /**
     * Sends a HEAD request and returns true only for status 200. A redirect, any other code or any
     * exception gives false. setFollowRedirects is static, so it turns off redirect following for
     * every HttpURLConnection created later in the process.
     */
    public static boolean getResponseCode(String urlString) throws IOException {
        try {

            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(urlString).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prefers the network provider: it registers this adapter for updates and takes that
     * provider's last known fix. It asks GPS only when the network gave none. It returns null when
     * both providers are disabled, when no consulted provider has a cached fix, or when an
     * exception is thrown and caught, such as a SecurityException without location permission.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With neither provider enabled, loc1 is returned as it stands, which is null on the
            // first call.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;
                if (isNetworkEnabled) {
                    // A minimum time of 0 ms and distance of 0 m ask for every update, and those
                    // updates arrive at the empty callbacks below.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                            this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        loc1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS is consulted only when the network provider produced no cached fix.
                    if (loc1 == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                                this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            loc1 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return loc1;
    }

    /**
     * Updates requested in getLocation reach this empty method and are discarded, so location_curr
     * keeps its value from construction.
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
     * Location.distanceTo gives metres. A device 150 m from the job sends update_status "true",
     * one 250 m away sends "false", and exactly 200 m still counts as "true". Both location_curr
     * and loc2 must be non-null, or distanceTo fails.
     */
    private void updatestatus(String order_id, String status) {

        if (location_curr.distanceTo(loc2) > 200) {
            this.status = "false";
        } else {
            this.status = "true";
        }

        // The pattern is a two-digit day, an English month abbreviation, a two-digit year and
        // 24-hour time. Locale.ENGLISH keeps the month name in English whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yy HH:mm", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        String time = format.format(calendar.getTime());

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Here the parameter status is the requested job status, while this.status is the distance
        // flag, sent as update_status.
        params.put("tag", "updatetaskstatus");
        params.put("status", status);
        params.put("orderid", order_id);
        params.put("update_status", this.status);
        // Coordinates are sent as text prefixed with "|". The remarks value joins that prefix, the
        // formatted time, a fixed marker and the requested status.
        params.put("latitude", "|" + location_curr.getLatitude());
        params.put("longitude", "|" + location_curr.getLongitude());
        params.put("remarks", "|" + time + "^*blank*^" + status);

        // The response is only printed. A failed request puts the job's previous status back
        // in the local list and says so.
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                System.out.println("On success");
                try {
                    // new String(response) decodes the bytes with the platform default charset.
                    String mystring = new String(response);
                    System.out.println(mystring);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // Restores the opposite of the requested status. A failed "inprogress" request
                // puts the job back to "pending", and a failed "pending" request puts it back to
                // "In Progress". Every job with a matching id is changed.
                for (PendingJobsGetterSetter job : jobs) {
                    if (job.getId().equals(order_id)) {
                        job.setStatus(status.equals("inprogress") ? "pending" : "In Progress");
                    }
                }
                notifyDataSetChanged();
                Toast.makeText(context, R.string.servererror, Toast.LENGTH_SHORT).show();
            }
        });
    }


}

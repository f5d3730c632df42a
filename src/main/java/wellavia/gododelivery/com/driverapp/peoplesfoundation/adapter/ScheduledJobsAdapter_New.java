/*
 * Shows one row per AllApplications entry in a list view and turns taps on a row into screen
 * launches or a phone dial. getView inflates a row once, caches its child views in a ViewHolder
 * stored as the row's tag, and rebinds the texts and click listeners on every call. Each listener
 * reads the item at the position captured when the row was last bound. Other screens receive the
 * entry's applicant id. A static helper sends an HTTP HEAD request and reports whether the server
 * answered 200.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.model.AllApplications;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.Comments;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.Info;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.Payment;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.StatusUpdate;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Reads straight from the list given to the constructor, so getCount and getItem reflect that list
 * as it stands at each call.
 */
public class ScheduledJobsAdapter_New extends BaseAdapter implements Filterable {

	/**
	 * Overwritten on every getView call with the holder of the row being bound, so after binding
	 * it refers to whichever row was bound last.
	 */
	ViewHolder holder;

	private List<AllApplications> jobs;
	Activity context;
	LocationManager locationManager;

	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;
	String status = "true";
	public ScheduledJobsAdapter_New(Activity context,
								   List<AllApplications> jobs) {
		this.context = context;
		this.jobs = jobs;
	}

	public int getCount() {
		return jobs.size();
	}

	public Object getItem(int position) {
		return jobs.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list order changes.
		return position;
	}

	/**
	 * Both branches set the same texts because a reused row still shows the previous item's
	 * values. Listeners are replaced on every bind, so each closure captures the position the row
	 * shows now.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			v = mInflater.inflate(R.layout.job_row_scheduled_new, null);

			holder = new ViewHolder();
			holder.llinfo = (LinearLayout) v.findViewById(R.id.llinfo);
			holder.llmain = (RelativeLayout) v.findViewById(R.id.llmain);

			holder.rlstart = (RelativeLayout) v
					.findViewById(R.id.rlstart);
			holder.rlcancel = (RelativeLayout) v
					.findViewById(R.id.rlcancel);

			holder.llmoredetails = (LinearLayout) v
					.findViewById(R.id.llmoredetails);
			holder.llmore = (RelativeLayout) v.findViewById(R.id.llmore);

			holder.llattachment = (LinearLayout) v
					.findViewById(R.id.llattachment);
			holder.call = (LinearLayout) v.findViewById(R.id.call);

			holder.img = (ImageView) v.findViewById(R.id.photo);
			holder.destination = (TextView) v.findViewById(R.id.destination);
			holder.floor = (TextView) v.findViewById(R.id.floor);
			holder.flatno = (TextView) v.findViewById(R.id.flatno);
			holder.building = (TextView) v.findViewById(R.id.building);
			holder.time = (TextView) v.findViewById(R.id.time);

			holder.status = (TextView) v.findViewById(R.id.status);
			holder.order_no = (TextView) v.findViewById(R.id.order_no);
			holder.start = (Button) v.findViewById(R.id.startbutton);
			holder.cancel = (Button) v.findViewById(R.id.cancelbutton);
			holder.job = (TextView) v.findViewById(R.id.job);

			holder.payment_method = (TextView) v.findViewById(R.id.payment_type);

			holder.amount = (TextView) v
					.findViewById(R.id.amount);
			holder.inspection_date = (TextView) v
					.findViewById(R.id.inspection_date);

			holder.frame_call = (FrameLayout)v.findViewById(R.id.frame_call);

			holder.frame_comment = (FrameLayout)v.findViewById(R.id.frame_comment);
			holder.frame_info = (FrameLayout)v.findViewById(R.id.frame_info);
			holder.frame_payment = (FrameLayout)v.findViewById(R.id.frame_payment);
			// With project name "Alpha" and id "12" the label reads "Alpha (12)".
			holder.order_no.setText(jobs.get(position).getProject_name() + " ("+jobs.get(position).getProject_id()+")");

			// The view names do not match their content: amount gets the stage number,
			// payment_method the applicant name, job the address and building the phone number.
			holder.amount.setText(jobs.get(position).getCurrent_stage_number());
			holder.payment_method.setText(jobs.get(position).getApplicantName());
			holder.job.setText(jobs.get(position).getAddress());
			holder.building.setText(jobs.get(position).getPhoneNumber());
			holder.inspection_date.setText(jobs.get(position).getNext_schedule_time());
			// The tag lets the reuse branch and the expand toggle get the holder back without
			// calling findViewById again.
			v.setTag(holder);

		} else {
			v = convertView;

			holder = (ViewHolder) v.getTag();

			holder.order_no.setText(jobs.get(position).getProject_name() + " ("+jobs.get(position).getProject_id()+")");

			holder.amount.setText(jobs.get(position).getCurrent_stage_number());
			holder.payment_method.setText(jobs.get(position).getApplicantName());
			holder.job.setText(jobs.get(position).getAddress());
			holder.building.setText(jobs.get(position).getPhoneNumber());
			holder.inspection_date.setText(jobs.get(position).getNext_schedule_time());
		}

		holder.frame_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent payment_history = new Intent(context, Payment.class);
				payment_history.putExtra("applicant_id", jobs.get(position).getApplicant_id());
				context.startActivity(payment_history);
			}
		});

		holder.frame_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in, so no call-phone
				// permission is needed.
				intent.setData(Uri.parse("tel:" + jobs.get(position).getPhoneNumber()));
				context.startActivity(intent);
			}
		});


		holder.frame_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent comment_history = new Intent(context, Comments.class);
				comment_history.putExtra("applicant_id", jobs.get(position).getApplicant_id());
				context.startActivity(comment_history);
			}
		});

		holder.frame_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent_info = new Intent(context, Info.class);
				intent_info.putExtra("applicant_id", jobs.get(position).getApplicant_id());
				context.startActivity(intent_info);
			}
		});



		// Sends the applicant id and current stage to the status screen, then finishes the hosting
		// activity so Back does not return to this list.
		holder.call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,StatusUpdate.class);

				intent.putExtra("applicant_id",jobs.get(position).getApplicant_id());
				intent.putExtra("current_stage",jobs.get(position).getCurrent_stage_number());
				context.startActivity(intent);
				context.finish();

			}
		});

		// The listener below cannot capture v, because v is assigned in both branches and is not
		// effectively final, so a final copy is taken.
		final View finalView = v;
		holder.llmoredetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the holder from this row's tag rather than the shared field, which may
				// point to another row by the time of the click.
				ViewHolder vr = (ViewHolder) finalView.getTag();

				// Visibility is not reset in getView, so a reused row keeps the expanded or
				// collapsed state it was last left in.
				if (vr.llmore.getVisibility() == View.GONE) {
					vr.llmore.setVisibility(View.VISIBLE);
				} else {
					vr.llmore.setVisibility(View.GONE);
				}

			}
		});


		return v;
	}


	/**
	 * Returns true only for a 200 reply. setFollowRedirects is static and applies to every
	 * HttpURLConnection in the process. With it off, a redirect yields a 3xx code and false. Any
	 * exception is printed and also yields false.
	 */
	public static boolean getResponseCode(String url) throws IOException {
		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con =
					(HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("HEAD");
			int responseCode = con.getResponseCode();
			if(responseCode == 200) {
				return true;
			} else {
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Holds the child views found once per inflated row, so rebinding a reused row needs no
	 * further lookups.
	 */
	public class ViewHolder {

		LinearLayout llinfo;

		RelativeLayout llmain;
		RelativeLayout rlstart;
		RelativeLayout rlcancel;

		LinearLayout llmoredetails;
		RelativeLayout llmore;
		LinearLayout llattachment;
		LinearLayout call;

		ImageView img;
		TextView destination;
		TextView floor;
		TextView flatno;
		TextView building;

		TextView time;
		TextView status;
		TextView order_no;
		Button start;
		Button cancel;
		TextView job;

		TextView payment_method;
		TextView amount;

		TextView inspection_date;

		FrameLayout frame_call;
		FrameLayout frame_comment;
		FrameLayout frame_info;
		FrameLayout frame_payment;
	}


	@Override
	public Filter getFilter() {
		return null;
	}

}

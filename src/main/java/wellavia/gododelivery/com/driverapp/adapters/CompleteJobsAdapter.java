/*
 * Binds delivery jobs to rows built from one layout, filling in address, time, order, amount and
 * payment fields and showing a status icon and label. The row whose index was passed in as
 * selection gets a highlighted background. Widgets are cached in a ViewHolder kept as the row's
 * tag. Each bind attaches a click listener that shows or hides the row's extra details panel.
 */
package wellavia.gododelivery.com.driverapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.gettersetters.CompleteJobsGetterSetter;

import java.util.List;

public class CompleteJobsAdapter extends BaseAdapter {
	private List<CompleteJobsGetterSetter> jobs;
	Context context;
	ViewHolder holder;
	/**
	 * Overwritten by the constructor; a negative value such as -1 matches no position, so no row
	 * is highlighted.
	 */
	int selection = -1;

	public CompleteJobsAdapter(Context context,
			List<CompleteJobsGetterSetter> jobs, int selection) {
		this.context = context;
		this.jobs = jobs;
		this.selection = selection;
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
		// The id is the position itself, so it does not follow a job if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		// A new row sets only the highlight and not the unselected background, so unselected new
		// rows show the layout's own background.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.job_row, null);

			holder = new ViewHolder();
			holder.llinfo=(LinearLayout) convertView.findViewById(R.id.llinfo);
			holder.llmain=(RelativeLayout) convertView.findViewById(R.id.llmain);
			holder.llmoredetails = (LinearLayout)convertView.findViewById(R.id.llmoredetails);
			holder.llmore = (LinearLayout)convertView.findViewById(R.id.llmore);
			holder.img = (ImageView) convertView.findViewById(R.id.photo);
			holder.destination = (TextView) convertView
					.findViewById(R.id.destination);
			holder.floor = (TextView) convertView
					.findViewById(R.id.floor);
			holder.flatno = (TextView) convertView
					.findViewById(R.id.flatno);
			holder.building = (TextView) convertView
					.findViewById(R.id.building);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.status = (TextView) convertView
					.findViewById(R.id.status);
			holder.order_no = (TextView) convertView
					.findViewById(R.id.order_no);
			holder.job = (TextView) convertView.findViewById(R.id.job);
			holder.payment_method = (TextView) convertView
					.findViewById(R.id.payment_type);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);

			if (selection == position) {
				holder.llmain.setBackgroundResource(R.drawable.rowbackground);
			}

			holder.destination.setText( jobs
					.get(position).getDestination());

			holder.floor.setText( jobs
					.get(position).getFloor());

			holder.flatno.setText( jobs
					.get(position).getFlatno());

			holder.building.setText( jobs
					.get(position).getBuilding());

			holder.time.setText(jobs.get(position)
					.getTime());
			// The raw status is shown first. The switch below replaces it with a string resource
			// for the four known values, and any other status keeps the raw text and the current
			// image.
			holder.status.setText(jobs.get(position)
					.getStatus());
			holder.order_no.setText(jobs.get(position)
					.getOrder_no());
			holder.job.setText(jobs.get(position).getJob());
			holder.amount.setText(jobs.get(position)
					.getAmount());
			holder.payment_method.setText(jobs.get(position)
					.getPayment_method());
			switch (jobs.get(position).getStatus()) {
			case "inprogress":
				 holder.img.setImageResource(R.drawable.pendingpackage);
				 holder.status
				 .setText(R.string.inprogress_str);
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Reused rows start with details collapsed, so a panel opened for another job does not
			// carry over.
			holder.llmore.setVisibility(View.GONE);
			holder.destination.setText( jobs
					.get(position).getDestination());
			holder.floor.setText( jobs
					.get(position).getFloor());
			holder.flatno.setText( jobs
					.get(position).getFlatno());
			holder.building.setText( jobs
					.get(position).getBuilding());
			holder.time.setText(jobs.get(position)
					.getTime());
			holder.status.setText(jobs.get(position)
					.getStatus());
			holder.order_no.setText(jobs.get(position)
					.getOrder_no());
			holder.job.setText(jobs.get(position).getJob());
			holder.amount.setText(jobs.get(position)
					.getAmount());
			holder.payment_method.setText(jobs.get(position)
					.getPayment_method());
			// Both backgrounds are set on reuse because the view may have been highlighted while
			// showing another position.
			if (selection == position) {
				holder.llmain.setBackgroundResource(R.drawable.rowbackground);
			} else {
				holder.llmain.setBackgroundResource(R.drawable.rowbackgroundunselected);
			}
			switch (jobs.get(position).getStatus()) {
			case "inprogress":
				 holder.img.setImageResource(R.drawable.pendingpackage);
				 holder.status
				 .setText(R.string.inprogress_str);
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
		}
		// The listener reads the holder from this view's tag, not from the shared holder field.
		// That field is reassigned on every getView call and may refer to another row by the time
		// of the click.
		final View finalView = convertView;
		// toggles the extra job details
		holder.llmoredetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder1= (ViewHolder) finalView.getTag();
				// Each click flips llmore between GONE and VISIBLE, and the listener is replaced
				// every time the row is bound.
				if (holder1.llmore.getVisibility() == View.GONE) {
					holder1.llmore.setVisibility(View.VISIBLE);
				} else {
					holder1.llmore.setVisibility(View.GONE);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's views; each row's tag holds its own instance.
	 */
	public class ViewHolder {
		TextView destination, floor, flatno, building, time, status,
		order_no, job, payment_method, amount;
		ImageView img;
		LinearLayout llinfo,llmore, llmoredetails;
		RelativeLayout llmain;

	}
}

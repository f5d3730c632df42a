/*
 * Feeds a list of AllApplications records into job_row_pending_new rows, caching each row's views
 * in a holder kept as its tag so recycled rows skip lookups. Each bind writes project name and id,
 * current stage, applicant name, address, phone and the date part of the next schedule time, then
 * attaches new listeners tied to that position. These start Payment, Comments or Info with the
 * applicant id, open the dialer, or start StatusUpdate with the id and stage and then finish the
 * hosting activity. Tapping the details area expands or collapses an extra section.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.util.List;

public class PendingJobsAdapter_New extends BaseAdapter implements Filterable {
    /**
     * The hosting activity supplies the inflater and starts each action's activity. It is also
     * finished after StatusUpdate is launched.
     */
    Activity context;
    List<AllApplications> jobs;
    /**
     * This field is overwritten on every getView call, so the toggle listener takes its own row's
     * holder from the tag.
     */
    ViewHolder holder;

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Stores the caller's list reference, so changes to that list show after the list view
     * refreshes.
     */
    public PendingJobsAdapter_New(Activity main_activity, List<AllApplications> jobs) {
        this.context = main_activity;
        this.jobs = jobs;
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
        // The position is used as the id, so ids are not stable when records are inserted or
        // removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowview;

        // With no view to recycle, a new row is inflated and every child view is looked up once
        // into a new holder.
        if (convertView == null) {
            rowview = inflater.inflate(R.layout.job_row_pending_new, null);
            holder = new ViewHolder();

            holder.llinfo = (LinearLayout) rowview.findViewById(R.id.llinfo);
            holder.llmain = (RelativeLayout) rowview.findViewById(R.id.llmain);
            holder.rlstart = (RelativeLayout) rowview.findViewById(R.id.rlstart);
            holder.rlcancel = (RelativeLayout) rowview.findViewById(R.id.rlcancel);
            holder.llmoredetails = (LinearLayout) rowview.findViewById(R.id.llmoredetails);
            holder.llmore = (RelativeLayout) rowview.findViewById(R.id.llmore);
            holder.llattachment = (LinearLayout) rowview.findViewById(R.id.llattachment);
            holder.call = (LinearLayout) rowview.findViewById(R.id.call);
            holder.img = (ImageView) rowview.findViewById(R.id.photo);
            holder.destination = (TextView) rowview.findViewById(R.id.destination);
            holder.floor = (TextView) rowview.findViewById(R.id.floor);
            holder.flatno = (TextView) rowview.findViewById(R.id.flatno);
            holder.building = (TextView) rowview.findViewById(R.id.building);
            holder.time = (TextView) rowview.findViewById(R.id.time);
            holder.status = (TextView) rowview.findViewById(R.id.status);
            holder.order_no = (TextView) rowview.findViewById(R.id.order_no);
            holder.start = (Button) rowview.findViewById(R.id.startbutton);
            holder.cancel = (Button) rowview.findViewById(R.id.cancelbutton);
            holder.job = (TextView) rowview.findViewById(R.id.job);
            holder.payment_method = (TextView) rowview.findViewById(R.id.payment_type);
            holder.amount = (TextView) rowview.findViewById(R.id.amount);
            holder.task_date = (TextView) rowview.findViewById(R.id.task_date);
            holder.frame_call = (FrameLayout) rowview.findViewById(R.id.frame_call);
            holder.frame_comment = (FrameLayout) rowview.findViewById(R.id.frame_comment);
            holder.frame_info = (FrameLayout) rowview.findViewById(R.id.frame_info);
            holder.frame_payment = (FrameLayout) rowview.findViewById(R.id.frame_payment);

            holder.order_no.setText(jobs.get(position).getProject_name() + " (" + jobs.get(position).getProject_id() + ")");
            holder.amount.setText(jobs.get(position).getCurrent_stage_number());
            holder.payment_method.setText(jobs.get(position).getApplicantName());
            holder.job.setText(jobs.get(position).getAddress());
            holder.building.setText(jobs.get(position).getPhoneNumber());
            // task_date shows the date part of the next schedule time.
            holder.task_date.setText(jobs.get(position).getNext_schedule_time().split(" ")[0]);


            // The tag is how the reuse branch and the details toggle recover this row's views
            // later.
            rowview.setTag(holder);
        } else {
            rowview = convertView;
            holder = (ViewHolder) rowview.getTag();

            holder.order_no.setText(jobs.get(position).getProject_name() + " (" + jobs.get(position).getProject_id() + ")");
            holder.amount.setText(jobs.get(position).getCurrent_stage_number());
            holder.payment_method.setText(jobs.get(position).getApplicantName());
            holder.job.setText(jobs.get(position).getAddress());
            holder.building.setText(jobs.get(position).getPhoneNumber());
            // Repeated in the reuse branch so a recycled row does not keep the previous record's
            // date. A null schedule time throws here, inside getView.
            holder.task_date.setText(jobs.get(position).getNext_schedule_time().split(" ")[0]);
        }

        // Listeners are re-attached on each bind so a recycled row acts on the record it now
        // shows.
        holder.frame_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, Payment.class);
                in.putExtra("applicant_id", jobs.get(position).getApplicant_id());
                context.startActivity(in);
            }
        });

        holder.frame_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the "tel:" number filled in; the user
                // still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + jobs.get(position).getPhoneNumber()));
                context.startActivity(intent);
            }
        });

        holder.frame_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, Comments.class);
                in.putExtra("applicant_id", jobs.get(position).getApplicant_id());
                context.startActivity(in);
            }
        });

        holder.frame_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, Info.class);
                in.putExtra("applicant_id", jobs.get(position).getApplicant_id());
                context.startActivity(in);
            }
        });

        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, StatusUpdate.class);
                in.putExtra("applicant_id", jobs.get(position).getApplicant_id());
                in.putExtra("current_stage", jobs.get(position).getCurrent_stage_number());
                context.startActivity(in);
                // Finishing right after starting StatusUpdate means the list is not left behind it
                // on the back stack.
                context.finish();
            }
        });


        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder comes from this row's tag, because the adapter's field may already
                // belong to another row.
                PendingJobsAdapter_New.ViewHolder holder = (PendingJobsAdapter_New.ViewHolder) rowview.getTag();

                // Only GONE counts as hidden; VISIBLE or INVISIBLE both switch the section to
                // GONE.
                if (holder.llmore.getVisibility() == View.GONE)
                    holder.llmore.setVisibility(View.VISIBLE);
                else
                    holder.llmore.setVisibility(View.GONE);
            }
        });
        return rowview;
    }

    /**
     * Holds one row's child views. Compared with the completed-jobs holder it adds task_date. Only
     * some of its text views receive data in getView.
     */
    public class ViewHolder {
        LinearLayout llinfo, llattachment, call;
        ImageView img;
        TextView order_no, status, time, destination, task_date, building, floor, flatno, job, payment_method, amount;
        RelativeLayout llmore, llmain, rlstart, rlcancel;
        Button start, cancel;
        LinearLayout llmoredetails;
        FrameLayout frame_call, frame_payment, frame_info, frame_comment;
    }
}

/*
 * Fills list rows inflated from job_row with one job each, setting text fields from the job and
 * picking an icon and status label from its status string. The row whose position equals selection
 * gets a highlighted background. A newly inflated row caches its child views in a ViewHolder
 * stored as its tag, and recycled rows reuse that holder. Tapping a row's details area toggles its
 * extra section between shown and hidden.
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
import wellavia.gododelivery.com.driverapp.gettersetters.AllJobsGetterSetter;

import java.util.List;

public class AllJobsAdapter extends BaseAdapter {

    /**
     * Used on every getView call to obtain the layout inflater.
     */
    Context context;

    /**
     * One instance per inflated row, kept in that row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public class ViewHolder {
        LinearLayout llinfo;
        RelativeLayout llmain;
        LinearLayout llmoredetails,llmore;
        ImageView img;
        TextView destination, floor, flatno, building, time,job;
        TextView status;
        TextView order_no;
        TextView amount,payment_method;
    }

    /**
     * Overwritten on every getView call, so after binding it refers to whichever row was bound
     * last.
     */
    ViewHolder holder;

    /**
     * Position to highlight; -1 matches no row. The constructor always overwrites this default.
     */
    int  selection=-1;

    /**
     * Held by reference, not copied; getCount and getView read the caller's list directly.
     */
    private List<AllJobsGetterSetter> jobs;


    /**
     * Pass -1, or any position outside the list, to highlight nothing.
     */
    public AllJobsAdapter(Context context, List<AllJobsGetterSetter> jobs ,int selection)
    {
        this.context = context;
        this.jobs = jobs ;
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
        // The position doubles as the id, so ids shift when jobs are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated with a null parent, so layout params on job_row's root are not applied.
            convertView = inflater.inflate(R.layout.job_row, null);

            holder = new ViewHolder();

            holder.llinfo =(LinearLayout)convertView.findViewById(R.id.llinfo);
            holder.llmain=(RelativeLayout)convertView.findViewById(R.id.llmain);
            holder.llmoredetails=(LinearLayout)convertView.findViewById(R.id.llmoredetails);
            holder.llmore=(LinearLayout)convertView.findViewById(R.id.llmore);

            holder.img=(ImageView)convertView.findViewById(R.id.photo);

            holder.destination=(TextView)convertView.findViewById(R.id.destination);
            holder.floor=(TextView)convertView.findViewById(R.id.floor);
            holder.flatno=(TextView)convertView.findViewById(R.id.flatno);
            holder.building=(TextView)convertView.findViewById(R.id.building);
            holder.time=(TextView)convertView.findViewById(R.id.time);

            holder.status=(TextView)convertView.findViewById(R.id.status);
            holder.order_no=(TextView)convertView.findViewById(R.id.order_no);
            holder.job=(TextView)convertView.findViewById(R.id.job);

            holder.payment_method=(TextView)convertView.findViewById(R.id.payment_type);
            holder.amount=(TextView)convertView.findViewById(R.id.amount);

            // A fresh row keeps job_row's own background, so only the selected case is set here.
            if(selection==position)
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);
            }

            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.amount.setText(jobs.get(position).getAmount());
            holder.payment_method.setText(jobs.get(position).getPayment_method());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            holder.job.setText(jobs.get(position).getJob());

            // A String switch: a status outside these four leaves the layout's default icon and
            // label, and a null status throws NullPointerException.
            switch (jobs.get(position).getStatus()) {
                case "inprogress":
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
            // Lets the recycled branch and the click listener find this row's views again.
            convertView.setTag(holder);
        }


        else {
            holder = (ViewHolder)convertView.getTag();
            // A recycled view may have been expanded while showing another job, so it is collapsed
            // before rebinding.
            holder.llmore.setVisibility(View.GONE);

            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.amount.setText(jobs.get(position).getAmount());
            holder.payment_method.setText(jobs.get(position).getPayment_method());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            holder.job.setText(jobs.get(position).getJob());


            // Both cases are set because a recycled view may still carry the highlight from the
            // row it showed before.
            if(selection==position)
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);
            }
            else
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackgroundunselected);
            }

            // On a recycled row, an unknown status keeps the icon and label left from the previous
            // job.
            switch (jobs.get(position).getStatus()) {
                case "inprogress":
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
        }

        // Final copy so the anonymous listener can reach this row's tag.
        final View finalView = convertView;
        // Each bind installs a new listener that replaces the one from the view's previous use.
        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Read from this row's tag rather than the holder field, which may point at
                // another row by the time of the click.
                AllJobsAdapter.ViewHolder holder=(AllJobsAdapter.ViewHolder)finalView.getTag();

                    // GONE becomes VISIBLE and any other state becomes GONE, so INVISIBLE also
                    // collapses on the first tap.
                    if(holder.llmore.getVisibility()==View.GONE)
                    {
                        holder.llmore.setVisibility(View.VISIBLE);
                    }
                    else
                {

                    holder.llmore.setVisibility(View.GONE);
                }

            }
        });

        return convertView;
    }

}

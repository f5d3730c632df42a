/*
 * Shows job records as rows of an Android list. A row layout is inflated only when no recycled
 * view is offered, and its child views are kept in a holder stored as the view's tag. Each getView
 * call fills the text fields from the job at that position. For four known status values it
 * replaces the raw status with an icon and a string resource. It highlights the row whose index
 * equals the selection given at construction. Tapping the details area toggles an extra panel,
 * which is collapsed again whenever a row view is reused for another position.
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
import wellavia.gododelivery.com.driverapp.gettersetters.IncompleteJobsGetterSetter;

import java.util.List;

public class IncompleteJobsAdapter extends BaseAdapter {
    Context context;
    private List<IncompleteJobsGetterSetter> jobs;
    /**
     * Holds the holder of the most recent getView call only. It is overwritten on every call, so
     * the click listener reads the holder from its own row's tag instead of this field.
     */
    ViewHolder holder;
    /**
     * Index of the highlighted row. The default -1 matches no position, because positions start at
     * 0, and the constructor always replaces it.
     */
    int selection=-1;

    /**
     * Caches the findViewById results of one inflated row, so a recycled row skips the lookups.
     */
    public class ViewHolder {
        LinearLayout llinfo,llmoredetails,llmore;
        ImageView img;
        TextView destination,floor, flatno, building,time,status,order_no,job,payment_method,amount;
        RelativeLayout llmain;
    }

    public IncompleteJobsAdapter(Context context, List<IncompleteJobsGetterSetter> jobs, int selection) {
        super();
        this.context = context;
        // The caller's list is kept by reference, so its size and contents are read live by
        // getCount, getItem and getView.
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
        // The position doubles as the id, so an id names a slot, not a job, and it changes when
        // the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View rowView;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Passing null as parent means the root layout parameters from the row XML are not
            // applied against the list.
            rowView = inflater.inflate(R.layout.job_row, null);

            holder = new ViewHolder();

            holder.llinfo = (LinearLayout) rowView.findViewById(R.id.llinfo);
            holder.llmain = (RelativeLayout) rowView.findViewById(R.id.llmain);
            holder.llmoredetails=(LinearLayout) rowView.findViewById(R.id.llmoredetails);
            holder.llmore=(LinearLayout) rowView.findViewById(R.id.llmore);
            holder.img = (ImageView) rowView.findViewById(R.id.photo);
            holder.destination = (TextView) rowView.findViewById(R.id.destination);
            holder.floor = (TextView) rowView.findViewById(R.id.floor);
            holder.flatno = (TextView) rowView.findViewById(R.id.flatno);
            holder.building = (TextView) rowView.findViewById(R.id.building);
            holder.time = (TextView) rowView.findViewById(R.id.time);
            holder.status = (TextView) rowView.findViewById(R.id.status);
            holder.order_no = (TextView) rowView.findViewById(R.id.order_no);
            holder.job = (TextView) rowView.findViewById(R.id.job);
            holder.payment_method = (TextView) rowView.findViewById(R.id.payment_type);
            holder.amount = (TextView) rowView.findViewById(R.id.amount);

            // A freshly inflated row keeps the layout's own background unless it is selected. Only
            // the recycled branch must also set the unselected background, because a reused row
            // may still carry the selected one.
            if (selection == position) {
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);
            }

            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            // The switch below replaces this raw status text only for "inprogress", "pending",
            // "complete" and "incomplete". Any other value stays as raw text and leaves the icon
            // untouched.
            holder.status.setText(jobs.get(position).getStatus());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            holder.job.setText(jobs.get(position).getJob());
            holder.amount.setText(jobs.get(position).getAmount());
            holder.payment_method.setText(jobs.get(position).getPayment_method());

            // The status must not be null, since a switch on a null String throws
            // NullPointerException.
            String status = jobs.get(position).getStatus();
            switch (status) {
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
            // The tag lets later recycled calls, and the click listener, recover this holder from
            // the view.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Collapses the extra panel so that an expanded state left by the position shown
            // before does not carry over to this one.
            holder.llmore.setVisibility(View.GONE);
            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.status.setText(jobs.get(position).getStatus());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            holder.job.setText(jobs.get(position).getJob());
            holder.amount.setText(jobs.get(position).getAmount());
            holder.payment_method.setText(jobs.get(position).getPayment_method());

            if (selection == position) {
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);
            } else {
                holder.llmain.setBackgroundResource(R.drawable.rowbackgroundunselected);
            }

            String status = jobs.get(position).getStatus();
            // In this branch, when the status matches none of the four cases, the icon keeps
            // whatever the previous position set.
            switch (status) {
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
            rowView = convertView;
        }

        // Set on every call, replacing the listener of the previous position. It reads the holder
        // through rowView's tag because the shared holder field may already belong to another row
        // when the tap arrives.
        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) rowView.getTag();
                // Each tap flips the panel: GONE becomes VISIBLE, and VISIBLE or INVISIBLE becomes
                // GONE.
                if(holder.llmore.getVisibility()==View.GONE){
                    holder.llmore.setVisibility(View.VISIBLE);
                }
                else{
                    holder.llmore.setVisibility(View.GONE);
                }
            }
        });


        return rowView;
    }
}

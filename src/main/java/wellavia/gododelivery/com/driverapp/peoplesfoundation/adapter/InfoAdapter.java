/*
 * Turns a list of statusLogByid entries into info_list_item rows showing stage, description, name
 * and date. Each getView call inflates a new row and ignores the recycled view.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.statusLogByid;

import java.util.List;

/**
 * Lists stage log entries, one freshly inflated row each; the TextView fields always point at
 * the row built last.
 */
public class InfoAdapter extends BaseAdapter {

    TextView txt_comment, txt_user, txt_stage, txt_date;
    List<statusLogByid> ar_log;
    LayoutInflater inflater;


    public InfoAdapter(Context ctx, List<statusLogByid> ar_log) {
        this.ar_log = ar_log;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return ar_log.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        View row = inflater.inflate(R.layout.info_list_item, null);
        txt_stage = (TextView) row.findViewById(R.id.txt_stage);
        txt_comment = (TextView) row.findViewById(R.id.txt_comment);
        txt_user = (TextView) row.findViewById(R.id.txt_user);
        txt_date = (TextView) row.findViewById(R.id.tv_date);
        // The label reads "Stage " plus the stage number. The name and the getRoll value sit on
        // two lines, the second wrapped in parentheses.
        txt_stage.setText("Stage " + ar_log.get(position).getCurrent_stage_number());
        txt_comment.setText(ar_log.get(position).getDescription());
        txt_user.setText(ar_log.get(position).getName() + "\n" + " (" + ar_log.get(position).getRoll() + ")");
        // Keeps the text before the first 'T', which leaves the date part of a timestamp written
        // as dateTtime. A value without 'T' is shown whole.
        txt_date.setText(ar_log.get(position).getCreated_at().split("T")[0]);
        return row;
    }

}

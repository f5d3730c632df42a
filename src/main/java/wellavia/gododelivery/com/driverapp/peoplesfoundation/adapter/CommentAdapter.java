/*
 * Binds a list of Comment objects to a list view, one comment_list_item row per position, filled
 * with the comment text, the poster and the date. getView ignores the recycled view it is passed
 * and inflates a new row on every call.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.Comment;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    /**
     * These fields are reassigned on every getView call, so they only ever point at the row
     * inflated most recently.
     */
    TextView txt_comment, txt_user, txt_date;
    List<Comment> ar_comment;
    LayoutInflater inflater;


    public CommentAdapter(Context ctx, List<Comment> ar_comment) {
        this.ar_comment = ar_comment;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return ar_comment.size();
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
        View row = inflater.inflate(R.layout.comment_list_item, null);
        txt_comment = (TextView) row.findViewById(R.id.txt_comment);
        txt_user = (TextView) row.findViewById(R.id.txt_user);
        txt_date = (TextView) row.findViewById(R.id.tv_date);
        txt_comment.setText(ar_comment.get(position).getComment());
        // Shows a posted value "A|B" as "A (B)", and one with nothing after a '|' as "A".
        String[] posted = ar_comment.get(position).getPosted().split("\\|");
        txt_user.setText(posted.length > 1 ? posted[0] + " (" + posted[1] + ")" : posted[0]);
        // Keeps the text before the first space, so "x y" shows as "x". A value with no space is
        // shown whole.
        txt_date.setText(ar_comment.get(position).getCreated_at().split(" ")[0]);
        return row;
    }

}

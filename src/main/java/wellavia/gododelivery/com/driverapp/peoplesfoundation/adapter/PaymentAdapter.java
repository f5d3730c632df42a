/*
 * Adapts a list of stageAmounts for a list view, inflating a new payment_list_item row on each
 * getView call without reusing the recycled row.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.stageAmounts;

import java.util.List;

/**
 * One row per stage amount: the stage value as the description and the stage amount with a currency
 * prefix.
 */
public class PaymentAdapter extends BaseAdapter {

    /**
     * The context is kept so getView can read the currency prefix string from resources.
     */
    Context context;
    TextView tv_payment_amount, tv_payment_description;
    List<stageAmounts> ar_payment;
    LayoutInflater inflater;


    public PaymentAdapter(Context ctx, List<stageAmounts> ar_payment) {
        this.ar_payment = ar_payment;
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return ar_payment.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns null rather than the entry, so callers must read ar_payment by position
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        View row = inflater.inflate(R.layout.payment_list_item, null);
        tv_payment_description = (TextView) row.findViewById(R.id.tv_payment);
        tv_payment_amount = (TextView) row.findViewById(R.id.tv_payment_amount);
        tv_payment_description.setText(ar_payment.get(position).getCurrent_stage_number());
        // The amount text is the R.string.rs resource, a space, then the stage amount, so changing
        // the prefix only needs that string resource.
        tv_payment_amount.setText(context.getResources().getString(R.string.rs) + " " + ar_payment.get(position).getStage_amount());
        return row;
    }

}

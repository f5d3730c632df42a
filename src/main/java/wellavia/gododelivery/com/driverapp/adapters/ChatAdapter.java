/*
 * Binds chat messages to list rows, picking a layout, label, avatar, bubble background and
 * alignment for each message from its sender code "M", "C" or "D". Every getView call reloads the
 * stored user details and then sends a background request for the driver's name. When a reply
 * brings a different name, it is saved in the name field and the list is redrawn so that "D" rows
 * show it. A message string may carry its display time after a '^', and that part goes into a
 * separate text view. Row widgets are cached in a ViewHolder kept as the row's tag, so reused rows
 * skip the lookups.
 */
package wellavia.gododelivery.com.driverapp.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.gettersetters.ChatGetterSetter;
import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chats list is held by reference, so changes to it appear after notifyDataSetChanged, and
 * positions index straight into it.
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * db and users are created again on every getView call, and users supplies the "empid" value
	 * that GetDriverInfo sends.
	 */
	DbHandler db;
    HashMap<String, String> users;
	private List<ChatGetterSetter> chats;
	Context context;
	/**
	 * Shared across calls and reassigned on each getView, so it only refers to the row currently
	 * being bound.
	 */
	ViewHolder holder;
    /**
     * Display label for "D" rows; it stays null until the first successful driverinfo reply and is
     * written from that reply's callback.
     */
    private String name;

	public ChatAdapter(Context context, List<ChatGetterSetter> chats) {
		this.context = context;
		this.chats = chats;
	}

	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Object getItem(int position) {
		return chats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Opens a DbHandler and reloads user details on every row bind, before the request below
		// reads users.
		db=new DbHandler(context);
        users=db.getUserDetails();
        // The request is asynchronous, so this row is bound with whatever name holds now. A later
        // reply with a different name triggers a redraw, and that redraw sends another request.
        GetDriverInfo();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// The sender code picks the row layout, and the lookups below assume each of the three
			// layouts contains desig, tvchat, person, datetime and lltop.
			switch (chats.get(position).getPerson()) {
			case "M":
				convertView = inflater.inflate(R.layout.chat_row_others, null);
				break;
			case "C":
				convertView = inflater.inflate(R.layout.chat_row_supp, null);
				break;
			case "D":
				convertView = inflater.inflate(R.layout.chat_row, null);
				break;
			}

			holder = new ViewHolder();
			holder.desig = (TextView) convertView.findViewById(R.id.desig);
			holder.msg = (TextView) convertView.findViewById(R.id.tvchat);
			holder.person = (CircleImageView) convertView.findViewById(R.id.person);
			holder.date = (TextView) convertView.findViewById(R.id.datetime);
			// message text and its time are separated by '^'
			if (chats.get(position).getMsg().indexOf("^") != -1 ) {

				// Splits at the first '^': for "Hi^10:30", time is "10:30" and msg is "Hi", and
				// any later '^' characters stay in the time part.
				String time = chats.get(position).getMsg()
						.substring(chats.get(position).getMsg().indexOf("^") + 1);
				String msg = chats
						.get(position)
						.getMsg()
						.substring(0,
								chats.get(position).getMsg().indexOf("^"));
				holder.msg.setText(msg);
				switch (chats.get(position).getPerson()) {
				case "M":
					holder.desig.setText("Manager");
					holder.person
							.setImageResource(R.drawable.manager);
					break;
				case "C":
					holder.desig.setText("Support");
					holder.person
							.setImageResource(R.drawable.manager);
					break;
				case "D":
                    // name may still be null here if no driverinfo reply has arrived yet.
                    holder.desig.setText(name);
					holder.person.setImageResource(R.drawable.driver);
					break;
				}
				holder.date.setText(time);
			} else {
				// Without a separator the whole string is the message, and the date view keeps its
				// inflated content.
				String msg = chats.get(position).getMsg();
				holder.msg.setText(msg);
				switch (chats.get(position).getPerson()) {
				case "M":
					holder.desig.setText("Manager");
					holder.person
							.setImageResource(R.drawable.manager);
					break;
				case "C":
					holder.desig.setText("Support");
					holder.person
							.setImageResource(R.drawable.manager);
					break;
				case "D":
					holder.desig.setText(name);
					holder.person.setImageResource(R.drawable.driver);
					break;
				}
			}
			// The rtl string resource picks the alignment set; a value other than "false" or
			// "true" leaves the row's alignment and bubble background as inflated.
			if (context.getString(R.string.rtl).equals("false")) {
				if (chats.get(position).getPerson().equals("M")) {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.END);
					// New params are built on each bind and replace lltop's own; the margins are
					// raw pixel values.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					// Gravity is assigned twice, so only RIGHT takes effect: in this mode manager
					// and support bubbles sit right and driver bubbles sit left.
					params.gravity = Gravity.RIGHT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvlayoutother);
				} else if (chats.get(position).getPerson().equals("C")) {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.END);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.RIGHT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvchatlayoutsupp);
				} else {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.START);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.LEFT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvchatlayout);
				}
			} else if (context.getString(R.string.rtl).equals("true")) {
				// Right-to-left mode flips only the outer gravity, sending manager and support
				// rows LEFT and driver rows RIGHT, while lltop's inner gravity stays as in the
				// other mode.
				if (chats.get(position).getPerson().equals("M")) {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.END);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.LEFT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvlayoutother);
				} else if (chats.get(position).getPerson().equals("C")) {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.END);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.LEFT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvchatlayoutsupp);
				} else {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.START);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.RIGHT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvchatlayout);
				}
			}
			// Stores the holder so a reused row can fetch its widgets without findViewById.
			convertView.setTag(holder);
		} else {
			// A reused row keeps the layout it was inflated with for its first sender; only the
			// text, image, date, alignment and background are set again below.
			holder = (ViewHolder) convertView.getTag();
			if (chats.get(position).getMsg().indexOf("^") != -1 ) {

				String time = chats.get(position).getMsg()
						.substring(chats.get(position).getMsg().indexOf("^") + 1);
				String msg = chats
						.get(position)
						.getMsg()
						.substring(0,
								chats.get(position).getMsg().indexOf("^"));
				holder.msg.setText(msg);
				switch (chats.get(position).getPerson()) {
				case "M":
					holder.desig.setText("Manager");
					holder.person
							.setImageResource(R.drawable.manager);
					break;
				case "C":
					holder.desig.setText("Support");
					holder.person
							.setImageResource(R.drawable.manager);
					break;
				case "D":
					holder.desig.setText(name);
					holder.person.setImageResource(R.drawable.driver);
					break;
				}
				holder.date.setText(time);
			} else {
				String msg = chats.get(position).getMsg();
				holder.msg.setText(msg);
				// Clears a time left over from the message this row showed before.
				holder.date.setText("");
				switch (chats.get(position).getPerson()) {
				case "M":
					holder.desig.setText("Manager");
					holder.person
							.setImageResource(R.drawable.manager);
					break;
				case "C":
					holder.desig.setText("Support");
					holder.person
							.setImageResource(R.drawable.manager);
					break;
				case "D":
					holder.desig.setText(name);
					holder.person.setImageResource(R.drawable.driver);
					break;
				}
			}
			// Same alignment table as for a new row, applied again because a reused row may still
			// hold another sender's settings.
			if (context.getString(R.string.rtl).equals("false")) {
				if (chats.get(position).getPerson().equals("M")) {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.END);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.RIGHT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvlayoutother);
				} else if (chats.get(position).getPerson().equals("C")) {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.END);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.RIGHT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvchatlayoutsupp);
				} else {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.START);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.LEFT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvchatlayout);
				}
			} else if (context.getString(R.string.rtl).equals("true")) {
				if (chats.get(position).getPerson().equals("M")) {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.END);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.LEFT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvlayoutother);
				} else if (chats.get(position).getPerson().equals("C")) {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.END);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.LEFT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvchatlayoutsupp);
				} else {
					LinearLayout layout = (LinearLayout) convertView
							.findViewById(R.id.lltop);
					layout.setGravity(Gravity.START);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					params.gravity = Gravity.RIGHT;
					params.bottomMargin = 5;
					params.topMargin = 5;
					params.leftMargin = 5;
					layout.setLayoutParams(params);
					holder.msg.setBackgroundResource(R.drawable.tvchatlayout);
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one row; each row's tag holds its own instance.
	 */
	public class ViewHolder {
		TextView desig, msg, date;
		CircleImageView person;
	}

    /**
     * Posts tag=driverinfo and the stored empid to AppConfig.URL_REGISTER; the result arrives
     * later on the handler below, not as a return value.
     */
    private void GetDriverInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "driverinfo");
        params.put("emp_id", users.get("empid"));
        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {

                        // The body is decoded with the platform default charset and a literal
                        // "null" body is skipped. A body that is not JSON, or that lacks status or
                        // info.name, ends in the JSONException catch and leaves name unchanged.
                        String ServerResponse = new String(response);
                        System.out.println(ServerResponse);
                        try {
                            if (!ServerResponse.equals("null")) {
                                JSONObject jsonResult = new JSONObject(
                                        ServerResponse);
                                String status = jsonResult.getString("status");
                                // Only a status string equal to "true" counts; any other value is
                                // ignored.
                                if (status.equals("true")) {
                                    JSONObject user = jsonResult.getJSONObject("info");
                                    String name = user.getString("name");
                                    // The qualified form is needed because the local name shadows
                                    // the field. A new name redraws the rows that show it; the
                                    // same name again does not, as each redraw asks once more.
                                    if (!name.equals(ChatAdapter.this.name)) {
                                        ChatAdapter.this.name=name;
                                        notifyDataSetChanged();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, so name stays as it was and rows keep their current
                    // label.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {

                    }
                });
    }
}

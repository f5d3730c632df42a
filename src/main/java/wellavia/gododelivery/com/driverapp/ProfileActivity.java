/*
 * Shows the driver's photo and lets the password be changed. onCreate reads the employee id once
 * from DbHandler, and it is used both in the "changepassword" request and in the local update. The
 * photo address comes from shared preferences and is loaded with Picasso only when set. The new
 * password is written to the local store only after the server answers with status "true", so the
 * stored copy follows the server's.
 */
package wellavia.gododelivery.com.driverapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's profile: the stored photo and a password change checked by the server (tag
 * "changepassword") and then kept in the local store.
 */
public class ProfileActivity extends AppCompatActivity {

    EditText oldpassword, newpassword;
    DbHandler db;
    String empid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));
        db = new DbHandler(this);
        // Looked up under the key "empid" in the map DbHandler returns.
        empid = db.getUserDetails().get("empid");

        // DashBoardActivity keeps the photo address under "photolink" once driverinfo answers.
        String photolink = getSharedPreferences("photolink", MODE_PRIVATE).getString("photolink", "");
        CircleImageView photo = (CircleImageView) findViewById(R.id.photo);
        // With no stored address, the layout's own image stays in the view.
        if (!photolink.equals("")) {
            // The driver drawable shows while the image downloads.
            Picasso.get().load(photolink).placeholder(R.drawable.driver).into(photo);
        }

        oldpassword = (EditText) findViewById(R.id.oldpassword);
        newpassword = (EditText) findViewById(R.id.newpassword);
        Button change = (Button) findViewById(R.id.changepassword);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No trimming, so a field holding only spaces passes this check.
                if (oldpassword.getText().toString().equals("") || newpassword.getText().toString().equals("")) {
                    Toast.makeText(ProfileActivity.this, R.string.enterpasswords, Toast.LENGTH_SHORT).show();
                } else {
                    changePassword(oldpassword.getText().toString(), newpassword.getText().toString());
                }
            }
        });
    }

    /**
     * newpass is final so the response handler can use it.
     */
    private void changePassword(String oldpass, final String newpass) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "changepassword");
        params.put("emp_id", empid);
        params.put("password", oldpass);
        params.put("newpassword", newpass);
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject object = new JSONObject(new String(response));
                    if (object.getString("status").equals("true")) {
                        db.updatepassword(newpass, empid);
                        // Clearing both fields means a second change needs fresh input.
                        oldpassword.setText("");
                        newpassword.setText("");
                        Toast.makeText(ProfileActivity.this, R.string.passwordchanged, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ProfileActivity.this, R.string.oldpasswordwrong, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // Network or HTTP errors are reported, and the local password is left untouched.
                Toast.makeText(ProfileActivity.this, R.string.servererror, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes, returning to whichever screen opened the profile.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

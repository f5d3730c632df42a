/*
 * Signs a driver in, or skips straight to the dashboard when the session says one is already
 * signed in. The button handler checks both fields, then login posts the credentials. A "true"
 * status stores the user and password in DbHandler, sets the session flag, saves the organisation
 * name and a notification flag in shared preferences, and opens the dashboard. Every route to the
 * dashboard finishes this activity, so Back does not return to the form.
 */
package wellavia.gododelivery.com.driverapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.utils.AppConfig;
import wellavia.gododelivery.com.driverapp.utils.DbHandler;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Driver sign-in. A signed-in driver goes straight to the dashboard; otherwise username and
 * password are checked by the server (tag "login") and the user is stored locally.
 */
public class LoginActivity extends AppCompatActivity {

    EditText username, password;
    SessionManager session;
    DbHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        db = new DbHandler(this);
        if (session.isLoggedIn()) {
            openDashboard();
            // Returns before setContentView, so no form is built and the view fields stay null.
            return;
        }
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; a password made of spaces passes the empty check
                // and is sent as typed.
                String user = username.getText().toString().trim();
                String pass = password.getText().toString();
                if (user.equals("") || pass.equals("")) {
                    Toast.makeText(LoginActivity.this, R.string.enterusernamepassword, Toast.LENGTH_SHORT).show();
                } else {
                    login(user, pass);
                }
            }
        });
    }

    private void login(String user, final String pass) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "login");
        params.put("username", user);
        params.put("password", pass);
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // A malformed body or a missing key lands in the catch below and shows the
                    // server-error toast.
                    JSONObject object = new JSONObject(new String(response));
                    if (object.getString("status").equals("true")) {
                        JSONObject info = object.getJSONObject("info");
                        // Stored before the session flag is set, so a throw here leaves the driver
                        // signed out.
                        db.insertUser(info.getString("emp_id"), info.getString("org_id"), info.getString("buss_id"), pass);
                        session.setLogin(true);
                        // commit() writes synchronously, so the values are in place before the
                        // dashboard opens.
                        getSharedPreferences("orgname", MODE_PRIVATE).edit().putString("orgname", info.getString("org_name")).commit();
                        SharedPreferences.Editor editor = getSharedPreferences("notification_islogin", MODE_PRIVATE).edit();
                        editor.putString("notif", "yes");
                        editor.commit();
                        openDashboard();
                    } else {
                        Toast.makeText(LoginActivity.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, R.string.servererror, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // Network or HTTP errors show the same toast as an unreadable reply.
                Toast.makeText(LoginActivity.this, R.string.servererror, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openDashboard() {
        startActivity(new Intent(LoginActivity.this, DashBoardActivity.class));
        finish();
    }
}

/*
 * Signs an inspector in by phone number and, on success, opens TabbedActivityNew and closes
 * itself. onCreate first asks SessionManager whether the session is marked as logged in; if so, it
 * goes straight to the tabs without drawing the form. Otherwise the button trims the input and
 * refuses an empty one. login then posts the phone number and shows a progress dialog until either
 * callback runs. On a 200 answer that carries a token, it saves the token, marks the session and
 * sets the notif flag before leaving.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiClient;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.LoginResponse;
import wellavia.gododelivery.com.driverapp.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inspector sign-in by phone number. The token of the answer goes into the "notification"
 * preferences, where the dashboard and the lists read it.
 */
public class LoginActivity_New extends AppCompatActivity {

    EditText et_phone;
    Button btn_login;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        if (session.isLoggedIn()) {
            startActivity(new Intent(LoginActivity_New.this, TabbedActivityNew.class));
            finish();
            // Returning stops onCreate before setContentView, so on this path the views below are
            // never looked up.
            return;
        }
        setContentView(R.layout.login_new);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and is never sent.
                String phone = et_phone.getText().toString().trim();
                if (phone.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.insp_enter_phone), Toast.LENGTH_SHORT).show();
                } else {
                    login(phone);
                }
            }
        });
    }

    public void login(String phone) {
        // Final so both callbacks can reach it; each one dismisses it before doing anything else.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.insp_signing_in));
        pd.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginResponse> call = apiInterface.getLogin(phone);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                pd.dismiss();
                // A 200 answer without a token counts as a failed sign-in, as does any other
                // status.
                if (response.code() == 200 && response.body().getToken() != null) {
                    // commit writes synchronously, so the token is stored before HistoryActivity
                    // or StatusUpdate read "token" from the same file.
                    getSharedPreferences("notification", Context.MODE_PRIVATE).edit()
                            .putString("token", response.body().getToken()).commit();
                    session.setLogin(true);
                    // Stored apart from the token, in its own preferences file.
                    SharedPreferences.Editor edit = getSharedPreferences("notification_islogin", Context.MODE_PRIVATE).edit();
                    edit.putString("notif", "yes");
                    edit.commit();
                    startActivity(new Intent(LoginActivity_New.this, TabbedActivityNew.class));
                    // finish removes the sign-in screen, so Back from the tabs does not return to
                    // it.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.insp_invalid_phone), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                pd.dismiss();
                // Covers network and answer-parsing failures; the form stays open so the user can
                // try again.
                Toast.makeText(getApplicationContext(), "Oops something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Fetches a push token on the IntentService worker thread and reports the outcome only through
 * LocalBroadcastManager. A receiver for those two actions must therefore be registered in the same
 * process to hear it.
 */
package wellavia.gododelivery.com.driverapp.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import wellavia.gododelivery.com.driverapp.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push token from Instance ID and broadcasts it locally as "RegistrationSuccess" with
 * extra "token", or "RegistrationError" when it cannot be had.
 */
public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent registrationComplete;
        try {
            // getToken blocks on network work, which is allowed here because onHandleIntent runs
            // off the main thread.
            String token = InstanceID.getInstance(getApplicationContext())
                    .getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            registrationComplete = new Intent("RegistrationSuccess");
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, network or otherwise, ends in the error action with no token extra.
            registrationComplete = new Intent("RegistrationError");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}

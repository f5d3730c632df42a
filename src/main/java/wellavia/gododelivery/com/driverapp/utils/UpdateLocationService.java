/*
 * Reports one location per start request. It reads the last known position from the network
 * provider, falling back to GPS, and posts it with the driver's id to the server. It stops itself
 * once the request succeeds or fails, and with no position it stops at once without sending
 * anything.
 */
package wellavia.gododelivery.com.driverapp.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Sends the device's last known location for the signed-in driver, then stops.
 */
public class UpdateLocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is used only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Location location = null;
        // A missing location permission makes getLastKnownLocation throw SecurityException;
        // catching it leaves location null, so the early stop below handles that case too.
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatedriverlocation");
        params.put("emp_id", new DbHandler(this).getUserIdformDB());
        params.put("latitude", location.getLatitude());
        params.put("longitude", location.getLongitude());
        // Both callbacks call stopSelf with this request's startId, so the service ends after
        // either outcome, while a newer start request that is still running is not cut short.
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                stopSelf(startId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                stopSelf(startId);
            }
        });
        // START_NOT_STICKY means the system does not restart the service to redo a request lost
        // when its process is killed.
        return START_NOT_STICKY;
    }
}

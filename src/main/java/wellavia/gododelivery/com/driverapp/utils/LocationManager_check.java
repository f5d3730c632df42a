/*
 * Wraps the system LocationManager for two checks. isLocationServiceAvailable returns true when
 * either the GPS or the network provider is on, and false only when both are off.
 * createLocationServiceError shows a dialog that Back or a tap outside cannot dismiss. Its
 * Settings button opens the system location-source screen, and Cancel closes it. The constructor's
 * context serves for the service, the dialog and the settings launch, so it must be able to show a
 * dialog.
 */
package wellavia.gododelivery.com.driverapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Tells whether a location provider is on, and offers the location settings when none is.
 */
public class LocationManager_check {

    Context context;
    LocationManager locationManager;

    public LocationManager_check(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationServiceAvailable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void createLocationServiceError() {
        new AlertDialog.Builder(context)
                .setMessage("Location services are off. Please turn them on to use the map.")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}

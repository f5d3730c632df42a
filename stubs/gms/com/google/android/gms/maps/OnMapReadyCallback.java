// Stand-in for Google Play services (maps), used because the real host is absent.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

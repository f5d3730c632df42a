// Stand-in for Google Play services (common), used because the real host is absent.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}

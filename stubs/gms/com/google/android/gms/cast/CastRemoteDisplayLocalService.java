// Stand-in for Google Play services (Cast), used because the real host is absent.
// Only the members that zzaa and zzy call, and the state they set.
package com.google.android.gms.cast;

import android.app.Service;
import android.util.Log;
import android.view.Display;

public abstract class CastRemoteDisplayLocalService extends Service {
    public static final class NotificationSettings {
    }

    private NotificationSettings notificationSettings;
    private Display display;

    void zzdn(String message) {
        Log.d("CastRemoteDisplayLocalService", message);
    }

    static void access$6400(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    static void access$7300(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public Display getDisplay() {
        return display;
    }
}

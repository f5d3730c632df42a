package com.google.android.gms.cast;

/**
 * Holds the service and notification settings so the static call can be handed around as a
 * Runnable.
 */
final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzeke;
    private CastRemoteDisplayLocalService.NotificationSettings zzekh;

    zzy(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.zzeke = castRemoteDisplayLocalService;
        this.zzekh = notificationSettings;
    }

    final public void run() {
        CastRemoteDisplayLocalService.access$6400(this.zzeke, this.zzekh);
    }
}

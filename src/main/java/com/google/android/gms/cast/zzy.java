/*
 * Runnable that captures a CastRemoteDisplayLocalService and its NotificationSettings at
 * construction, then on run passes both to the static access$6400, whenever its scheduler runs it.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings notificationSettings;

    zzy(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.service = castRemoteDisplayLocalService;
        this.notificationSettings = notificationSettings;
    }

    final public void run() {
        CastRemoteDisplayLocalService.access$6400(this.service, this.notificationSettings);
    }
}

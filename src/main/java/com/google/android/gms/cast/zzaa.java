/*
 * Reports the outcome of a Void task to a CastRemoteDisplayLocalService. Either branch passes a
 * status message to the service's zzdn and then calls access$7300 with null, so success and
 * failure end the same way.
 */
package com.google.android.gms.cast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.service = castRemoteDisplayLocalService;
    }

    final public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            this.service.zzdn("remote display stopped");
            CastRemoteDisplayLocalService.access$7300(this.service, null);
            return;
        }
        this.service.zzdn("Unable to stop the remote display, result unsuccessful");
        CastRemoteDisplayLocalService.access$7300(this.service, null);
    }
}

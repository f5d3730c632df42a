package com.google.android.gms.cast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzeke;

    zzaa(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zzeke = castRemoteDisplayLocalService;
    }

    /**
     * Success and failure differ only in the message logged. Both then pass null to the same
     * static call on the service.
     */
    final public void onComplete(Task<Void> task) {
        String str;
        if (task.isSuccessful()) {
            str = "remote display stopped";
            this.zzeke.zzdn(str);
            CastRemoteDisplayLocalService.access$7300(this.zzeke, null);
            return;
        }
        str = "Unable to stop the remote display, result unsuccessful";
        this.zzeke.zzdn(str);
        CastRemoteDisplayLocalService.access$7300(this.zzeke, null);
    }
}

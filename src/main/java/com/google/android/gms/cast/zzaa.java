/*
 * Handles the end of a task that stops remote display. It sends the held
 * CastRemoteDisplayLocalService a success or failure message, then makes a static call on it with
 * null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Task listener for stopping remote display
 */
final class zzaa implements OnCompleteListener<Void> {

    private CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(Task<Void> completedTask) {
        if (!completedTask.isSuccessful()) {
            service.zzdo("Unable to stop the remote display, result unsuccessful");
        } else {
            service.zzdo("remote display stopped");
        }
        // Runs after either message, so the null is passed whatever the task's outcome.
        CastRemoteDisplayLocalService.access$3000(service, null);
    }
}

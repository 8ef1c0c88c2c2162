/*
 * Checks zzaa's completion callback on a stop task. Whether the task succeeds or fails, the
 * callback must clear the service's display. It must also write a log line under the
 * CastRemoteDisplayLocalService tag that matches the outcome.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class zzaaTest {

    private String stop(boolean succeeds) {
        CastRemoteDisplayLocalService service = new CastRemoteDisplayLocalService();
        // A display is set first, so the null check afterwards proves the callback cleared it.
        service.display = ShadowDisplay.getDefaultDisplay();
        // Clearing the log makes entry 0 the callback's own message.
        ShadowLog.clear();
        // forResult and forException return tasks that are already complete, so onComplete sees a
        // finished success or failure at once.
        new zzaa(service).onComplete(succeeds ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(new Exception("stop failed")));
        assertNull(service.display);
        return ShadowLog.getLogsForTag("CastRemoteDisplayLocalService").get(0).msg;
    }

    @Test
    public void successLogsStoppedAndClearsDisplay() {
        assertEquals("remote display stopped", stop(true));
    }

    @Test
    public void failureLogsUnsuccessfulAndClearsDisplay() {
        assertEquals("Unable to stop the remote display, result unsuccessful", stop(false));
    }
}

/*
 * Stand-in for the Cast SDK's remote display service, which is not served: it logs the messages
 * it is given and holds the display that is being cast to.
 */
package com.google.android.gms.cast;

import android.util.Log;
import android.view.Display;

public class CastRemoteDisplayLocalService {
    Display display;

    void zzdo(String message) {
        Log.d("CastRemoteDisplayLocalService", message);
    }

    static void access$3000(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }
}

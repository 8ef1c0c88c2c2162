/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app that no
 * machine here has. The map keeps its type, camera and markers and shows them as plain text.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {
    private GoogleMap map;
    private OnMapReadyCallback pending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(new TextView(getActivity()));
        if (pending != null) {
            pending.onMapReady(map);
            pending = null;
        }
        return map.view;
    }

    /** Hands the map to the callback later on the main thread, as on a device, once this fragment's view exists. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    callback.onMapReady(map);
                } else {
                    // Keeps only the latest waiting callback; the library calls each one.
                    pending = callback;
                }
            }
        });
    }
}

/*
 * Checks that GenericAdapter, with the gpslivelayout row, renders GpsTransactionLive items. Each
 * row shows the vehicle number, the speed with the stoppage minutes, the violations, and a status
 * icon chosen from speed and fix age. Its Map and Navigate buttons start the live map or a maps
 * navigation intent. The adapter's filter narrows the rows to those whose vehicle number contains
 * the typed text, ignoring case ("cd" matches "MH14CD…").
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovik.tracker_android_app.adapter.GenericAdapter;
import com.prirovik.tracker_android_app.data.GpsTransactionLive;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GenericAdapterTest extends AppTest {

    private static GpsTransactionLive live(String vehNumber, String speed, int ageMinutes) {
        GpsTransactionLive live = new GpsTransactionLive();
        live.setVehNumber(vehNumber);
        live.setSpeed(speed);
        // The timestamp is ageMinutes before now, in dd-MM-yyyy HH:mm:ss. 10 makes a recent fix,
        // while 400 makes one more than six hours old.
        live.setGptTimestamp(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - ageMinutes * 60000L)));
        live.setGptLat("18.52");
        live.setGptLng("73.85");
        live.setLocation("Pune Station");
        live.setStoppage("12");
        live.setAcTime("-");
        live.setViolations("3");
        return live;
    }

    private static int icon(View row) {
        // Reads which drawable resource the row's vehicle icon bitmap was decoded from.
        return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(R.id.vehIcon)).getDrawable()).getBitmap())
                .getCreatedFromResId();
    }

    @Test
    public void liveRowsShowVehiclesAndFilterByNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<GpsTransactionLive> rows = new ArrayList<>();
        rows.add(live("MH12AB1001", "0", 10));
        rows.add(live("MH14CD2001", "-1", 10));
        rows.add(live("MH14CD2002", "35", 400));
        GenericAdapter<GpsTransactionLive> adapter = new GenericAdapter<>(activity, R.layout.gpslivelayout, rows);
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        assertEquals("MH12AB1001", ((TextView) row.findViewById(R.id.vehNumber)).getText().toString());
        // The stoppage value "12" supplies the minutes shown after the speed.
        assertEquals("Speed: 0 for 12 min(s)", ((TextView) row.findViewById(R.id.speed)).getText().toString());
        assertEquals("Violations: 3", ((TextView) row.findViewById(R.id.violations)).getText().toString());
        // An acTime of "-" hides its view.
        assertEquals(View.GONE, row.findViewById(R.id.acTime).getVisibility());
        // Speed 0 with a 10-minute-old fix gives yellow, speed -1 gives orange, and a
        // 400-minute-old fix gives red even at speed 35.
        assertEquals(R.drawable.circle_yellow16x16, icon(row));
        // Passing row as convertView reuses it, so row now shows the second item, MH14CD2001,
        // which the clicks below act on.
        assertEquals(R.drawable.circle_orange16x16, icon(adapter.getView(1, row, parent)));
        assertEquals(R.drawable.circle_red16x16, icon(adapter.getView(2, null, parent)));

        // The row is laid out before its buttons are read and clicked.
        layout(row);
        assertEquals("Map", word(row.findViewById(R.id.imgLiveMap)));
        assertEquals("Navigate", word(row.findViewById(R.id.imgNavigate)));
        row.findViewById(R.id.imgLiveMap).performClick();
        assertEquals("MH14CD2001", nextStarted(activity).getBundleExtra("data").getString("vehNumber"));
        row.findViewById(R.id.imgNavigate).performClick();
        // Navigate builds a maps URL with the item's lat and lng as the destination address.
        assertEquals("http://maps.google.com/maps?daddr=18.52,73.85", nextStarted(activity).getDataString());

        adapter.getFilter().filter("cd");
        // Filtering publishes its result through the looper, so idle() must run before getCount
        // reflects it.
        idle();
        assertEquals(2, adapter.getCount());
        assertEquals("MH14CD2001", adapter.getItem(0).getVehNumber());
        // An empty constraint restores all three rows.
        adapter.getFilter().filter("");
        idle();
        assertEquals(3, adapter.getCount());
    }
}

/*
 * Checks ViolationsActivity with sign-in params saved beforehand. It lists the vehicle, trigger,
 * location and timestamp of today's violations. A third params field of 1 or 2 lists the whole
 * organisation's violations, while any other value lists only the department's. A failure reply
 * shows the server's message and closes the screen.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViolationsActivityTest extends AppTest {

    private ListView violations(String params) throws Exception {
        signIn(params, null, "");
        ListView list = start(ViolationsActivity.class).findViewById(R.id.violationList);
        // Laying out the list creates its row views, which getChildAt needs; without it getChildAt
        // returns null.
        layout(list);
        return list;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTodaysViolationsOfTheUsersDepartment() throws Exception {
        serve();
        // A third field of 3 is neither 1 nor 2, so the list shows only the department's single
        // violation.
        ListView list = violations("1:2:3:11");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Vehicle: MH14CD2001", text(list, 0, R.id.vioVehNumber));
        assertEquals("Violation: Harsh braking", text(list, 0, R.id.vioTrigger));
        assertEquals("Location: Chakan", text(list, 0, R.id.vioLocation));
        assertTrue(text(list, 0, R.id.vioTimestamp).startsWith("Timestamp: "));
    }

    @Test
    public void typesOneAndTwoSeeTheWholeOrganisation() throws Exception {
        serve();
        assertEquals(2, violations("1:1:1:10").getAdapter().getCount());
        // Changing only the third field from 1 to 2 keeps the full count of two.
        assertEquals(2, violations("1:1:2:10").getAdapter().getCount());
    }

    @Test
    public void failureShowsServerMessageAndCloses() throws Exception {
        serve();
        // A first field of 2 gets a failure reply from the served data.
        signIn("2:1:1:10", null, "");
        ViolationsActivity activity = start(ViolationsActivity.class);
        assertEquals("No violations today", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

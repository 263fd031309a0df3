/*
 * Robolectric tests of the admin screen. Before each test, start logs in as the admin, checks the
 * drawer's admin entry and opens the screen, and finish ends the run afterwards. The run and its
 * activity are shared by every step of a test. One test stores a favourite reward, confirms the
 * logout dialog, and checks the activity, the drawer and the database for the cleared user. The
 * other test writes lines to MainActivity's beacon log and reads the log's text back, up to and
 * past its reset.
 */
package com.zaldatia.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YUserVars;
import com.zaldatia.util.DBControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.zaldatia.fragments.AccountRun.click;
import static com.zaldatia.fragments.AccountRun.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    private AppRun run;
    private MainActivity a;

    /** the admin logs in; the drawer shows the admin link, which opens the admin screen */
    @Before
    public void start() {
        run = AppRun.start(true);
        a = run.activity();
        AppRun.login(a, "admin@app.example", "admin123");
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewgroup_button_admin).getVisibility());
        AppRun.drawer(a, R.id.drawerLinkToAdmin);
        waitShown(a, "Admin");
    }

    @After
    public void finish() {
        run.finish();
    }

    /**
     * Logout after its question: user, summary, activities and favourite are gone, and the
     * dashboard shows with the logged-out drawer.
     */
    @Test
    public void logoutClearsTheUserAndShowsTheDashboard() {
        // A nonzero favourite is stored first, so the later zero checks show the logout cleared it
        // rather than finding a default.
        YUserVars favourite = new YUserVars();
        favourite.setFavoriteRewardId(501);
        DBControl db = DBControl.getInstance(a);
        db.open();
        db.setUserVars(favourite);
        db.close();

        click(a, R.id.admin_logout);
        // The latest alert dialog is the logout question, and its positive button confirms the
        // logout; without that tap the dashboard would never show.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitShown(a, "Dash");

        // AccountRun.click reset the toasts before the logout tap, so this toast is the logout's
        // own.
        assertEquals("erfolgreich ausgeloggt", AccountRun.toast());
        assertFalse(a.existUserdata());
        assertEquals(0, a.getUserVars().getFavoriteRewardId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewgroup_button_emailregister).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.viewgroup_button_useraccount).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.viewgroup_button_admin).getVisibility());
        db.open();
        // The finally block closes the reopened database even when one of these assertions fails.
        try {
            assertEquals(-1, db.getUserData().getUserId());
            assertEquals(0, db.getUserVars().getFavoriteRewardId());
            assertEquals(0, db.getActivities().size());
        } finally {
            db.close();
        }
    }

    /**
     * The beacon log shows the last fix and one line per sighting, and starts anew past 2000
     * characters.
     */
    @Test
    public void beaconLogShowsTheSightings() {
        click(a, R.id.admin_beaconlog);
        waitShown(a, "AdminBeaconLog");
        TextView log = (TextView) a.findViewById(R.id.admin_beaconlog_content);
        assertEquals("Warte auf erkannte Beacons...", log.getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.admin_beaconlog_position)).getText().toString().startsWith("Latitude -> 53.5515301"));

        a.addEntryToBeaconLog("12:00:01 Beacon -> 1001 / -61 / 80%");
        a.addEntryToBeaconLog("12:00:02 Beacon -> 1002 / -70 / 55%");
        assertEquals("Warte auf erkannte Beacons...\n12:00:01 Beacon -> 1001 / -61 / 80%\n12:00:02 Beacon -> 1002 / -70 / 55%",
                log.getText().toString());

        // Each pass adds 36 characters (a newline and the entry). Starting from 101 characters, 53
        // passes reach 2009, so the loop ends only once the text is past the limit.
        while (log.getText().length() <= 2000) {
            a.addEntryToBeaconLog("12:00:03 Beacon -> 1003 / -65 / 70%");
        }
        // Once the text is over 2000 characters, the next entry replaces the whole log with the
        // reset notice and that entry alone.
        a.addEntryToBeaconLog("12:00:04 Beacon -> 1004 / -66 / 60%");
        assertEquals("Reset: Mehr als 2000 Zeichen!\n12:00:04 Beacon -> 1004 / -66 / 60%", log.getText().toString());
    }
}

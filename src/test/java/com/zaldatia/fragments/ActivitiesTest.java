package com.zaldatia.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.NavSupport;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivity;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.Helper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @After
    public void finish() {
        RewardsRun.finish();
    }

    /** A check-in made without a connection: queued as an offline activity, as the check-in screens do. */
    static void checkedInOffline(MainActivity a, int shopId, String shopName) {
        YActivityOffline ao = new YActivityOffline();
        ao.setType("checkin");
        ao.setLocationid(shopId);
        ao.setPartnerid(shopId - 10);
        ao.setLocationName(shopName);
        ao.setZaldatia(10);
        ao.setTimestamp((int) Helper.getTimestamp() - 100 + shopId);
        DBControl db = DBControl.getInstance(a);
        db.open();
        db.addActivityOffline(ao);
        db.close();
    }

    /** Opens the activities from the drawer; rows gets the rows the screen first shows, before its sync answers. */
    static ListView openActivities(MainActivity a, final List<YActivity> rows) {
        a.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                ListAdapter shown = f instanceof ActivitiesFragment ? ((ActivitiesFragment) f).getListAdapter() : null;
                for (int i = 0; shown != null && i < shown.getCount(); i++) {
                    rows.add((YActivity) shown.getItem(i));
                }
            }
        }, false);
        AppRun.drawer(a, R.id.drawerLinkToActivities);
        return (ListView) a.findViewById(android.R.id.list);
    }

    static YActivity row(ListView list, int position) {
        return (YActivity) list.getAdapter().getItem(position);
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Logged in: the queued check-in above the newest activities; the sync sends it, the list then
     * shows it as a stored activity and the counters the server's new summary.
     */
    @Test
    public void historyShowsOfflineActivitiesAboveTheNewest() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        RewardsRun.register(a, false, 42, 43);
        checkedInOffline(a, 11, "Kaffeerösterei am Rathaus");
        List<YActivity> first = new ArrayList<>();
        final ListView list = openActivities(a, first);
        assertEquals(a.getString(R.string.header_activities), text(a, R.id.activities_header));
        assertEquals(4, first.size());
        assertEquals(1, first.get(0).getIsOffline());
        // newest first; the times have whole seconds, so those of one second come in any order
        assertEquals(new HashSet<>(Arrays.asList("voucher 100", "voucher 25", "startbonus 50")),
                first.subList(1, 4).stream().map(r -> r.getActivityType() + " " + r.getZaldatia()).collect(Collectors.toSet()));
        // the check-in's row, its logo still loading, bound anew for a voucher shows no spinner
        ListAdapter rows = list.getAdapter();
        int checkin = 0, voucher = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            if (row(list, i).getActivityType().equals("checkin")) checkin = i;
            if (row(list, i).getActivityType().equals("voucher")) voucher = i;
        }
        View recycled = rows.getView(voucher, rows.getView(checkin, null, list), list);
        assertEquals(View.GONE, recycled.findViewById(R.id.activity_list_row_image_loading).getVisibility());

        a.findViewById(R.id.activities_checkin).performClick();
        assertEquals(a.getString(R.string.activities_checkin), ShadowToast.getTextOfLatestToast());

        // sent and stored, it sorts by its time: before the registration; the counters show the
        // server's new summary, which MainActivity keeps
        AppRun.waitFor(() -> row(list, 0).getIsOffline() == 0 && text(a, R.id.activities_checkin).equals("1"), 10000);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("checkin", row(list, 3).getActivityType());
        assertEquals("Kaffeerösterei am Rathaus", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.activity_list_row_header)).getText().toString());
        int points = 175 + row(list, 3).getZaldatia();
        assertEquals("" + points, text(a, R.id.activities_zaldatia));
        a.findViewById(R.id.activities_zaldatia).performClick();
        AccountRun.waitText(a, String.format(a.getString(R.string.activities_zaldatia_no_onhold), points));
    }

    /** Logged out: the queued activities, newest first, and the register buttons. */
    @Test
    public void loggedOutHistoryShowsOfflineActivitiesAndRegisterButtons() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        checkedInOffline(a, 11, "Kaffeerösterei am Rathaus");
        checkedInOffline(a, 12, "Modehaus Jungfernstieg");
        ListView list = openActivities(a, new ArrayList<YActivity>());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Modehaus Jungfernstieg", row(list, 0).getLocationName());
        assertEquals(1, row(list, 1).getIsOffline());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_activities_register).getVisibility());
        assertEquals("0", text(a, R.id.activities_zaldatia));

        a.findViewById(R.id.widgetLinkToEmailRegister).performClick();
        AppRun.settle(300);
        assertTrue(NavSupport.shown(a, "Register"));
    }
}

package com.zaldatia.activities;

import android.app.Fragment;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.CustomViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * The launcher's splash screen fetches config, promotions, rewards and feed, then opens the
     * dashboard: promotions in the gallery, the robot's cards and the counters of a new user.
     */
    @Test
    public void launcherOpensTheDashboardFilledFromTheServer() {
        AppRun run = AppRun.start(false);
        MainActivity activity = run.activity();
        AppRun.settle(500);

        Fragment dashboard = activity.getFragmentManager().findFragmentByTag("Dash");
        assertNotNull(dashboard);
        assertTrue(dashboard.isVisible());
        assertEquals("Dash", activity.getCurrentFragment());
        assertNotNull(activity.getActionBar());

        CustomAdapterViewFlipper gallery = (CustomAdapterViewFlipper) activity.findViewById(R.id.dashboardPromotionGallery);
        assertTrue(gallery.getAdapter().getCount() >= 2);
        CustomViewFlipper robot = (CustomViewFlipper) activity.findViewById(R.id.dashboardRobot);
        assertTrue(robot.getChildCount() >= 2);
        assertEquals("0", ((TextView) activity.findViewById(R.id.activities_zaldatia)).getText().toString());
        assertEquals(-1, activity.getUserdata().getUserId());
        run.finish();
    }
}

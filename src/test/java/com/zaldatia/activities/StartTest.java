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
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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

    /** Back on the splash screen before its two seconds are over leaves the app: no dashboard opens. */
    @Test
    public void backOnTheSplashScreenOpensNothing() {
        AppRun run = AppRun.launch();
        run.splash.get().onBackPressed();
        AppRun.settle(2500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

package com.zaldatia.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.NavSupport;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.HeaderGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @After
    public void finish() {
        RewardsRun.finish();
    }

    static CustomAdapterViewFlipper gallery(MainActivity a) {
        return (CustomAdapterViewFlipper) a.findViewById(R.id.rewards_details_gallery);
    }

    /** The text of a view on the reward page the details gallery shows. */
    static String page(MainActivity a, int id) {
        return ((TextView) gallery(a).getCurrentView().findViewById(id)).getText().toString();
    }

    /** Opens the rewards from the drawer and taps the grid's cell (0 = the featured header). */
    static void openReward(MainActivity a, int position) {
        AppRun.drawer(a, R.id.drawerLinkToRewards);
        HeaderGridView grid = (HeaderGridView) a.findViewById(R.id.rewardGrid);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        AppRun.settle(300);
    }

    /** A left swipe over the reward's text shows the next reward. */
    static void swipe(MainActivity a) {
        View page = a.findViewById(R.id.rewards);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 300, 0));
        AppRun.settle(100);
    }

    /**
     * The rewards screen shows the first stored reward as the featured one above a grid of the
     * others; a tap on the header or on a cell opens the details at that reward.
     */
    @Test
    public void gridShowsTheFeaturedRewardAndOpensTheTappedOne() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        openReward(a, 0);
        assertEquals("Cappuccino gratis", page(a, R.id.slider_reward_header));

        AppRun.drawer(a, R.id.drawerLinkToRewards);
        HeaderGridView grid = (HeaderGridView) a.findViewById(R.id.rewardGrid);
        assertEquals("Cappuccino gratis", ((TextView) a.findViewById(R.id.grid_reward_header_featured)).getText().toString());
        assertEquals("50", ((TextView) a.findViewById(R.id.grid_reward_yointsforReward_featured)).getText().toString());
        // two columns: the header row, then the other two rewards
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("10-Euro-Gutschein Modehaus", ((TextView) grid.getChildAt(2).findViewById(R.id.grid_reward_header)).getText().toString());
        openReward(a, 3);
        assertEquals("Buch nach Wahl", page(a, R.id.slider_reward_header));
        assertEquals("Dir fehlen noch 300 Zaldatia", page(a, R.id.txtRewardNeededZaldatia));
    }

    /** Started offline, nothing is stored: the rewards screen asks the server and shows them next time. */
    @Test
    public void rewardsAreFetchedWhenNoneAreStored() throws Exception {
        RewardsRun.online(false);
        MainActivity a = RewardsRun.start().activity();
        RewardsRun.online(true);
        AppRun.drawer(a, R.id.drawerLinkToRewards);
        assertNull(a.findViewById(R.id.grid_reward_header_featured));

        final DBControl db = DBControl.getInstance(a);
        AppRun.waitFor(() -> {
            db.open();
            try {
                return db.getRewards().size() == 3;
            } finally {
                db.close();
            }
        }, 10000);
        AppRun.drawer(a, R.id.drawerLinkToDashboard);
        AppRun.drawer(a, R.id.drawerLinkToRewards);
        assertEquals("Cappuccino gratis", ((TextView) a.findViewById(R.id.grid_reward_header_featured)).getText().toString());
    }

    /**
     * A user with 175 points swipes through the details: each reward says what it needs, that it
     * can be redeemed, or that it is picked up; the image zooms; the counters open the activities.
     */
    @Test
    public void detailsShowWhatEachRewardNeeds() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        RewardsRun.register(a, false, 42, 43);
        openReward(a, 2);
        assertEquals("10-Euro-Gutschein Modehaus", page(a, R.id.slider_reward_header));
        assertEquals("175", ((TextView) a.findViewById(R.id.activities_zaldatia)).getText().toString());
        assertEquals(a.getString(R.string.reward_zaldatia_enough), page(a, R.id.txtRewardNeededZaldatia));
        swipe(a);
        assertEquals("Buch nach Wahl", page(a, R.id.slider_reward_header));
        assertEquals("Dir fehlen noch 125 Zaldatia", page(a, R.id.txtRewardNeededZaldatia));
        swipe(a);
        assertEquals("Cappuccino gratis", page(a, R.id.slider_reward_header));
        assertEquals(a.getString(R.string.reward_zaldatia_pickup), page(a, R.id.txtRewardNeededZaldatia));

        View zoom = gallery(a).getCurrentView().findViewById(R.id.reward_image_zoom);
        assertEquals(View.GONE, zoom.getVisibility());
        gallery(a).getCurrentView().findViewById(R.id.slider_reward_image).performClick();
        assertEquals(View.VISIBLE, zoom.getVisibility());

        a.findViewById(R.id.activities_checkin).performClick();
        AppRun.settle(300);
        assertTrue(NavSupport.shown(a, "Activities"));
    }

    /** The favourite is stored on a tap and yes, stays marked on the next visit, and goes on a second tap. */
    @Test
    public void favouriteRewardIsStoredAndKept() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        RewardsRun.register(a, false);
        openReward(a, 3);
        gallery(a).getCurrentView().findViewById(R.id.slider_reward_favorite).performClick();
        RewardsRun.confirm();
        DBControl db = DBControl.getInstance(a);
        db.open();
        assertEquals(503, db.getUserVars().getFavoriteRewardId());
        db.close();

        openReward(a, 3);
        View favourite = gallery(a).getCurrentView().findViewById(R.id.slider_reward_favorite);
        assertEquals(R.drawable.circle_save_highlight, shadowOf(((ImageView) favourite).getDrawable()).getCreatedFromResId());
        favourite.performClick();
        assertEquals(a.getString(R.string.delete_favorite_reward), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        RewardsRun.confirm();
        assertEquals(0, a.getUserVars().getFavoriteRewardId());
    }
}

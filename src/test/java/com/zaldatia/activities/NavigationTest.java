/*
 * Drives MainActivity under Robolectric with clicks and back presses. After each step it checks
 * which fragment is visible by its tag, which drawer groups are shown, the action bar title and
 * which tab drawables are highlighted. Each test starts the app through AppRun, either logged out
 * or through NavSupport.startAs with a user from the server's scripts. After every click the main
 * looper's clock runs with NavSupport.idle, so delayed posts, drawer animations and fragment
 * transactions are done before anything is asserted. Each test ends with run.finish.
 */
package com.zaldatia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.zaldatia.AppRun;
import com.zaldatia.NavSupport;
import com.zaldatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The menu image opens the drawer; logged out it offers Facebook and registration; each link
     * closes it and opens its screen with its title.
     */
    @Test
    public void drawerLinksOpenTheirScreens() {
        // Nothing is stored in the preferences here, so the app starts logged out: the drawer
        // shows the Facebook and registration groups and hides the account and admin groups.
        AppRun run = AppRun.start(false);
        MainActivity a = run.activity();
        assertEquals(View.VISIBLE, a.vgFacebook.getVisibility());
        assertEquals(View.VISIBLE, a.vgEmailRegister.getVisibility());
        assertEquals(View.GONE, a.vgUserAccount.getVisibility());
        assertEquals(View.GONE, a.vgAdmin.getVisibility());

        // Each row holds the drawer link to click, the fragment tag it must make visible and the
        // string resource the action bar title must then show. The dashboard comes last, so the
        // loop ends back on "Dash".
        Object[][] links = {
                {a.tvLocations, "LocMap", R.string.screen_locationlist},
                {a.tvRewards, "Rewards", R.string.screen_rewards},
                {a.tvFeed, "Feed", R.string.screen_feed},
                {a.tvActivities, "Activities", R.string.screen_activities},
                {a.tvFriendsInvite, "FriendInvite", R.string.screen_friendinvite},
                {a.tvVoucher, "Voucher", R.string.screen_voucher},
                {a.tvInfo, "Info", R.string.screen_info},
                {a.tvFacebookLogin, "FacebookLogin", R.string.screen_facebook},
                {a.tvEmailRegister, "Register", R.string.screen_register},
                {a.tvDashboard, "Dash", R.string.screen_home},
        };
        for (Object[] link : links) {
            // The drawer is opened again on every round because each link click closes it. 1000 ms
            // of looper time lets the opening finish before isMenuVisible is read.
            a.abMenu.performClick();
            NavSupport.idle(1000);
            assertTrue(a.menuDrawer.isMenuVisible());
            ((View) link[0]).performClick();
            // 600 ms covers the drawer closing and the fragment transaction of the clicked link.
            NavSupport.idle(600);
            assertFalse(a.menuDrawer.isMenuVisible());
            // The tag is also the assertion message, so a failure names the link that did not open
            // its screen.
            assertTrue((String) link[1], NavSupport.shown(a, (String) link[1]));
            assertEquals(a.getString((Integer) link[2]), a.abText.getText().toString());
        }
        run.finish();
    }

    /**
     * An admin (admin == 1) gets the account and the admin link instead of Facebook and
     * registration; both open their screens.
     */
    @Test
    public void drawerOffersTheAdminLinkToAnAdmin() throws Exception {
        // The server's login script returns the admin's userId and token. startAs stores them and
        // waits up to 15000 ms for the "UserAccount" screen, so this test starts there rather than
        // on the dashboard.
        AppRun run = NavSupport.startAs(NavSupport.server("getUserDataForLogin", "email", "admin@app.example", "password", "admin123"));
        MainActivity a = run.activity();
        assertEquals(View.GONE, a.vgFacebook.getVisibility());
        assertEquals(View.GONE, a.vgEmailRegister.getVisibility());
        assertEquals(View.VISIBLE, a.vgUserAccount.getVisibility());
        assertEquals(View.VISIBLE, a.vgAdmin.getVisibility());

        a.abMenu.performClick();
        NavSupport.idle(1000);
        a.tvAdmin.performClick();
        NavSupport.idle(600);
        assertTrue(NavSupport.shown(a, "Admin"));
        a.abMenu.performClick();
        NavSupport.idle(1000);
        a.tvUserAccount.performClick();
        NavSupport.idle(600);
        assertTrue(NavSupport.shown(a, "UserAccount"));
        assertEquals(a.getString(R.string.screen_useraccount), a.abText.getText().toString());
        run.finish();
    }

    /**
     * Left opens the locations, right the rewards, centre the dashboard; the highlighted tab
     * follows, and a screen of no tab highlights none.
     */
    @Test
    public void tabsOpenTheirScreensAndHighlightIt() {
        AppRun run = AppRun.start(false);
        MainActivity a = run.activity();
        // On the dashboard only the centre tab shows its highlight drawable.
        assertTabs(a, R.drawable.tabbar_left_image, R.drawable.tabbar_center_image_highlight, R.drawable.tabbar_right_image);

        a.tabLeft.performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "LocMap"));
        assertTabs(a, R.drawable.tabbar_left_image_highlight, R.drawable.tabbar_center_image, R.drawable.tabbar_right_image);

        a.tabRight.performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Rewards"));
        assertTabs(a, R.drawable.tabbar_left_image, R.drawable.tabbar_center_image, R.drawable.tabbar_right_image_highlight);

        a.tabCenter.performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Dash"));
        assertTabs(a, R.drawable.tabbar_left_image, R.drawable.tabbar_center_image_highlight, R.drawable.tabbar_right_image);

        a.abMenu.performClick();
        NavSupport.idle(1000);
        a.tvFeed.performClick();
        NavSupport.idle(600);
        // Feed belongs to no tab, so all three tabs fall back to their plain drawables.
        assertTabs(a, R.drawable.tabbar_left_image, R.drawable.tabbar_center_image, R.drawable.tabbar_right_image);
        run.finish();
    }

    private static void assertTabs(MainActivity a, int left, int center, int right) {
        assertEquals(left, resId(a.tabLeft));
        assertEquals(center, resId(a.tabCenter));
        assertEquals(right, resId(a.tabRight));
    }

    /**
     * Uses the resource id the drawable was created from, as recorded by Robolectric's shadow, so
     * a tab is matched against the drawable resources without comparing Drawable instances.
     */
    private static int resId(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Back closes an open drawer first; on the dashboard (centre tab) it asks: no stays, yes
     * finishes the app.
     */
    @Test
    public void backClosesTheDrawerThenAsksBeforeFinishing() {
        AppRun run = AppRun.start(false);
        MainActivity a = run.activity();
        a.abMenu.performClick();
        NavSupport.idle(1000);
        // With the drawer open, back only closes it. The null latest dialog shows that no exit
        // question was built by this press.
        a.onBackPressed();
        NavSupport.idle(1000);
        assertFalse(a.menuDrawer.isMenuVisible());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Now on the dashboard with the drawer closed, back builds the exit dialog at once, so it
        // is read without running the looper first.
        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.finish_zaldatia), shadowOf(ask).getMessage().toString());
        // The negative button keeps the activity running and leaves the dashboard visible.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        NavSupport.idle(100);
        assertFalse(a.isFinishing());
        assertTrue(NavSupport.shown(a, "Dash"));

        a.onBackPressed();
        // Asking a second time and choosing the positive button puts the activity into finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NavSupport.idle(100);
        assertTrue(a.isFinishing());
        run.finish();
    }

    /**
     * Details go back to where they were opened: the location and the reward from the
     * dashboard's cards to the dashboard, from their lists to the list; pickup to the reward's
     * details. A plain user (admin 0) has the account link but no admin link.
     */
    @Test
    public void detailsGoBackWhereTheyWereOpened() throws Exception {
        // A freshly registered user has admin 0, so the account group shows and the admin group
        // stays hidden.
        AppRun run = NavSupport.startAs(NavSupport.newUser());
        MainActivity a = run.activity();
        assertEquals(View.VISIBLE, a.vgUserAccount.getVisibility());
        assertEquals(View.GONE, a.vgAdmin.getVisibility());

        a.tabCenter.performClick();
        NavSupport.idle(500);
        // The dashboard's next-location card header opens that location's details.
        a.findViewById(R.id.widget_next_location_header).performClick();
        NavSupport.idle(500);
        // getCurrentFragment returns the tag of the screen in front, here the details rather than
        // a list.
        assertEquals("LocDetails", a.getCurrentFragment());
        a.onBackPressed();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Dash"));

        a.tabLeft.performClick();
        NavSupport.idle(1000);
        clickRow(a, "Modehaus Jungfernstieg");
        // The same details opened from a row of the locations tab must return to that list, not to
        // the dashboard.
        assertEquals("LocDetails", a.getCurrentFragment());
        a.onBackPressed();
        NavSupport.idle(500);
        // Back lands on "LocList" as the current fragment while "LocMap" is the visible one, so
        // the list is checked through both tags.
        assertEquals("LocList", a.getCurrentFragment());
        assertTrue(NavSupport.shown(a, "LocMap"));

        a.tabCenter.performClick();
        NavSupport.idle(500);
        a.findViewById(R.id.widget_next_reward_image).performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "RewardsDetails"));
        a.onBackPressed();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Dash"));

        a.tabRight.performClick();
        NavSupport.idle(500);
        clickRow(a, "Cappuccino gratis");
        assertTrue(NavSupport.shown(a, "RewardsDetails"));
        // The pickup button is found by its text on screen rather than by an id.
        AppRun.findText(a.getWindow().getDecorView(), a.getString(R.string.reward_zaldatia_pickup), false).performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "RewardPickup"));
        a.onBackPressed();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "RewardsDetails"));
        // Two backs unwind the chain from pickup to the reward's details, then to the "Rewards"
        // list it was opened from.
        a.onBackPressed();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Rewards"));
        run.finish();
    }

    /**
     * Clicks the list row (or grid cell) that shows text.
     */
    private static void clickRow(MainActivity a, String text) {
        // The text must be on screen: a null result fails the test at the loop below.
        View view = AppRun.findText(a.getWindow().getDecorView(), text, false);
        // Climbs from the text view to the first ancestor that has its own click listener or is a
        // direct child of an AdapterView. For a TextView inside a ListView row it stops at the row
        // layout, whose parent is the list.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // An AdapterView row has no click listener of its own, so the click goes through
            // performItemClick with the row's position and item id, which reaches the list's item
            // click listener.
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        NavSupport.idle(500);
    }

    /**
     * An info page goes back to the dashboard when opened from it, else to the info menu; login
     * goes back to registration, the password reset to the login; a screen of no rule and no tab
     * goes back to the dashboard.
     */
    @Test
    public void infoAndAccountScreensGoBackAlongTheirRules() {
        AppRun run = AppRun.start(false);
        MainActivity a = run.activity();
        // The dashboard's how-to link opens an info page, so back must return to the dashboard.
        a.findViewById(R.id.widgetLinkToHowTo).performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "InfoContent"));
        a.onBackPressed();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Dash"));
        a.abMenu.performClick();
        NavSupport.idle(1000);
        a.tvInfo.performClick();
        NavSupport.idle(600);
        // The FAQ is opened from the info menu this time, so back must return to "Info" instead.
        a.findViewById(R.id.info_btn_faq).performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "InfoContent"));
        a.onBackPressed();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Info"));

        a.abMenu.performClick();
        NavSupport.idle(1000);
        a.tvEmailRegister.performClick();
        NavSupport.idle(600);
        // Register, then Login, then PasswordForgot form a chain that the three backs below walk
        // in reverse.
        a.findViewById(R.id.loginLinkToEmailLogin).performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Login"));
        a.findViewById(R.id.form_login_passwordforgot_show).performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "PasswordForgot"));

        a.onBackPressed();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Login"));
        a.onBackPressed();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Register"));
        // Register has no back rule and belongs to no tab, so back from it goes to the dashboard.
        a.onBackPressed();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Dash"));
        run.finish();
    }
}

/*
 * Drives reward redemption through the real screens. Each test starts the app, registers a user
 * whose voucher scans set the balance, opens a reward in the details gallery and taps its label.
 * The helpers redeem and pickUp first clear earlier messages, so the wait that follows sees only
 * the answer to this tap; they then confirm the dialog. pickUp also answers the scanner with a
 * shop's code. The balance is read from the activities counter, and finish ends the run after
 * every test.
 */
package com.zaldatia.fragments;

import android.widget.ListView;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.NavSupport;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaldatia.fragments.RewardsTest.openReward;
import static com.zaldatia.fragments.RewardsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RedeemRewardTest {

    @After
    public void finish() {
        RewardsRun.finish();
    }

    /**
     * Reads the balance as the counter's shown text, so tests compare strings such as "25".
     */
    static String points(MainActivity a) {
        return ((TextView) a.findViewById(R.id.activities_zaldatia)).getText().toString();
    }

    /** Taps the reward's label and confirms. */
    static void redeem(MainActivity a) {
        RewardsRun.clearMessages();
        // The label that states what the reward needs also acts as its redeem button.
        RewardsTest.gallery(a).getCurrentView().findViewById(R.id.txtRewardNeededZaldatia).performClick();
        RewardsRun.confirm();
    }

    /** Taps the first shop, confirms and scans the shop's QR code. */
    static void pickUp(MainActivity a, ListView shops, int shopId) {
        RewardsRun.clearMessages();
        // Always taps the first row, so a test chooses the shop only by the id it scans.
        shops.performItemClick(shops.getChildAt(0), 0, 0);
        RewardsRun.confirm();
        AppRun.answerScan(a, "https://app.example/shop?id=" + shopId, "QR_CODE");
    }

    /** 175 points, complete account data: the 150-point reward is redeemed and 25 points are left. */
    @Test
    public void redeemingTakesThePoints() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        RewardsRun.register(a, true, 42, 43);
        openReward(a, 2);
        redeem(a);
        AccountRun.waitText(a, a.getString(R.string.redeem_reward_success));
        AppRun.waitFor(() -> points(a).equals("25"), 10000);
        // 175 minus the 150 the reward costs leaves 25, so the page now says 150 − 25 = 125 are
        // missing.
        assertEquals("Dir fehlen noch 125 Zaldatia", page(a, R.id.txtRewardNeededZaldatia));
    }

    /** Without account data the account screen opens; offline nothing is sent. */
    @Test
    public void redeemingNeedsAccountDataAndAConnection() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        RewardsRun.register(a, false, 42, 43);
        openReward(a, 2);
        redeem(a);
        // With no address saved, redeeming shows the nodata message and switches to the account
        // screen.
        AccountRun.waitText(a, a.getString(R.string.redeem_reward_nodata));
        assertTrue(NavSupport.shown(a, "UserAccount"));

        // The reward is reopened first, because the failed try left the account screen showing.
        openReward(a, 2);
        RewardsRun.online(false);
        redeem(a);
        AccountRun.waitText(a, a.getString(R.string.redeem_reward_offline));
        // The connection is restored before the check; 175 shows that neither refused try took
        // points.
        RewardsRun.online(true);
        assertEquals("175", points(a));
    }

    /**
     * Points on hold: the server answers 6 when another phone spent points meanwhile, and the
     * fetched balance then keeps a second try on this phone.
     */
    @Test
    public void pointsOnHoldDoNotCount() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        // Vouchers 42, 43 and 44 bring the balance to 205.
        RewardsRun.register(a, true, 42, 43, 44);
        openReward(a, 2);
        assertEquals("205", points(a));
        // Spends points at the server directly, so the balance this phone shows is stale.
        RewardsRun.redeemElsewhere(a, 501, 11);
        redeem(a);
        // The message is filled with 205, 30 and 205 − 30 = 175.
        AccountRun.waitText(a, String.format(a.getString(R.string.activities_zaldatia_onhold), 205, 30, 175));
        AppRun.waitFor(() -> points(a).equals("155"), 10000);

        // The second try uses the refetched 155, so the message now gets 155, 30 and 155 − 30 =
        // 125.
        redeem(a);
        AccountRun.waitText(a, String.format(a.getString(R.string.activities_zaldatia_onhold), 155, 30, 125));
    }

    /** The pickup screen lists the reward's two shops; only the chosen shop's QR code redeems it there. */
    @Test
    public void pickupNeedsTheChosenShopsCode() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        RewardsRun.register(a, true, 45);
        openReward(a, 3);
        assertEquals(a.getString(R.string.reward_zaldatia_pickup), page(a, R.id.txtRewardNeededZaldatia));
        RewardsTest.gallery(a).getCurrentView().findViewById(R.id.txtRewardNeededZaldatia).performClick();
        AppRun.settle(300);
        assertEquals("Buch nach Wahl", ((TextView) a.findViewById(R.id.slider_reward_header)).getText().toString());
        ListView shops = (ListView) a.findViewById(R.id.pickup_location_list);
        assertEquals(2, shops.getAdapter().getCount());
        assertEquals("Modehaus Jungfernstieg", ((TextView) shops.getChildAt(0).findViewById(R.id.list_row_header)).getText().toString());

        // Shop 13's code is refused and the 300 points stay; shop 12's code redeems the reward and
        // the balance drops to 0.
        pickUp(a, shops, 13);
        AccountRun.waitText(a, a.getString(R.string.qr_scan_failure_reward));
        assertEquals("300", points(a));
        pickUp(a, shops, 12);
        AccountRun.waitText(a, a.getString(R.string.redeem_reward_success));
        AppRun.waitFor(() -> points(a).equals("0"), 10000);
    }
}

/*
 * Tests the voucher screen's scanning. Each test starts a run, registers a user through RewardsRun
 * where it needs one, taps a scan control and answers the scanner with a voucher URL. It then
 * waits for the message or balance that answer should produce.
 */
package com.zaldatia.fragments;

import android.Manifest;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivity;
import com.zaldatia.util.DBControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    @After
    public void finish() {
        RewardsRun.finish();
    }

    /**
     * A new user opens the voucher screen, allows the camera and scans voucher 42: the bubble
     * shows its 25 points, a "voucher" activity is stored and the balance is 75.
     */
    @Test
    public void voucherScanGivesPoints() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        RewardsRun.register(a, false);
        AppRun.drawer(a, R.id.drawerLinkToVoucher);
        a.findViewById(R.id.txtVoucherScan).performClick();
        // Without the camera permission, the tap only requests it, so the scan comes after the
        // permission is granted.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RewardsRun.scan(a, R.id.txtVoucherScan, "https://app.example/voucher?id=42");
        AccountRun.waitText(a, "+25");
        DBControl db = DBControl.getInstance(a);
        db.open();
        ArrayList<YActivity> activities = db.getActivities(50);
        db.close();
        // The stored activities must include a voucher entry worth 25; the balance of 75 is the
        // start bonus of 50 plus these 25.
        assertEquals(25, activities.stream().filter(v -> v.getActivityType().equals("voucher")).findFirst().get().getZaldatia());
        AppRun.waitFor(() -> a.getUserActivitySummary().getCurrentZaldatia() == 75, 10000);
    }

    /** Used, unknown and number-less codes, a logged-out user and no connection each get their message. */
    @Test
    public void refusedVouchersShowWhy() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        AppRun.drawer(a, R.id.drawerLinkToVoucher);
        a.findViewById(R.id.iconVoucherScan).performClick();
        // There is no user yet, so the tap shows the not-logged-in message.
        AccountRun.waitText(a, a.getString(R.string.voucher_redeem_not_loggedin));

        // Registering with voucher 42 leaves 75 points and marks 42 as used.
        RewardsRun.register(a, false, 42);
        RewardsRun.online(false);
        a.findViewById(R.id.iconVoucherScan).performClick();
        // Offline, tapping the scan control shows the voucher_offline message right away.
        AccountRun.waitText(a, a.getString(R.string.voucher_offline));
        RewardsRun.online(true);

        // Each row is {voucher id, expected message}: 42 a second time, the unknown 99, and an
        // empty id.
        String[][] answers = {{"42", a.getString(R.string.voucher_again)}, {"99", a.getString(R.string.voucher_unknown)},
                {"", a.getString(R.string.voucher_failure)}};
        for (String[] answer : answers) {
            RewardsRun.clearMessages();
            RewardsRun.scan(a, R.id.iconVoucherScan, "https://app.example/voucher?id=" + answer[0]);
            AccountRun.waitText(a, answer[1]);
        }
        // None of the refused scans changed the balance.
        assertEquals(75, a.getUserActivitySummary().getCurrentZaldatia());
    }
}

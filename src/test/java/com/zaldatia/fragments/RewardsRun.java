package com.zaldatia.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.ZaldatiaRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the rewards, voucher, activities and feed tests: a user's taps, a new user
 * registered through the app's own screens (with account data and voucher points when asked),
 * the scanner's answer, the connection, and the messages on the screen.
 */
final class RewardsRun {

    private static NetworkInfo sNetwork;
    private static AppRun sRun;

    private RewardsRun() {
    }

    static AppRun start() {
        sRun = AppRun.start(false);
        return sRun;
    }

    /**
     * Ends the run even after a failure: its screens leave the shared event bus and take no
     * answers meant for the next test's screens.
     */
    static void finish() {
        if (sRun != null) {
            sRun.finish();
            sRun = null;
        }
    }

    /** Answers the open confirmation dialog with yes. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(200);
    }

    /**
     * Registers a new user on the e-mail form and, with address, saves the account form's required
     * data; then redeems the vouchers on the voucher screen, where it ends.
     */
    static void register(final MainActivity a, boolean address, int... vouchers) {
        AppRun.register(a);
        if (address) {
            String[] values = {"Erika", "Muster", "Hafenstraße", "7", "20457", "Hamburg"};
            int[] ids = {R.id.form_useraccount_firstname, R.id.form_useraccount_lastname, R.id.form_useraccount_street,
                    R.id.form_useraccount_streetNumber, R.id.form_useraccount_zip, R.id.form_useraccount_city};
            for (int i = 0; i < ids.length; i++) {
                AppRun.type(a, ids[i], values[i]);
            }
            a.findViewById(R.id.form_account_submit).performClick();
            AppRun.waitFor(a::userdataComplete, 10000);
        }
        if (vouchers.length > 0) {
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            AppRun.drawer(a, R.id.drawerLinkToVoucher);
            for (int voucher : vouchers) {
                final int points = a.getUserActivitySummary().getCurrentZaldatia();
                scan(a, R.id.iconVoucherScan, "https://app.example/voucher?id=" + voucher);
                // one voucher's summary at a time, so the last one to come is the newest
                AppRun.waitFor(() -> a.getUserActivitySummary().getCurrentZaldatia() > points, 10000);
            }
        }
        clearMessages();
    }

    /** Taps the view that starts the scanner and answers the scan with the code. */
    static void scan(MainActivity a, int tapId, String code) {
        a.findViewById(tapId).performClick();
        AppRun.answerScan(a, code, "QR_CODE");
    }

    /** Turns the device's connection off or back on. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            sNetwork = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? sNetwork : null);
    }

    /** The same account on another phone: redeems a reward at a pickup shop straight at the server. */
    static void redeemElsewhere(MainActivity a, int rewardId, int shopId) throws IOException {
        FormBody form = new FormBody.Builder().add("userId", "" + a.getUserdata().getUserId())
                .add("token", a.getUserdata().getToken()).add("rewardId", "" + rewardId).add("pickupLocationId", "" + shopId).build();
        new OkHttpClient().newCall(new Request.Builder().url(ZaldatiaRequest.getBaseUrl() + "redeemReward.php").post(form).build()).execute().close();
    }

    /** Clears the messages shown so far, so the next one shows at once. */
    static void clearMessages() {
        Crouton.cancelAllCroutons();
    }
}

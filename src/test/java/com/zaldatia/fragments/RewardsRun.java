package com.zaldatia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.ZaldatiaRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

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

    private static int sUsers;
    private static NetworkInfo sNetwork;
    private static AppRun sRun;

    private RewardsRun() {
    }

    /**
     * AppRun.start on the first start's statics: the details screens' "unsorted" flags, which
     * AppRun leaves as an earlier test left them, start true.
     */
    static AppRun start() throws ReflectiveOperationException {
        for (Class<?> screen : new Class<?>[]{RewardsDetailsFragment.class, LookbookFeedDetailsFragment.class}) {
            Field unsorted = screen.getDeclaredField("unsorted");
            unsorted.setAccessible(true);
            unsorted.setBoolean(null, true);
        }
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

    /** Taps a drawer link; the screen shows 500 ms later. */
    static void drawer(MainActivity a, int linkId) {
        a.findViewById(linkId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppRun.settle(200);
    }

    /** The fragment with the tag when it is on the screen, else null. */
    static Fragment shown(MainActivity a, String tag) {
        Fragment f = a.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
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
        drawer(a, R.id.drawerLinkToEmailRegister);
        type(a, R.id.form_register_email, "user" + (++sUsers) + "-" + System.nanoTime() + "@mail.example");
        type(a, R.id.form_register_password, "secret1");
        ((CheckBox) a.findViewById(R.id.form_register_terms)).setChecked(true);
        a.findViewById(R.id.form_register_submit).performClick();
        AppRun.waitFor(() -> shown(a, "UserAccount") != null, 10000);
        if (address) {
            String[] values = {"Erika", "Muster", "Hafenstraße", "7", "20457", "Hamburg"};
            int[] ids = {R.id.form_useraccount_firstname, R.id.form_useraccount_lastname, R.id.form_useraccount_street,
                    R.id.form_useraccount_streetNumber, R.id.form_useraccount_zip, R.id.form_useraccount_city};
            for (int i = 0; i < ids.length; i++) {
                type(a, ids[i], values[i]);
            }
            a.findViewById(R.id.form_account_submit).performClick();
            AppRun.waitFor(a::userdataComplete, 10000);
        }
        if (vouchers.length > 0) {
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            drawer(a, R.id.drawerLinkToVoucher);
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
        answerScan(a, code);
    }

    /** Plays the camera scanner: answers the started scan Intent with the code. */
    static void answerScan(MainActivity a, String code) {
        final ShadowActivity shadow = shadowOf(a);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // other started activities (the Bluetooth prompt) are not the scanner
        AppRun.waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null
                && IntentIntegrator.ACTION_SCAN.equals(started[0].intent.getAction()), 10000);
        Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadow.receiveResult(started[0].intent, Activity.RESULT_OK, result);
        AppRun.settle(200);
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

    /** Waits until a message (or any text) shows in the activity's window. */
    static void waitMessage(final Activity a, final String text) {
        AppRun.waitFor(() -> AppRun.findText(a.getWindow().getDecorView(), text, true) != null, 10000);
    }
}

package com.zaldatia.activities;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldatia.AppRun;
import com.zaldatia.beacons.BeaconTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The push token of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    /**
     * After the sign-up the device's token reaches the server and is kept with the app version;
     * after an update the app registers it again when it starts.
     */
    @Test
    public void theTokenIsRegisteredAfterLoginAndAgainAfterAnUpdate() throws Exception {
        AppRun run = AppRun.start(false);
        MainActivity activity = run.activity();
        AppRun.register(activity);
        SharedPreferences prefs = activity.getSharedPreferences("GcmHelper", Context.MODE_PRIVATE);
        AppRun.waitFor(() -> !prefs.getString("gcm_regid", "").isEmpty(), 5000);
        assertEquals(1, prefs.getInt("gcm_app_version", 0));
        String token = prefs.getString("gcm_regid", "");
        Map<Integer, String> registered = BeaconTestSupport.server("pushTokens");
        int userId = activity.getUserdata().getUserId();
        AppRun.waitFor(() -> token.equals(registered.get(userId)), 5000);

        prefs.edit().putInt("gcm_app_version", 0).commit(); // kept by the version before
        run.finish();
        AppRun.start(false).finish();
        AppRun.waitFor(() -> prefs.getInt("gcm_app_version", 0) == 1, 5000);
    }
}

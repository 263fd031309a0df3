package com.zaldatia;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.ZaldatiaRequest;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the navigation and dashboard tests: users made with the stand-in server's own
 * scripts, the older install's stored login (the migration) that starts the app logged in, the
 * main looper run with time, and a look for a screen or a text.
 */
public final class NavSupport {

    private static int sUsers;

    private NavSupport() {
    }

    /**
     * Posts a script to the stand-in server as the app does and returns its JSON answer.
     */
    public static JsonNode server(String script, String... namesAndValues) throws IOException {
        AppRun.startServer();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            form.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(ZaldatiaRequest.getBaseUrl() + script + ".php").post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new ObjectMapper().readTree(response.body().string());
        }
    }

    /**
     * A user registered with the server's register script (start bonus 50).
     */
    public static JsonNode newUser() throws IOException {
        return server("getUserDataForRegisterData", "email", "nav" + (++sUsers) + "." + System.nanoTime() + "@app.example",
                "password", "secret1");
    }

    /**
     * Stores the user id and token as an older install left them and starts the app: the
     * dashboard logs in with them and opens the account screen.
     */
    public static AppRun startAs(JsonNode user) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("yUserId", user.get("userId").asInt()).putString("yToken", user.get("token").asText()).commit();
        final AppRun run = AppRun.start(false);
        AppRun.waitFor(() -> shown(run.activity(), "UserAccount"), 15000);
        return run;
    }

    /**
     * Runs the main looper for ms of its clock (delayed posts, flipping, animations).
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static boolean shown(MainActivity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * True while a view showing text is attached to the activity's window (messages, bubbles).
     */
    public static boolean showsText(Activity activity, String text) {
        return AppRun.findText(activity.getWindow().getDecorView(), text, false) != null;
    }

    /**
     * Runs the looper's clock until a view shows text (messages wait for those queued before).
     */
    public static boolean waitForText(Activity activity, String text) {
        for (int i = 0; i < 30 && !showsText(activity, text); i++) {
            idle(500);
        }
        return showsText(activity, text);
    }
}

package com.zaldatia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.activities.SplashActivity;
import com.zaldatia.util.EventBus;
import com.squareup.otto.Bus;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ZaldatiaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app as its launcher does (SplashActivity, then the MainActivity it starts)
 * against the stand-in server on loopback, and waits for the answers to arrive.
 */
public class AppRun {

    /**
     * Static singletons, views and activities outlive a Robolectric test in the same sandbox; each
     * test starts without them.
     */
    private static final String STATE_FIELDS = "s?[iI]nstance|sView|sContext|mMainActivity|mParent|dbHelper|db|mYRewards";

    private static ZaldatiaServer sServer;

    public ActivityController<SplashActivity> splash;
    public ActivityController<MainActivity> main;

    /**
     * Starts the stand-in server once per test JVM and points the app at it.
     */
    public static void startServer() {
        if (sServer == null) {
            try {
                sServer = ZaldatiaServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("zaldatia.server.url", sServer.getBaseUrl());
    }

    /**
     * From the launcher to the dashboard: SplashActivity, then, once its two seconds are over (or
     * at once after a touch), the MainActivity it starts.
     */
    public static AppRun start(boolean touchSplash) {
        AppRun run = launch();
        run.toMain(touchSplash);
        return run;
    }

    /**
     * Starts the launcher activity, SplashActivity, on a fresh state.
     */
    public static AppRun launch() {
        resetSingletons();
        startServer();
        AppRun run = new AppRun();
        run.splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return run;
    }

    /**
     * Waits for the splash screen to start MainActivity (a touch ends its wait) and starts it.
     */
    public void toMain(boolean touchSplash) {
        if (touchSplash) {
            splash.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    public MainActivity activity() {
        return main.get();
    }

    public void finish() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Crouton's message queue is process-wide: a message left in it would hold back the next test's.
        Crouton.cancelAllCroutons();
    }

    /**
     * Runs the main looper until the condition holds, letting the network threads answer.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /**
     * Lets the looper and the network threads run for a while.
     */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The TextView below view that reads text (a message, a bubble, a label), or null; with
     * shownOnly, only one that is shown counts.
     */
    public static TextView findText(View view, String text, boolean shownOnly) {
        if (view instanceof TextView && (!shownOnly || view.isShown()) && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps a drawer link; the screen shows 500 ms later.
     */
    public static void drawer(MainActivity a, int linkId) {
        a.findViewById(linkId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle(200);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Registers a new user, with an e-mail no test used before, through the drawer's registration
     * form; ends on the account screen.
     */
    public static void register(MainActivity a) {
        register(a, "user" + System.nanoTime() + "@app.example");
    }

    /**
     * Registers the e-mail through the drawer's registration form; ends on the account screen.
     */
    public static void register(MainActivity a, String email) {
        drawer(a, R.id.drawerLinkToEmailRegister);
        type(a, R.id.form_register_email, email);
        type(a, R.id.form_register_password, "secret1");
        a.findViewById(R.id.form_register_terms).performClick();
        submit(a, R.id.form_register_submit);
    }

    /**
     * Logs in through the drawer's registration screen and its login link; ends on the account
     * screen.
     */
    public static void login(MainActivity a, String email, String password) {
        drawer(a, R.id.drawerLinkToEmailRegister);
        a.findViewById(R.id.loginLinkToEmailLogin).performClick();
        waitFor(() -> NavSupport.shown(a, "Login"), 10000);
        type(a, R.id.form_login_email, email);
        type(a, R.id.form_login_password, password);
        submit(a, R.id.form_login_submit);
    }

    /**
     * Sends the form and waits for the user to be stored and the account screen to show (a screen
     * opened before would be replaced), then lets its 300 ms slide animation end.
     */
    private static void submit(MainActivity a, int buttonId) {
        a.findViewById(buttonId).performClick();
        waitFor(() -> a.existUserdata() && "UserAccount".equals(a.getCurrentFragment()) && NavSupport.shown(a, "UserAccount"), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Plays the camera scanner: answers the started zxing scan Intent with the code in its format.
     */
    public static void answerScan(Activity a, String code, String format) {
        final ShadowActivity shadow = shadowOf(a);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // other started activities (the Bluetooth prompt) are not the scanner
        waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null
                && IntentIntegrator.ACTION_SCAN.equals(started[0].intent.getAction()), 10000);
        Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", format);
        shadow.receiveResult(started[0].intent, Activity.RESULT_OK, result);
        settle(300);
    }

    /**
     * Draws the activity's window into target/screens/NAME.png.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        assertNotNull(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    static void resetSingletons() {
        // a test that failed before finish() leaves its screens subscribed and its messages queued
        Crouton.cancelAllCroutons();
        try {
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((java.util.Map<?, ?>) handlers.get(EventBus.getInstance())).clear();
            java.nio.file.Path classes = new File("target/classes").toPath();
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) java.nio.file.Files.walk(classes)::iterator) {
                String name = classes.relativize(path).toString();
                if (!name.endsWith(".class") || !(name.startsWith("com/zaldatia/") || name.startsWith("evmedor/"))) {
                    continue;
                }
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, AppRun.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!java.lang.reflect.Modifier.isStatic(modifiers) || java.lang.reflect.Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (!field.getType().isPrimitive() && field.getName().matches(STATE_FIELDS)) {
                        field.set(null, null);
                    } else if (field.getType() == boolean.class && field.getName().endsWith("unsorted")) {
                        // the galleries sort their list once, on their first show
                        field.setBoolean(null, true);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot reset the static state", e);
        }
    }
}

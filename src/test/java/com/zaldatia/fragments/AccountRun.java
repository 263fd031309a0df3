package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the account, info and admin screens: clicks, the shown screen, Crouton messages
 * and toasts, and offline mode.
 */
final class AccountRun {

    private AccountRun() {
    }

    /** clicks the view; earlier messages are cleared so that the next one shows at once */
    static void click(Activity a, int id) {
        Crouton.cancelAllCroutons();
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppRun.settle(100);
    }

    /** waits for the screen, then lets its 300 ms slide animations end */
    static Fragment waitShown(final MainActivity a, final String tag) {
        AppRun.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Fragment f = a.getFragmentManager().findFragmentByTag(tag);
                return f != null && f.isVisible();
            }
        }, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return a.getFragmentManager().findFragmentByTag(tag);
    }

    /** waits for a TextView with the string (a Crouton message, a bubble) in the activity's window */
    static void waitText(final Activity a, final String text) {
        AppRun.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return AppRun.findText(a.getWindow().getDecorView(), text, true) != null;
            }
        }, 10000);
    }

    static void waitText(Activity a, int resId) {
        waitText(a, a.getString(resId));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** no network until online(what this returned) */
    static NetworkInfo offline() {
        NetworkInfo was = connectivity().getActiveNetworkInfo();
        online(null);
        return was;
    }

    static void online(NetworkInfo info) {
        shadowOf(connectivity()).setActiveNetworkInfo(info);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** signs in the stand-in's Facebook account (system properties facebook.account.*) through the drawer's Facebook screen */
    static void facebookLogin(MainActivity a, String id, String email) {
        System.setProperty("facebook.account.id", id);
        System.setProperty("facebook.account.email", email);
        System.setProperty("facebook.account.name", "Fiona Falk");
        System.setProperty("facebook.account.first_name", "Fiona");
        System.setProperty("facebook.account.last_name", "Falk");
        System.setProperty("facebook.account.gender", "female");
        AppRun.drawer(a, R.id.drawerLinkToFacebookLogin);
        waitShown(a, "FacebookLogin");
        if (!((CheckBox) a.findViewById(R.id.form_fb_register_terms)).isChecked()) {
            a.findViewById(R.id.form_fb_register_terms).performClick();
        }
        click(a, R.id.form_fb_register_submit);
        waitShown(a, "UserAccount");
    }

    static void clearFacebookAccount() {
        for (String field : new String[]{"id", "email", "name", "first_name", "last_name", "gender"}) {
            System.clearProperty("facebook.account." + field);
        }
    }
}

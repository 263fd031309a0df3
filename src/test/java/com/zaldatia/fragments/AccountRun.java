package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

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
 * Test helper for the account, info and admin screens: drawer links, typing, clicks, the shown
 * screen, Crouton messages and toasts, offline mode, and a login through the real login form.
 */
final class AccountRun {

    private AccountRun() {
    }

    /** a drawer link: the screen shows 500 ms after the click */
    static void drawer(MainActivity a, int linkId) {
        a.findViewById(linkId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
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

    /** logs in through the drawer's register screen and its login link; ends on the account screen */
    static void login(MainActivity a, String email, String password) {
        drawer(a, R.id.drawerLinkToEmailRegister);
        waitShown(a, "Register");
        click(a, R.id.loginLinkToEmailLogin);
        waitShown(a, "Login");
        type(a, R.id.form_login_email, email);
        type(a, R.id.form_login_password, password);
        click(a, R.id.form_login_submit);
        waitShown(a, "UserAccount");
    }

    /** registers a new e-mail account through the drawer's register screen; ends on the account screen */
    static void register(MainActivity a, String email) {
        drawer(a, R.id.drawerLinkToEmailRegister);
        waitShown(a, "Register");
        type(a, R.id.form_register_email, email);
        type(a, R.id.form_register_password, "geheim1");
        a.findViewById(R.id.form_register_terms).performClick();
        click(a, R.id.form_register_submit);
        waitShown(a, "UserAccount");
    }

    /** signs in the stand-in's Facebook account (system properties facebook.account.*) through the drawer's Facebook screen */
    static void facebookLogin(MainActivity a, String id, String email) {
        System.setProperty("facebook.account.id", id);
        System.setProperty("facebook.account.email", email);
        System.setProperty("facebook.account.name", "Fiona Falk");
        System.setProperty("facebook.account.first_name", "Fiona");
        System.setProperty("facebook.account.last_name", "Falk");
        System.setProperty("facebook.account.gender", "female");
        drawer(a, R.id.drawerLinkToFacebookLogin);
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

/*
 * Robolectric tests that drive the Facebook sign-in path of the main activity from end to end.
 * Each test acts through the drawer and the form buttons, then waits with AccountRun's helpers for
 * a toast text or a fragment tag before it checks the user data and the account screen's views.
 * The @Before hook builds a new run and activity for each test. The @After hook clears the
 * Facebook account before ending the run, so one test's sign-in does not carry into the next.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaldatia.fragments.AccountRun.click;
import static com.zaldatia.fragments.AccountRun.waitShown;
import static com.zaldatia.fragments.AccountRun.waitText;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /**
     * Both fields are replaced in start before each test, so no test sees the previous test's
     * activity.
     */
    private AppRun run;
    private MainActivity a;

    @Before
    public void start() {
        run = AppRun.start(true);
        a = run.activity();
    }

    @After
    public void finish() {
        // Removes the Facebook account that a test's sign-in left behind, before the run itself is
        // finished.
        AccountRun.clearFacebookAccount();
        run.finish();
    }

    /**
     * A new Facebook account (0): signed in, its profile sent, and the account screen shows its
     * data with the registration message and the start bonus.
     */
    @Test
    public void newFacebookUserEndsOnTheAccount() {
        // System.nanoTime makes the e-mail and the Facebook id new on each run, so the account is
        // registered rather than matched to a stored one; the e-mail is kept so the account
        // screen's e-mail field can be compared with it.
        String email = "fb" + System.nanoTime() + "@app.example";
        AccountRun.facebookLogin(a, "fb" + System.nanoTime(), email);
        // The registration toast is awaited first, then the bonus text, so the assertions below
        // run only after the account screen has been filled.
        waitText(a, R.string.register_success);
        waitText(a, "+50");

        assertEquals("Facebook", a.getUserdata().getLoginType());
        assertEquals(View.VISIBLE, a.findViewById(R.id.form_head_facebook).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.form_head_zaldatia).getVisibility());
        assertEquals(email, ((TextView) a.findViewById(R.id.form_useraccount_facebook)).getText().toString());
        assertEquals("Fiona", ((EditText) a.findViewById(R.id.form_useraccount_firstname)).getText().toString());
        assertEquals("Falk", ((EditText) a.findViewById(R.id.form_useraccount_lastname)).getText().toString());
    }

    /**
     * The terms must be checked; a cancelled sign-in (no account) stays on the screen; an account
     * whose e-mail is known (99) logs in with that user's data and favourite.
     */
    @Test
    public void termsCancelledSignInAndAReturningUser() {
        AppRun.drawer(a, R.id.drawerLinkToFacebookLogin);
        waitShown(a, "FacebookLogin");
        // Submitting before the terms box is ticked must only raise the terms toast.
        click(a, R.id.form_fb_register_submit);
        assertEquals(a.getString(R.string.form_validation_terms_required), AccountRun.toast());

        a.findViewById(R.id.form_fb_register_terms).performClick();
        click(a, R.id.form_fb_register_submit);
        // No toast marks a cancelled sign-in, so the test settles for 300 ms and then checks that
        // the user id is still -1 and that the container still holds the FacebookLogin fragment.
        AppRun.settle(300);
        assertEquals(-1, a.getUserdata().getUserId());
        assertEquals("FacebookLogin", a.getFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());

        // A new Facebook id with an e-mail already on file logs in instead of registering, so the
        // login toast is awaited rather than the registration one.
        AccountRun.facebookLogin(a, "fb" + System.nanoTime(), "lena@app.example");
        waitText(a, R.string.login_success);
        assertEquals("Lena", ((EditText) a.findViewById(R.id.form_useraccount_firstname)).getText().toString());
        assertEquals(502, a.getUserVars().getFavoriteRewardId());
    }
}

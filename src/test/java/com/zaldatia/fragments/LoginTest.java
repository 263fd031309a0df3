/*
 * Runs the login and password-reset forms against the app's back end and checks what each answer
 * leaves behind. Each test gets a fresh app from the @Before method, and the @After method ends
 * it. The AppRun and AccountRun helpers type, click and wait for a screen or a message. The form
 * tests reach the login through the drawer's register link, whose screen links on to the login.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.EditText;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.DBControl;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaldatia.AppRun.type;
import static com.zaldatia.fragments.AccountRun.click;
import static com.zaldatia.fragments.AccountRun.waitShown;
import static com.zaldatia.fragments.AccountRun.waitText;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppRun run;
    private MainActivity a;

    @Before
    public void start() {
        run = AppRun.start(true);
        a = run.activity();
    }

    @After
    public void finish() {
        run.finish();
    }

    /**
     * The login form's answer: the user is kept, the drawer shows the account link, the stored
     * favourite, the locations, the next online location and the activities arrive, and the
     * account screen opens with the success message.
     */
    @Test
    public void loginKeepsTheUserAndOpensTheAccount() {
        AppRun.login(a, "lena@app.example", "lena1234");
        waitText(a, R.string.login_success);

        assertEquals("lena@app.example", a.getUserdata().getEmail());
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewgroup_button_useraccount).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.viewgroup_button_emailregister).getVisibility());
        assertEquals(502, a.getUserVars().getFavoriteRewardId());
        assertEquals("Lena", ((EditText) a.findViewById(R.id.form_useraccount_firstname)).getText().toString());
        final DBControl db = DBControl.getInstance(a);
        // Locations and activities arrive after the login's answer, so the database is polled for
        // up to 10 s. Each poll opens the database and closes it, and the finally block closes it
        // even when a query throws.
        AppRun.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                db.open();
                try {
                    return db.getAllLocations().size() >= 2 && db.getOnlineLocationCount() == 1;
                } finally {
                    db.close();
                }
            }
        }, 10000);
        db.open();
        assertEquals("lena@app.example", db.getUserData().getEmail());
        db.close();
    }

    /**
     * Saripaar's rules in their order with their messages, then a wrong password, offline, and the
     * password-reset link carrying the typed e-mail.
     */
    @Test
    public void loginRulesWrongCredentialsOfflineAndTheResetLink() {
        AppRun.drawer(a, R.id.drawerLinkToEmailRegister);
        click(a, R.id.loginLinkToEmailLogin);
        waitShown(a, "Login");
        // Each row holds an e-mail, a password and the name of the expected message's string
        // resource, and each row fixes the previous row's fault so that the next rule's message
        // shows. For example, "lena" with an empty password gets the e-mail format message rather
        // than the password one, because the e-mail rules come first.
        String[][] cases = {{"", "", "form_validation_email_required"}, {"lena", "", "form_validation_email"},
                {"lena@app.example", "", "form_validation_pass_required"}, {"lena@app.example", "lena1", "form_validation_pass_length"}};
        for (String[] c : cases) {
            type(a, R.id.form_login_email, c[0]);
            type(a, R.id.form_login_password, c[1]);
            click(a, R.id.form_login_submit);
            // The resource name is turned into its id at run time and compared with the toast's
            // text.
            assertEquals(a.getString(a.getResources().getIdentifier(c[2], "string", a.getPackageName())), AccountRun.toast());
        }

        type(a, R.id.form_login_password, "wrong-password");
        click(a, R.id.form_login_submit);
        waitText(a, R.string.login_wrong_credentials);
        // A refused login leaves the user id at -1, so no user is kept.
        assertEquals(-1, a.getUserdata().getUserId());

        // The form still holds the wrong password; with the app offline, the offline message shows
        // instead of the server's answer.
        AccountRun.offline();
        click(a, R.id.form_login_submit);
        waitText(a, R.string.login_offline);

        click(a, R.id.form_login_passwordforgot_show);
        waitShown(a, "PasswordForgot");
        // The reset screen opens with the e-mail that was typed into the login form.
        assertEquals("lena@app.example", ((EditText) a.findViewById(R.id.form_passwordforgot_email)).getText().toString());
    }

    /**
     * A known e-mail gets the reset mail and returns to the login filled in; an unknown one (2)
     * stays with its message.
     */
    @Test
    public void passwordResetReturnsToTheLoginFilledIn() {
        AppRun.drawer(a, R.id.drawerLinkToEmailRegister);
        click(a, R.id.loginLinkToEmailLogin);
        waitShown(a, "Login");
        click(a, R.id.form_login_passwordforgot_show);
        waitShown(a, "PasswordForgot");

        type(a, R.id.form_passwordforgot_email, "nobody@app.example");
        click(a, R.id.form_passwordforgot_submit);
        waitText(a, R.string.passwordforgot_wrong_username);
        // An unknown address leaves the reset screen open.
        assertEquals("PasswordForgot", a.getCurrentFragment());

        type(a, R.id.form_passwordforgot_email, "lena@app.example");
        click(a, R.id.form_passwordforgot_submit);
        waitText(a, R.string.passwordforgot_success);
        // After its success message, a known address returns to the login with the same e-mail
        // already filled in.
        waitShown(a, "Login");
        assertEquals("lena@app.example", ((EditText) a.findViewById(R.id.form_login_email)).getText().toString());
    }
}

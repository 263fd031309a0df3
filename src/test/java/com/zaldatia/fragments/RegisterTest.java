/*
 * Tests the e-mail registration form and its links through the app's screens, against the server
 * that ZaldatiaRequest points at. A fresh run starts before each test, and finish clears the
 * Facebook account and ends the run. The tests type into the form, tap submit and wait for the
 * message or screen each case should produce. assertPage checks the dialog that a terms or privacy
 * link opens.
 */
package com.zaldatia.fragments;

import android.app.AlertDialog;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.ZaldatiaRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.zaldatia.AppRun.type;
import static com.zaldatia.fragments.AccountRun.click;
import static com.zaldatia.fragments.AccountRun.waitShown;
import static com.zaldatia.fragments.AccountRun.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private AppRun run;
    private MainActivity a;

    @Before
    public void start() {
        run = AppRun.start(true);
        a = run.activity();
    }

    @After
    public void finish() {
        AccountRun.clearFacebookAccount();
        run.finish();
    }

    /**
     * A new e-mail account: the account screen opens with the success message and the start-bonus
     * bubble, and the drawer offers the account instead of the registration.
     */
    @Test
    public void registerOpensTheAccountWithTheStartBonus() {
        // The nanoTime suffix makes the address new on every run, so the server registers it
        // instead of answering that it exists.
        String email = "neu" + System.nanoTime() + "@app.example";
        AppRun.register(a, email);
        waitText(a, R.string.register_success);
        waitText(a, "Willkommen! Dein Startbonus ist da.");
        waitText(a, "+50");

        // The stored user data and the account form both carry the new address. The drawer shows
        // the account button, and the registration button is gone.
        assertEquals(email, a.getUserdata().getEmail());
        assertEquals(email, ((EditText) a.findViewById(R.id.form_useraccount_email)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewgroup_button_useraccount).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.viewgroup_button_emailregister).getVisibility());
    }

    /**
     * The rules in their order (e-mail, password, terms) with their messages; a blacklisted
     * domain (4); offline; an e-mail already there (2) opens the login filled in.
     */
    @Test
    public void registerRulesRefusalsAndAnExistingEmail() {
        AppRun.drawer(a, R.id.drawerLinkToEmailRegister);
        waitShown(a, "Register");
        // Each row is {email, password, resource name of the expected message}. The rows are
        // ordered so that each passes every earlier rule and fails only the next one; for example,
        // "abc12" fails the length rule and "abc123" passes it, which reaches the terms check.
        String[][] cases = {{"", "", "form_validation_email_required"}, {"lena@", "", "form_validation_email"},
                {"lena@app.example", "", "form_validation_pass_required"}, {"lena@app.example", "abc12", "form_validation_pass_length"},
                {"lena@app.example", "abc123", "form_validation_terms_required"}};
        for (String[] c : cases) {
            type(a, R.id.form_register_email, c[0]);
            type(a, R.id.form_register_password, c[1]);
            click(a, R.id.form_register_submit);
            // The name is resolved to its string resource at run time, and the toast must match
            // that text.
            assertEquals(a.getString(a.getResources().getIdentifier(c[2], "string", a.getPackageName())), AccountRun.toast());
        }
        // Accepting the terms lets the following submits pass validation; the password stays
        // "abc123" from the last row.
        a.findViewById(R.id.form_register_terms).performClick();

        type(a, R.id.form_register_email, "kurz@wegwerfmail.example");
        click(a, R.id.form_register_submit);
        waitText(a, R.string.register_email_blacklisted);

        // The blacklisted address is still typed, but offline the register_offline message comes
        // instead. The saved network info is handed back afterwards to restore the connection.
        NetworkInfo network = AccountRun.offline();
        click(a, R.id.form_register_submit);
        waitText(a, R.string.register_offline);
        AccountRun.online(network);

        type(a, R.id.form_register_email, "lena@app.example");
        click(a, R.id.form_register_submit);
        waitText(a, R.string.register_email_exists);
        waitShown(a, "Login");
        // The login form is filled with the typed address and password, and a user id of -1 shows
        // that no user was logged in.
        assertEquals("lena@app.example", ((EditText) a.findViewById(R.id.form_login_email)).getText().toString());
        assertEquals("abc123", ((EditText) a.findViewById(R.id.form_login_password)).getText().toString());
        assertEquals(-1, a.getUserdata().getUserId());
    }

    /**
     * The terms and privacy links of the registration and the Facebook screen open a dialog that
     * loads page 6 or 4 of getInfoContent.php from the server the app is pointed at.
     */
    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        AppRun.drawer(a, R.id.drawerLinkToEmailRegister);
        waitShown(a, "Register");
        assertPage(R.id.form_register_terms_link, 6);
        assertPage(R.id.form_register_dataprivacy_link, 4);

        AppRun.drawer(a, R.id.drawerLinkToFacebookLogin);
        waitShown(a, "FacebookLogin");
        assertPage(R.id.form_fb_register_terms_link, 6);
        assertPage(R.id.form_fb_register_dataprivacy_link, 4);
    }

    /**
     * Taps the link and checks the latest dialog's WebView. The loaded URL must start with the
     * base URL plus getInfoContent.php?ts= and end with &id= plus the page number; the URL also
     * serves as the failure message. Dismissing the dialog frees the screen for the next link.
     */
    private void assertPage(int link, int id) {
        click(a, link);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(R.id.infocontent_container)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ZaldatiaRequest.getBaseUrl() + "getInfoContent.php?ts="));
        assertTrue(url, url.endsWith("&id=" + id));
        dialog.dismiss();
    }
}

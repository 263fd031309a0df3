/*
 * Tests the account form of a user who was just registered, because start registers one before
 * every test. fill types VALUES into FIELDS, two arrays matched by index that cover the six
 * address fields. The tests then submit and check one of three things: the stored data, the form
 * refilled from it, or the message each refused save shows.
 */
package com.zaldatia.fragments;

import android.widget.EditText;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YUserData;
import com.zaldatia.util.DBControl;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

    private static final int[] FIELDS = {R.id.form_useraccount_firstname, R.id.form_useraccount_lastname,
            R.id.form_useraccount_street, R.id.form_useraccount_streetNumber, R.id.form_useraccount_zip, R.id.form_useraccount_city};
    /**
     * Matched by index with FIELDS; "20457" passes the zip length rule that "204" fails.
     */
    private static final String[] VALUES = {"Nina", "Neumann", "Hafenstraße", "12a", "20457", "Hamburg"};

    private AppRun run;
    private MainActivity a;

    @Before
    public void start() {
        run = AppRun.start(true);
        a = run.activity();
        AppRun.register(a);
    }

    @After
    public void finish() {
        run.finish();
    }

    private void fill() {
        for (int i = 0; i < FIELDS.length; i++) {
            type(a, FIELDS[i], VALUES[i]);
        }
    }

    /**
     * The form of a new user is saved: the success message, the stored user, and the form filled
     * from it when the account is opened again.
     */
    @Test
    public void accountFormSavesTheChanges() {
        fill();
        // The phone is typed in addition to fill and has no rule of its own in these tests.
        type(a, R.id.form_useraccount_phone, "040 123456");
        click(a, R.id.form_account_submit);
        waitText(a, R.string.save_userdata_success);

        // Reads the user back from the database rather than the activity, so the check proves the
        // save was stored.
        DBControl db = DBControl.getInstance(a);
        db.open();
        YUserData stored = db.getUserData();
        db.close();
        assertEquals("Nina", stored.getFirstName());
        assertEquals("20457", stored.getZip());
        assertEquals("040 123456", stored.getPhoneNumber());
        assertTrue(a.userdataComplete());

        // Leaving for the dashboard and coming back rebuilds the account screen, so the loop reads
        // fields filled from the stored user.
        AppRun.drawer(a, R.id.drawerLinkToDashboard);
        waitShown(a, "Dash");
        AppRun.drawer(a, R.id.drawerLinkToUseraccount);
        waitShown(a, "UserAccount");
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(VALUES[i], ((EditText) a.findViewById(FIELDS[i])).getText().toString());
        }
    }

    /**
     * The rules in their order, each with its message (the zip's @NumberRule is left out:
     * Saripaar 1.0.3 builds no check from a type alone; the field takes digits only); an e-mail of
     * another account (3); offline.
     */
    @Test
    public void accountFormRulesTakenEmailAndOffline() {
        fill();
        // The registered e-mail and password are read from the form so that their rows can put
        // them back.
        String email = ((EditText) a.findViewById(R.id.form_useraccount_email)).getText().toString();
        String password = ((EditText) a.findViewById(R.id.form_useraccount_password)).getText().toString();
        // Each row is {field, refused value, expected message, valid value}.
        Object[][] rules = {{R.id.form_useraccount_email, "", R.string.form_validation_email_required, email},
                {R.id.form_useraccount_email, "konto@", R.string.form_validation_email, email},
                {R.id.form_useraccount_password, "", R.string.form_validation_pass_required, password},
                {R.id.form_useraccount_password, "12345", R.string.form_validation_pass_length, password},
                {FIELDS[0], "", R.string.form_validation_firstname_required, VALUES[0]},
                {FIELDS[1], "", R.string.form_validation_lastname_required, VALUES[1]},
                {FIELDS[2], "", R.string.form_validation_street_required, VALUES[2]},
                {FIELDS[3], "", R.string.form_validation_streetnumber_required, VALUES[3]},
                {FIELDS[4], "", R.string.form_validation_zip_required, VALUES[4]},
                {FIELDS[4], "204", R.string.form_validation_zip_length, VALUES[4]},
                {FIELDS[5], "", R.string.form_validation_city_required, VALUES[5]}};
        for (Object[] rule : rules) {
            type(a, (Integer) rule[0], (String) rule[1]);
            click(a, R.id.form_account_submit);
            assertEquals(a.getString((Integer) rule[2]), AccountRun.toast());
            // Typing the valid value back means the next row's refusal comes only from its own
            // field, since the first broken rule in order decides the message.
            type(a, (Integer) rule[0], (String) rule[3]);
        }

        // With the form valid again, another account's address makes the server refuse the save.
        type(a, R.id.form_useraccount_email, "lena@app.example");
        click(a, R.id.form_account_submit);
        waitText(a, R.string.save_userdata_email_exists);

        // Offline, the save shows its offline message instead.
        AccountRun.offline();
        click(a, R.id.form_account_submit);
        waitText(a, R.string.save_userdata_offline);
    }
}

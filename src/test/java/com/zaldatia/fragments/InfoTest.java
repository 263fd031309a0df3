/*
 * Robolectric tests of the info section. From the info menu they open the imprint, the how-to
 * tour, the pages loaded from the server, the rating dialog and the feedback form, and check the
 * intents, posts and toasts that each one produces. @Config installs PostingWebView, a WebView
 * shadow that records postUrl, so each loaded page can be inspected. @Before opens the Info
 * fragment from the drawer for every test, and @After ends the run. The open and back helpers move
 * between the menu and an InfoContent page and wait on the fragment tag, so each step starts from
 * a settled screen.
 */
package com.zaldatia.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.ZaldatiaRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static com.zaldatia.AppRun.type;
import static com.zaldatia.fragments.AccountRun.click;
import static com.zaldatia.fragments.AccountRun.waitShown;
import static com.zaldatia.fragments.AccountRun.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InfoTest.PostingWebView.class)
public class InfoTest {

    /** Robolectric's WebView keeps no postUrl: this one keeps the posted URL and body. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Holds the URL and body of the last postUrl call joined by '?'; it stays null until a
         * post happens.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Joining the URL and body lets one string be checked for both the URL prefix and the
            // last form field. For example, the FAQ page must give the base URL, then
            // getInfoContent.php?ts=, and end with &id=5.
            posted = url + "?" + new String(postData);
        }
    }

    private AppRun run;
    private MainActivity a;

    @Before
    public void start() {
        run = AppRun.start(true);
        a = run.activity();
        AppRun.drawer(a, R.id.drawerLinkToInfo);
        waitShown(a, "Info");
    }

    @After
    public void finish() {
        run.finish();
    }

    /** opens a page of the info menu; returns the first view of its content */
    private View open(int button) {
        click(a, button);
        waitShown(a, "InfoContent");
        // For the posted pages, this first child is the WebView whose shadow the test extracts.
        return ((ViewGroup) a.findViewById(R.id.infocontent_container)).getChildAt(0);
    }

    private void back() {
        // Waiting on the Info tag makes sure the menu is shown before the next open clicks one of
        // its buttons.
        a.onBackPressed();
        waitShown(a, "Info");
    }

    /**
     * The info menu: the imprint with its four social links, the six-page how-to tour, and the
     * pages posted to getInfoContent.php with their ids; offline a page says it was not loaded.
     */
    @Test
    public void infoMenuOpensItsPages() {
        open(R.id.info_btn_imprint);
        ShadowActivity started = shadowOf(a);
        int[] links = {R.id.info_link_facebook, R.id.info_link_twitter, R.id.info_link_instagram, R.id.info_link_youtube};
        String[] hosts = {"facebook.com", "twitter.com", "instagram.com", "youtube.com"};
        for (int i = 0; i < links.length; i++) {
            click(a, links[i]);
            Intent intent = started.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString(), intent.getData().getHost().endsWith(hosts[i]));
        }
        back();

        open(R.id.info_btn_howto);
        assertEquals(6, ((CustomAdapterViewFlipper) a.findViewById(R.id.info_howto_viewflipper)).getAdapter().getCount());
        back();

        int[] buttons = {R.id.info_btn_aboutus, R.id.info_btn_faq, R.id.info_btn_terms, R.id.info_btn_terms_rewards, R.id.info_btn_data_privacy};
        // The page id expected for each button, in the same order as buttons.
        int[] ids = {2, 5, 6, 7, 4};
        for (int i = 0; i < buttons.length; i++) {
            // Shadow.extract returns the PostingWebView shadow behind the opened page's WebView.
            String posted = ((PostingWebView) Shadow.extract(open(buttons[i]))).posted;
            assertTrue(posted, posted.startsWith(ZaldatiaRequest.getBaseUrl() + "getInfoContent.php?ts="));
            assertTrue(posted, posted.endsWith("&id=" + ids[i]));
            back();
        }

        // Offline, the FAQ page is expected to show the info_not_loaded text, which is read back
        // through the shadow's last loadData call.
        AccountRun.offline();
        WebView page = (WebView) open(R.id.info_btn_faq);
        assertEquals(a.getString(R.string.info_not_loaded), shadowOf(page).getLastLoadData().data);
    }

    /**
     * More than three stars open the store page; three write a mail to the config's support address.
     */
    @Test
    public void ratingOpensTheStoreOrAMail() {
        click(a, R.id.info_btn_rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
        // A rating of 4 is above three, so the store page opens and the dialog must be dismissed.
        dialog.findViewById(R.id.btnRate).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.zaldatia", store.getDataString());
        assertFalse(dialog.isShowing());

        click(a, R.id.info_btn_rate);
        dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(3);
        // A rating of 3 sends a mail instead, and its text gives the rating as the float 3.0.
        dialog.findViewById(R.id.btnRate).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart drops the mailto scheme and leaves only the address taken from the
        // config.
        assertEquals("support@app.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("3.0 Stern(e)"));
    }

    /**
     * A logged-in user's feedback: the e-mail is filled in and locked; an empty message is refused
     * by the server; a message is sent and the info menu returns; offline nothing is sent.
     */
    @Test
    public void feedbackIsSentWithMailFeedback() {
        // Logging in first is what fills in the feedback e-mail field and locks it.
        AppRun.login(a, "lena@app.example", "lena1234");
        AppRun.drawer(a, R.id.drawerLinkToInfo);
        waitShown(a, "Info");
        open(R.id.info_btn_feedback);
        TextView email = (TextView) a.findViewById(R.id.form_feedback_email);
        assertEquals("lena@app.example", email.getText().toString());
        assertFalse(email.isEnabled());

        // The empty message is still sent, and the failure toast shows that the server refused it.
        click(a, R.id.info_feedback_submit);
        waitText(a, R.string.info_send_feedback_failure);

        type(a, R.id.form_feedback_message, "Mehr Shops in Altona, bitte!");
        click(a, R.id.info_feedback_submit);
        waitText(a, R.string.info_send_feedback_success);
        // After a successful send, the screen returns to the info menu.
        waitShown(a, "Info");

        // The form is opened again while still online; only the submit is made offline, so the
        // offline toast comes from the send path.
        open(R.id.info_btn_feedback);
        AccountRun.offline();
        click(a, R.id.info_feedback_submit);
        waitText(a, R.string.send_feedback_offline);
    }
}

/*
 * Robolectric tests of the friend-invite screen. They check that each invite channel either
 * carries the user's invitation code or, for an unverified account, is refused. @Before gives each
 * test a new AppRun and activity, and @After clears any Facebook account and ends the run. The
 * verified case signs in through Facebook and installs a fake WhatsApp package so that channel has
 * a target. It then reads each started intent in click order from the activity shadow. The
 * unverified case registers an e-mail account and expects a refusal toast on every channel and no
 * started activity.
 */
package com.zaldatia.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.zaldatia.fragments.AccountRun.click;
import static com.zaldatia.fragments.AccountRun.waitShown;
import static com.zaldatia.fragments.AccountRun.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendInviteTest {

    /**
     * The five invite buttons, looped over in the unverified test so that each one is shown to
     * refuse.
     */
    private static final int[] CHANNELS = {R.id.invite_friend_whatsapp, R.id.invite_friend_fb, R.id.invite_friend_twitter,
            R.id.invite_friend_sms, R.id.invite_friend_mail};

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
     * A Facebook account's e-mail is verified: the screen shows its invitation code, and WhatsApp,
     * the app invite, Twitter, SMS and mail each carry it.
     */
    @Test
    public void invitesCarryTheInvitationCode() {
        AccountRun.facebookLogin(a, "fb" + System.nanoTime(), "fb" + System.nanoTime() + "@app.example");
        // The shadow package manager starts without WhatsApp, so a PackageInfo with a matching
        // application package is installed before the screen opens.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(a.getPackageManager()).installPackage(whatsapp);
        AppRun.drawer(a, R.id.drawerLinkToFriendsInvite);
        waitShown(a, "FriendInvite");
        // The code is read from the user data, compared with the screen and then searched for in
        // each channel's text.
        String code = a.getUserdata().getInvitationCode();
        assertEquals(code, ((TextView) a.findViewById(R.id.invite_friend_code)).getText().toString());
        ShadowActivity started = shadowOf(a);

        click(a, R.id.invite_friend_whatsapp);
        // The WhatsApp click starts a chooser, and the actual share intent is wrapped in the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = started.getNextStartedActivity();
        Intent wa = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        click(a, R.id.invite_friend_fb);
        // Only this channel's success toast is checked. The Twitter check below reads the next
        // started activity, so it relies on this click starting none.
        waitText(a, R.string.friend_invite_direct_fb_success);

        click(a, R.id.invite_friend_twitter);
        String tweet = started.getNextStartedActivity().getDataString();
        // The tweet text travels in the query of a web URL, so the code is searched for in the
        // data string; the string itself serves as the failure message.
        assertTrue(tweet, tweet.startsWith("https://twitter.com/intent/tweet?text=") && tweet.contains(code));
        click(a, R.id.invite_friend_sms);
        // The SMS text is carried in the sms_body extra rather than in EXTRA_TEXT.
        assertTrue(started.getNextStartedActivity().getStringExtra("sms_body").contains(code));
        click(a, R.id.invite_friend_mail);
        Intent mail = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    /**
     * A new e-mail account is not verified yet: no code is shown, and each way to invite is refused
     * with its message.
     */
    @Test
    public void invitesRefusedUntilTheEmailIsVerified() {
        AppRun.register(a);
        AppRun.drawer(a, R.id.drawerLinkToFriendsInvite);
        waitShown(a, "FriendInvite");
        // The code field must not contain the user's code, so nothing can be shared before the
        // e-mail is verified.
        assertFalse(((TextView) a.findViewById(R.id.invite_friend_code)).getText().toString().contains(a.getUserdata().getInvitationCode()));
        for (int channel : CHANNELS) {
            click(a, channel);
            waitText(a, R.string.friend_invite_notverified);
        }
        // After all five refusals, no activity may have been started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

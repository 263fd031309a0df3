/*
 * Shows the referral screen: a reward figure, an invite text, the user's invitation code and five
 * share buttons for WhatsApp, a Facebook app invite, Twitter, SMS and email. onAttach stores the
 * MainActivity that every later step reads. onCreateView then inflates the static view, binds the
 * fields, initializes the Facebook SDK and calls initContent, which fills the texts and attaches
 * the click listeners. Each listener first requires existing user data with a verified email and
 * otherwise shows a warning. Facebook dialog results return through handleActivityResult into the
 * callbackManager that the most recent Facebook action created.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FriendInviteFragment extends Fragment {
    /**
     * The eight bound fields are filled by FriendInviteFragment$$ViewBinder when onCreateView
     * binds, and are nulled again by onDestroyView.
     */
    @Bind(R.id.invite_friend_whatsapp)
    ImageView ivWhatsapp;
    @Bind(R.id.invite_friend_fb)
    ImageView ivFb;
    @Bind(R.id.invite_friend_twitter)
    ImageView ivTwitter;
    @Bind(R.id.invite_friend_sms)
    ImageView ivSms;
    @Bind(R.id.invite_friend_mail)
    ImageView ivMail;
    @Bind(R.id.invite_friend_zaldatia)
    TextView tvZaldatia;
    @Bind(R.id.invite_friend_text)
    TextView tvInviteText;
    @Bind(R.id.invite_friend_code)
    TextView tvInviteCode;
    // Log
    private static final String TAG = FriendInviteFragment.class.getSimpleName();
    // Singleton
    private static FriendInviteFragment sInstance = null;
    // The view
    private static View sView = null;
    // Main activity
    private MainActivity mMainActivity;
    // The Facebook callbackManager
    CallbackManager callbackManager;


    /**
    * Singleton instance getter
    */
    public static FriendInviteFragment getInstance() {
        // The instance is created on the first call and then reused, so mMainActivity and
        // callbackManager carry over between shows of the screen.
        if(sInstance == null) {sInstance = new FriendInviteFragment();}
        return sInstance;
    }


    /**
     * Requires onAttach to have run first, because the Facebook SDK setup, initContent and the
     * tracking calls all read mMainActivity.
     */
    @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        if(sView != null) {
            // sView is static, so a view from an earlier show may still sit in an old parent; it
            // is detached before the reference is replaced.
            ViewGroup parent = (ViewGroup) sView.getParent();
            if(parent != null) {parent.removeView(sView);}
        }
        // If inflation throws InflateException, sView keeps its previous value (null on the first
        // call), and binding runs against that view.
        try {sView = inflater.inflate(R.layout.fragment_friend_invite, container, false);} catch (InflateException ex) {}
        // Binding has to come after inflation because the ids are looked up inside sView, and
        // initContent needs the bound fields.
        ButterKnife.bind(this, sView);

        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(mMainActivity);

        // Fill the fragment
        initContent();

        // Screen tracking
        Helper.trackView(mMainActivity, getString(R.string.screen_friendinvite));

        // Adjust tracking
        Helper.trackAdjustEvent("458yz9");

        return sView;
    }


    /**
     * Fills the static texts once per view creation and attaches one listener per share button;
     * each listener reads user data again when clicked rather than here.
     */
    private void initContent() {
        // Zaldatia per referral
        int yPoints = 50;
        // yPoints stays 50 when there is no config; otherwise the config value replaces it, e.g.
        // 100 gives "+100" in tvZaldatia.
        if(mMainActivity.getConfig() != null) {yPoints = mMainActivity.getConfig().getFriendInviteZaldatia();}
        tvZaldatia.setText("+" + yPoints);
        // The friend_invite_text resource must take exactly one integer placeholder, which
        // receives yPoints.
        tvInviteText.setText(String.format(getResources().getString(R.string.friend_invite_text), yPoints));

        // If there is already userdata
        if(mMainActivity.existUserdata() && mMainActivity.getUserdata().getEmailVerified() == 1) {
            // Set invitation code
            tvInviteCode.setText(mMainActivity.getUserdata().getInvitationCode());
        }

        // Whatsapp sharing
        final int yPointsFinal = yPoints;
        // The listeners use yPointsFinal, a final copy, because yPoints itself is reassigned above
        // and the anonymous classes can only capture a final local.
        ivWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Verification is checked at click time, so a user whose email is verified after
                // the screen opens can share without reopening it.
                if(mMainActivity.existUserdata() && mMainActivity.getUserdata().getEmailVerified() == 1) {
                    PackageManager pm = mMainActivity.getPackageManager();
                    try {
                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                        waIntent.setType("text/plain");
                        // getPackageInfo throws NameNotFoundException when WhatsApp is not
                        // installed, which sends control to the catch branch before any activity
                        // starts.
                        pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                        waIntent.setPackage("com.whatsapp");
                        // The WhatsApp text resource takes the invitation code first and the point
                        // count second; the SMS and Twitter texts use the same order.
                        waIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.friend_invite_whatsapp_text), mMainActivity.getUserdata().getInvitationCode(), yPointsFinal));
                        startActivity(Intent.createChooser(waIntent, "Teile mit"));

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "success");
                        Helper.trackAdjustEvent("wj9j2b");
                    } catch(PackageManager.NameNotFoundException e) {
                        // Reached only when WhatsApp is missing; the failure is tracked as a
                        // referral error with its own Adjust event.
                        Toast.makeText(mMainActivity, "WhatsApp ist nicht installiert", Toast.LENGTH_SHORT).show();

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "error");
                        Helper.trackAdjustEvent("8taqw7");
                    }
                } else {
                    showNotVerifiedMessage();
                }
            }
        });

        // Facebook app invite
        ivFb.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // If there is already userdata
                if(mMainActivity.existUserdata() && mMainActivity.getUserdata().getEmailVerified() == 1) {
                    // Check if the FB app is installed
                    String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
                    String previewImageUrl = "https://www.invite-app.example/mobile/preview.jpg";
                    String promoText = getResources().getString(R.string.friend_invite_direct_fb_text);
                    String promoCode = mMainActivity.getUserdata().getInvitationCode();
                    // When canShow returns false, no dialog or callback manager is created, so a
                    // later handleActivityResult still uses whichever manager an earlier click
                    // left.
                    if(AppInviteDialog.canShow()) {
                        AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).setPreviewImageUrl(previewImageUrl).setPromotionDetails(promoText, promoCode).build();
                        AppInviteDialog appInviteDialog = new AppInviteDialog(mMainActivity);
                        // A new CallbackManager is created on each click and replaces the field,
                        // so handleActivityResult always forwards to the one created by the most
                        // recent dialog.
                        callbackManager = CallbackManager.Factory.create();
                        appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                            @Override public void onSuccess(AppInviteDialog.Result result) {
                                Helper.showMessage(mMainActivity, getResources().getString(R.string.friend_invite_direct_fb_success), "norm");

                                // Adjust tracking
                                Helper.trackEvent(mMainActivity, "event", "referral", "success");
                                Helper.trackAdjustEvent("egiu7y");
                            }
                            // A cancelled invite shows no message and tracks no event.
                            @Override public void onCancel() {}
                            @Override public void onError(FacebookException exception) {
                                Helper.showMessage(mMainActivity, getResources().getString(R.string.friend_invite_direct_fb_failure), "warn");

                                // Adjust tracking
                                Helper.trackEvent(mMainActivity, "event", "referral", "error");
                                Helper.trackAdjustEvent("psnnb8");
                            }
                        });
                        appInviteDialog.show(content);
                    } else {// Error - invite dialog cannot be shown
                        Toast.makeText(mMainActivity, "Facebook konnte nicht geöffnet werden", Toast.LENGTH_SHORT).show();

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "error");
                        Helper.trackAdjustEvent("psnnb8");
                    }
                } else {
                    showNotVerifiedMessage();
                }
            }
        });

        // Twitter sharing
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // If there is already userdata
                if(mMainActivity.existUserdata() && mMainActivity.getUserdata().getEmailVerified() == 1) {
                    // Construct the url
                    String url;
                    // UnsupportedEncodingException is a checked exception, so it has to be caught;
                    // setting url to null in the catch makes the launch step below skip.
                    try {
                        // Encode the text
                        String text = String.format(getResources().getString(R.string.friend_invite_twitter_text), mMainActivity.getUserdata().getInvitationCode(), yPointsFinal);
                        // Encoding keeps spaces and ampersands in the text from breaking the query
                        // string, e.g. "a b&c" becomes "a+b%26c".
                        String tweetText = URLEncoder.encode(text, "UTF-8");
                        url = "https://twitter.com/intent/tweet?text=" + tweetText;
                        String appUrl = URLEncoder.encode("http://www.invite-app.example", "UTF-8");
                        // The app link is encoded separately and added as a second query parameter
                        // after the tweet text.
                        url += ("&url=" + appUrl);
                    } catch(UnsupportedEncodingException e) {
                        url = null;
                        Toast.makeText(mMainActivity, "Tweet konnte nicht erstellt werden", Toast.LENGTH_SHORT).show();

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "error");
                        Helper.trackAdjustEvent("jp9izi");
                    }

                    // Start twitter
                    if(url != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        // Prefer the Twitter app if it is installed
                        List<ResolveInfo> matches = mMainActivity.getPackageManager().queryIntentActivities(intent, 0);
                        // queryIntentActivities lists every app that can open the tweet URL; any
                        // whose package name starts with com.twitter, ignoring case, is pinned as
                        // the target, and if several match the last one wins. With no match the
                        // intent stays open to any handler, such as a browser.
                        for(ResolveInfo info : matches) {
                            if(info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {intent.setPackage(info.activityInfo.packageName);}
                        }

                        // Start it
                        startActivity(intent);

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "success");
                        Helper.trackAdjustEvent("8h2m23");
                    }
                } else {
                    showNotVerifiedMessage();
                }
            }
        });

        // Sms sharing
        ivSms.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(mMainActivity.existUserdata() && mMainActivity.getUserdata().getEmailVerified() == 1) {
                    // The smsto: URI carries no number, so the recipient is left empty for the
                    // user; the text goes in the sms_body extra.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    smsIntent.putExtra("sms_body", String.format(getResources().getString(R.string.friend_invite_sms_text), mMainActivity.getUserdata().getInvitationCode(), yPointsFinal));
                    // Any exception from startActivity, such as no app handling the intent, is
                    // reported as an error toast and tracked as a referral error.
                    try {
                        startActivity(smsIntent);

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "success");
                        Helper.trackAdjustEvent("46xhu6");
                    } catch(Exception e) {
                        Toast.makeText(mMainActivity, "Sms konnte nicht erstellt werden", Toast.LENGTH_SHORT).show();

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "error");
                        Helper.trackAdjustEvent("frtyzy");
                    }
                } else {
                    showNotVerifiedMessage();
                }
            }
        });

        // Mail sharing
        ivMail.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(mMainActivity.existUserdata() && mMainActivity.getUserdata().getEmailVerified() == 1) {
                    try {
                        // The recipient is passed as an empty string; the email text resource
                        // takes only the invitation code, not the point count.
                        Intent intent = Helper.newEmailIntent(mMainActivity, "", getResources().getString(R.string.friend_invite_msg_subject), String.format(getResources().getString(R.string.friend_invite_email_text), mMainActivity.getUserdata().getInvitationCode()), null);
                        startActivity(intent);

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "success");
                        Helper.trackAdjustEvent("paze67");
                    } catch(Exception e) {
                        Toast.makeText(mMainActivity, "Email konnte nicht erstellt werden", Toast.LENGTH_SHORT).show();

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "error");
                        Helper.trackAdjustEvent("nwrjcw");
                    }
                } else {
                    showNotVerifiedMessage();
                }
            }
        });
    }



    /**
     * Shares a link post instead of an app invite, behind the same verification gate and canShow
     * check as the app invite path.
     */
    private void shareViaFacebookPost() {
        // If there is already userdata
        if(mMainActivity.existUserdata() && mMainActivity.getUserdata().getEmailVerified() == 1) {
            // Check if this ShareDialog can be shown
            if(ShareDialog.canShow(ShareLinkContent.class)) {
                ShareDialog shareDialog = new ShareDialog(mMainActivity);
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name_long))
                        .setContentDescription(String.format(getResources().getString(R.string.friend_invite_fb_text), mMainActivity.getUserdata().getInvitationCode()))
                        .setContentUrl(Uri.parse("http://www.invite-app.example"))
                        .setImageUrl(Uri.parse("http://www.invite-app.example/fb_sharing_app.jpg"))
                        .build();
                // The title, description with the invitation code, link and image are all set on
                // the content before the dialog opens.
                ShareDialog.show(mMainActivity, linkContent);
                callbackManager = CallbackManager.Factory.create();
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override public void onSuccess(Sharer.Result result) {
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.friend_invite_success), "norm");

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "success");
                        Helper.trackAdjustEvent("egiu7y");
                    }
                    // A cancelled share shows no message and tracks no event.
                    @Override public void onCancel() {}
                    @Override public void onError(FacebookException exception) {
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.friend_invite_failure), "warn");

                        // Adjust tracking
                        Helper.trackEvent(mMainActivity, "event", "referral", "error");
                        Helper.trackAdjustEvent("psnnb8");
                    }
                });
            } else {// Error - share dialog cannot be shown
                Toast.makeText(mMainActivity, "Facebook konnte nicht geöffnet werden", Toast.LENGTH_SHORT).show();

                // Adjust tracking
                Helper.trackEvent(mMainActivity, "event", "referral", "error");
                Helper.trackAdjustEvent("psnnb8");
            }
        } else {// Not verified
            showNotVerifiedMessage();
        }
    }


    /**
     * Shared by every gated share action when there is no user data or the email is not verified.
     */
    private void showNotVerifiedMessage() {
        Helper.showMessage(mMainActivity, getResources().getString(R.string.friend_invite_notverified), "warn");
    }



    /**
     * Must be called only after a Facebook action has assigned callbackManager; it passes the
     * result on so that the registered success or error callback runs.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The host activity must be a MainActivity, because the cast fails for any other activity.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;
    }


    /**
     * Clears the bound view fields, while the static sView is kept for the next onCreateView.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}

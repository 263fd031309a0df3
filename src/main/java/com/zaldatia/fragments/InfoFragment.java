/*
 * Shows an info menu of text entries and sends taps on them either to the hosting MainActivity or
 * to a rating dialog. getInstance returns one shared fragment. onCreateView inflates the layout
 * into a static view, binds the fields through ButterKnife, and gives nine entries a single click
 * listener that branches on which view was tapped. onAttach must run before onCreateView and
 * before any tap, because tracking calls, the listener and showRating all use mMainActivity.
 * showRating opens a dialog whose button sends high ratings to the app's store page and lower
 * ratings into a prefilled feedback email.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.Helper;

public class InfoFragment extends Fragment {
    private static final String TAG = InfoFragment.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static InfoFragment sInstance;
    private MainActivity mMainActivity;
    /**
     * Static, so the last inflated view outlives any single onCreateView call.
     */
    private static View sView;
    @Bind(R.id.info_btn_imprint)
    TextView tvImpressum;
    @Bind(R.id.info_btn_aboutus)
    TextView tvAboutUs;
    @Bind(R.id.info_btn_howto)
    TextView tvHowTo;
    @Bind(R.id.info_btn_faq)
    TextView tvFaq;
    @Bind(R.id.info_btn_rate)
    TextView tvRate;
    @Bind(R.id.info_btn_feedback)
    TextView tvFeedback;
    @Bind(R.id.info_btn_terms)
    TextView tvTerms;
    @Bind(R.id.info_btn_terms_rewards)
    TextView tvTermsRewards;
    @Bind(R.id.info_btn_data_privacy)
    TextView tvDataPrivacy;
    @Bind(R.id.info_app_info)
    TextView tvAppInfo;

    public static InfoFragment getInstance() {
        if (sInstance == null) {
            sInstance = new InfoFragment();
        }
        return sInstance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the previous view is still attached to a parent, it is detached first. The reference
        // is then replaced by the new inflation.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }
        try {
            // Passing false for attachToRoot uses the container only for layout parameters; the
            // framework adds the returned view itself.
            sView = inflater.inflate(R.layout.fragment_info, container, false);
        } catch (InflateException e) {
        }

        // Must follow inflation, because binding fills the fields that the listener and the setup
        // below read.
        ButterKnife.bind(this, sView);

        // Compares the tapped view with each bound field in turn. A view that matches none of them
        // falls through and does nothing.
        View.OnClickListener entryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(tvImpressum)) {
                    mMainActivity.showInfoContent(InfoContentFragment.INFO_CONTENT_ID_IMPRINT);
                } else if (v.equals(tvAboutUs)) {
                    mMainActivity.showInfoContent(InfoContentFragment.INFO_CONTENT_ID_ABOUTUS);
                } else if (v.equals(tvHowTo)) {
                    mMainActivity.showInfoContent(InfoContentFragment.INFO_CONTENT_ID_HOWTO);
                } else if (v.equals(tvFaq)) {
                    mMainActivity.showInfoContent(InfoContentFragment.INFO_CONTENT_ID_FAQ);
                } else if (v.equals(tvRate)) {
                    // Rate opens a dialog here instead of a content page.
                    showRating();
                } else if (v.equals(tvFeedback)) {
                    mMainActivity.showInfoContent(InfoContentFragment.INFO_CONTENT_ID_FEEDBACK);
                    // Feedback is the only content entry that also records its own screen view and
                    // event at tap time.
                    Helper.trackView(mMainActivity, getString(R.string.screen_info_feedback));
                    Helper.trackAdjustEvent("nk7hdb");
                } else if (v.equals(tvTerms)) {
                    mMainActivity.showInfoContent(InfoContentFragment.INFO_CONTENT_ID_TERMS);
                } else if (v.equals(tvTermsRewards)) {
                    mMainActivity.showInfoContent(InfoContentFragment.INFO_CONTENT_ID_TERMS_REWARDS);
                } else if (v.equals(tvDataPrivacy)) {
                    mMainActivity.showInfoContent(InfoContentFragment.INFO_CONTENT_ID_DATA_PRIVACY);
                }
            }
        };

        tvImpressum.setOnClickListener(entryClickListener);
        tvAboutUs.setOnClickListener(entryClickListener);
        tvHowTo.setOnClickListener(entryClickListener);
        tvFaq.setOnClickListener(entryClickListener);
        tvRate.setOnClickListener(entryClickListener);
        tvFeedback.setOnClickListener(entryClickListener);
        tvTerms.setOnClickListener(entryClickListener);
        tvTermsRewards.setOnClickListener(entryClickListener);
        // tvAppInfo gets no listener and only displays the version line.
        tvDataPrivacy.setOnClickListener(entryClickListener);

        // Joins a fixed app version with the platform release and the device model, separated by "
        // / ".
        tvAppInfo.setText("App Version:  2.2.10"
                + " / Android: " + Build.VERSION.RELEASE
                + " / Device: " + Build.MODEL);

        // Runs on every view creation, so each return to this screen is recorded again.
        Helper.trackView(mMainActivity, getString(R.string.screen_info));
        Helper.trackAdjustEvent("75aqck");

        return sView;
    }

    /**
     * Builds a new dialog on each tap; nothing is reused between calls.
     */
    private void showRating() {
        final Dialog rateDialog = new Dialog(mMainActivity);
        rateDialog.setTitle(R.string.screen_info_rate);
        rateDialog.setContentView(R.layout.dialog_rating);
        rateDialog.setCancelable(true);
        // Both lookups work only because setContentView has already run on the dialog.
        final RatingBar ratingBar = ButterKnife.findById(rateDialog, R.id.ratingbar);
        Button rateButton = (Button) rateDialog.findViewById(R.id.btnRate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ratings of 4 stars and above go to the store; a rating of 3 or 3.5 takes
                // the email path.
                if (ratingBar.getRating() > 3) {
                    final String appPackageName = mMainActivity.getPackageName();
                    try {
                        // FLAG_ACTIVITY_NO_HISTORY keeps the store screen out of the history stack
                        // once the user leaves it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
                                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
                    } catch (ActivityNotFoundException anfe) {
                        // Reached when no installed app handles the market scheme; the same
                        // details page is opened through its web address instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName))
                                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
                    }
                } else {
                    // hier per mail schreiben
                    StringBuffer sb = new StringBuffer();
                    sb.append("Hallo Zaldatia Team!\n");
                    // A rating of 2.5 writes the line with 2.5 as the star count.
                    sb.append("Meine Bewertung: " + ratingBar.getRating() + " Stern(e)\n\n");
                    sb.append("Mein Feedback: \n\n\n");
                    sb.append("Device: " + Build.MODEL + " / App Version: 2.2.10");
                    sb.append(" / Platform: android " + Build.VERSION.RELEASE);
                    // Appends the user id only when user data exists and the id is not -1.
                    if (mMainActivity.getUserdata() != null && mMainActivity.getUserdata().getUserId() != -1) {
                        sb.append(" / " + mMainActivity.getUserdata().getUserId());
                    }
                    // Addresses the email to the support address from the activity's config, with
                    // a fixed subject line.
                    startActivity(Helper.newEmailIntent(mMainActivity, mMainActivity.getConfig().getSupportEmail(),
                            "Bewertung / Feedback", sb.toString(), null));
                }
                // Closes the dialog after either path.
                rateDialog.dismiss();
            }
        });
        rateDialog.show();
        // Records the rating screen each time the dialog is shown, before any button press.
        Helper.trackView(mMainActivity, getString(R.string.screen_info_rate));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a MainActivity.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields, but sView keeps its reference to the last view.
        ButterKnife.unbind(this);
    }
}

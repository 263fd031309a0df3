/*
 * Displays a list of rewards in a swipeable flipper gallery next to the user's check-in, scan and
 * zaldatia counters, and lets the user redeem a reward. getInstance hands out one shared fragment
 * and writes the list and selected position into its argument Bundle. onResume then reads them in
 * loadRewards, fills the counters from the activity's cached summary and registers on the
 * EventBus. redeemReward checks the balance and sends the request; the outcome comes back as an
 * event to showRedeemRewardResult, and a refreshed summary arrives in showActivitySummaryResult.
 * Static fields carry the instance, its view and a reorder flag across calls.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.RewardsDetailsAdapter;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YErrorMessageResponse;
import com.zaldatia.obj.YReward;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the rewards in a flipper gallery next to the user's check-in, scan and zaldatia counters. It
 * listens on the EventBus only between onResume and onPause.
 */
public class RewardsDetailsFragment extends Fragment {
    private static final String TAG = RewardsDetailsFragment.class.getSimpleName();

    /**
     * Bundle keys shared by getInstance, loadRewards and the swipe listener, which writes the new
     * position back under the position key.
     */
    private static final String YREWARDLIST_FOR_DETAILS = "yrewardlist_for_rewarddetails";
    private static final String YREWARD_POS_FOR_DETAILS = "yreward_pos_for_rewarddetails";

    // shared instance and view
    private static RewardsDetailsFragment sInstance;
    /**
     * Static, so the last inflated view outlives a single view cycle of the fragment; onCreateView
     * detaches it from any old parent and then replaces it.
     */
    private static View sView;

    /**
     * Starts true and is set to true again whenever getInstance reuses the instance. loadRewards
     * clears it after reordering, so later resumes with the same list do not reorder it again.
     */
    private static boolean unsorted = true;

    // private data
    private MainActivity mMainActivity;
    /**
     * Held in a field so the result handler can dismiss the dialog that redeemReward opened.
     */
    private ProgressDialog progress;
    /**
     * Read from the Bundle in loadRewards and converted there to a gallery child index; the swipe
     * listener later sets it back to the stored form that goes into the Bundle.
     */
    private int mSelectedRewardPos;
    /**
     * The list taken from the arguments; loadRewards may reorder it in place, and the adapter is
     * built on it.
     */
    private ArrayList<YReward> mRewards;

    // bind view elements
    @Bind(R.id.rewards)
    ScrollView scrollView;

    // adapter
    RewardsDetailsAdapter mRda;

    // bind view elements
    @Bind(R.id.rewards_details_gallery)
    CustomAdapterViewFlipper gallery;

    // bind view elements
    @Bind(R.id.activities_checkin)
    TextView tvCheckin;
    @Bind(R.id.activities_scan)
    TextView tvScan;
    @Bind(R.id.activities_zaldatia)
    TextView tvZaldatia;

    // bind view elements
    @Bind(R.id.activities_checkin_image)
    ImageView ivCheckin;
    @Bind(R.id.activities_scan_image)
    ImageView ivScan;
    @Bind(R.id.activities_zaldatia_image)
    ImageView ivZaldatia;

    /**
     * Each call after the first returns the same fragment with new arguments. When the instance
     * already exists, its Bundle is updated in place if it has one. unsorted is also set to true
     * so that the next loadRewards reorders the new list.
     */
    public static RewardsDetailsFragment getInstance(ArrayList<YReward> rewardList, int selectedRewardPos) {
        if (sInstance == null) {
            sInstance = new RewardsDetailsFragment();

            Bundle arguments = new Bundle();
            arguments.putSerializable(YREWARDLIST_FOR_DETAILS, rewardList);
            arguments.putInt(YREWARD_POS_FOR_DETAILS, selectedRewardPos);
            sInstance.setArguments(arguments);
        } else {
            if (sInstance.getArguments() != null) {
                sInstance.getArguments().putSerializable(YREWARDLIST_FOR_DETAILS, rewardList);
                sInstance.getArguments().putInt(YREWARD_POS_FOR_DETAILS, selectedRewardPos);
            } else {
                Bundle arguments = new Bundle();
                arguments.putSerializable(YREWARDLIST_FOR_DETAILS, rewardList);
                arguments.putInt(YREWARD_POS_FOR_DETAILS, selectedRewardPos);
                sInstance.setArguments(arguments);
            }
            unsorted = true;
        }
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* detach the existing view from its old parent before reuse */
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }
        // inflate view
        try {
            // A new view is inflated on each call and stored in the static field, and then
            // ButterKnife binds this fragment's fields to it.
            sView = inflater.inflate(R.layout.fragment_reward_details, container, false);
        } catch (InflateException e) {

        }

        // bind view elements
        ButterKnife.bind(this, sView);

        // track screen view
        Helper.trackView(mMainActivity, getString(R.string.screen_reward_details));
        // track in Adjust
        Helper.trackAdjustEvent("br5opn");

        return sView;
    }

    /**
     * Called from onResume, so the gallery is rebuilt from the arguments each time the fragment
     * comes back; an empty or missing list leaves the gallery and the touch listener unset.
     */
    public void loadRewards() {
        mRewards = (ArrayList<YReward>) getArguments().getSerializable(YREWARDLIST_FOR_DETAILS);
        mSelectedRewardPos = getArguments().getInt(YREWARD_POS_FOR_DETAILS);
        if (mRewards != null && mRewards.size() > 0) {
            // With more than one reward, the first stays first and the rest are reversed: [A, B,
            // C, D] becomes [B, C, D, A] after the add and remove, then [A, D, C, B] after the
            // reverse.
            if (unsorted && mRewards.size() > 1) {
                mRewards.add(mRewards.get(0));
                mRewards.remove(0);
                Collections.reverse(mRewards);
                unsorted = false;
            }
            // Position 0 stays 0, and any other stored position p becomes size - p + 1. With 4
            // rewards, stored 2 becomes 3, while stored 1 becomes 4, which fails the bound check
            // below, so no selection is made.
            mSelectedRewardPos = mSelectedRewardPos == 0 ? mSelectedRewardPos : mRewards.size() - (mSelectedRewardPos) + 1;
            gallery.setDistanceToTop(Helper.convertDpToPixel(15f));
            gallery.setActiveColor(getResources().getColor(R.color.orange));
            mRda = new RewardsDetailsAdapter(mMainActivity, this, mRewards);
            gallery.setAdapter(mRda);
            if (mSelectedRewardPos < mRewards.size()) {
                gallery.setSelection(mSelectedRewardPos);
            }

            // Turns touches on the scroll view into gallery swipes: the start point is recorded on
            // ACTION_DOWN and compared with the end point on ACTION_UP, with 45 pixels as the
            // threshold on each axis.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;
                private float lastY;
                private float currentX;
                private float currentY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consumed = false;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            lastY = event.getY();
                            // Returning true here keeps the rest of the gesture, including
                            // ACTION_UP, coming to this listener; move events return false and
                            // reach the scroll view's own handling.
                            consumed = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            currentX = event.getX();
                            currentY = event.getY();

                            // if scroll up or down
                            if ((lastY > currentY || lastY < currentY) && (Math.abs(Math.abs(lastY) - Math.abs(currentY)) > 45f)) {
                                consumed = true;
                                break;
                            }

                            // A horizontal move of more than 45 to the right moves forward through
                            // the children, and one to the left moves back, with the slide
                            // animations set just before the change. Child 0 and child 1 are
                            // special-cased to switch directly to each other.
                            if (lastX < currentX && (Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45f)) {
                                // user swiped right
                                gallery.setInAnimation(mMainActivity, R.animator.slide_in_from_left);
                                gallery.setOutAnimation(mMainActivity, R.animator.slide_out_right);
                                if (gallery.getDisplayedChild() == 0) {
                                    gallery.setDisplayedChild(1);
                                } else {
                                    gallery.showNext();
                                }
                            } else if (lastX > currentX && (Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45f)) {
                                // user swiped left
                                gallery.setInAnimation(mMainActivity, R.animator.slide_in_from_right);
                                gallery.setOutAnimation(mMainActivity, R.animator.slide_out_left);
                                if (gallery.getDisplayedChild() == 1) {
                                    gallery.setDisplayedChild(0);
                                } else {
                                    gallery.showPrevious();
                                }
                            }
                            // Converts the child back with the same formula loadRewards uses,
                            // which is its own inverse. With 4 rewards, child 3 is stored as 2,
                            // and the next loadRewards turns 2 back into child 3, so a resume
                            // shows the same reward.
                            mSelectedRewardPos = gallery.getDisplayedChild() == 0 ? gallery.getDisplayedChild() : mRewards.size() - (gallery.getDisplayedChild()) + 1;
                            getArguments().putInt(YREWARD_POS_FOR_DETAILS, mSelectedRewardPos);
                            consumed = true;
                            break;
                        default:
                            break;
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * Gives the three counters and their icons one shared click listener that opens the activities
     * screen. It then fills the counters from the activity's cached summary, or with 0 when there
     * is no user data.
     */
    private void initActivitySummary() {
        View.OnClickListener showActivitiesListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.showActivities();
            }
        };

        tvCheckin.setOnClickListener(showActivitiesListener);
        ivCheckin.setOnClickListener(showActivitiesListener);
        tvScan.setOnClickListener(showActivitiesListener);
        ivScan.setOnClickListener(showActivitiesListener);
        tvZaldatia.setOnClickListener(showActivitiesListener);
        ivZaldatia.setOnClickListener(showActivitiesListener);

        if (mMainActivity.existUserdata()) {
            tvCheckin.setText("" + mMainActivity.getUserActivitySummary().getCurrentCheckins());
            tvScan.setText("" + mMainActivity.getUserActivitySummary().getCurrentProductScans());
            // The shown zaldatia are current minus bonus cashed. For example, 500 earned with 120
            // cashed shows 380.
            tvZaldatia.setText("" + (mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed()));
        } else {
            tvCheckin.setText("0");
            tvScan.setText("0");
            tvZaldatia.setText("0");
        }
    }

    /**
     * Requires a connection and user data, and an incomplete profile is sent to the account
     * screen. The result of the request arrives through showRedeemRewardResult.
     */
    public void redeemReward(YReward reward) {
        if (Helper.isDeviceOnline(mMainActivity) && mMainActivity.existUserdata()) {
            if (mMainActivity.userdataComplete()) {
                // With zaldatia on hold, the usable balance is current - cashed - on hold. For
                // example, 500 - 100 - 150 = 250 blocks a reward costing 300. With nothing on
                // hold, only current - cashed is compared.
                if ((mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold() > 0) &&
                        (mMainActivity.getUserActivitySummary().getCurrentZaldatia() -
                                mMainActivity.getUserActivitySummary().getCurrentBonusCashed() -
                                mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold() < reward.getZaldatiaForReward())) {
                    // The message gets three numbers: the balance after cashing, the amount on
                    // hold, and what remains after both.
                    Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_onhold),
                            (mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed()),
                            mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold(),
                            (mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed() - mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold())));
                } else if ((mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold() == 0) &&
                        (mMainActivity.getUserActivitySummary().getCurrentZaldatia() -
                                mMainActivity.getUserActivitySummary().getCurrentBonusCashed() < reward.getZaldatiaForReward())) {
                    // Only the balance after cashing is formatted in, and the message is shown as
                    // a warning.
                    Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_no_onhold_less),
                            (mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed())), "warn");
                } else {
                    // The dialog is dismissed by whichever result branch runs in
                    // showRedeemRewardResult.
                    progress = new ProgressDialog(mMainActivity);
                    // Cancelable, so the user can close the wait before a result arrives.
                    progress.setCancelable(true);
                    progress.setIndeterminate(true);
                    progress.show();
                    // The custom layout is set after show, replacing the dialog's default content.
                    progress.setContentView(R.layout.loading_redeem_reward);

                    // Sends the user's id and token, the reward's id and name, and the last known
                    // location as latitude and longitude strings; nothing is returned here.
                    ZaldatiaRequest.getInstance().redeemReward(mMainActivity, Helper.getTimestamp(),
                            mMainActivity.getUserdata().getUserId(), mMainActivity.getUserdata().getToken(),
                            reward.getRewardId(), reward.getRewardName(),
                            "" + mMainActivity.getLastLocation().getLatitude(),
                            "" + mMainActivity.getLastLocation().getLongitude());
                }
            } else {
                Helper.showMessage(mMainActivity, getString(R.string.redeem_reward_nodata), "warn");
                mMainActivity.showUserAccount();
            }
        } else {
            Helper.showMessage(mMainActivity, getString(R.string.redeem_reward_offline), "warn");
        }
    }

    @Subscribe
    public void showRedeemRewardResult(final YErrorMessageResponse response) {
        // The work is posted to the UI thread because it dismisses the dialog and shows messages,
        // whichever thread delivered the event.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    Log.d(TAG, "getErrorMessage -> " + response.getErrorMessage());
                    if (response.getErrorMessage() == 0) {
                        // Code 0 is the success branch: it requests the activities again, records
                        // the success, then dismisses the dialog and shows the success message.
                        ZaldatiaRequest.getInstance().getActivities(mMainActivity, Helper.getTimestamp(),
                                mMainActivity.getUserdata().getUserId(),
                                mMainActivity.getUserdata().getToken(), 0);
                        // track redeem success
                        Helper.trackEvent(mMainActivity, "event", "rewardredeem", "success");
                        // track in Adjust redeem success
                        Helper.trackAdjustEvent("m2js3u");
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Helper.showMessage(mMainActivity, getString(R.string.redeem_reward_success));
                    } else if (response.getErrorMessage() == 6) {
                        // Code 6 shows the on-hold breakdown from the cached summary and then
                        // requests a fresh summary, which arrives in showActivitySummaryResult.
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // show the current balance from the cached summary
                        if (mMainActivity.getUserActivitySummary() != null) {
                            Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_onhold),
                                    (mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed()),
                                    mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold(),
                                    (mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed() - mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold())));
                        }
                        ZaldatiaRequest.getInstance().getActivitySummary(mMainActivity, Helper.getTimestamp(),
                                mMainActivity.getUserdata().getUserId(), mMainActivity.getUserdata().getToken());
                        // track redeem error
                        Helper.trackEvent(mMainActivity, "event", "rewardredeem", "error");
                    } else {
                        // Any other code gets the generic failure warning.
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Helper.showMessage(mMainActivity, getString(R.string.redeem_reward_failure), "warn");
                        // track redeem error
                        Helper.trackEvent(mMainActivity, "event", "rewardredeem", "error");
                    }
                } else {
                    // A null response gets the try-later warning; each of the four branches
                    // dismisses the dialog if it is still showing.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    Helper.trackEvent(mMainActivity, "event", "rewardredeem", "error");
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.failure_try_later), "warn");
                }
            }
        });
    }

    @Subscribe
    public void showActivitySummaryResult(final YActivitySummary summary) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (summary != null) {
                    // The summary is stored on the activity first, because initActivitySummary
                    // reads it from there; the adapter is then told to refresh its list.
                    mMainActivity.setUserActivitySummary(summary);
                    initActivitySummary();
                    mRda.updateRewardList();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rewards and counters are set up before registering, so any event handled after this
        // finds the gallery already built from the current arguments.
        loadRewards();
        initActivitySummary();
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Keeps a reference to the hosting MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means only MainActivity can host this fragment; any other activity throws
        // ClassCastException here.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields through the generated binder, so they stay null until
        // onCreateView binds them again.
        ButterKnife.unbind(this);
    }
}

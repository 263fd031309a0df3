/*
 * Shows a grid of rewards from one shared fragment object whose root view is kept in a static
 * field, detached from any old parent and inflated again on each view creation. Rewards are read
 * from the local database. The first one becomes a featured header with a Picasso-loaded image,
 * and the rest go to the adapter. When the database has none and the device is online, a rewards
 * request is sent instead, using the activity's last location or fixed coordinates. onAttach must
 * run before onCreateView, since mMainActivity is set there and used throughout.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.RewardsAdapter;
import com.zaldatia.obj.YReward;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.HeaderGridView;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import java.util.ArrayList;

public class RewardsFragment extends Fragment {

    private static final String TAG = RewardsFragment.class.getName();
    /**
     * Held statically, so every call to getInstance after the first returns the same fragment
     * object.
     */
    private static RewardsFragment sInstance = null;
    /**
     * Static, so it survives from one view cycle to the next; onCreateView detaches it before
     * replacing it.
     */
    private static View sView = null;

    @Bind(R.id.rewardGrid)
    HeaderGridView rewardGrid;

    private RewardsAdapter mRa;
    private MainActivity mMainActivity;

    private ArrayList<YReward> mYRewards;

    /**
     * @return the shared RewardsFragment instance
     */
    public static RewardsFragment getInstance() {
        if (sInstance == null) {
            sInstance = new RewardsFragment();
        }

        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** View ist bereits erstellt */

        if (sView != null) {
            // A view can have only one parent, so the previous root is removed from its old
            // container before a new one is inflated.
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }
        try {
            sView = inflater.inflate(R.layout.fragment_rewards, container, false);
        } catch (InflateException e) {
        }

        // Fills rewardGrid through the generated binder; loadRewards below relies on it being set.
        ButterKnife.bind(this, sView);

        loadRewards();

        Helper.trackView(mMainActivity, getString(R.string.screen_rewards));
        Helper.trackAdjustEvent("obpnld");
        return sView;
    }

    public void loadRewards(){

        // The database is opened only for this read and closed right after it.
        DBControl db = DBControl.getInstance(getActivity());
        db.open();
        mYRewards = db.getRewards();
        db.close();

        // For example, with three stored rewards, index 0 fills the header and the adapter
        // receives the other two.
        if(mYRewards.size() > 0){
            final View gridHeader = View.inflate(mMainActivity, R.layout.include_grid_header_reward, null);
            ((TextView) ButterKnife.findById(gridHeader, R.id.grid_reward_header_featured)).setText(Html.fromHtml("" + mYRewards.get(0).getRewardName()));
            ((TextView) ButterKnife.findById(gridHeader, R.id.grid_reward_yointsforReward_featured)).setText("" + mYRewards.get(0).getZaldatiaForReward());
            // The spinner stays visible until Picasso reports success or error; both callbacks
            // hide it again.
            ButterKnife.findById(gridHeader, R.id.reward_image_loading_featured).setVisibility(View.VISIBLE);
            Picasso.with(mMainActivity).load(mYRewards.get(0).getImageBigPath()).placeholder(R.drawable.trans).error(R.drawable.no_image).fit().centerInside().into(((ImageView) ButterKnife.findById(gridHeader, R.id.grid_reward_image_featured)), new Callback() {
                @Override
                public void onSuccess() {
                    ButterKnife.findById(gridHeader, R.id.reward_image_loading_featured).setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    ButterKnife.findById(gridHeader, R.id.reward_image_loading_featured).setVisibility(View.GONE);
                }
            });
            rewardGrid.addHeaderView(gridHeader);


            rewardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the full list, featured reward included, with the position the grid
                    // reports.
                    mMainActivity.showRewardsDetails(mYRewards, position);
                }
            });

            // Works on a copy, so removing the featured entry leaves mYRewards whole for the click
            // listener.
            ArrayList<YReward> yRewardsWithoutFeature = new ArrayList<>(mYRewards);
            yRewardsWithoutFeature.remove(0);
            mRa = new RewardsAdapter(mMainActivity, yRewardsWithoutFeature);
            rewardGrid.setAdapter(mRa);
        }else if(Helper.isDeviceOnline(mMainActivity)){
            if(mMainActivity.getLastLocation() != null){
                ZaldatiaRequest.getInstance().getRewards(mMainActivity, 0, "" + mMainActivity.getLastLocation().getLatitude(), "" + mMainActivity.getLastLocation().getLongitude());
            }else{
                // fixed default coordinates when no location is known
                ZaldatiaRequest.getInstance().getRewards(mMainActivity, 0, "53.5515301", "9.9940005");
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity is not a MainActivity.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets rewardGrid back to null through the binder; the static sView keeps its reference.
        ButterKnife.unbind(this);
    }
}

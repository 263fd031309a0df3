/*
 * Builds the cells of the rewards grid. getView inflates a cell, or reuses a recycled one through
 * the holder kept in its tag, and writes the reward's name rendered from HTML and its cost. It
 * then compares the cost with the stored balance to choose a shortfall text or an enough text,
 * colours the shortfall band by position, and starts a Picasso load whose callback hides the
 * progress bar. mItems is the list also handed to ArrayAdapter, so the items read by position are
 * the ones the adapter counts.
 */
package com.zaldatia.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.obj.YReward;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for the dashboard. Each cell shows a reward's cost and how many more zaldatia the
 * user needs, measured against a balance that is fixed when the adapter is built.
 */
public class RewardsDashboardAdapter extends ArrayAdapter<YReward> {
    private static final String TAG = RewardsDashboardAdapter.class.getSimpleName();
    private final int mUserZaldatia;
    private final Activity mContext;
    /**
     * Raw list shared with the superclass; entries are cast to YReward when read.
     */
    private final List mItems ;

    static class ViewHolder {
        @Bind(R.id.reward_dashboard_image_loading) ProgressBar pbRewardLoading;
        @Bind(R.id.grid_dashboard_reward_image) ImageView ivRewardImage;
        @Bind(R.id.grid_dashboard_reward_header) TextView tvHeader;
        @Bind(R.id.grid_dashboard_reward_yointsforReward) TextView tvZaldatiaForReward;
        @Bind(R.id.grid_dashboard_reward_yointstogo) TextView tvZaldatiaToGo;
        @Bind(R.id.rl_dashboard_reward_yointstogo) ViewGroup vgZaldatiaToGo;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public RewardsDashboardAdapter(Activity context, ArrayList items, int useryoints ) {
        super(context, R.layout.item_dashboard_grid_reward , items );
        this.mContext = context;
        this.mItems = items;
        this.mUserZaldatia = useryoints;
    }


    @Override
    public View getView(final int position, View gridView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null gridView means there is nothing to recycle. The cell is inflated without
        // attaching to parent because the grid adds it itself, and its holder is stored as the tag
        // for later reuse.
        if (gridView == null) {

            LayoutInflater inflater = mContext.getLayoutInflater();
            gridView = inflater.inflate(R.layout.item_dashboard_grid_reward, parent, false);

            viewHolder = new ViewHolder(gridView);
            gridView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) gridView.getTag();
        }

        final YReward reward = (YReward) mItems.get(position);

        viewHolder.tvHeader.setText(Html.fromHtml(reward.getRewardName()));
        // Prefixing an empty string turns the int cost into text; passing the bare int to setText
        // would make it be read as a string resource id.
        viewHolder.tvZaldatiaForReward.setText(""+reward.getZaldatiaForReward());
        // Shown again on every bind, because a recycled cell may still have it hidden from an
        // earlier finished load.
        viewHolder.pbRewardLoading.setVisibility(View.VISIBLE);

        // Example: a cost of 500 with a balance of 320 formats 180 into the needed text; a cost
        // equal to the balance counts as enough.
        if (reward.getZaldatiaForReward() > mUserZaldatia ) {
            viewHolder.tvZaldatiaToGo.setText(String.format(mContext.getString(R.string.reward_dashboard_zaldatia_needed),reward.getZaldatiaForReward()-mUserZaldatia));
        } else {
            viewHolder.tvZaldatiaToGo.setText(mContext.getString(R.string.reward_dashboard_zaldatia_enough));
        }

        // For the non-negative positions a grid passes, (position+4)%4 equals position%4. Colours
        // repeat every 4 cells: 0, 4 and 8 get zaldatia; 5 gets orange.
        if ((position+4)%4 == 0) {
            viewHolder.vgZaldatiaToGo.setBackgroundResource(R.color.zaldatia);
        } else if ((position+4)%4 == 1) {
            viewHolder.vgZaldatiaToGo.setBackgroundResource(R.color.orange);
        } else if ((position+4)%4 == 2) {
            viewHolder.vgZaldatiaToGo.setBackgroundResource(R.color.red_dark);
        } else if ((position+4)%4 == 3) {
            viewHolder.vgZaldatiaToGo.setBackgroundResource(R.color.green_dark);
        }

        // fit defers the load until the image view has a size, and centerInside keeps the whole
        // image inside it. Both callbacks hide the spinner, so it disappears whether the image or
        // the no_image fallback is shown.
        Picasso.with(mContext).load(reward.getImageBigPath())
                .placeholder(R.drawable.trans)
                .error(R.drawable.no_image)
                .fit()
                .centerInside()
                .into(viewHolder.ivRewardImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        viewHolder.pbRewardLoading.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {
                        viewHolder.pbRewardLoading.setVisibility(View.GONE);
                    }
                });


        return gridView;
    }
}

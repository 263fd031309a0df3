/*
 * Binds the four views of a reward grid cell (loading bar, image, name and zaldatia price) into
 * RewardsAdapter.ViewHolder. Each view is found by id in the cell and cast to its field's type,
 * and a missing id or a wrong view type fails with the quoted field name. unbind sets the same
 * four fields back to null.
 */
package com.zaldatia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class RewardsAdapter$ViewHolder$$ViewBinder<T extends RewardsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reward_image_loading, "field 'pbRewardLoading'");
    target.pbRewardLoading = finder.castView(view, R.id.reward_image_loading, "field 'pbRewardLoading'");
    view = finder.findRequiredView(source, R.id.grid_reward_image, "field 'ivRewardImage'");
    target.ivRewardImage = finder.castView(view, R.id.grid_reward_image, "field 'ivRewardImage'");
    view = finder.findRequiredView(source, R.id.grid_reward_header, "field 'tvHeader'");
    target.tvHeader = finder.castView(view, R.id.grid_reward_header, "field 'tvHeader'");
    // The price field reads from grid_reward_yointsforReward. The id and the field name are
    // spelled differently.
    view = finder.findRequiredView(source, R.id.grid_reward_yointsforReward, "field 'tvZaldatiaForReward'");
    target.tvZaldatiaForReward = finder.castView(view, R.id.grid_reward_yointsforReward, "field 'tvZaldatiaForReward'");
  }

  @Override public void unbind(T target) {
    target.pbRewardLoading = null;
    target.ivRewardImage = null;
    target.tvHeader = null;
    target.tvZaldatiaForReward = null;
  }
}

/*
 * Copies the six widgets of a dashboard grid cell into the fields of a
 * RewardsDashboardAdapter.ViewHolder, and clears them again on unbind. ButterKnife.bind, called
 * from the holder's constructor, reaches this class by its name. bind looks up each id under
 * source and casts it to the field's declared type, and unbind nulls the same six fields.
 */
package com.zaldatia.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class RewardsDashboardAdapter$ViewHolder$$ViewBinder<T extends RewardsDashboardAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws with the quoted field name when the cell layout lacks the id, so every
   * id here must exist in the inflated cell.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reward_dashboard_image_loading, "field 'pbRewardLoading'");
    target.pbRewardLoading = finder.castView(view, R.id.reward_dashboard_image_loading, "field 'pbRewardLoading'");
    view = finder.findRequiredView(source, R.id.grid_dashboard_reward_image, "field 'ivRewardImage'");
    target.ivRewardImage = finder.castView(view, R.id.grid_dashboard_reward_image, "field 'ivRewardImage'");
    view = finder.findRequiredView(source, R.id.grid_dashboard_reward_header, "field 'tvHeader'");
    target.tvHeader = finder.castView(view, R.id.grid_dashboard_reward_header, "field 'tvHeader'");
    view = finder.findRequiredView(source, R.id.grid_dashboard_reward_yointsforReward, "field 'tvZaldatiaForReward'");
    target.tvZaldatiaForReward = finder.castView(view, R.id.grid_dashboard_reward_yointsforReward, "field 'tvZaldatiaForReward'");
    view = finder.findRequiredView(source, R.id.grid_dashboard_reward_yointstogo, "field 'tvZaldatiaToGo'");
    target.tvZaldatiaToGo = finder.castView(view, R.id.grid_dashboard_reward_yointstogo, "field 'tvZaldatiaToGo'");
    view = finder.findRequiredView(source, R.id.rl_dashboard_reward_yointstogo, "field 'vgZaldatiaToGo'");
    target.vgZaldatiaToGo = finder.castView(view, R.id.rl_dashboard_reward_yointstogo, "field 'vgZaldatiaToGo'");
  }

  /**
   * Nulls each field bind set, so the holder no longer keeps the cell's views.
   */
  @Override public void unbind(T target) {
    target.pbRewardLoading = null;
    target.ivRewardImage = null;
    target.tvHeader = null;
    target.tvZaldatiaForReward = null;
    target.tvZaldatiaToGo = null;
    target.vgZaldatiaToGo = null;
  }
}

/*
 * Copies the twelve widgets of a reward detail page into the fields of a
 * RewardsDetailsAdapter.ViewHolder, and nulls them again on unbind. ButterKnife.bind in the
 * holder's constructor reaches this class by its name. Each lookup runs against source, the
 * inflated row view.
 */
package com.zaldatia.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class RewardsDetailsAdapter$ViewHolder$$ViewBinder<T extends RewardsDetailsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup throws with the quoted field name if the id is missing from the page
   * layout, so a layout that drops any of these ids fails binding for every row.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slider_reward_image_loading, "field 'pbRewardLoading'");
    target.pbRewardLoading = finder.castView(view, R.id.slider_reward_image_loading, "field 'pbRewardLoading'");
    view = finder.findRequiredView(source, R.id.slider_reward_image, "field 'ivRewardImage'");
    target.ivRewardImage = finder.castView(view, R.id.slider_reward_image, "field 'ivRewardImage'");
    view = finder.findRequiredView(source, R.id.slider_reward_header, "field 'tvHeader'");
    target.tvHeader = finder.castView(view, R.id.slider_reward_header, "field 'tvHeader'");
    view = finder.findRequiredView(source, R.id.slider_reward_subheader, "field 'tvSubHeader'");
    target.tvSubHeader = finder.castView(view, R.id.slider_reward_subheader, "field 'tvSubHeader'");
    view = finder.findRequiredView(source, R.id.slider_reward_yointsforReward, "field 'tvZaldatiaForReward'");
    target.tvZaldatiaForReward = finder.castView(view, R.id.slider_reward_yointsforReward, "field 'tvZaldatiaForReward'");
    view = finder.findRequiredView(source, R.id.slider_reward_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.slider_reward_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.txtRewardNeededZaldatia, "field 'tvNeededZaldatia'");
    target.tvNeededZaldatia = finder.castView(view, R.id.txtRewardNeededZaldatia, "field 'tvNeededZaldatia'");
    view = finder.findRequiredView(source, R.id.slider_reward_favorite, "field 'ivFavorite'");
    target.ivFavorite = finder.castView(view, R.id.slider_reward_favorite, "field 'ivFavorite'");
    view = finder.findRequiredView(source, R.id.reward_image_zoom, "field 'ivZoom'");
    target.ivZoom = finder.castView(view, R.id.reward_image_zoom, "field 'ivZoom'");
    view = finder.findRequiredView(source, R.id.slider_reward_container, "field 'vgContainer'");
    target.vgContainer = finder.castView(view, R.id.slider_reward_container, "field 'vgContainer'");
    view = finder.findRequiredView(source, R.id.slider_reward_description_container, "field 'vgDescriptionContainer'");
    target.vgDescriptionContainer = finder.castView(view, R.id.slider_reward_description_container, "field 'vgDescriptionContainer'");
    view = finder.findRequiredView(source, R.id.vTransRewardDetails, "field 'vTransRewardDetails'");
    // vTransRewardDetails is declared as a plain View, so the found view is stored without
    // castView; the other eleven go through castView to match their declared widget or layout
    // types.
    target.vTransRewardDetails = view;
  }

  /**
   * Clears the same twelve fields that bind filled, so the holder stops referencing the page's
   * views.
   */
  @Override public void unbind(T target) {
    target.pbRewardLoading = null;
    target.ivRewardImage = null;
    target.tvHeader = null;
    target.tvSubHeader = null;
    target.tvZaldatiaForReward = null;
    target.tvDescription = null;
    target.tvNeededZaldatia = null;
    target.ivFavorite = null;
    target.ivZoom = null;
    target.vgContainer = null;
    target.vgDescriptionContainer = null;
    target.vTransRewardDetails = null;
  }
}

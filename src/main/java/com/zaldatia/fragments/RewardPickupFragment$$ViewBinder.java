/*
 * Copies view references from the inflated layout into the thirteen annotated view fields of
 * RewardPickupFragment, and clears them again. bind looks up each id through the Finder as a
 * required view and casts it to the field's type. The quoted field name is passed along for use in
 * error messages. unbind sets the same fields to null so the fragment no longer holds the views.
 * ButterKnife.bind and ButterKnife.unbind in the fragment call these two methods.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

/**
 * The type bound T accepts RewardPickupFragment or any subclass, so the same binder fills the
 * fields that subclasses inherit.
 */
public class RewardPickupFragment$$ViewBinder<T extends RewardPickupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps. findRequiredView fails when the id is absent from source, and
    // castView then converts the found View to the field's declared type, such as ListView or
    // TextView.
    view = finder.findRequiredView(source, R.id.pickup_location_list, "field 'lvLocationList'");
    target.lvLocationList = finder.castView(view, R.id.pickup_location_list, "field 'lvLocationList'");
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
    view = finder.findRequiredView(source, R.id.reward_pickup_description, "field 'tvPickupDescription'");
    target.tvPickupDescription = finder.castView(view, R.id.reward_pickup_description, "field 'tvPickupDescription'");
    view = finder.findRequiredView(source, R.id.activities_checkin, "field 'tvCheckin'");
    target.tvCheckin = finder.castView(view, R.id.activities_checkin, "field 'tvCheckin'");
    view = finder.findRequiredView(source, R.id.activities_scan, "field 'tvScan'");
    target.tvScan = finder.castView(view, R.id.activities_scan, "field 'tvScan'");
    view = finder.findRequiredView(source, R.id.activities_zaldatia, "field 'tvZaldatia'");
    target.tvZaldatia = finder.castView(view, R.id.activities_zaldatia, "field 'tvZaldatia'");
    view = finder.findRequiredView(source, R.id.activities_checkin_image, "field 'ivCheckin'");
    target.ivCheckin = finder.castView(view, R.id.activities_checkin_image, "field 'ivCheckin'");
    view = finder.findRequiredView(source, R.id.activities_scan_image, "field 'ivScan'");
    target.ivScan = finder.castView(view, R.id.activities_scan_image, "field 'ivScan'");
    view = finder.findRequiredView(source, R.id.activities_zaldatia_image, "field 'ivZaldatia'");
    target.ivZaldatia = finder.castView(view, R.id.activities_zaldatia_image, "field 'ivZaldatia'");
  }

  /**
   * Nulls exactly the fields that bind filled. A later bind with a new source fills them again.
   */
  @Override public void unbind(final T target) {
    target.lvLocationList = null;
    target.pbRewardLoading = null;
    target.ivRewardImage = null;
    target.tvHeader = null;
    target.tvSubHeader = null;
    target.tvZaldatiaForReward = null;
    target.tvPickupDescription = null;
    target.tvCheckin = null;
    target.tvScan = null;
    target.tvZaldatia = null;
    target.ivCheckin = null;
    target.ivScan = null;
    target.ivZaldatia = null;
  }
}

/*
 * Binds the dashboard fragment's view fields and releases them again. bind looks up each required
 * view by its resource id in the given source through the Finder, casts it to the field's type and
 * assigns it on the target. unbind sets the same nine fields back to null. The description string
 * passed with each lookup names the field, so a failed lookup or cast can be reported against that
 * field.
 */
package com.zaldatia.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class DashboardFragment$$ViewBinder<T extends DashboardFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup. Each findRequiredView result goes straight
   * to castView, whose target type is inferred from the field it is assigned to.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The id named dashboard, not one named after the field, is what scrollView is bound to.
    view = finder.findRequiredView(source, R.id.dashboard, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.dashboard, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.dashboardRobot, "field 'robot'");
    target.robot = finder.castView(view, R.id.dashboardRobot, "field 'robot'");
    view = finder.findRequiredView(source, R.id.dashboardPromotionGallery, "field 'promotionGallery'");
    target.promotionGallery = finder.castView(view, R.id.dashboardPromotionGallery, "field 'promotionGallery'");
    view = finder.findRequiredView(source, R.id.activities_checkin, "field 'tvActivitiesCheckin'");
    target.tvActivitiesCheckin = finder.castView(view, R.id.activities_checkin, "field 'tvActivitiesCheckin'");
    view = finder.findRequiredView(source, R.id.activities_scan, "field 'tvActivitiesScan'");
    target.tvActivitiesScan = finder.castView(view, R.id.activities_scan, "field 'tvActivitiesScan'");
    view = finder.findRequiredView(source, R.id.activities_zaldatia, "field 'tvActivitiesZaldatia'");
    target.tvActivitiesZaldatia = finder.castView(view, R.id.activities_zaldatia, "field 'tvActivitiesZaldatia'");
    view = finder.findRequiredView(source, R.id.activities_checkin_image, "field 'ivCheckin'");
    target.ivCheckin = finder.castView(view, R.id.activities_checkin_image, "field 'ivCheckin'");
    view = finder.findRequiredView(source, R.id.activities_scan_image, "field 'ivScan'");
    target.ivScan = finder.castView(view, R.id.activities_scan_image, "field 'ivScan'");
    view = finder.findRequiredView(source, R.id.activities_zaldatia_image, "field 'ivZaldatia'");
    target.ivZaldatia = finder.castView(view, R.id.activities_zaldatia_image, "field 'ivZaldatia'");
  }

  /**
   * Clears exactly the fields that bind set, so the target holds no view references afterwards.
   * The fragment's onDestroyView calls this through ButterKnife.unbind.
   */
  @Override public void unbind(T target) {
    target.scrollView = null;
    target.robot = null;
    target.promotionGallery = null;
    target.tvActivitiesCheckin = null;
    target.tvActivitiesScan = null;
    target.tvActivitiesZaldatia = null;
    target.ivCheckin = null;
    target.ivScan = null;
    target.ivZaldatia = null;
  }
}

/*
 * Connects the eight view fields of RewardsDetailsFragment to views in its layout: bind looks each
 * one up by resource id and assigns it, and unbind clears them all, so bind has to run before the
 * fragment touches those fields.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.util.CustomAdapterViewFlipper;

public class RewardsDetailsFragment$$ViewBinder<T extends RewardsDetailsFragment>
    implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds the view by id, with the quoted field name as the description
   * used if the view is missing, then casts it to the declared field type and assigns it; the
   * scroll view, the gallery, the three counter texts and the three icons are handled in that
   * order.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rewards, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.rewards, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.rewards_details_gallery, "field 'gallery'");
    target.gallery = finder.castView(view, R.id.rewards_details_gallery, "field 'gallery'");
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
   * Setting each bound field to null drops the fragment's references to the layout's views, so any
   * use of them after this and before the next bind sees null.
   */
  @Override public void unbind(T target) {
    target.scrollView = null;
    target.gallery = null;
    target.tvCheckin = null;
    target.tvScan = null;
    target.tvZaldatia = null;
    target.ivCheckin = null;
    target.ivScan = null;
    target.ivZaldatia = null;
  }
}

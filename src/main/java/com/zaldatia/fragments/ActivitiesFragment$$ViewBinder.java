/*
 * Connects the activities screen's views to the fragment's fields, and clears them again. bind
 * looks up nine views by id in the given source and casts each one to its field's type. The
 * lookups are required, so a missing view fails the bind. unbind sets the same nine fields to
 * null, so the fragment holds no view references between its view being destroyed and the next
 * bind.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class ActivitiesFragment$$ViewBinder<T extends com.zaldatia.fragments.ActivitiesFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * The quoted text passed with each id names the target field, and the finder uses it to describe
   * a missing or wrongly typed view.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The list uses the platform id android.R.id.list, which ListFragment looks for to find its
    // list; all other views use the app's own ids.
    view = finder.findRequiredView(source, android.R.id.list, "field 'lvActivityList'");
    target.lvActivityList = finder.castView(view, android.R.id.list, "field 'lvActivityList'");
    view = finder.findRequiredView(source, R.id.activities_header, "field 'tvActivitiesHeader'");
    target.tvActivitiesHeader = finder.castView(view, R.id.activities_header, "field 'tvActivitiesHeader'");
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
    view = finder.findRequiredView(source, R.id.no_activities_register, "field 'vgNoActivitiesRegister'");
    target.vgNoActivitiesRegister = finder.castView(view, R.id.no_activities_register, "field 'vgNoActivitiesRegister'");
  }

  /**
   * Clears the fields in the order bind set them; each one stays null until the next bind call.
   */
  @Override public void unbind(T target) {
    target.lvActivityList = null;
    target.tvActivitiesHeader = null;
    target.tvCheckin = null;
    target.tvScan = null;
    target.tvZaldatia = null;
    target.ivCheckin = null;
    target.ivScan = null;
    target.ivZaldatia = null;
    target.vgNoActivitiesRegister = null;
  }
}

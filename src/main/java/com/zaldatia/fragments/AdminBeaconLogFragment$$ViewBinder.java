/*
 * Connects the beacon log screen's position text, log text and scroll view to the fragment's
 * fields, and clears them in unbind. Each lookup is required, and the field name is passed as its
 * description.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class AdminBeaconLogFragment$$ViewBinder<T extends com.zaldatia.fragments.AdminBeaconLogFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.admin_beaconlog_position, "field 'tvPosition'");
    target.tvPosition = finder.castView(view, R.id.admin_beaconlog_position, "field 'tvPosition'");
    view = finder.findRequiredView(source, R.id.admin_beaconlog_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.admin_beaconlog_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.admin_beaconlog_scrollview, "field 'svContent'");
    target.svContent = finder.castView(view, R.id.admin_beaconlog_scrollview, "field 'svContent'");
  }

  /**
   * After this call all three view fields are null until the next bind.
   */
  @Override public void unbind(T target) {
    target.tvPosition = null;
    target.tvContent = null;
    target.svContent = null;
  }
}

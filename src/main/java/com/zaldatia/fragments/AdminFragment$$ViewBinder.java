/*
 * Connects the admin screen's logout and beacon log texts to the fragment's fields; unbind sets
 * both back to null.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class AdminFragment$$ViewBinder<T extends com.zaldatia.fragments.AdminFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.admin_logout, "field 'tvLogout'");
    target.tvLogout = finder.castView(view, R.id.admin_logout, "field 'tvLogout'");
    view = finder.findRequiredView(source, R.id.admin_beaconlog, "field 'tvBeaconLog'");
    target.tvBeaconLog = finder.castView(view, R.id.admin_beaconlog, "field 'tvBeaconLog'");
  }

  @Override public void unbind(T target) {
    target.tvLogout = null;
    target.tvBeaconLog = null;
  }
}

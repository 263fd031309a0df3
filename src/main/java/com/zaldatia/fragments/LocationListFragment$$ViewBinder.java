/*
 * Binds the lvLocationList grid field of a LocationListFragment to the required view with id
 * locationList found in the source and cast to the field's type; unbind sets that field back to
 * null.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class LocationListFragment$$ViewBinder<T extends com.zaldatia.fragments.LocationListFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.locationList, "field 'lvLocationList'");
    target.lvLocationList = finder.castView(view, R.id.locationList, "field 'lvLocationList'");
  }

  @Override public void unbind(final T target) {
    target.lvLocationList = null;
  }
}

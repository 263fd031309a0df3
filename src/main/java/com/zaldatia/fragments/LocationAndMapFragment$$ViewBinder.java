/*
 * Binds the slidingPanel field of a LocationAndMapFragment to the required view with id
 * sliding_layout found in the source and cast to the field's type; unbind sets that field back to
 * null.
 */
package com.zaldatia.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.util.slidinguppanel.SlidingUpPanelLayout;

public class LocationAndMapFragment$$ViewBinder<T extends com.zaldatia.fragments.LocationAndMapFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'slidingPanel'");
    target.slidingPanel = finder.castView(view, R.id.sliding_layout, "field 'slidingPanel'");
  }

  @Override public void unbind(final T target) {
    target.slidingPanel = null;
  }
}

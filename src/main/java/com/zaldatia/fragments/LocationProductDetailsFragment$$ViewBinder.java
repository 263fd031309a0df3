/*
 * Generated ButterKnife binder: bind finds the required product_details_gallery view in the
 * source, casts it and stores it in the target's gallery field, and unbind sets that field back to
 * null.
 */
package com.zaldatia.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.util.CustomAdapterViewFlipper;

public class LocationProductDetailsFragment$$ViewBinder<T extends com.zaldatia.fragments.LocationProductDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_details_gallery, "field 'gallery'");
    target.gallery = finder.castView(view, R.id.product_details_gallery, "field 'gallery'");
  }

  @Override public void unbind(T target) {
    target.gallery = null;
  }
}

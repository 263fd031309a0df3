/*
 * Finds the gallery flipper by its resource id in the given source and assigns it to the
 * fragment's gallery field. unbind sets that field back to null. bind must run before loadItems
 * touches gallery.
 */
package com.zaldatia.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.util.CustomAdapterViewFlipper;

@SuppressWarnings("all")
public class LookbookFeedDetailsFragment$$ViewBinder<T extends LookbookFeedDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lookbook_details_gallery, "field 'gallery'");
    target.gallery = finder.castView(view, R.id.lookbook_details_gallery, "field 'gallery'");
  }

  @Override public void unbind(T target) {
    target.gallery = null;
  }
}

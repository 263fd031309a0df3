/*
 * Connects InfoContentFragment's container and progress-bar fields to views in the inflated
 * layout, and clears both fields again on unbind.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class InfoContentFragment$$ViewBinder<T extends com.zaldatia.fragments.InfoContentFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Both views are required: findRequiredView fails if either id is missing from source, and the
   * quoted field name goes into the error message.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.infocontent_container, "field 'vgInfoContent'");
    target.vgInfoContent = finder.castView(view, R.id.infocontent_container, "field 'vgInfoContent'");
    view = finder.findRequiredView(source, R.id.infocontent_loading, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.infocontent_loading, "field 'pbLoading'");
  }

  /**
   * Nulling the fields drops the fragment's references to the destroyed view hierarchy.
   */
  @Override public void unbind(T target) {
    target.vgInfoContent = null;
    target.pbLoading = null;
  }
}

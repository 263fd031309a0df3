/*
 * Looks up the rewardGrid view in the given source and stores it in the fragment's field, failing
 * if the view is absent, then clears that field on unbind.
 */
package com.zaldatia.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class RewardsFragment$$ViewBinder<T extends RewardsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rewardGrid, "field 'rewardGrid'");
    target.rewardGrid = finder.castView(view, R.id.rewardGrid, "field 'rewardGrid'");
  }

  @Override public void unbind(T target) {
    target.rewardGrid = null;
  }
}

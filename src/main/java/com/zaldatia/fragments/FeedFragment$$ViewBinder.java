package com.zaldatia.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

/**
 * Sets and clears lvFeedList. findRequiredView fails when the layout lacks android.R.id.list,
 * an id that ListFragment also expects.
 */
public class FeedFragment$$ViewBinder<T extends com.zaldatia.fragments.FeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'lvFeedList'");
    target.lvFeedList = finder.castView(view, android.R.id.list, "field 'lvFeedList'");
  }

  @Override public void unbind(T target) {
    target.lvFeedList = null;
  }
}

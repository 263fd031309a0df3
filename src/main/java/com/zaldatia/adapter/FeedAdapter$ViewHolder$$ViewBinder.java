/*
 * Binds the cover image, loading spinner and title fields of a feed row's ViewHolder to views in
 * the row layout, and nulls all three on unbind. ButterKnife finds it by class name when the
 * holder calls ButterKnife.bind.
 */
package com.zaldatia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class FeedAdapter$ViewHolder$$ViewBinder<T extends FeedAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description if an id is missing from the inflated
   * feed row.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feed_list_row_image, "field 'ivLookbookCover'");
    target.ivLookbookCover = finder.castView(view, R.id.feed_list_row_image, "field 'ivLookbookCover'");
    view = finder.findRequiredView(source, R.id.feed_list_row_viewgroup_image_loading, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.feed_list_row_viewgroup_image_loading, "field 'pbLoading'");
    view = finder.findRequiredView(source, R.id.feed_list_row_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.feed_list_row_title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.ivLookbookCover = null;
    target.pbLoading = null;
    target.tvTitle = null;
  }
}

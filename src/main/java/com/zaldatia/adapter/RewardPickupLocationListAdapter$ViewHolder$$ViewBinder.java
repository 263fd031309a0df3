/*
 * Fills the six views of a pickup-location list row into
 * RewardPickupLocationListAdapter.ViewHolder. bind pairs a lookup by id in the row with a cast to
 * each field's declared type. The six views are three TextViews for the name and address lines, an
 * ImageView with its loading bar, and an extra-text view. unbind sets all six to null so the
 * holder no longer holds the row's views.
 */
package com.zaldatia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class RewardPickupLocationListAdapter$ViewHolder$$ViewBinder<T extends RewardPickupLocationListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_row_header, "field 'tvListRowHeader'");
    target.tvListRowHeader = finder.castView(view, R.id.list_row_header, "field 'tvListRowHeader'");
    view = finder.findRequiredView(source, R.id.list_row_address1, "field 'tvListRowAddress1'");
    target.tvListRowAddress1 = finder.castView(view, R.id.list_row_address1, "field 'tvListRowAddress1'");
    view = finder.findRequiredView(source, R.id.list_row_address2, "field 'tvListRowAddress2'");
    target.tvListRowAddress2 = finder.castView(view, R.id.list_row_address2, "field 'tvListRowAddress2'");
    view = finder.findRequiredView(source, R.id.list_row_image, "field 'ivListRowImage'");
    target.ivListRowImage = finder.castView(view, R.id.list_row_image, "field 'ivListRowImage'");
    view = finder.findRequiredView(source, R.id.list_row_image_loading, "field 'pbListRowImageLoading'");
    target.pbListRowImageLoading = finder.castView(view, R.id.list_row_image_loading, "field 'pbListRowImageLoading'");
    // This view is required even though the adapter hides it when a location has no additional
    // text. Hiding a view does not remove it from the tree, so the layout must always contain it.
    view = finder.findRequiredView(source, R.id.list_row_extratext, "field 'tvExtraText'");
    target.tvExtraText = finder.castView(view, R.id.list_row_extratext, "field 'tvExtraText'");
  }

  /**
   * The order of these assignments does not matter. Only the set of fields has to match bind.
   */
  @Override public void unbind(T target) {
    target.tvListRowHeader = null;
    target.tvListRowAddress1 = null;
    target.tvListRowAddress2 = null;
    target.ivListRowImage = null;
    target.pbListRowImageLoading = null;
    target.tvExtraText = null;
  }
}

/*
 * Binds the seven ViewHolder fields of an activity row to views in the row layout and clears them
 * again. ButterKnife finds this class by its name when the ViewHolder constructor calls
 * ButterKnife.bind.
 */
package com.zaldatia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class ActivityListAdapter$ViewHolder$$ViewBinder<T extends ActivityListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up by findRequiredView, which fails with the quoted field description if
   * the id is absent from the row, and then castView converts it to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup; only the target fields keep the views.
    View view;
    view = finder.findRequiredView(source, R.id.activity_list_row_header, "field 'tvListRowHeader'");
    target.tvListRowHeader = finder.castView(view, R.id.activity_list_row_header, "field 'tvListRowHeader'");
    view = finder.findRequiredView(source, R.id.activity_list_row_subheader, "field 'tvListRowSubHeader'");
    target.tvListRowSubHeader = finder.castView(view, R.id.activity_list_row_subheader, "field 'tvListRowSubHeader'");
    view = finder.findRequiredView(source, R.id.activity_list_row_timestamp, "field 'tvListRowTimestamp'");
    target.tvListRowTimestamp = finder.castView(view, R.id.activity_list_row_timestamp, "field 'tvListRowTimestamp'");
    view = finder.findRequiredView(source, R.id.activity_list_row_image, "field 'ivListRowImage'");
    target.ivListRowImage = finder.castView(view, R.id.activity_list_row_image, "field 'ivListRowImage'");
    view = finder.findRequiredView(source, R.id.activity_list_row_image_loading, "field 'pbListRowImageLoading'");
    target.pbListRowImageLoading = finder.castView(view, R.id.activity_list_row_image_loading, "field 'pbListRowImageLoading'");
    view = finder.findRequiredView(source, R.id.activity_list_row_zaldatia, "field 'tvZaldatia'");
    target.tvZaldatia = finder.castView(view, R.id.activity_list_row_zaldatia, "field 'tvZaldatia'");
    view = finder.findRequiredView(source, R.id.activity_list_row_zaldatia_cirle, "field 'ivCircle'");
    target.ivCircle = finder.castView(view, R.id.activity_list_row_zaldatia_cirle, "field 'ivCircle'");
  }

  /**
   * Nulls exactly the seven fields that bind sets, so a field added to one method has to be added
   * to the other.
   */
  @Override public void unbind(T target) {
    target.tvListRowHeader = null;
    target.tvListRowSubHeader = null;
    target.tvListRowTimestamp = null;
    target.ivListRowImage = null;
    target.pbListRowImageLoading = null;
    target.tvZaldatia = null;
    target.ivCircle = null;
  }
}

/*
 * Binds the thirteen child views of a location list row into the matching fields of a
 * LocationListAdapter.ViewHolder, and releases them again. bind runs one lookup-and-cast pair per
 * field, each by id in source: the header and two address lines, the image and its progress bar,
 * four option icons, the check-in label, the distance text, the compass and the circle badge.
 * unbind sets each of those thirteen fields to null.
 */
package com.zaldatia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class LocationListAdapter$ViewHolder$$ViewBinder<T extends LocationListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field name when the layout lacks that id, so
        // every id here must exist in the row layout; castView then casts the view to the field's
        // declared type.
        view = finder.findRequiredView(source, R.id.list_row_header, "field 'tvListRowHeader'");
        target.tvListRowHeader = finder.castView(view, R.id.list_row_header, "field 'tvListRowHeader'");
        view = finder.findRequiredView(source, R.id.list_row_address1, "field 'tvListRowAddress1'");
        target.tvListRowAddress1 = finder.castView(view, R.id.list_row_address1, "field 'tvListRowAddress1'");
        view = finder.findRequiredView(source, R.id.list_row_address2, "field 'tvListRowAddress2'");
        target.tvListRowAddress2 = finder.castView(view, R.id.list_row_address2, "field 'tvListRowAddress2'");
        view = finder.findRequiredView(source, R.id.list_row_image, "field 'ivListRowImage'");
        target.ivListRowImage = finder.castView(view, R.id.list_row_image, "field 'ivListRowImage'");
        // pbListRowImageLoading is the ProgressBar shown over the location image while it loads.
        view = finder.findRequiredView(source, R.id.list_row_image_loading, "field 'pbListRowImageLoading'");
        target.pbListRowImageLoading = finder.castView(view, R.id.list_row_image_loading, "field 'pbListRowImageLoading'");
        // Four option icons follow, each in its own field, so the adapter can show or hide them
        // one by one.
        view = finder.findRequiredView(source, R.id.list_row_icon_checkin, "field 'ivCheckin'");
        target.ivCheckin = finder.castView(view, R.id.list_row_icon_checkin, "field 'ivCheckin'");
        view = finder.findRequiredView(source, R.id.list_row_icon_scan, "field 'ivScan'");
        target.ivScan = finder.castView(view, R.id.list_row_icon_scan, "field 'ivScan'");
        view = finder.findRequiredView(source, R.id.list_row_icon_receipt, "field 'ivReceipt'");
        target.ivReceipt = finder.castView(view, R.id.list_row_icon_receipt, "field 'ivReceipt'");
        view = finder.findRequiredView(source, R.id.list_row_icon_lookbook, "field 'ivLookbook'");
        target.ivLookbook = finder.castView(view, R.id.list_row_icon_lookbook, "field 'ivLookbook'");
        // The field tvZaldatiaForCheckin is bound to the view with id list_row_yointsforcheckin;
        // the id and field names differ, so renaming either side must keep this pair in step.
        view = finder.findRequiredView(source, R.id.list_row_yointsforcheckin, "field 'tvZaldatiaForCheckin'");
        target.tvZaldatiaForCheckin = finder.castView(view, R.id.list_row_yointsforcheckin, "field 'tvZaldatiaForCheckin'");
        view = finder.findRequiredView(source, R.id.list_row_distance, "field 'tvDistance'");
        target.tvDistance = finder.castView(view, R.id.list_row_distance, "field 'tvDistance'");
        view = finder.findRequiredView(source, R.id.list_row_compass, "field 'ivCompass'");
        target.ivCompass = finder.castView(view, R.id.list_row_compass, "field 'ivCompass'");
        view = finder.findRequiredView(source, R.id.list_row_zaldatia_circle, "field 'ivZaldatiaCircle'");
        target.ivZaldatiaCircle = finder.castView(view, R.id.list_row_zaldatia_circle, "field 'ivZaldatiaCircle'");
    }

    /**
     * Nulls the same thirteen fields that bind filled, so the holder keeps no references to the
     * row's views.
     */
    @Override public void unbind(T target) {
        target.tvListRowHeader = null;
        target.tvListRowAddress1 = null;
        target.tvListRowAddress2 = null;
        target.ivListRowImage = null;
        target.pbListRowImageLoading = null;
        target.ivCheckin = null;
        target.ivScan = null;
        target.ivReceipt = null;
        target.ivLookbook = null;
        target.tvZaldatiaForCheckin = null;
        target.tvDistance = null;
        target.ivCompass = null;
        target.ivZaldatiaCircle = null;
    }
}

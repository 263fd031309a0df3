/*
 * Wires the ten views of one product slider item into a ProductDetailsAdapter.ViewHolder and later
 * lets them go. ButterKnife calls bind with a finder and the inflated item view as source. Each
 * field is filled by one pair of steps: a lookup of its id in that view, then a cast to the
 * field's declared type. unbind sets the same ten fields back to null so the holder no longer
 * points at the item's views.
 */
package com.zaldatia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class ProductDetailsAdapter$ViewHolder$$ViewBinder<T extends ProductDetailsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required. If an id is missing from the layout, findRequiredView fails,
   * and the quoted field text in its message shows which holder field had no view. The same text
   * goes to castView, so a type mismatch is reported by field name too. For example, that happens
   * if the container id points at a view that is not a ViewGroup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slider_product_image_loading, "field 'pbProductLoading'");
    target.pbProductLoading = finder.castView(view, R.id.slider_product_image_loading, "field 'pbProductLoading'");
    view = finder.findRequiredView(source, R.id.slider_product_image, "field 'ivProductImage'");
    target.ivProductImage = finder.castView(view, R.id.slider_product_image, "field 'ivProductImage'");
    view = finder.findRequiredView(source, R.id.slider_product_header, "field 'tvHeader'");
    target.tvHeader = finder.castView(view, R.id.slider_product_header, "field 'tvHeader'");
    view = finder.findRequiredView(source, R.id.slider_product_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.slider_product_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.slider_product_yointsforscan, "field 'tvZaldatiaForScan'");
    target.tvZaldatiaForScan = finder.castView(view, R.id.slider_product_yointsforscan, "field 'tvZaldatiaForScan'");
    view = finder.findRequiredView(source, R.id.slider_product_textscan, "field 'tvScan'");
    target.tvScan = finder.castView(view, R.id.slider_product_textscan, "field 'tvScan'");
    view = finder.findRequiredView(source, R.id.slider_product_zaldatia_circle, "field 'ivZaldatiaCircle'");
    target.ivZaldatiaCircle = finder.castView(view, R.id.slider_product_zaldatia_circle, "field 'ivZaldatiaCircle'");
    view = finder.findRequiredView(source, R.id.slider_product_scan, "field 'ivScan'");
    target.ivScan = finder.castView(view, R.id.slider_product_scan, "field 'ivScan'");
    view = finder.findRequiredView(source, R.id.product_image_zoom, "field 'ivZoom'");
    target.ivZoom = finder.castView(view, R.id.product_image_zoom, "field 'ivZoom'");
    view = finder.findRequiredView(source, R.id.slider_product_container, "field 'vgContainer'");
    target.vgContainer = finder.castView(view, R.id.slider_product_container, "field 'vgContainer'");
  }

  /**
   * Clears exactly the fields that bind sets. A field added to bind but not here would keep its
   * view after unbind.
   */
  @Override public void unbind(T target) {
    target.pbProductLoading = null;
    target.ivProductImage = null;
    target.tvHeader = null;
    target.tvDescription = null;
    target.tvZaldatiaForScan = null;
    target.tvScan = null;
    target.ivZaldatiaCircle = null;
    target.ivScan = null;
    target.ivZoom = null;
    target.vgContainer = null;
  }
}

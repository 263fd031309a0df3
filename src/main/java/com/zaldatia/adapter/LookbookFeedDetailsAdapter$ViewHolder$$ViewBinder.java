/*
 * Connects LookbookFeedDetailsAdapter.ViewHolder to the views of an inflated feed slider page.
 * bind looks up each view by id and casts it into its field, and unbind clears the same fields
 * again. ButterKnife.bind in the holder constructor finds this class by its name, so renaming
 * either class breaks binding.
 */
package com.zaldatia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

/**
 * Binder for the feed-slider ViewHolder. It has thirteen fields and no zaldatia views.
 */
public class LookbookFeedDetailsAdapter$ViewHolder$$ViewBinder<T extends LookbookFeedDetailsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * All lookups read from source, the page view given to the holder. Every id is required, so the
   * feed layout must define each one, including the ids it shares with the detail slider layout. A
   * missing view or a view of the wrong type ends binding with an error that quotes the field
   * description.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair first finds the view by id, then casts it to the type of the field it fills.
    view = finder.findRequiredView(source, R.id.lookbook_item_image_loading, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.lookbook_item_image_loading, "field 'pbLoading'");
    view = finder.findRequiredView(source, R.id.lookbook_item_image, "field 'ivImage'");
    target.ivImage = finder.castView(view, R.id.lookbook_item_image, "field 'ivImage'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.slider_lookbook_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_brand, "field 'tvBrand'");
    target.tvBrand = finder.castView(view, R.id.slider_lookbook_brand, "field 'tvBrand'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_link, "field 'vgLink'");
    target.vgLink = finder.castView(view, R.id.slider_lookbook_link, "field 'vgLink'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_details, "field 'vgDetails'");
    target.vgDetails = finder.castView(view, R.id.slider_lookbook_details, "field 'vgDetails'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_details_button, "field 'vgDetailsButton'");
    target.vgDetailsButton = finder.castView(view, R.id.slider_lookbook_details_button, "field 'vgDetailsButton'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_details_content, "field 'tvDetails'");
    target.tvDetails = finder.castView(view, R.id.slider_lookbook_details_content, "field 'tvDetails'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_details_icon, "field 'ivDetailsIcon'");
    target.ivDetailsIcon = finder.castView(view, R.id.slider_lookbook_details_icon, "field 'ivDetailsIcon'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_container_price, "field 'vgPrice'");
    target.vgPrice = finder.castView(view, R.id.slider_lookbook_container_price, "field 'vgPrice'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_price, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.slider_lookbook_price, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.slider_lookbook_price_discount, "field 'tvPriceDiscount'");
    target.tvPriceDiscount = finder.castView(view, R.id.slider_lookbook_price_discount, "field 'tvPriceDiscount'");
    // The container is bound last; each pair writes its own field, so the order has no effect.
    view = finder.findRequiredView(source, R.id.slider_lookbook_container, "field 'vgContainer'");
    target.vgContainer = finder.castView(view, R.id.slider_lookbook_container, "field 'vgContainer'");
  }

  /**
   * Mirrors bind field for field, so a field added to bind also needs a line here, or it keeps its
   * view after unbinding.
   */
  @Override public void unbind(T target) {
    target.pbLoading = null;
    target.ivImage = null;
    target.tvTitle = null;
    target.tvBrand = null;
    target.vgLink = null;
    target.vgDetails = null;
    target.vgDetailsButton = null;
    target.tvDetails = null;
    target.ivDetailsIcon = null;
    target.vgPrice = null;
    target.tvPrice = null;
    target.tvPriceDiscount = null;
    target.vgContainer = null;
  }
}

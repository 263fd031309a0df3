/*
 * Wires the four views of a promotion or online-location item into
 * PromotionOnlineLocationAdapter.ViewHolder. bind looks up each id in the source view, fails if
 * one is missing, and casts it to its field's type. unbind sets the same four fields back to null.
 */
package com.zaldatia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class PromotionOnlineLocationAdapter$ViewHolder$$ViewBinder<T extends PromotionOnlineLocationAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.promotion_image_loading, "field 'pbPromotionLoading'");
    target.pbPromotionLoading = finder.castView(view, R.id.promotion_image_loading, "field 'pbPromotionLoading'");
    view = finder.findRequiredView(source, R.id.promotion_image, "field 'ivPromotionImage'");
    target.ivPromotionImage = finder.castView(view, R.id.promotion_image, "field 'ivPromotionImage'");
    view = finder.findRequiredView(source, R.id.promotion_zaldatia, "field 'vgZaldatia'");
    target.vgZaldatia = finder.castView(view, R.id.promotion_zaldatia, "field 'vgZaldatia'");
    // The count field reads from promotion_yointsforVisit. The id and the field name are spelled
    // differently, so search by id when changing the layout.
    view = finder.findRequiredView(source, R.id.promotion_yointsforVisit, "field 'tvZaldatia'");
    target.tvZaldatia = finder.castView(view, R.id.promotion_yointsforVisit, "field 'tvZaldatia'");
  }

  @Override public void unbind(T target) {
    target.pbPromotionLoading = null;
    target.ivPromotionImage = null;
    target.vgZaldatia = null;
    target.tvZaldatia = null;
  }
}

/*
 * Binds the five child views of a how-to item row into the matching fields of a
 * HowToAdapter.ViewHolder, and clears them again. bind looks each view up by id in source, casts
 * it to the field's type and assigns it; unbind sets the same five fields back to null.
 */
package com.zaldatia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class HowToAdapter$ViewHolder$$ViewBinder<T extends HowToAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each quoted field name is the label ButterKnife puts in the failure it raises when that
        // id is absent from source.
        view = finder.findRequiredView(source, R.id.howto_item_loading, "field 'pbLoading'");
        target.pbLoading = finder.castView(view, R.id.howto_item_loading, "field 'pbLoading'");
        view = finder.findRequiredView(source, R.id.howto_item_image, "field 'ivImage'");
        target.ivImage = finder.castView(view, R.id.howto_item_image, "field 'ivImage'");
        view = finder.findRequiredView(source, R.id.howto_item_icon, "field 'ivIcon'");
        target.ivIcon = finder.castView(view, R.id.howto_item_icon, "field 'ivIcon'");
        view = finder.findRequiredView(source, R.id.howto_item_header, "field 'tvHeader'");
        target.tvHeader = finder.castView(view, R.id.howto_item_header, "field 'tvHeader'");
        view = finder.findRequiredView(source, R.id.howto_item_content, "field 'tvContent'");
        target.tvContent = finder.castView(view, R.id.howto_item_content, "field 'tvContent'");
    }

    @Override public void unbind(T target) {
        target.pbLoading = null;
        target.ivImage = null;
        target.ivIcon = null;
        target.tvHeader = null;
        target.tvContent = null;
    }
}

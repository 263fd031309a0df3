/*
 * Butter Knife calls bind to fill VoucherFragment's two scan-view fields from the layout, and
 * unbind to clear them. bind finds each view by id under source, failing with the quoted field
 * description if it is absent, and casts it to the field's type.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class VoucherFragment$$ViewBinder<T extends VoucherFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iconVoucherScan, "field 'ivVoucherScan'");
    target.ivVoucherScan = finder.castView(view, R.id.iconVoucherScan, "field 'ivVoucherScan'");
    view = finder.findRequiredView(source, R.id.txtVoucherScan, "field 'tvVoucherScan'");
    target.tvVoucherScan = finder.castView(view, R.id.txtVoucherScan, "field 'tvVoucherScan'");
  }

  @Override public void unbind(T target) {
    target.ivVoucherScan = null;
    target.tvVoucherScan = null;
  }
}

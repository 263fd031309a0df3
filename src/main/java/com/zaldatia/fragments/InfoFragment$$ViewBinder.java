/*
 * Connects the ten TextView fields of InfoFragment to views in a layout, and later clears them.
 * bind looks up each id in source through the Finder, which must find a view for every id, then
 * casts that view and assigns it to the matching field. unbind sets the same ten fields back to
 * null. InfoFragment calls ButterKnife.bind after inflating its layout and ButterKnife.unbind in
 * onDestroyView, and ButterKnife reaches this class through the name it derives from the target
 * class.
 */
package com.zaldatia.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class InfoFragment$$ViewBinder<T extends InfoFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local holds each found view until it is cast. The quoted field description goes into
        // the exception message if a required id is missing or its view cannot be cast to the
        // field's type.
        View view;
        view = finder.findRequiredView(source, R.id.info_btn_imprint, "field 'tvImpressum'");
        target.tvImpressum = finder.castView(view, R.id.info_btn_imprint, "field 'tvImpressum'");
        view = finder.findRequiredView(source, R.id.info_btn_aboutus, "field 'tvAboutUs'");
        target.tvAboutUs = finder.castView(view, R.id.info_btn_aboutus, "field 'tvAboutUs'");
        view = finder.findRequiredView(source, R.id.info_btn_howto, "field 'tvHowTo'");
        target.tvHowTo = finder.castView(view, R.id.info_btn_howto, "field 'tvHowTo'");
        view = finder.findRequiredView(source, R.id.info_btn_faq, "field 'tvFaq'");
        target.tvFaq = finder.castView(view, R.id.info_btn_faq, "field 'tvFaq'");
        view = finder.findRequiredView(source, R.id.info_btn_rate, "field 'tvRate'");
        target.tvRate = finder.castView(view, R.id.info_btn_rate, "field 'tvRate'");
        view = finder.findRequiredView(source, R.id.info_btn_feedback, "field 'tvFeedback'");
        target.tvFeedback = finder.castView(view, R.id.info_btn_feedback, "field 'tvFeedback'");
        view = finder.findRequiredView(source, R.id.info_btn_terms, "field 'tvTerms'");
        target.tvTerms = finder.castView(view, R.id.info_btn_terms, "field 'tvTerms'");
        view = finder.findRequiredView(source, R.id.info_btn_terms_rewards, "field 'tvTermsRewards'");
        target.tvTermsRewards = finder.castView(view, R.id.info_btn_terms_rewards, "field 'tvTermsRewards'");
        view = finder.findRequiredView(source, R.id.info_btn_data_privacy, "field 'tvDataPrivacy'");
        target.tvDataPrivacy = finder.castView(view, R.id.info_btn_data_privacy, "field 'tvDataPrivacy'");
        view = finder.findRequiredView(source, R.id.info_app_info, "field 'tvAppInfo'");
        target.tvAppInfo = finder.castView(view, R.id.info_app_info, "field 'tvAppInfo'");
    }

    /**
     * Clears only the target's fields. The views themselves and any listeners set on them are left
     * untouched.
     */
    @Override
    public void unbind(T target) {
        target.tvImpressum = null;
        target.tvAboutUs = null;
        target.tvHowTo = null;
        target.tvFaq = null;
        target.tvRate = null;
        target.tvFeedback = null;
        target.tvTerms = null;
        target.tvTermsRewards = null;
        target.tvDataPrivacy = null;
        target.tvAppInfo = null;
    }
}

/*
 * Looks up the seven views of the Facebook registration form by resource id and stores each one in
 * the matching field of a FacebookLoginFragment, cast to that field's type. unbind clears the same
 * seven fields. ButterKnife.bind in the fragment's onCreateView drives bind, and
 * ButterKnife.unbind in onDestroyView drives unbind, so each view field is set only between those
 * two calls.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class FacebookLoginFragment$$ViewBinder<T extends FacebookLoginFragment> implements ButterKnife.ViewBinder<T> {
    
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field description when a view id is absent from
        // the source, so a layout missing any of these views stops binding at that id; castView
        // then casts to the type of the field being assigned.
        View view;
        view = finder.findRequiredView(source, R.id.form_fb_register_terms, "field 'cbTerms'");
        target.cbTerms = finder.castView(view, R.id.form_fb_register_terms, "field 'cbTerms'");
        view = finder.findRequiredView(source, R.id.form_fb_register_invitationcode, "field 'etInvitationCode'");
        target.etInvitationCode = finder.castView(view, R.id.form_fb_register_invitationcode, "field 'etInvitationCode'");
        view = finder.findRequiredView(source, R.id.form_fb_register_newsletter, "field 'cbNewsletter'");
        target.cbNewsletter = finder.castView(view, R.id.form_fb_register_newsletter, "field 'cbNewsletter'");
        view = finder.findRequiredView(source, R.id.form_fb_register_terms_link, "field 'tvTerms'");
        target.tvTerms = finder.castView(view, R.id.form_fb_register_terms_link, "field 'tvTerms'");
        view = finder.findRequiredView(source, R.id.form_fb_register_dataprivacy_link, "field 'tvDataPrivacy'");
        target.tvDataPrivacy = finder.castView(view, R.id.form_fb_register_dataprivacy_link, "field 'tvDataPrivacy'");
        view = finder.findRequiredView(source, R.id.form_fb_register_submit, "field 'tvSubmit'");
        target.tvSubmit = finder.castView(view, R.id.form_fb_register_submit, "field 'tvSubmit'");
        view = finder.findRequiredView(source, R.id.form_fb_container, "field 'vgFacebookContainer'");
        target.vgFacebookContainer = finder.castView(view, R.id.form_fb_container, "field 'vgFacebookContainer'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every field drops the fragment's references to the old view hierarchy; a new
        // bind must run before these fields are used again.
        target.cbTerms = null;
        target.etInvitationCode = null;
        target.cbNewsletter = null;
        target.tvTerms = null;
        target.tvDataPrivacy = null;
        target.tvSubmit = null;
        target.vgFacebookContainer = null;
    }
}

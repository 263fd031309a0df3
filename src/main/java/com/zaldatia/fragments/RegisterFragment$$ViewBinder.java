/*
 * Wires the ten view fields of a RegisterFragment, or a subclass, to views found in a source by
 * resource id, and clears them again. bind looks up each id with findRequiredView, which fails
 * with the quoted field description when the view is absent. castView then converts the view to
 * the field's declared type. unbind nulls the same ten fields so the fragment no longer holds
 * views after its view is torn down.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

/**
 * Generic over T so one binder serves RegisterFragment and its subclasses; it assigns the target's
 * package-visible fields directly, which needs this class in the same package.
 */
public class RegisterFragment$$ViewBinder<T extends RegisterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * One view variable is reused for every lookup, and each pair of lines finds and then casts. A
   * missing id throws at that field, so fields later in the list stay unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_register_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.form_register_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.form_register_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.form_register_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.form_register_terms, "field 'cbTerms'");
    target.cbTerms = finder.castView(view, R.id.form_register_terms, "field 'cbTerms'");
    view = finder.findRequiredView(source, R.id.form_register_invitationcode, "field 'etInvitationCode'");
    target.etInvitationCode = finder.castView(view, R.id.form_register_invitationcode, "field 'etInvitationCode'");
    view = finder.findRequiredView(source, R.id.form_register_newsletter, "field 'cbNewsletter'");
    target.cbNewsletter = finder.castView(view, R.id.form_register_newsletter, "field 'cbNewsletter'");
    view = finder.findRequiredView(source, R.id.form_register_terms_link, "field 'tvTerms'");
    target.tvTerms = finder.castView(view, R.id.form_register_terms_link, "field 'tvTerms'");
    view = finder.findRequiredView(source, R.id.form_register_dataprivacy_link, "field 'tvDataPrivacy'");
    target.tvDataPrivacy = finder.castView(view, R.id.form_register_dataprivacy_link, "field 'tvDataPrivacy'");
    view = finder.findRequiredView(source, R.id.form_register_submit, "field 'tvSubmit'");
    target.tvSubmit = finder.castView(view, R.id.form_register_submit, "field 'tvSubmit'");
    view = finder.findRequiredView(source, R.id.login_emailregister_subheader, "field 'tvToLoginSubHeader'");
    target.tvToLoginSubHeader = finder.castView(view, R.id.login_emailregister_subheader, "field 'tvToLoginSubHeader'");
    view = finder.findRequiredView(source, R.id.loginLinkToEmailLogin, "field 'tvToLogin'");
    target.tvToLogin = finder.castView(view, R.id.loginLinkToEmailLogin, "field 'tvToLogin'");
  }

  /**
   * Nulls exactly the fields bind assigned; RegisterFragment.onDestroyView reaches this through
   * ButterKnife.unbind.
   */
  @Override public void unbind(T target) {
    target.etEmail = null;
    target.etPassword = null;
    target.cbTerms = null;
    target.etInvitationCode = null;
    target.cbNewsletter = null;
    target.tvTerms = null;
    target.tvDataPrivacy = null;
    target.tvSubmit = null;
    target.tvToLoginSubHeader = null;
    target.tvToLogin = null;
  }
}

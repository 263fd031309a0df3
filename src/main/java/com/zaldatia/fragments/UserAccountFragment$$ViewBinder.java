/*
 * Wires the eighteen view fields of a UserAccountFragment to the views of its layout, and clears
 * them again. bind looks up each view by its resource id in source through the finder, casts it to
 * the field's declared type and stores it on target. unbind sets the same eighteen fields back to
 * null. bind needs a source whose layout already holds all these ids, and unbind is meant for a
 * target that bind filled before.
 */
package com.zaldatia.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class UserAccountFragment$$ViewBinder<T extends UserAccountFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines finds one view and then casts it. The quoted text names the field only for
   * the error that findRequiredView raises when the id is missing from source, or that castView
   * raises when the view's type does not match the field. Every lookup is required, so one missing
   * id stops the whole bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_useraccount_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.form_useraccount_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.form_useraccount_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.form_useraccount_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.form_useraccount_firstname, "field 'etFirstName'");
    target.etFirstName = finder.castView(view, R.id.form_useraccount_firstname, "field 'etFirstName'");
    view = finder.findRequiredView(source, R.id.form_useraccount_lastname, "field 'etLastName'");
    target.etLastName = finder.castView(view, R.id.form_useraccount_lastname, "field 'etLastName'");
    view = finder.findRequiredView(source, R.id.form_useraccount_street, "field 'etStreet'");
    target.etStreet = finder.castView(view, R.id.form_useraccount_street, "field 'etStreet'");
    view = finder.findRequiredView(source, R.id.form_useraccount_streetNumber, "field 'etStreetNumber'");
    target.etStreetNumber = finder.castView(view, R.id.form_useraccount_streetNumber, "field 'etStreetNumber'");
    view = finder.findRequiredView(source, R.id.form_useraccount_zip, "field 'etZip'");
    target.etZip = finder.castView(view, R.id.form_useraccount_zip, "field 'etZip'");
    view = finder.findRequiredView(source, R.id.form_useraccount_city, "field 'etCity'");
    target.etCity = finder.castView(view, R.id.form_useraccount_city, "field 'etCity'");
    view = finder.findRequiredView(source, R.id.form_useraccount_country, "field 'spCountry'");
    target.spCountry = finder.castView(view, R.id.form_useraccount_country, "field 'spCountry'");
    view = finder.findRequiredView(source, R.id.form_useraccount_birthday, "field 'tvBirthday'");
    target.tvBirthday = finder.castView(view, R.id.form_useraccount_birthday, "field 'tvBirthday'");
    view = finder.findRequiredView(source, R.id.form_useraccount_gender, "field 'spGender'");
    target.spGender = finder.castView(view, R.id.form_useraccount_gender, "field 'spGender'");
    view = finder.findRequiredView(source, R.id.form_useraccount_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.form_useraccount_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.form_useraccount_newsletter, "field 'cbNewsletter'");
    target.cbNewsletter = finder.castView(view, R.id.form_useraccount_newsletter, "field 'cbNewsletter'");
    view = finder.findRequiredView(source, R.id.form_useraccount_notifications, "field 'cbNotifications'");
    target.cbNotifications = finder.castView(view, R.id.form_useraccount_notifications, "field 'cbNotifications'");
    // The submit view uses the id form_account_submit, not the form_useraccount_ prefix of the
    // other fields. This id must stay the same as the one in the @Bind annotation on tvSubmit.
    view = finder.findRequiredView(source, R.id.form_account_submit, "field 'tvSubmit'");
    target.tvSubmit = finder.castView(view, R.id.form_account_submit, "field 'tvSubmit'");
    view = finder.findRequiredView(source, R.id.form_useraccount_facebook, "field 'tvFacebook'");
    target.tvFacebook = finder.castView(view, R.id.form_useraccount_facebook, "field 'tvFacebook'");
    // vgFacebook and vgZaldatia are the two header groups whose visibility initData switches by
    // login type, so both must exist in every layout passed in here.
    view = finder.findRequiredView(source, R.id.form_head_facebook, "field 'vgFacebook'");
    target.vgFacebook = finder.castView(view, R.id.form_head_facebook, "field 'vgFacebook'");
    view = finder.findRequiredView(source, R.id.form_head_zaldatia, "field 'vgZaldatia'");
    target.vgZaldatia = finder.castView(view, R.id.form_head_zaldatia, "field 'vgZaldatia'");
  }

  /**
   * Drops every reference set in bind so the fragment keeps no views of a destroyed layout.
   * UserAccountFragment reaches this through ButterKnife.unbind in onDestroyView, and the fields
   * stay null until the next bind.
   */
  @Override public void unbind(T target) {
    target.etEmail = null;
    target.etPassword = null;
    target.etFirstName = null;
    target.etLastName = null;
    target.etStreet = null;
    target.etStreetNumber = null;
    target.etZip = null;
    target.etCity = null;
    target.spCountry = null;
    target.tvBirthday = null;
    target.spGender = null;
    target.etPhone = null;
    target.cbNewsletter = null;
    target.cbNotifications = null;
    target.tvSubmit = null;
    target.tvFacebook = null;
    target.vgFacebook = null;
    target.vgZaldatia = null;
  }
}

/*
 * Looks up the four login form views by their resource ids in the given source, casts each one and
 * assigns it to the matching field of the fragment. unbind sets the same four fields back to null,
 * so the fragment keeps no views once its view is gone. bind must run before the fragment reads
 * any of these fields.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

@SuppressWarnings("all")
public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_login_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.form_login_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.form_login_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.form_login_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.form_login_submit, "field 'tvSubmit'");
    target.tvSubmit = finder.castView(view, R.id.form_login_submit, "field 'tvSubmit'");
    view = finder.findRequiredView(source, R.id.form_login_passwordforgot_show, "field 'tvPasswortForgotShow'");
    target.tvPasswortForgotShow = finder.castView(view, R.id.form_login_passwordforgot_show, "field 'tvPasswortForgotShow'");
  }

  @Override public void unbind(T target) {
    target.etEmail = null;
    target.etPassword = null;
    target.tvSubmit = null;
    target.tvPasswortForgotShow = null;
  }
}

/*
 * Copies the password-forgot layout's email field and its submit and cancel views into the
 * matching fields of the target fragment, and sets those same fields back to null on unbind. The
 * fragment then holds no view references once its view is torn down.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class PasswordForgotFragment$$ViewBinder<T extends PasswordForgotFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a description that the finder puts in its error if the view is absent.
    // castView then converts the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.form_passwordforgot_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.form_passwordforgot_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.form_passwordforgot_submit, "field 'tvPasswortForgotSubmit'");
    target.tvPasswortForgotSubmit = finder.castView(view, R.id.form_passwordforgot_submit, "field 'tvPasswortForgotSubmit'");
    view = finder.findRequiredView(source, R.id.form_passwordforgot_cancel, "field 'tvPasswortForgotCancel'");
    target.tvPasswortForgotCancel = finder.castView(view, R.id.form_passwordforgot_cancel, "field 'tvPasswortForgotCancel'");
  }

  @Override public void unbind(T target) {
    target.etEmail = null;
    target.tvPasswortForgotSubmit = null;
    target.tvPasswortForgotCancel = null;
  }
}

/*
 * Shows an email form that asks the server for a password reset and reports the outcome. Pressing
 * submit hides the keyboard and runs the Saripaar validator. On success, and only when the device
 * is online, a progress dialog opens and the request is sent. The answer comes back through the
 * event bus to showResult, which closes the dialog, shows a message and returns to login on
 * success. The bus is registered only between onResume and onPause. The fragment and its inflated
 * view are kept in static fields, so getInstance hands out one shared fragment that later screens
 * reuse.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YPasswordForgotResponse;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

public class PasswordForgotFragment extends Fragment implements Validator.ValidationListener {

    private final static String TAG = PasswordForgotFragment.class.getSimpleName();

    /**
     * Bundle key under which getInstance(String) stores the email shown in the form.
     */
    private static final String EMAIL_FROM_PARENT = "email_from_parent";

    /**
     * Host activity set in onAttach. Every click handler and result handler goes through it, so it
     * must be set before onCreateView.
     */
    private MainActivity mMainActivity;

    /**
     * Shared across all callers of getInstance. sView keeps the last inflated layout even after
     * the fragment's view is destroyed.
     */
    private static PasswordForgotFragment sInstance;
    private static View sView;
    private String username;
    /**
     * Created in processPasswordForgot and dismissed in showResult, so it stays open until a
     * response event arrives.
     */
    private ProgressDialog progress;

    /**
     * The order values make the empty check run before the email-format check, so an empty field
     * reports the required message.
     */
    @Required(messageResId = R.string.form_validation_email_required, order = 1)
    @Email(messageResId = R.string.form_validation_email, order = 2)
    @Bind(R.id.form_passwordforgot_email)
    EditText etEmail;
    @Bind(R.id.form_passwordforgot_submit)
    TextView tvPasswortForgotSubmit;
    @Bind(R.id.form_passwordforgot_cancel)
    TextView tvPasswortForgotCancel;

    public PasswordForgotFragment() {
        // Required empty public constructor
    }

    /**
     * The fragment is created only on the first call. Later calls return it with whatever
     * arguments it already holds, including an email set earlier.
     */
    public static PasswordForgotFragment getInstance() {
        if (sInstance == null) {
            sInstance = new PasswordForgotFragment();
            sInstance.setArguments(new Bundle());
        }
        return sInstance;
    }

    /**
     * For an existing instance, the key is overwritten in the current bundle rather than a new
     * bundle being set. For example, getInstance("a") followed by getInstance("b") leaves "b" for
     * the next onCreateView to put in the field.
     */
    public static PasswordForgotFragment getInstance(String username) {
        if (sInstance == null) {
            sInstance = new PasswordForgotFragment();

            Bundle bundle = new Bundle();
            bundle.putString(EMAIL_FROM_PARENT, username);
            sInstance.setArguments(bundle);
        } else {
            if (sInstance.getArguments() != null) {
                sInstance.getArguments().putString(EMAIL_FROM_PARENT, username);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(EMAIL_FROM_PARENT, username);
                sInstance.setArguments(bundle);
            }
        }
        return sInstance;
    }

    /**
     * Recreated on each onCreateView so that it reads the fields bound to the newly inflated view.
     */
    private Validator mValidator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (sView != null) {
            // A view can have only one parent, and the static view may still be attached to the
            // container from a previous display. It is removed before a new layout is inflated.
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            sView = inflater.inflate(R.layout.fragment_passwordforgot, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }
        // Binding after inflation makes the annotated fields point at the views of sView,
        // whichever layout it ended up holding.
        ButterKnife.bind(this, sView);

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        tvPasswortForgotSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus is null when no view has focus, and there is then no window
                // token to hide the keyboard from.
                if (mMainActivity.getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mMainActivity.getCurrentFocus()
                                    .getWindowToken(),
                            0);
                }
                // Calls back into onValidationSucceeded or onValidationFailed on this fragment.
                mValidator.validate();
            }
        });

        tvPasswortForgotCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainActivity.getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mMainActivity.getCurrentFocus()
                                    .getWindowToken(),
                            0);
                }
                // Returns to login with whatever email was typed, valid or not, and an empty
                // second value.
                mMainActivity.showLogin(etEmail.getText().toString(), "");
            }
        });

        // Typefaces
        etEmail.setTypeface(Helper.getRegularTypeface(mMainActivity));

        // Check for parentfragment and take over username
        try {
            // The no-argument getInstance gives the fragment an empty bundle, so the field stays
            // empty; if no arguments were set, the catch leaves the field as it is and clears
            // username.
            username = getArguments().getString(EMAIL_FROM_PARENT);
            etEmail.setText(username);
        } catch (Exception e) {
            username = null;
        }

        // Records a view of this screen under its screen-name string.
        Helper.trackView(mMainActivity, getString(R.string.screen_passwordforgot));

        return sView;
    }

    @Override
    public void onValidationSucceeded() {
        // Clears any red failure background left by an earlier failed validation before the
        // request is sent.
        resetViews();

        processPasswordForgot();
    }

    /**
     * The result does not come back from this call. It arrives later as a YPasswordForgotResponse
     * event delivered to showResult.
     */
    public void processPasswordForgot() {
        // Check device online
        if (Helper.isDeviceOnline(mMainActivity)) {
            progress = new ProgressDialog(mMainActivity);
            progress.setCancelable(true);
            progress.show();
            progress.setContentView(R.layout.loading_passwordforgot);

            ZaldatiaRequest.getInstance().handlePasswortForgot(mMainActivity, etEmail.getText().toString());

        } else {
            Helper.showMessage(mMainActivity,
                    getResources().getString(R.string.passwordforgot_offline), "warn");
        }
    }

    /**
     * Otto calls subscribers on the thread that posted the event, so the dialog and message work
     * is moved onto the UI thread.
     */
    @Subscribe
    public void showResult(final YPasswordForgotResponse passwordForgotResponse) {

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (passwordForgotResponse != null) {

                    Log.d(TAG, "ERRORMESSAGE -> " +passwordForgotResponse.getErrorMessage());
                    // Code 0 means success, and code 2 gets the wrong-username message. Any other
                    // code, or a null response, falls through to the generic try-later message.
                    if (passwordForgotResponse.getErrorMessage() == 0) {
                        // dismiss progress
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Helper.showMessage(mMainActivity,
                                getResources().getString(R.string.passwordforgot_success), "norm");

                        // go back to login screen and enter username
                        mMainActivity.showLogin(etEmail.getText().toString(), "");

                    } else if (passwordForgotResponse.getErrorMessage() == 2) {
                        // dismiss progress
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Helper.showMessage(mMainActivity,
                                getResources().getString(R.string.passwordforgot_wrong_username), "warn");

                    } else {
                        // dismiss progress
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Helper.showMessage(mMainActivity,
                                getResources().getString(R.string.failure_try_later), "warn");
                    }


                } else {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    Helper.showMessage(mMainActivity,
                            getResources().getString(R.string.failure_try_later), "warn");
                }
            }
        });

    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        // Only the email EditText carries validation rules, so any other failing view gets a
        // generic message instead of a highlighted field.
        if (failedView instanceof EditText) {
            Toast.makeText(mMainActivity, message, Toast.LENGTH_SHORT).show();
            // Calls resetViews first, so only the failing field is shown red.
            colorFailedView(failedView);
        } else {
            Helper.showMessage(mMainActivity,
                    getResources().getString(R.string.failure_try_later), "warn");
        }
    }

    private void colorFailedView(View failedView) {
        resetViews();
        failedView.setBackgroundResource(R.drawable.form_input_red_right_rounded);

    }

    /**
     * Only the email field's background is reset, since it is the only field that colorFailedView
     * can turn red.
     */
    private void resetViews() {
        etEmail.setBackgroundResource(R.drawable.form_input_right_rounded);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws a ClassCastException.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Responses posted while the fragment is paused are not delivered to it.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound fields back to null through PasswordForgotFragment$$ViewBinder.unbind.
        ButterKnife.unbind(this);
    }
}

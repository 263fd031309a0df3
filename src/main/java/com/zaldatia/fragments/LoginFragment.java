/*
 * Shows the login form of one shared fragment and carries a login from the form to the account
 * screen. Tapping submit hides the keyboard and runs the Saripaar validator over the annotated
 * fields. Success goes through processLogin to a server request with a progress dialog open;
 * failure marks the field that failed. Results arrive over the Otto event bus, which this fragment
 * hears only between onResume and onPause. A YUserData reply to showResult either reports an error
 * or stores the user and starts follow-up requests, and a later YActivitySummary to
 * showActivitySummary ends the login. Every step uses the MainActivity stored by onAttach.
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
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YUserData;
import com.zaldatia.obj.YUserVars;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

public class LoginFragment extends Fragment implements Validator.ValidationListener {

    /**
     * Argument keys under which the factories store the credentials that onCreateView copies into
     * the form.
     */
    private static final String PASSWORD_FROM_PARENT = "password_from_parent";
    private static final String TAG = LoginFragment.class.getSimpleName();

    private static final String USERNAME_FROM_PARENT = "username_from_parent";
    /**
     * The order values make the validator check rules 1 to 4 in turn and report only the first
     * that fails. An empty email therefore shows the "required" message, not the format message. A
     * valid email with the password "12345" passes rules 1 to 3 and fails rule 4, the
     * six-character minimum.
     */
    @Email(order = 2, messageResId = R.string.form_validation_email)
    @Required(order = 1, messageResId = R.string.form_validation_email_required)
    @Bind(R.id.form_login_email)
    EditText etEmail;
    @Required(order = 3, messageResId = R.string.form_validation_pass_required)
    @TextRule(order = 4, minLength = 6, messageResId = R.string.form_validation_pass_length)
    @Bind(R.id.form_login_password)
    EditText etPassword;
    @Bind(R.id.form_login_passwordforgot_show)
    TextView tvPasswortForgotShow;
    @Bind(R.id.form_login_submit)
    TextView tvSubmit;
    private String username;
    private String password;
    private MainActivity mMainActivity;
    private Validator mValidator;
    private ProgressDialog progress;
    /**
     * Both are static, so one view and one fragment are shared by every caller of getInstance for
     * the life of the process.
     */
    private static View sView;
    private static LoginFragment sInstance;

    /**
     * An existing instance is returned with its arguments untouched. Credentials left there by an
     * earlier two-argument call are therefore still there and refill the form.
     */
    public static LoginFragment getInstance() {
        if (sInstance == null) {
            sInstance = new LoginFragment();
            sInstance.setArguments(new Bundle());
        }
        return sInstance;
    }

    /**
     * Writes the credentials into the shared instance's arguments. A bundle is created only when
     * none exists; both factories give a new instance one. An existing bundle is written in place,
     * because setArguments is rejected once a fragment is active.
     */
    public static LoginFragment getInstance(String username, String password) {
        if (sInstance == null) {
            sInstance = new LoginFragment();
            Bundle args = new Bundle();
            args.putString(USERNAME_FROM_PARENT, username);
            args.putString(PASSWORD_FROM_PARENT, password);
            sInstance.setArguments(args);
        } else if (sInstance.getArguments() != null) {
            sInstance.getArguments().putString(USERNAME_FROM_PARENT, username);
            sInstance.getArguments().putString(PASSWORD_FROM_PARENT, password);
        } else {
            Bundle args = new Bundle();
            args.putString(USERNAME_FROM_PARENT, username);
            args.putString(PASSWORD_FROM_PARENT, password);
            sInstance.setArguments(args);
        }
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Detaches the previously inflated view from any parent it still has before sView is
        // replaced.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }
        try {
            // If inflation throws, the exception is dropped and sView keeps its earlier value,
            // which is then bound and returned.
            sView = inflater.inflate(R.layout.fragment_login, container, false);
        } catch (InflateException e) {
        }

        // Fills the @Bind fields from sView; every field access below depends on this having run
        // first.
        ButterKnife.bind(this, sView);

        // The validator reads the rule annotations on this fragment's fields and reports to
        // onValidationSucceeded or onValidationFailed.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        // Hides the soft keyboard of whatever view has focus, then validates; the login itself
        // only starts from onValidationSucceeded.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainActivity.getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(),
                            0);
                }
                mValidator.validate();
            }
        });

        // Hands the email as typed, without validation, to the activity's password-forgot screen.
        tvPasswortForgotShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainActivity.getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(),
                            0);
                }
                mMainActivity.showPasswordForgot(etEmail.getText().toString());
            }
        });

        etEmail.setTypeface(Helper.getRegularTypeface(mMainActivity));
        etPassword.setTypeface(Helper.getRegularTypeface(mMainActivity));
        // An instance from the no-argument factory has an empty bundle, so the form stays unfilled;
        // if no arguments were set, getArguments() returns null and the catch clears both fields.
        try {
            username = getArguments().getString(USERNAME_FROM_PARENT);
            password = getArguments().getString(PASSWORD_FROM_PARENT);
            if (username != null) etEmail.setText(username);
            if (password != null) etPassword.setText(password);
        } catch (Exception e) {
            username = null;
            password = null;
        }

        // Records a screen view each time the view is created.
        Helper.trackView(mMainActivity, getString(R.string.screen_login));

        return sView;
    }

    @Override
    public void onValidationSucceeded() {
        // Clears any red background left by an earlier failed attempt before the request goes out.
        resetViews();
        processLogin();
    }

    /**
     * When offline, only a warning is shown and no request is made. When online, a cancelable
     * dialog opens before the request. The dialog stays open until showActivitySummary or an error
     * branch of showResult dismisses it.
     */
    public void processLogin() {
        if (Helper.isDeviceOnline(mMainActivity)) {
            progress = new ProgressDialog(mMainActivity);
            progress.setCancelable(true);
            progress.show();
            // setContentView comes after show because ProgressDialog installs its own layout when
            // it is first shown, which would replace one set earlier.
            progress.setContentView(R.layout.loading_login);
            ZaldatiaRequest.getInstance().getUserDataForLogin(mMainActivity, etEmail.getText()
                    .toString(), etPassword.getText()
                    .toString());
        } else {
            Helper.showMessage(mMainActivity, getResources().getString(R.string.login_offline), "warn");
        }
    }

    /**
     * Receives YUserData posted on the event bus and moves the work to the UI thread, since the
     * post may come from another thread. An error code of 0 means success. Any other code shows
     * the wrong-credentials message, and a null object shows the try-later message; both of these
     * close the dialog.
     */
    @Subscribe
    public void showResult(final YUserData userData) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userData != null) {

                    Log.d(TAG, "ERRORMESSAGE -> "+userData.getErrorMessage());
                    if (userData.getErrorMessage() == 0) {

                        // On success the dialog is left open on purpose: showActivitySummary
                        // checks that it is showing and closes it.
                        mMainActivity.editDrawerContent(userData);

                        mMainActivity.initUserData(userData);

                        // A favourite reward id above 0 is written into the current user vars, or
                        // into new ones if none exist. It is saved with the transferred flag set
                        // to 1, and the database is opened just for this write.
                        if (userData.getFavoriteRewardId() > 0) {
                            YUserVars userVars;
                            if (mMainActivity.getUserVars() != null)
                                userVars = mMainActivity.getUserVars();
                            else userVars = new YUserVars();

                            userVars.setFavoriteRewardId(userData.getFavoriteRewardId());
                            userVars.setTransferredToServer(1);
                            DBControl db = DBControl.getInstance(mMainActivity);
                            db.open();
                            db.setUserVars(userVars);
                            db.close();

                            mMainActivity.initUserVars(userVars);
                        }

                        // A user id of -1 is sent as 0. Latitude and longitude are sent as
                        // strings, and in the next call the location accuracy is rounded to a
                        // whole number.
                        ZaldatiaRequest.getInstance().getLocationList(mMainActivity, 0, 100, mMainActivity.getLastLocation()
                                .getLatitude() + "", mMainActivity.getLastLocation()
                                .getLongitude() + "", userData != null && userData.getUserId() != -1 ? userData.getUserId() : 0);

                        ZaldatiaRequest.getInstance().getNextOnlineLocation(mMainActivity, userData.getUserId(), userData.getToken(), mMainActivity.getLastLocation()
                                .getLatitude() + "", mMainActivity.getLastLocation()
                                .getLongitude() + "", Math.round(mMainActivity.getLastLocation()
                                .getAccuracy()));

                        ZaldatiaRequest.getInstance().getActivities(mMainActivity, Helper.getTimestamp(), userData.getUserId(), userData.getToken(), 0);

                        Helper.syncOfflineActivitiesWithServer(mMainActivity);
                    } else {
                        // The null and isShowing checks let this run even when no dialog was
                        // opened or it was already cancelled.
                        if (progress != null) if (progress.isShowing()) progress.dismiss();
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.login_wrong_credentials), "warn");
                    }
                } else {
                    if (progress != null) if (progress.isShowing()) progress.dismiss();
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.failure_try_later), "warn");
                }
            }
        });
    }

    /**
     * Closes a successful login: only here is the dialog dismissed and success shown. A null
     * summary is ignored and leaves the dialog open; one that comes with no dialog open (a sync's,
     * or the second of a login) is MainActivity's alone.
     */
    @Subscribe
    public void showActivitySummary(final YActivitySummary summary) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (summary != null && progress != null && progress.isShowing()) {
                    mMainActivity.initActivitySummary(summary);
                    mMainActivity.showUserAccount();

                    if (progress != null) if (progress.isShowing()) progress.dismiss();
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.login_success));

                }
            }
        });
    }

    /**
     * An EditText failure shows the rule's message as a toast and marks that field red. A failure
     * on any other kind of view shows only the generic try-later warning.
     */
    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText) {
            Toast.makeText(mMainActivity, message, Toast.LENGTH_SHORT)
                    .show();
            colorFailedView(failedView);
        } else {
            Helper.showMessage(mMainActivity, getResources().getString(R.string.failure_try_later), "warn");
        }
    }

    /**
     * Resets both fields first, so only the field that failed this time is red. For example, if
     * the email failed before and now the password fails, the email turns back to normal.
     */
    private void colorFailedView(View failedView) {
        resetViews();

        failedView.setBackgroundResource(R.drawable.form_input_red_right_rounded);
    }

    private void resetViews() {
        etEmail.setBackgroundResource(R.drawable.form_input_right_rounded);
        etPassword.setBackgroundResource(R.drawable.form_input_right_rounded);
    }

    /**
     * The cast requires the hosting activity to be a MainActivity; any other activity throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;
    }

    /**
     * Registering only while resumed means replies posted while the fragment is paused are not
     * handled here.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getInstance()
                .register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance()
                .unregister(this);
    }

    /**
     * Nulls the bound fields; the static sView itself is kept for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}

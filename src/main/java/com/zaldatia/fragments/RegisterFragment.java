/*
 * Shows an email registration form, checks it with Saripaar, sends the registration request and
 * reacts to the answer through the Otto event bus. onCreateView inflates the layout, binds the
 * views, builds the Validator and wires the clicks. The submit click runs validate, whose
 * callbacks either mark the failed field or call registerUser, which opens a progress dialog and
 * fires the request. YUserData and YActivitySummary events, received while the fragment is
 * registered between onResume and onPause, are handled on the UI thread. showResult either
 * continues the success path or dismisses the dialog with a warning, and a summary that arrives
 * while the dialog still shows finishes the success path.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YUserData;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

/**
 * The Validator built in onCreateView reports back here; the order values in the rule annotations
 * set the checking sequence: email, then password, then terms.
 */
public class RegisterFragment extends Fragment implements Validator.ValidationListener {

    /**
     * Handed out by getInstance, so callers share one fragment object for the life of the process.
     */
    private static RegisterFragment sInstance;
    private static final String TAG = RegisterFragment.class.getSimpleName();
    /**
     * Set in onAttach and used below as the context for dialogs, requests and messages and as the
     * target for navigation, so those calls assume the fragment is attached.
     */
    private MainActivity mMainActivity;

    /**
     * Last result taken in showResult; showActivitySummary reads its zaldatia count for the
     * bubble.
     */
    private YUserData userData;
    /**
     * Opened by registerUser. Each non-success branch of showResult dismisses it, and
     * showActivitySummary acts only while it is showing.
     */
    private ProgressDialog progress;
    /**
     * Static, so it outlives a single onCreateView; the next call first detaches it from any
     * parent still holding it.
     */
    private static View sView;
    /**
     * Rebuilt in every onCreateView and run by the submit click.
     */
    private Validator validator;

    /**
     * Email must be nonempty (order 1) and then a well-formed address (order 2).
     */
    @Required(messageResId = R.string.form_validation_email_required, order = 1)
    @Email(messageResId = R.string.form_validation_email, order = 2)
    @Bind(R.id.form_register_email) EditText etEmail;

    /**
     * Password is required (order 3) and must be at least 6 characters (order 4), so "abc12" fails
     * with the length message while "abc123" passes.
     */
    @Required(messageResId = R.string.form_validation_pass_required, order = 3)
    @TextRule(messageResId = R.string.form_validation_pass_length, minLength = 6, order = 4)
    @Bind(R.id.form_register_password) EditText etPassword;

    /**
     * Terms must be ticked (order 5); this field is a CheckBox, not an EditText, so a failure here
     * clears the backgrounds instead of colouring a field.
     */
    @Checked(messageResId = R.string.form_validation_terms_required, order = 5)
    @Bind(R.id.form_register_terms) CheckBox cbTerms;

    /**
     * Optional; registerUser sends an empty code as null.
     */
    @Bind(R.id.form_register_invitationcode) EditText etInvitationCode;
    @Bind(R.id.form_register_newsletter) CheckBox cbNewsletter;
    @Bind(R.id.form_register_terms_link) TextView tvTerms;
    @Bind(R.id.form_register_dataprivacy_link) TextView tvDataPrivacy;
    @Bind(R.id.form_register_submit) TextView tvSubmit;
    @Bind(R.id.login_emailregister_subheader) TextView tvToLoginSubHeader;
    @Bind(R.id.loginLinkToEmailLogin) TextView tvToLogin;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static RegisterFragment getInstance() {
        if (sInstance == null) {
            sInstance = new RegisterFragment();
        }
        return sInstance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Detaches the view cached from an earlier pass from the container that may still hold it.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }

        // If inflation throws InflateException, sView keeps its previous value and binding
        // continues with that view.
        try {
            sView = inflater.inflate(R.layout.fragment_register, container, false);
        } catch (InflateException e) {}

        // Must run before the listeners and typeface calls below, which dereference the bound
        // fields.
        ButterKnife.bind(this, sView);

        // Built on this fragment so it reads the rule annotations on its fields; the listener set
        // next receives onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Builds a dialog from the info layout and adds a WebView to its container, with a spinner
        // that shows while pages load.
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity);
                alert.setTitle(R.string.screen_info_terms);
                // Inflated without a parent because the dialog, set through setView below, hosts
                // it.
                View view = inflater.inflate(R.layout.fragment_info_content,null);

                final ProgressBar pbLoading = ButterKnife.findById(view, R.id.infocontent_loading);
                final ViewGroup viewGroup = ButterKnife.findById(view, R.id.infocontent_container);
                // Zero padding lets the added WebView fill the container edge to edge.
                viewGroup.setPadding(0, 0, 0, 0);

                WebView webview = new WebView(mMainActivity);
                webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                webview.setBackgroundColor(Color.WHITE );
                // Only the title and the id parameter differ from the data privacy dialog below.
                webview.loadUrl(String.format(ZaldatiaRequest.getBaseUrl() + "getInfoContent.php?ts=%d&id=%d", Helper.getTimestamp(), 6));

                // Keeps all navigation inside this WebView and shows the spinner from page start
                // to page finish.
                webview.setWebViewClient(new WebViewClient() {

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pbLoading.setVisibility(ViewGroup.VISIBLE);
                    }

                    // A mailto link is parsed into to, subject, body and cc, opened as an email
                    // intent, and the current page reloads; any other url loads in place.
                    // Returning true in both cases means the WebView does no loading of its own.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("mailto:")) {
                            MailTo mt = MailTo.parse(url);
                            Intent i = Helper.newEmailIntent(mMainActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                            startActivity(i);
                            view.reload();
                        }
                        else {
                            view.loadUrl(url);
                        }

                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        pbLoading.setVisibility(ViewGroup.GONE);
                    }

                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        // Only a message is shown; the dialog stays open with whatever loaded.
                        Helper.showMessage(mMainActivity, RegisterFragment.this.getResources().getString(R.string.info_not_loaded));
                    }
                });

                viewGroup.addView(webview);

                alert.setView(view);
                // The single button only dismisses; nothing from the dialog feeds back into the
                // form.
                alert.setNegativeButton(mMainActivity.getResources().getText(R.string.cmd_close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                alert.show();
            }
        });

        // Each click creates a new dialog and WebView, so the page is fetched again every time it
        // opens.
        tvDataPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity);
                alert.setTitle(R.string.screen_info_data_privacy);
                View view = inflater.inflate(R.layout.fragment_info_content,null);

                final ProgressBar pbLoading = ButterKnife.findById(view, R.id.infocontent_loading);
                final ViewGroup viewGroup = ButterKnife.findById(view, R.id.infocontent_container);
                viewGroup.setPadding(0, 0, 0, 0);

                WebView webview = new WebView(mMainActivity);
                webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                webview.setBackgroundColor(Color.WHITE );
                // Only the title and the id parameter differ from the terms dialog above.
                webview.loadUrl(String.format(ZaldatiaRequest.getBaseUrl() + "getInfoContent.php?ts=%d&id=%d", Helper.getTimestamp(), 4));

                webview.setWebViewClient(new WebViewClient() {

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pbLoading.setVisibility(ViewGroup.VISIBLE);
                    }

                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("mailto:")) {
                            MailTo mt = MailTo.parse(url);
                            Intent i = Helper.newEmailIntent(mMainActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                            startActivity(i);
                            view.reload();
                        }
                        else {
                            view.loadUrl(url);
                        }

                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        pbLoading.setVisibility(ViewGroup.GONE);
                    }

                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        Helper.showMessage(mMainActivity, RegisterFragment.this.getResources().getString(R.string.info_not_loaded));
                    }
                });

                viewGroup.addView(webview);

                alert.setView(view);
                alert.setNegativeButton(mMainActivity.getResources().getText(R.string.cmd_close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                alert.show();
            }
        });

        // Submitting only starts validation; the request itself goes out from
        // onValidationSucceeded.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });

        // Both login links switch to the login screen without passing the typed email or password.
        tvToLoginSubHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showLogin();
            }
        });

        tvToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showLogin();
            }
        });

        // The typeface is set by code on the two input fields only.
        etEmail.setTypeface(Helper.getRegularTypeface(mMainActivity));
        etPassword.setTypeface(Helper.getRegularTypeface(mMainActivity));

        // Records a screen view each time the view is created.
        Helper.trackView(mMainActivity, getString(R.string.screen_register));

        return sView;
    }

    /**
     * Clears any red background left by an earlier failure before the request is sent.
     */
    @Override
    public void onValidationSucceeded() {

        resetViews();
        registerUser();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        Toast.makeText(mMainActivity, message,Toast.LENGTH_SHORT).show();

        if (failedView instanceof EditText) {
            colorFailedView(failedView);
        } else {
            resetViews();
        }
    }

    /**
     * When offline this only shows a warning. Otherwise it opens a cancelable progress dialog and
     * sends the request. The dialog stays up until the user cancels it or showResult or
     * showActivitySummary dismisses it.
     */
    public void registerUser() {
        if (Helper.isDeviceOnline(mMainActivity)) {

            progress = new ProgressDialog(mMainActivity);
            progress.setCancelable(true);
            progress.show();
            // Swaps the dialog's default content for the register loading layout.
            progress.setContentView(R.layout.loading_register);

            // An empty invitation code is sent as null, not as an empty string; every other
            // argument is the same in both calls.
            if (!etInvitationCode.getText().toString().isEmpty()) {
                ZaldatiaRequest.getInstance().getUserDataForRegisterData(mMainActivity, etEmail.getText().toString(),
                        etPassword.getText().toString(), etInvitationCode.getText().toString(), cbNewsletter.isChecked());
            } else {

                ZaldatiaRequest.getInstance().getUserDataForRegisterData(mMainActivity, etEmail.getText().toString(),
                        etPassword.getText().toString(), null, cbNewsletter.isChecked());
            }
        }
        else {
            Helper.showMessage(mMainActivity, getResources().getString(R.string.register_offline), "warn");
        }
    }

    /**
     * Otto calls subscribers on the thread that posted, so the handling moves to the UI thread.
     * Error code 0 starts the success path and leaves the progress dialog open, because
     * showActivitySummary acts only while it shows. Codes 2 and 4, any other code, and a null
     * result each dismiss the dialog and show a warning.
     */
    @Subscribe
    public void showResult(final YUserData ud) {

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                userData = ud;

                if (userData != null) {

                    if (userData.getErrorMessage() == 0) {

                        Helper.trackEvent(mMainActivity, "event", "register", "success");
                        Helper.trackAdjustEvent("ADJUST_EVENT_TOKEN");
                        mMainActivity.editDrawerContent(userData);
                        mMainActivity.initUserData(userData);

                        // Requests the activities using the user id and token just received.
                        ZaldatiaRequest.getInstance().getActivities(mMainActivity, Helper.getTimestamp(), userData.getUserId(), userData.getToken(), 0);

                        Helper.syncOfflineActivitiesWithServer(mMainActivity);

                    } else if (userData.getErrorMessage() == 2) {

                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        Helper.showMessage(mMainActivity, getResources().getString(R.string.register_email_exists), "warn");
                        // For code 2 the warning is followed by the login screen, pre-filled with
                        // the typed email and password.
                        mMainActivity.showLogin(etEmail.getText().toString(), etPassword.getText().toString());

                    } else if (userData.getErrorMessage() == 4) {

                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        Helper.showMessage(mMainActivity, getResources().getString(R.string.register_email_blacklisted), "warn");

                    } else {

                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        Helper.showMessage(mMainActivity, getResources().getString(R.string.register_failure), "warn");
                    }

                } else {

                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    Helper.showMessage(mMainActivity, getResources().getString(R.string.failure_try_later), "warn");
                }
            }
        });
    }

    /** closes a successful registration while its dialog is open; a later summary (a sync's) is MainActivity's alone */
    @Subscribe
    public void showActivitySummary(final YActivitySummary summary) {

        // Without a non-null summary and a showing progress dialog the event is ignored here.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (summary != null && progress != null && progress.isShowing()) {
                    mMainActivity.initActivitySummary(summary);

                    mMainActivity.showUserAccount();

                    // Dismissing the dialog here is what makes any later summary fail the outer
                    // check, so the success path runs once per registration.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    // Any exception from the message or bubble, such as getResources failing once
                    // the fragment is detached, is only logged, so the account screen shown above
                    // stays in place.
                    try {
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.register_success));

                        // The bubble appears only when the new user has more than 0 zaldatia. Its
                        // header falls back to a string resource when there is no config.
                        if (userData != null && userData.getZaldatia() > 0) {

                            AnimationHelper.showZaldatiaBubble(mMainActivity, mMainActivity.getConfig() != null ? mMainActivity.getConfig().getStartBonusText() : mMainActivity.getResources().getString(R.string.zaldatia_bubble_header), userData.getZaldatia());
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Error Showing Message and/or Bubble");
                    }
                }
            }
        });
    }

    /**
     * Clears both text fields first, so only the field that just failed is red.
     */
    private void colorFailedView(View failedView) {
        resetViews();

        failedView.setBackgroundResource(R.drawable.form_input_red_right_rounded);
    }

    /**
     * Resets only the two text fields; no code in this class changes the CheckBox backgrounds.
     */
    private void resetViews() {
        etEmail.setBackgroundResource(R.drawable.form_input_right_rounded);
        etPassword.setBackgroundResource(R.drawable.form_input_right_rounded);
    }

    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mMainActivity = (MainActivity) activity;
    }

    /**
     * Registration here pairs with unregistering in onPause, so bus events reach this fragment
     * only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getInstance().unregister(this);
    }

    /**
     * Clears the bound fields through the generated binder so the fragment no longer holds the
     * destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}

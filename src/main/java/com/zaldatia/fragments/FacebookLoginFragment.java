/*
 * Shows a Facebook registration form and carries a login through the Facebook SDK to the app
 * server. The submit button hides the keyboard and runs validation. Passing validation clicks a
 * hidden LoginButton, a successful login starts a Graph "me" request, and processFBLogin sends the
 * profile to ZaldatiaRequest while a progress dialog shows. The outcome comes back through the
 * @Subscribe handlers, which receive events only between onResume and onPause: showResult stores
 * userData and errorMessage and starts follow-up requests, then showActivitySummary reads them and
 * closes the shared progress dialog. The host must forward activity results to
 * handleActivityResult, and only after openFBLogin has created callbackManager.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YUserData;
import com.zaldatia.obj.YUserVars;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookLoginFragment extends Fragment implements Validator.ValidationListener {

    private static final String TAG = FacebookLoginFragment.class.getSimpleName();

    /**
     * A single shared fragment and root view are kept in static fields; onCreateView detaches the
     * previous sView from its parent before it is replaced.
     */
    private static FacebookLoginFragment sInstance;
    private static View sView;

    private MainActivity mMainActivity;
    private Validator mValidator;
    /**
     * Null until openFBLogin runs, and replaced on each attempt, so handleActivityResult reaches
     * only the callback of the latest login.
     */
    CallbackManager callbackManager;

    private YUserData userData;
    /**
     * Holds -1 until a YUserData arrives; showResult stores the server's code here and
     * showActivitySummary reads it later, 99 giving the login welcome and any other success code
     * the registration welcome.
     */
    private int errorMessage = -1;
    /**
     * Created in processFBLogin and dismissed only by the event handlers; showActivitySummary does
     * nothing unless this dialog is showing.
     */
    private ProgressDialog progress;

    @Bind(R.id.form_fb_register_invitationcode)
    EditText etInvitationCode;
    /**
     * Validation fails with the terms-required message unless this box is checked, so no Facebook
     * login starts without it.
     */
    @Checked(messageResId = R.string.form_validation_terms_required, order = 1)
    @Bind(R.id.form_fb_register_terms)
    CheckBox cbTerms;
    @Bind(R.id.form_fb_register_newsletter)
    CheckBox cbNewsletter;

    @Bind(R.id.form_fb_register_terms_link)
    TextView tvTerms;
    @Bind(R.id.form_fb_register_dataprivacy_link)
    TextView tvDataPrivacy;
    @Bind(R.id.form_fb_register_submit)
    TextView tvSubmit;

    @Bind(R.id.form_fb_container)
    ViewGroup vgFacebookContainer;


    /**
     * Returns the same fragment on every call and creates it on the first, so field values carry
     * over between uses.
     */
    public static FacebookLoginFragment getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookLoginFragment();
        }
        return sInstance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left over from an earlier creation is removed from its old parent, so the new
        // view is not inflated while the old one is still attached there.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }

        try {
            // attachToRoot is false because the container adds the returned view itself.
            sView = inflater.inflate(R.layout.fragment_facebook_login, container, false);
        } catch (InflateException e) {
        }

        // Fills the @Bind fields through the generated ViewBinder; the click listeners below
        // dereference those fields, so this must run first.
        ButterKnife.bind(this, sView);

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        // Uses the activity stored in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        FacebookSdk.sdkInitialize(mMainActivity);


        //setup submit button click listener
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keyboard
                if (mMainActivity.getCurrentFocus() != null) {
                    // The keyboard is hidden only when some view has focus, because hiding it
                    // needs that view's window token.
                    InputMethodManager inputManager = (InputMethodManager) mMainActivity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(), 0);
                }

                // Triggers onValidationSucceeded or onValidationFailed, depending on the @Checked
                // rule on cbTerms.
                mValidator.validate();

            }
        });

        // show terms info
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity);
                alert.setTitle(R.string.screen_info_terms);

                // Inflated without a parent because the dialog hosts the view through setView.
                View view = inflater.inflate(R.layout.fragment_info_content, null);
                final ProgressBar pbLoading = ButterKnife.findById(view, R.id.infocontent_loading);
                ViewGroup viewGroup = ButterKnife.findById(view, R.id.infocontent_container);
                // Padding is cleared so the WebView added below fills the container.
                viewGroup.setPadding(0, 0, 0, 0);

                WebView webview = new WebView(mMainActivity);
                webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webview.setBackgroundColor(Color.WHITE);
                // Builds the URL from the server base URL, the current timestamp and content id 6;
                // with a timestamp of 1000 it ends in getInfoContent.php?ts=1000&id=6.
                webview.loadUrl(String.format(ZaldatiaRequest.getBaseUrl() + "getInfoContent.php?ts=%d&id=%d", Helper.getTimestamp(), 6));

                webview.setWebViewClient(new WebViewClient() {

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }

                    // A mailto link is parsed into recipient, subject, body and cc, handed to an
                    // email intent, and the page is reloaded; any other link loads in this same
                    // WebView, and returning true keeps the WebView from handling the link itself.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("mailto:")) {
                            MailTo mt = MailTo.parse(url);
                            Intent i = Helper.newEmailIntent(mMainActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                            startActivity(i);
                            view.reload();
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        pbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.info_not_loaded));
                    }
                });

                viewGroup.addView(webview);
                alert.setView(view);

                // The only button just closes the dialog; the WebView goes away with it.
                alert.setNegativeButton(mMainActivity.getResources().getText(R.string.cmd_close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                alert.show();
            }
        });

        // show data privacy info
        tvDataPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity);
                alert.setTitle(R.string.screen_info_data_privacy);


                View view = inflater.inflate(R.layout.fragment_info_content, null);
                final ProgressBar pbLoading = ButterKnife.findById(view, R.id.infocontent_loading);
                ViewGroup viewGroup = ButterKnife.findById(view, R.id.infocontent_container);
                viewGroup.setPadding(0, 0, 0, 0);

                WebView webview = new WebView(mMainActivity);
                webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webview.setBackgroundColor(Color.WHITE);
                // Same dialog as the terms link; only the title and content id 4 differ.
                webview.loadUrl(String.format(ZaldatiaRequest.getBaseUrl() + "getInfoContent.php?ts=%d&id=%d", Helper.getTimestamp(), 4));

                webview.setWebViewClient(new WebViewClient() {

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }

                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("mailto:")) {
                            MailTo mt = MailTo.parse(url);
                            Intent i = Helper.newEmailIntent(mMainActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                            startActivity(i);
                            view.reload();
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        pbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.info_not_loaded));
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

        // Records a screen view each time the view is created, including re-creations of the
        // shared fragment.
        Helper.trackView(mMainActivity, getString(R.string.screen_facebook));
        return sView;

    }

    @Override
    public void onValidationSucceeded() {
        // Reached only when cbTerms is checked, so every login attempt has accepted the terms.
        openFBLogin();
    }

    public void openFBLogin() {
        // Offline devices get a warning and no login attempt.
        if (Helper.isDeviceOnline(mMainActivity)) {

            // Read permissions asked from Facebook; email and user_friends supply the data the
            // Graph request below reads.
            List<String> permissions = new ArrayList<String>();
            permissions.add("public_profile");
            permissions.add("email");
            permissions.add("user_friends");

            // Login Button is invisible
            LoginButton loginButton = new LoginButton(mMainActivity);
            loginButton.setReadPermissions(permissions);
            loginButton.setVisibility(View.GONE);
            // The button is placed in the container only around performClick and removed right
            // after it.
            vgFacebookContainer.addView(loginButton);


            // Callback registration
            callbackManager = CallbackManager.Factory.create();
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // get user infos from graph
                    getUserGraphFromFacebook(loginResult);
                }

                // A cancelled login does nothing, and the form stays open for another try.
                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.login_failure), "warn");
                }
            });

            // click on login button; the callback stays with callbackManager, the button goes
            loginButton.performClick();
            vgFacebookContainer.removeView(loginButton);

        } else {
            Helper.showMessage(mMainActivity, getResources().getString(R.string.login_offline), "warn");
        }
    }

    private void getUserGraphFromFacebook(final LoginResult loginResult) {
        Log.d(TAG, "getUserGraphFromFacebook");

        // Runs asynchronously; onCompleted receives the parsed profile using the access token from
        // this login.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // Any field missing from the profile makes getString throw a
                        // JSONException, so processFBLogin is not called and the error is only
                        // logged, with no message to the user.
                        if (response != null) {
                            try {
                                // throws if the name is missing
                                object.getString("name");
                                String fbUserId = object.getString("id");
                                String firstName = object.getString("first_name");
                                String lastName = object.getString("last_name");
                                String gender = object.getString("gender");
                                String email = object.getString("email");

                                String fbAccessToken = loginResult.getAccessToken().getToken();
                                // The expiry is sent as Date.toString() text, not as a number.
                                String fbExpirationDate = loginResult.getAccessToken().getExpires().toString();

                                processFBLogin(email, firstName, lastName, gender, fbUserId, fbAccessToken, fbExpirationDate);

                            } catch (Exception e) {
                                Log.d(TAG, "ERROR useFacebookSession::onCompleted: " + e.getMessage());
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Requests exactly the fields read in onCompleted above.
        parameters.putString("fields", "id,name,first_name,last_name,gender,email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    public void processFBLogin(String email, String firstName, String lastName, String gender, String fbUserId, String fbAccessToken, String fbExpirationDate) {
        // The newsletter choice is sent as 1 for checked and 0 otherwise.
        int newsletterEnabled = 0;
        if (cbNewsletter.isChecked())        newsletterEnabled = 1;

        // convert facebook gender to the server's format
        String genderCode = "";
        // "female" maps to "w"; every other value, including "male" or an unexpected string, maps
        // to "m".
        if (gender.equals("female"))
            genderCode = "w";
        else
            genderCode = "m";

        String invitationCode = etInvitationCode.getText().toString();

        // password is derived from "y" + facebook id
        String password = Helper.md5("y" + fbUserId);

        if (Helper.isDeviceOnline(mMainActivity)) {
            // Cancelable, so the user can close it; showActivitySummary then ignores the summary
            // because it checks isShowing.
            progress = new ProgressDialog(mMainActivity);
            progress.setCancelable(true);
            progress.show();
            progress.setContentView(R.layout.loading_login);

            // Returns nothing here; the outcome reaches the fragment only through the @Subscribe
            // handlers while it is registered on the EventBus.
            ZaldatiaRequest.getInstance().getUserDataForFacebookLogin(
                    mMainActivity,
                    email,
                    password,
                    firstName, lastName, genderCode, fbUserId,
                    fbAccessToken,
                    fbExpirationDate,
                    newsletterEnabled,
                    invitationCode);
        } else {
            Helper.showMessage(mMainActivity, getResources().getString(R.string.login_offline), "warn");
        }

    }

    /**
     * callbackManager is set only by openFBLogin, so this must not be called before a login was
     * started.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs its work on the UI thread because it changes dialogs and views, and bus events are
     * delivered on whatever thread posts them.
     */
    @Subscribe
    public void showResult(final YUserData ud) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Check if we have YUserData object and check for errors
                if (ud != null) {
                    Log.d(TAG, "getErrorMessage -> " + ud.getErrorMessage());

                    userData = ud;
                    errorMessage = userData.getErrorMessage();

                    // success: (0) registered, (99) logged in
                    if (errorMessage == 0 || errorMessage == 99) {
                        if (errorMessage == 0) {
                            // track register with event
                            Helper.trackEvent(mMainActivity, "event", "register", "success");
                            Helper.trackAdjustEvent("ADJUST_REGISTER_EVENT_TOKEN");
                        }

                        // edit Drawer content
                        mMainActivity.editDrawerContent(userData);

                        // init UserData
                        mMainActivity.initUserData(userData);

                        // store favorite reward to DB and init UserVars
                        if (userData.getFavoriteRewardId() > 0) {
                            YUserVars userVars;
                            if (mMainActivity.getUserVars() != null)
                                userVars = mMainActivity.getUserVars();
                            else
                                userVars = new YUserVars();

                            userVars.setFavoriteRewardId(userData.getFavoriteRewardId());
                            // Flagged 1 because the value was taken from the server's reply.
                            userVars.setTransferredToServer(1);

                            // store to DB
                            DBControl db = DBControl.getInstance(mMainActivity);
                            // The database is opened before the write and closed after it.
                            db.open();
                            db.setUserVars(userVars);
                            db.close();

                            // init UserVars
                            mMainActivity.initUserVars(userVars);

                        }

                        // get locations list
                        ZaldatiaRequest.getInstance().getLocationList(mMainActivity, 0, 100,
                                "" + mMainActivity.getLastLocation().getLatitude(),
                                "" + mMainActivity.getLastLocation().getLongitude(),
                                userData.getUserId() != -1 ? userData.getUserId() : 0);

                        // get next online location
                        ZaldatiaRequest.getInstance().getNextOnlineLocation(mMainActivity, userData.getUserId(), userData.getToken(),
                                "" + mMainActivity.getLastLocation().getLatitude(), "" + mMainActivity.getLastLocation().getLongitude(),
                                Math.round(mMainActivity.getLastLocation().getAccuracy()));

                        // activities
                        ZaldatiaRequest.getInstance().getActivities(mMainActivity, Helper.getTimestamp(), userData.getUserId(), userData.getToken(), 0);

                        // sync offline activities to server
                        Helper.syncOfflineActivitiesWithServer(mMainActivity);

                    } else {
                        // Failure codes close the dialog and show a generic login-failure warning.
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.login_failure), "warn");
                    }
                } else {
                    // A null YUserData closes the dialog and shows the try-later warning.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.failure_try_later), "warn");
                }
            }
        });
    }

    /** closes a successful login while its dialog is open; a later summary (a sync's) is MainActivity's alone */
    @Subscribe
    public void showActivitySummary(final YActivitySummary summary) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (summary != null && progress != null && progress.isShowing()) {
                    // store activity summary into main class
                    mMainActivity.initActivitySummary(summary);

                    // show user account
                    mMainActivity.showUserAccount();

                    // show welcome message
                    if (errorMessage == 99) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.login_success));
                    } else {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.register_success));

                        // show zaldatia bubble in case of zaldatia
                        if (userData != null && userData.getZaldatia() > 0) {
                            // show zaldatia bubble
                            AnimationHelper.showZaldatiaBubble(mMainActivity,
                                    (mMainActivity.getConfig() != null ? mMainActivity.getConfig().getStartBonusText() : mMainActivity.getResources().getString(R.string.zaldatia_bubble_header)),
                                    userData.getZaldatia());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // set message
        String message = failedRule.getFailureMessage();
        // Shows the failed rule's message, for the terms box the terms-required string, as a short
        // toast.
        Toast.makeText(mMainActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause means results that arrive while paused
        // are not delivered to this fragment.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs the host to be a MainActivity; any other activity throws
        // ClassCastException here.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the static sView still holds the root view until the next
        // onCreateView replaces it.
        ButterKnife.unbind(this);
    }

}

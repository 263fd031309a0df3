/*
 * Shows and saves the signed-in user's account data on a form. initData reads the stored YUserData
 * from DBControl into the fields, picks a header group by login type and maps the stored country
 * and gender codes to spinner entries. Tapping tvSubmit runs the Saripaar Validator, whose success
 * callback calls updateUserData to map the entries back to codes and send them with
 * ZaldatiaRequest. The reply arrives as a YUserData on EventBus in showResult, which is registered
 * only between onResume and onPause. mMainActivity, set in onAttach, is used throughout, and one
 * instance and one root view are kept in static fields.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YUserData;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import java.util.Calendar;
import java.util.Locale;

/**
 * Account form. Fields are prefilled from the locally stored user, checked with Saripaar and sent
 * through ZaldatiaRequest; the server's reply arrives as a YUserData event on the bus.
 */
public class UserAccountFragment extends Fragment implements Validator.ValidationListener {

    /**
     * The single instance handed out by getInstance. It is created on first use and never reset in
     * this class.
     */
    private static UserAccountFragment sInstance;
    /**
     * The root view, kept across onCreateView calls. Each call detaches the previous view from its
     * parent and then inflates a new one into this field.
     */
    private static View sView;
    private final static String TAG = UserAccountFragment.class.getSimpleName();
    /**
     * The host activity, cast in onAttach. It serves as Context for the database, spinner
     * adapters, dialogs and messages, and as the UI-thread target in showResult.
     */
    private MainActivity mMainActivity;
    /**
     * Created anew in each onCreateView. It checks the Saripaar annotations on the fields below
     * and reports back to this fragment as its listener.
     */
    private Validator mValidator;

    /**
     * The order values set the sequence of the checks: email first, then password, names and
     * address. onValidationFailed receives one failed view and one rule per validate call.
     */
    @Bind(R.id.form_useraccount_email)
    @Required(order = 1, messageResId = R.string.form_validation_email_required)
    @Email(order = 2, messageResId = R.string.form_validation_email)
    EditText etEmail;

    /**
     * The 6-character minimum matches the 6-character token prefix that initData puts here, so an
     * untouched field passes. updateUserData treats that same prefix as unchanged.
     */
    @Bind(R.id.form_useraccount_password)
    @Required(order = 3, messageResId = R.string.form_validation_pass_required)
    @TextRule(order = 4, minLength = 6, messageResId = R.string.form_validation_pass_length)
    EditText etPassword;

    @Bind(R.id.form_useraccount_firstname)
    @Required(order = 5, messageResId = R.string.form_validation_firstname_required)
    EditText etFirstName;

    @Bind(R.id.form_useraccount_lastname)
    @Required(order = 6, messageResId = R.string.form_validation_lastname_required)
    EditText etLastName;

    @Bind(R.id.form_useraccount_street)
    @Required(order = 7, messageResId = R.string.form_validation_street_required)
    EditText etStreet;

    @Bind(R.id.form_useraccount_streetNumber)
    @Required(order = 8, messageResId = R.string.form_validation_streetnumber_required)
    EditText etStreetNumber;

    /**
     * Zip must be a whole number of 4 or 5 characters. So 1010 and 80331 pass, 123 fails rule 11,
     * and 12a34 already fails rule 10.
     */
    @Bind(R.id.form_useraccount_zip)
    @Required(order = 9, messageResId = R.string.form_validation_zip_required)
    @NumberRule(order = 10, type = NumberRule.NumberType.INTEGER, messageResId = R.string.form_validation_zip_number)
    @TextRule(order = 11,minLength = 4, maxLength = 5, messageResId = R.string.form_validation_zip_length)
    EditText etZip;

    @Bind(R.id.form_useraccount_city)
    @Required(order = 12, messageResId = R.string.form_validation_city_required)
    EditText etCity;

    @Bind(R.id.form_useraccount_country)
    Spinner spCountry;

    @Bind(R.id.form_useraccount_birthday)
    TextView tvBirthday;

    @Bind(R.id.form_useraccount_gender)
    Spinner spGender;

    @Bind(R.id.form_useraccount_phone)
    EditText etPhone;

    @Bind(R.id.form_useraccount_newsletter)
    CheckBox cbNewsletter;

    @Bind(R.id.form_useraccount_notifications)
    CheckBox cbNotifications;

    @Bind(R.id.form_account_submit)
    TextView tvSubmit;

    @Bind(R.id.form_useraccount_facebook)
    TextView tvFacebook;

    @Bind(R.id.form_head_facebook)
    ViewGroup vgFacebook;

    @Bind(R.id.form_head_zaldatia)
    ViewGroup vgZaldatia;

    /**
     * The stored user loaded by initData. updateUserData compares the email and password fields
     * against it and takes the user id and token from it.
     */
    private YUserData mUserData;


    /**
     * Every call after the first returns the same fragment, so its static view and fields are
     * reused each time it is shown.
     */
    public static UserAccountFragment getInstance()
    {
        if (sInstance == null)
            sInstance = new UserAccountFragment();

        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Detaches the view from an earlier onCreateView from its old parent before sView is
        // replaced.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }

        // If inflation throws InflateException, sView keeps its previous value and the binding
        // below uses that view.
        try {
            sView = inflater.inflate(R.layout.fragment_useraccount, container, false);

        } catch (InflateException e) {}

        // Binding must run before the click listener and initData, because both use the annotated
        // view fields.
        ButterKnife.bind(this, sView);

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        // Tapping only starts validation. The save itself happens in onValidationSucceeded.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mValidator.validate();                
            }
        });

        // Refills the form each time the view is created, so edits not yet saved from an earlier
        // view are replaced by the stored data.
        initData();

        // Track view event
        Helper.trackView(mMainActivity, getString(R.string.screen_useraccount));

        // Track user event
        Helper.trackAdjustEvent("YOUR_ADJUST_EVENT_TOKEN");

        return sView;
    }

    /**
     * Loads the stored user and fills every field. The database is opened and closed around this
     * single read.
     */
    private void initData()
    {
        DBControl dbControl = DBControl.getInstance(mMainActivity);
        dbControl.open();
        mUserData = dbControl.getUserData();
        dbControl.close();

        // Only "Zaldatia" logins see editable email and password fields; every other login type
        // shows the email read-only in the Facebook header.
        if (mUserData != null && mUserData.getLoginType() != null && mUserData.getLoginType().equals("Zaldatia"))
        {
            vgFacebook.setVisibility(View.GONE);
            vgZaldatia.setVisibility(View.VISIBLE);

            etEmail.setText(mUserData.getEmail());
            etEmail.setTypeface(Helper.getRegularTypeface(mMainActivity));

            // The password field shows the first 6 characters of the token, not a password. For
            // the token abcdef123 the field shows abcdef, and updateUserData sends a password only
            // when the field no longer equals that prefix.
            etPassword.setText(mUserData.getToken().substring(0, 6));
            etPassword.setTypeface(Helper.getRegularTypeface(mMainActivity));
        }
        else
        {
            // For every other login type the email appears only as text in tvFacebook, and the
            // editable email and password fields stay hidden.
            vgFacebook.setVisibility(View.VISIBLE);
            vgZaldatia.setVisibility(View.GONE);

            tvFacebook.setText(mUserData.getEmail());
        }

        etFirstName.setText(mUserData.getFirstName());
        etFirstName.setTypeface(Helper.getRegularTypeface(mMainActivity));

        etLastName.setText(mUserData.getLastName());
        etLastName.setTypeface(Helper.getRegularTypeface(mMainActivity));

        etStreet.setText(mUserData.getStreet());
        etStreet.setTypeface(Helper.getRegularTypeface(mMainActivity));

        etStreetNumber.setText(mUserData.getStreetNumber());
        etStreetNumber.setTypeface(Helper.getRegularTypeface(mMainActivity));

        etZip.setText(mUserData.getZip());
        etZip.setTypeface(Helper.getRegularTypeface(mMainActivity));

        etCity.setText(mUserData.getCity());
        etCity.setTypeface(Helper.getRegularTypeface(mMainActivity));

        // The entries come from R.array.countries. The selection below looks them up by display
        // text, so the array must contain the German names used here.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mMainActivity, R.array.countries, R.layout.custom_spinner_item);
        spCountry.setAdapter(adapter);

        // Stored codes map to entry names: A to Österreich, CH to Schweiz, and any other code to
        // Deutschland. A missing or empty code leaves the spinner at position 0.
        if(mUserData != null && mUserData.getCountry() != null && !mUserData.getCountry().equals(null) && !mUserData.getCountry().isEmpty()) {

            String selectedCountry = "Deutschland";

            if(mUserData.getCountry().equals("A"))
            {
                selectedCountry = "Österreich";
            }else if (mUserData.getCountry().equals("CH"))
            {
                selectedCountry = "Schweiz";
            }

            // ArrayAdapter.getPosition returns -1 when the name is not in the array.
            int position = adapter.getPosition(selectedCountry);
            spCountry.setSelection(position);
        }

        tvBirthday.setText(mUserData.getBirthday());
        tvBirthday.setTypeface(Helper.getRegularTypeface(mMainActivity));
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts at today, and is moved to the shown birthday when that text parses as
                // day.month.year.
                Calendar c = Calendar.getInstance(Locale.GERMANY);

                if (tvBirthday.getText() != null && !tvBirthday.getText().toString().isEmpty()) {
                    try {
                        Log.d(TAG, "tvBirthday.getText().toString() -> " + tvBirthday.getText().toString());
                        // Splits on literal dots into at most 3 parts. For 07.03.1985, d holds 07,
                        // 03 and 1985, and c becomes 7 March 1985 after 1 is taken off the month,
                        // because Calendar months start at 0. Text in any other form throws, the
                        // exception is printed, and the dialog opens at today.
                        String[] d = tvBirthday.getText().toString().split("\\.", 3);
                        Log.d(TAG, "d.length -> " + d.length);
                        c.set(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                DatePickerDialog dateDialog = new DatePickerDialog(mMainActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Writes the picked date as dd.MM.yyyy with zero padding, the same form
                        // the click handler parses. For example, day 5, monthOfYear 0 and year
                        // 1990 give 05.01.1990.
                        tvBirthday.setText(String.format("%02d", dayOfMonth) + "." + String.format("%02d", monthOfYear + 1) + "." + year);
                    }


                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                dateDialog.show();
            }
        });

        adapter = ArrayAdapter.createFromResource(mMainActivity, R.array.genders, R.layout.custom_spinner_item);
        spGender.setAdapter(adapter);

        // Gender code m selects männlich, and any other non-empty code selects weiblich.
        if(mUserData != null && mUserData.getGender() != null && !mUserData.getGender().equals(null) && !mUserData.getGender().isEmpty()) {

            String selectedGender = "männlich";

            if (!mUserData.getGender().equals("m"))
                selectedGender = "weiblich";

            int position = adapter.getPosition(selectedGender);
            spGender.setSelection(position);
        }

        etPhone.setText(mUserData.getPhoneNumber());
        etPhone.setTypeface(Helper.getRegularTypeface(mMainActivity));

        // The stored flags are ints, and only 1 counts as checked.
        cbNewsletter.setChecked(mUserData.getNewsletterEnabled() == 1);
        cbNotifications.setChecked(mUserData.getNotificationEnabled() == 1);

    }

    /**
     * Resets the backgrounds before sending, so a field marked red by an earlier failure no longer
     * shows as failed.
     */
    @Override
    public void onValidationSucceeded() {
        resetViews();
        updateUserData();
    }

    /**
     * Sends the form only when the device is online; otherwise it shows a warning. The spinner
     * texts and checkbox states are mapped back to the stored codes and 0/1 flags.
     */
    public void updateUserData()
    {
        if (Helper.isDeviceOnline(mMainActivity)) {

            // Stays null unless the field differs from the stored email.
            String email = null;

            if (!etEmail.getText().toString().equals(mUserData.getEmail()))
                email = etEmail.getText().toString();

            String password = null;

            // Compares against the same 6-character token prefix that initData showed. Only a
            // changed field sends a non-null password.
            if (!etPassword.getText().toString().equals(mUserData.getToken().substring(0, 6)))
                password = etPassword.getText().toString();

            // Reverses the mapping in initData: Österreich becomes A, Schweiz becomes CH, and any
            // other entry becomes DE.
            String country = "DE";
            if (spCountry.getSelectedItem().toString().equals("Österreich")) {
                country = "A";
            }else if(spCountry.getSelectedItem().toString().equals("Schweiz"))
            {
                country = "CH";
            }

            // Only weiblich maps to w; every other entry, männlich included, sends m.
            String gender = "m";
            if (spGender.getSelectedItem().toString().equals("weiblich"))
                gender = "w";

            int newsletterEnabled = 0;
            if (cbNewsletter.isChecked())
                newsletterEnabled = 1;

            int notificationsEnabled = 0;
            if (cbNotifications.isChecked())
                notificationsEnabled = 1;

            // Nothing is returned here. showResult handles the YUserData reply posted on the bus.
            ZaldatiaRequest.getInstance().saveUserData(mMainActivity, mUserData.getUserId(),
                    mUserData.getToken(), email, password,
                    etFirstName.getText().toString(), etLastName.getText().toString(),
                    etStreet.getText().toString(), etStreetNumber.getText().toString(),
                    etZip.getText().toString(), etCity.getText().toString(),
                    country, tvBirthday.getText().toString(), gender,
                    etPhone.getText().toString(), newsletterEnabled, notificationsEnabled);
        } else {
            Helper.showMessage(mMainActivity, getResources().getString(R.string.save_userdata_offline), "warn");
        }
    }

    /**
     * Receives the save reply from EventBus only while registered, between onResume and onPause.
     * runOnUiThread lets it update the UI whatever thread posts the event.
     */
    @Subscribe
    public void showResult(final YUserData userData)
    {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userData != null)
                {
                    // Error code 0 shows success and 3 shows the email-exists warning. Every other
                    // code, and a null reply, shows the generic failure.
                    if (userData.getErrorMessage() == 0)
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.save_userdata_success));
                    else if (userData.getErrorMessage() == 3)
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.save_userdata_email_exists), "warn");
                    else
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.save_userdata_failure), "warn");
                }
                else
                {
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.save_userdata_failure), "warn");
                }
            }
        });
    }

    /**
     * An EditText failure gets a toast with the rule's message and a red background. Any other
     * failed view gets a generic try-later message.
     */
    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText) {
            Toast.makeText(mMainActivity, message, Toast.LENGTH_SHORT).show();
            colorFailedView(failedView);
        } else {
            Helper.showMessage(mMainActivity, getResources().getString(R.string.failure_try_later), "warn");
        }
    }

    /**
     * Clears all marks first so only the latest failed field is red.
     */
    private void colorFailedView(View failedView) {
        resetViews();
        failedView.setBackgroundResource(R.drawable.form_input_red_right_rounded);
    }

    /**
     * Puts the nine EditText fields and spCountry back on the normal background. The other views
     * are not touched here.
     */
    private void resetViews() {
        etEmail.setBackgroundResource(R.drawable.form_input_right_rounded);
        etPassword.setBackgroundResource(R.drawable.form_input_right_rounded);
        etFirstName.setBackgroundResource(R.drawable.form_input_right_rounded);
        etLastName.setBackgroundResource(R.drawable.form_input_right_rounded);
        etStreet.setBackgroundResource(R.drawable.form_input_right_rounded);
        etStreetNumber.setBackgroundResource(R.drawable.form_input_right_rounded);
        etZip.setBackgroundResource(R.drawable.form_input_right_rounded);
        etCity.setBackgroundResource(R.drawable.form_input_right_rounded);
        etPhone.setBackgroundResource(R.drawable.form_input_right_rounded);
        spCountry.setBackgroundResource(R.drawable.form_input_right_rounded);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with unregister in onPause, so showResult receives replies only while the fragment
        // is resumed.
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
        // The cast needs a MainActivity host; any other activity throws ClassCastException here.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields. They stay null until onCreateView binds again, so the
        // listeners and showResult must not run against them in between.
        ButterKnife.unbind(this);
    }
}

// Stand-in for the Facebook SDK 4 (com.facebook.login.widget.LoginButton): a plain button whose click signs in
// the account that the Java system properties facebook.account.id, .email, .name, .first_name, .last_name and
// .gender name (a token made here, valid 60 days), or cancels when facebook.account.id is not set. Nothing is
// sent anywhere; the result reaches the registered callback through the CallbackManager on the main thread.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {

    private static final String EXTRA_ACCOUNT = "com.facebook.stand_in.ACCOUNT";
    private static final String[] FIELDS = {"id", "email", "name", "first_name", "last_name", "gender"};
    private static final long VALIDITY_MS = 60L * 24 * 60 * 60 * 1000;

    private List<String> mReadPermissions;
    private CallbackManager mCallbackManager;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label is fixed; the SDK's button picks its own localized log-in and log-out text.
        setText("Mit Facebook anmelden");
    }

    public void setReadPermissions(List<String> permissions) {
        // Kept but never read: the account holds whichever properties are set, whereas the SDK
        // asks for exactly these permissions at login.
        mReadPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).register(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
                        if (resultCode != Activity.RESULT_OK || account == null) {
                            callback.onCancel();
                            return;
                        }
                        try {
                            AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                                    new Date(System.currentTimeMillis() + VALIDITY_MS), new JSONObject(account));
                            callback.onSuccess(new LoginResult(token));
                        } catch (JSONException e) {
                            callback.onError(new FacebookException(e.getMessage()));
                        }
                    }
                });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (mCallbackManager != null) {
            Intent data = new Intent();
            int resultCode = Activity.RESULT_CANCELED;
            // Each click signs in again even when a token exists; the SDK's button offers to log
            // out instead.
            if (System.getProperty("facebook.account.id") != null) {
                data.putExtra(EXTRA_ACCOUNT, signedInAccount().toString());
                resultCode = Activity.RESULT_OK;
            }
            CallbackManagerImpl.post(mCallbackManager, CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, data);
        }
        return true;
    }

    private static JSONObject signedInAccount() {
        JSONObject account = new JSONObject();
        for (String field : FIELDS) {
            String value = System.getProperty("facebook.account." + field);
            if (value != null) {
                try {
                    account.put(field, value);
                } catch (JSONException e) {
                    // a String value under a plain key is always accepted
                }
            }
        }
        return account;
    }
}

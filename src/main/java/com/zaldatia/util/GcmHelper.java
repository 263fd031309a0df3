package com.zaldatia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GcmHelper {
    /**
     * Tag used on log messages.
     */
    private static final String TAG = GcmHelper.class.getSimpleName();

    /**
     * Gets the registered push notification token.
     * <p>
     * If result is empty, the registration has failed.
     * Current app version changed or there is no token in shared preferences
     *
     * @return registration token, or empty string if there is no existing registration.
     */
    public static String getPushNotificationToken(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String pushNotificationToken = prefs.getString("gcm_regid", "");
        if (pushNotificationToken.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("gcm_app_version", Integer.MIN_VALUE);
        int currentVersion = Helper.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return pushNotificationToken;
    }

    /**
     * Gets the shared preferences for GCM.
     */
    public static SharedPreferences getGCMPreferences(Context context) {
        // Private preference file named after this class. Both gcm_regid and gcm_app_version are
        // kept in it.
        return context.getSharedPreferences(GcmHelper.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the token in the app's shared preferences.
     */
    public static void registerInBackground(final Context context, final int userid, final String userToken) {
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {
                String msg;
                try {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    String pushNotificationToken = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                    msg = "Device registered, registration ID=" + pushNotificationToken;

                    // The token is sent to the backend before it is stored locally. If getToken
                    // throws IOException, nothing is sent or stored, and getPushNotificationToken
                    // keeps returning the previous result.
                    sendTokenToBackend(context, userid, userToken, pushNotificationToken);
                    storeToken(context, pushNotificationToken);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.e(TAG, msg);
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    public static void sendTokenToBackend(final Context context, int userid, String userToken, final String pushNotificationToken) {
        ZaldatiaRequest.getInstance().updatePushNotificationToken(context, userid, userToken, pushNotificationToken);
    }

    /**
     * Stores the registration token in the app's {@link SharedPreferences}.
     *
     * @param context application's context.
     * @param token   registration token
     */
    public static void storeToken(Context context, String token) {
        SharedPreferences prefs = getGCMPreferences(context);

        if (prefs != null) {
            // The token is stored together with the app version, so an app update makes
            // getPushNotificationToken return "" until the token is registered again.
            int appVersion = Helper.getAppVersion(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gcm_regid", token);
            editor.putInt("gcm_app_version", appVersion);
            // apply writes to disk asynchronously, but the in-memory preferences already show the
            // change.
            editor.apply();
        }
    }

    public static void deleteToken(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Keys are removed only if they are present. Afterwards getPushNotificationToken
            // returns "".
            if (prefs.getString("gcm_regid", null) != null) {
                editor.remove("gcm_regid");
            }
            if (prefs.getInt("gcm_app_version", Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                editor.remove("gcm_app_version");
            }
            editor.apply();
        }
    }
}

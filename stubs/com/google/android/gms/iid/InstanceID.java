// Stand-in for Google Instance ID (com.google.android.gms.iid.InstanceID), a push service: the push token is made
// once on this device (random) and kept in its SharedPreferences; no push server is asked.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_TOKEN = "token";

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                throw new IOException("the token could not be stored");
            }
        }
        return token;
    }
}

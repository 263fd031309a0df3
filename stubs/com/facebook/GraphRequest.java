// Stand-in for the Facebook SDK 4 (com.facebook.GraphRequest): the "me" request answers, on the main thread,
// the requested fields ("fields" parameter) of the account that the access token was signed in with.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Unlike the SDK, no Graph API call is made; a missing token or account gives a null object with
 * an empty GraphResponse, where the SDK would report an error in the response.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = me();
                if (mCallback != null) {
                    mCallback.onCompleted(object, new GraphResponse());
                }
            }
        });
    }

    private JSONObject me() {
        JSONObject account = mAccessToken == null ? null : mAccessToken.getAccount();
        if (account == null) {
            return null;
        }
        String fields = mParameters == null ? null : mParameters.getString("fields");
        JSONObject object = new JSONObject();
        try {
            if (fields == null) {
                for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    object.put(key, account.get(key));
                }
            } else {
                for (String field : fields.split(",")) {
                    String key = field.trim();
                    if (account.has(key)) {
                        object.put(key, account.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return object;
    }
}

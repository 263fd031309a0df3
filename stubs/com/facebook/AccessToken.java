// Stand-in for the Facebook SDK 4 (com.facebook.AccessToken): the token of a stand-in sign-in; it also keeps the
// signed-in account's profile, which the "me" GraphRequest answers.
package com.facebook;

import org.json.JSONObject;

import java.util.Date;

public final class AccessToken {

    private final String mToken;
    private final Date mExpires;
    private final JSONObject mAccount;

    public AccessToken(String token, Date expires, JSONObject account) {
        mToken = token;
        mExpires = expires;
        mAccount = account;
    }

    public String getToken() {
        return mToken;
    }

    public Date getExpires() {
        return mExpires;
    }

    JSONObject getAccount() {
        return mAccount;
    }
}

// Stand-in for the Facebook SDK 4 (com.facebook.FacebookSdk): a plain sign-in and share service that sends
// nothing anywhere; it names its request codes.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
    }

    /** True for the request codes under which the login button and the dialogs deliver their results. */
    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode == CallbackManagerImpl.LOGIN_REQUEST_CODE
                || requestCode == CallbackManagerImpl.SHARE_REQUEST_CODE
                || requestCode == CallbackManagerImpl.APP_INVITE_REQUEST_CODE;
    }
}

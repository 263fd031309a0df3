// Stand-in for the Facebook SDK 4 (com.facebook.share.widget.AppInviteDialog): can always be shown; show sends
// nothing anywhere and reports success to the registered callback through its CallbackManager on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final class Result {
        public Result() {
        }
    }

    private CallbackManager mCallbackManager;

    /**
     * The activity is ignored; the SDK starts its dialog from it.
     */
    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        mCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).register(CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Result());
                        } else {
                            callback.onCancel();
                        }
                    }
                });
    }

    public void show(AppInviteContent content) {
        CallbackManagerImpl.post(mCallbackManager, CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
                Activity.RESULT_OK, null);
    }
}

// Stand-in for the Facebook SDK 4 (com.facebook.share.widget.ShareDialog): can always show a link; show sends
// nothing anywhere and reports success, on the main thread, to the callback last registered through a
// ShareDialog (as the share's activity result would reach the CallbackManager that the host forwards to).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static CallbackManager sCallbackManager;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public static void show(Activity activity, ShareLinkContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sCallbackManager != null) {
                    sCallbackManager.onActivityResult(CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_OK, null);
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        sCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).register(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result());
                        } else {
                            callback.onCancel();
                        }
                    }
                });
    }
}

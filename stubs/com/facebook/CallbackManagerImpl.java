// Stand-in for the Facebook SDK 4: the CallbackManager that CallbackManager.Factory creates. The login button
// and the dialogs register a handler under their request code and deliver their results through
// onActivityResult, posted on the main thread.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public final class CallbackManagerImpl implements CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    public static final int SHARE_REQUEST_CODE = 0xFB02;
    public static final int APP_INVITE_REQUEST_CODE = 0xFB03;

    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private final SparseArray<ResultHandler> mHandlers = new SparseArray<ResultHandler>();

    public void register(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }

    /** Delivers a result to the manager later on the main thread, as an activity result would arrive. */
    public static void post(final CallbackManager manager, final int requestCode, final int resultCode,
                            final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }
}

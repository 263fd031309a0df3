// Stand-in for the Facebook SDK 4 (com.facebook.CallbackManager): the host forwards its activity results here,
// and the manager hands those with a request code of a registered login button or dialog to its callback.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}

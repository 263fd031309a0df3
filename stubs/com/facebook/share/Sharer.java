// Stand-in for the Facebook SDK 4 (com.facebook.share.Sharer): the result type of a share dialog.
package com.facebook.share;

public interface Sharer {

    final class Result {
        public Result() {
        }
    }
}

// Stand-in for zxing's IntentResult (com.google.zxing.integration.android, 2.x embedded API): a scan's text and
// barcode format, both null when the scan was cancelled.
package com.google.zxing.integration.android;

public final class IntentResult {

    private final String mContents;
    private final String mFormatName;

    IntentResult(String contents, String formatName) {
        mContents = contents;
        mFormatName = formatName;
    }

    public String getContents() {
        return mContents;
    }

    public String getFormatName() {
        return mFormatName;
    }
}

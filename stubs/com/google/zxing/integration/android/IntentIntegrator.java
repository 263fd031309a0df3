// Stand-in for zxing's IntentIntegrator (com.google.zxing.integration.android, 2.x embedded API): builds the scan
// Intent (action com.google.zxing.client.android.SCAN) with the chosen options and starts it for a result from the
// fragment; parses the answer (extras SCAN_RESULT and SCAN_RESULT_FORMAT). The camera scanner itself is a device:
// whatever answers the started Intent plays it.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {

    /**
     * Differs from the library's request code; parseActivityResult matches results against this
     * value only.
     */
    public static final int REQUEST_CODE = 0x5CA1;
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");
    public static final Collection<String> ALL_CODE_TYPES = Collections.unmodifiableList(Arrays.asList(
            "UPC_A", "UPC_E", "EAN_8", "EAN_13", "CODE_39", "CODE_93", "CODE_128", "ITF", "RSS_14",
            "RSS_EXPANDED", "CODABAR", "QR_CODE", "DATA_MATRIX", "PDF_417", "AZTEC"));

    private final Fragment mFragment;
    private Collection<String> mDesiredBarcodeFormats = ALL_CODE_TYPES;
    private String mPrompt;
    private int mOrientation = -1;
    private int mCaptureLayout;
    private long mResultDisplayDuration = -1;
    private boolean mWide;

    private IntentIntegrator(Fragment fragment) {
        mFragment = fragment;
    }

    public static IntentIntegrator forFragment(Fragment fragment) {
        return new IntentIntegrator(fragment);
    }

    public IntentIntegrator setDesiredBarcodeFormats(Collection<String> desiredBarcodeFormats) {
        mDesiredBarcodeFormats = desiredBarcodeFormats;
        return this;
    }

    public IntentIntegrator setPrompt(String prompt) {
        mPrompt = prompt;
        return this;
    }

    public IntentIntegrator setOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public IntentIntegrator setCaptureLayout(int captureLayout) {
        mCaptureLayout = captureLayout;
        return this;
    }

    public IntentIntegrator setResultDisplayDuration(long ms) {
        mResultDisplayDuration = ms;
        return this;
    }

    public IntentIntegrator autoWide() {
        mWide = true;
        return this;
    }

    public void initiateScan() {
        // Only the implicit scan action is started, so some other app must answer it; the embedded
        // library targets its own capture activity.
        Intent intent = new Intent(ACTION_SCAN);
        if (mDesiredBarcodeFormats != null) {
            intent.putExtra("SCAN_FORMATS", TextUtils.join(",", mDesiredBarcodeFormats));
        }
        if (mPrompt != null) {
            intent.putExtra("PROMPT_MESSAGE", mPrompt);
        }
        if (mOrientation != -1) {
            intent.putExtra("SCAN_ORIENTATION", mOrientation);
        }
        if (mCaptureLayout != 0) {
            intent.putExtra("CAPTURE_LAYOUT", mCaptureLayout);
        }
        if (mResultDisplayDuration >= 0) {
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", mResultDisplayDuration);
        }
        intent.putExtra("SCAN_WIDE", mWide);
        mFragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The scan's result, or null when the result answers another request. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new IntentResult(null, null);
        }
        // Only contents and format are parsed, unlike the library, which also reads raw bytes,
        // orientation and error-correction level.
        return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
    }
}

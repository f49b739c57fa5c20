/*
 * Finishes in onCreate; ZXing's own CaptureActivity stays on its camera preview until a code is
 * read or cancelled.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the scanner screen of the ZXing "Barcode Scanner" device app (not published as a library).
 * It answers the SCAN intent the way that app does: RESULT_OK with the code in SCAN_RESULT and its format in
 * SCAN_RESULT_FORMAT, or RESULT_CANCELED when nothing was scanned. There is no camera here: the scanned
 * code is the SCAN_RESULT extra of the starting intent (with SCAN_RESULT_FORMAT, CODE_128 when absent).
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contents = getIntent().getStringExtra("SCAN_RESULT");
        if (contents == null) {
            setResult(RESULT_CANCELED);
        } else {
            String format = getIntent().getStringExtra("SCAN_RESULT_FORMAT");
            Intent result = new Intent("com.google.zxing.client.android.SCAN");
            result.putExtra("SCAN_RESULT", contents);
            result.putExtra("SCAN_RESULT_FORMAT", format == null ? "CODE_128" : format);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}

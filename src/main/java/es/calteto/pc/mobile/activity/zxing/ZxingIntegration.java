/*
 * Starts the ZXing CaptureActivity and hands the scanned code back to whoever started this
 * activity. onResume launches the scanner once, guarded by the static firstLaunch flag, with
 * request code 1. onActivityResult then copies the scanned text and format into this activity's
 * own launch intent under barCodeKey and barFormatKey, sets that intent as the result and
 * finishes. Errors in any step are logged through CrashLog and the activity is closed.
 */
package es.calteto.pc.mobile.activity.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.client.android.CaptureActivity;

import es.calteto.pc.mobile.R;
import unnamed.CrashLog;

/**
 * Activity that launches the ZXing scanner and returns the scanned code.
 */
public class ZxingIntegration extends Activity {

    /** First launch flag. */
    public static boolean firstLaunch = true;
    /** Bar code key. */
    public static String barCodeKey = "barCode";
    /** Bar format key. */
    public static String barFormatKey = "barFormat";

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println("ZXING INTEGRATION - RESULT" + requestCode);
        // Request code 1 is the one used when the scanner is started in onResume; other codes are
        // ignored and leave the activity open.
        if (requestCode == 1) {
            try {
                // Get current Intent
                Intent currentIntent = this.getIntent();
                // A result that is neither OK nor CANCELED sets no result, so the caller gets
                // Android's default canceled outcome when finish runs.
                if (resultCode == RESULT_OK) {

                    // SCAN_RESULT and SCAN_RESULT_FORMAT are the extras under which the ZXing
                    // scanner returns the decoded text and the barcode format.
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

                    // Extract data
                    currentIntent.putExtra(barCodeKey, contents);
                    currentIntent.putExtra(barFormatKey, format);

                    // Terminate activity
                    setResult(RESULT_OK, currentIntent);
                } else if (resultCode == RESULT_CANCELED) {
                    // Terminate activity
                    setResult(RESULT_CANCELED, currentIntent);
                }
                finish();
            } catch (Exception ex) {
                CrashLog.logException(ex);
                finish();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_common_sign);
        } catch (Exception ex) {
            CrashLog.logException(ex);
            finish();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("ZXING INTEGRATION - ONCREATE");
        try {
            // Because the flag is static, it stays false for every later resume and every later
            // instance in the same process unless other code resets it, so the scanner opens only
            // once.
            if (firstLaunch) {
                System.out.println("ZXING INTEGRATION - ONCREATE - FIRST");
                // Launch second activity (ZXING)
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.setAction("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_FORMATS", "CODE_128,AZTEC,CODABAR,CODE_39,CODE_93,DATA_MATRIX,EAN_8,EAN_13,ITF,MAXICODE,PDF_417,QR_CODE,RSS_14,RSS_EXPANDED,UPC_A,UPC_E,UPC_EAN_EXTENSION");
                intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
                intent.putExtra("PreferencesActivity.KEY_PLAY_BEEP", false);
                intent.putExtra("PROMPT_MESSAGE", "SELECCIONE EL CODIGO DE BARRAS");
                // A display duration of 0 makes the scanner return as soon as it decodes, without
                // showing the result first.
                intent.putExtra("RESULT_DISPLAY_DURATION_MS", new Long(0L));
                startActivityForResult(intent, 1);
                firstLaunch = false;
            } else {
                System.out.println("ZXING INTEGRATION - ONCREATE - NO FIRST");
            }
        } catch (Exception ex) {
            CrashLog.logException(ex);
            finish();
        }
    }
}

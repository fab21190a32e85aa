package com.allevan.android.goevent.modules.qrscanner;

/*
 * Stand-in for the QR code scanner screen: the camera is a device that can't be had here, so this
 * screen scans nothing. It ends at once with RESULT_CANCELED, or, when the intent that started it
 * carries a "SCAN_RESULT" text (given by hand, e.g. from a test), with RESULT_OK and that text as
 * the scan result in QR_CODE format, the extras a real scanner gives back.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a SCAN_RESULT extra the caller gets RESULT_CANCELED and no data. With one, it
        // gets that text back tagged as QR_CODE.
        String result = getIntent().getStringExtra("SCAN_RESULT");
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        }
        // finish() is called in onCreate, so the screen closes at once without showing anything.
        finish();
    }
}

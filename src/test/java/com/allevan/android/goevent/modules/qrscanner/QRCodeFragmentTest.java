/*
 * Drives the QR scan screen in Robolectric: each test opens QRCodeFragment inside
 * GCOneFragmentActivity, then sets the camera permission, the presence of a camera and the
 * scanner's answer by hand. The tests check three outcomes. A scanned https address must start
 * GCOneFragmentActivity with WebContentFragment and that address, while other text must show a
 * toast. A refused permission or a missing camera must keep CaptureActivity from starting. Texts
 * are compared with GOTextManager entries looked up by id, so the tests follow whatever wording
 * the text manager returns.
 */
package com.allevan.android.goevent.modules.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeFragmentTest {

    private GCOneFragmentActivity activity;
    private GOTextManager texts;

    @Before
    public void openScreen() {
        // Camera info is static shadow state, so it is cleared to keep a camera added by one test
        // from leaking into the next.
        ShadowCamera.clearCameraInfo();
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), QRCodeFragment.class, new Bundle());
        activity = Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        texts = GOTextManager.from(activity);
    }

    /**
     * The scan path needs both the permission and a camera: with the permission alone the tap ends
     * in the no-camera alert, as withoutACameraTheAlertExplainsIt shows.
     */
    private void grantCameraWithCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    private void tapScan() {
        activity.findViewById(R.id.btn_qrcode_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps scan, checks that the scanner was asked for QR mode, then hands back the given contents
     * as a RESULT_OK answer in the SCAN_RESULT and SCAN_RESULT_FORMAT extras.
     */
    private void scan(String contents) {
        tapScan();
        Intent scanner = nextStarted(CaptureActivity.class);
        assertEquals("QR_CODE_MODE", scanner.getStringExtra("SCAN_MODE"));
        // receiveResult matches the answer to the intent that was started, so the exact scanner
        // intent found above is passed back.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started screen of this class, skipping others; null when there is none. */
    private Intent nextStarted(Class<?> screen) {
        // Each call takes the intent off the shadow's queue, so an intent skipped here is also
        // gone for later calls.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void showsTheConnectionPageAndTheScanButton() {
        WebView webView = activity.findViewById(R.id.web_view);
        View statefulView = activity.findViewById(R.id.stateful_view);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(texts.getString(103701)));

        // Robolectric does not finish loading pages itself, so onPageFinished is called by hand to
        // reach the state where the web view shows and the stateful view hides.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");

        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, statefulView.getVisibility());
        assertEquals(texts.getString(103700), ((Button) activity.findViewById(R.id.btn_qrcode_scan)).getText().toString());
    }

    @Test
    public void aScannedWebAddressOpensInTheWebScreen() {
        grantCameraWithCamera();
        scan("https://example.org/qr");

        Intent web = nextStarted(GCOneFragmentActivity.class);
        assertEquals(WebContentFragment.class.getName(), web.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("https://example.org/qr", web.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getString(WebContentFragment.ARGS_URL));
    }

    @Test
    public void aScannedTextThatIsNoWebAddressShowsTheErrorToast() {
        grantCameraWithCamera();
        scan("mailto:someone@example.org");

        assertEquals(texts.getString(103702), ShadowToast.getTextOfLatestToast());
        // nextStarted returns null only after draining the queue without meeting a
        // GCOneFragmentActivity intent, so no web screen was opened.
        assertNull(nextStarted(GCOneFragmentActivity.class));
    }

    /** Answers the camera permission request as Android's permission screen does. */
    private void answerCameraPermission(int grant) {
        // The permission request appears in the queue of intents started for result; replying to
        // that same intent delivers the grant array to the activity.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScannerStartsOnlyOnceTheCameraPermissionIsGranted() {
        // A camera is added but no permission is granted, so the first tap must ask for the
        // permission.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        tapScan();
        answerCameraPermission(PackageManager.PERMISSION_DENIED);
        assertNull(nextStarted(CaptureActivity.class));

        tapScan();
        // The shadow application's grant and the answered result both say granted, so the fragment
        // sees the permission whichever of the two it reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerCameraPermission(PackageManager.PERMISSION_GRANTED);
        assertNotNull(nextStarted(CaptureActivity.class));
    }

    @Test
    public void withoutACameraTheAlertExplainsIt() {
        // The permission is granted but no camera info was added, so the tap takes the no-camera
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapScan();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(texts.getString(106105), shadowOf(alert).getMessage().toString());
        assertNull(nextStarted(CaptureActivity.class));
    }
}

/*
 * Builds a QR code screen that combines a web page, whose address comes from localized text
 * 103701, with a scan button. The WebView and StatefulView are handed to the WebContentFragment
 * base class, and GCHtmlUtils prepares the page with this fragment as its listener. Pressing the
 * button checks camera permission and then camera availability, and only then starts
 * CaptureActivity with request code 0. onActivityResult reads SCAN_RESULT, opens http and https
 * links through GOUrlHelper, and shows an error toast for anything else.
 */
package com.allevan.android.goevent.modules.qrscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCCameraUtils;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUrlHelper;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import java.util.Locale;

/**
 * QRCode module.
 * 
 */
public class QRCodeFragment extends WebContentFragment {

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// With no container no view is built, so the buttons and the web content preparation are
		// never set up.
		if(container == null) {
            return null;
        }

		View view = inflater.inflate(R.layout.qrcode, container, false);
		
		// State view
		StatefulView statefulView = view.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view);
		
		//Init webview
        WebView webView = view.findViewById(com.coditramuntana.android.sonar.R.id.web_view);
        setWebView(webView);
        setStatefulView(statefulView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The WebView stays hidden while the StatefulView shows the loading state set below.
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
		webView.setWebViewClient(new LocalContentViewClient());

		//Default state is loading
		statefulView.setLoadingText(GOTextManager.from(getContext()).getString(110));
		statefulView.setState(StatefulView.STATE_LOADING);
			
		// Buttons
		Button btnQRCodeScan = view.findViewById(R.id.btn_qrcode_scan);
		btnQRCodeScan.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("qrcode_scan"), null, null, null);
		btnQRCodeScan.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(btnQRCodeScan, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
		btnQRCodeScan.setText(GOTextManager.from(getContext()).getString(103700));
		btnQRCodeScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The scan runs only inside onRequestPermissions, which PermissionHelper calls
				// once the camera permission check completes.
				PermissionHelper.with(getActivity()).checkCameraPermission(new PermissionHelper.SimpleRequestPermissionListener(PermissionHelper.PermissionCode.CAMERA) {

					@Override
					public void onRequestPermissions() {
						// Check camera available
						if (GCCameraUtils.checkCameraAvailable(0)) {
							// Start scanner intent
							try {
								// The capture view is recorded in metrics before the scanner
								// starts.
								GOMetricsManager.from(getContext()).sendView("/qrcode/capture");
								Intent intent = new Intent(getActivity(), CaptureActivity.class);
								intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
								// Request code 0 must match the check in onActivityResult, or the
								// scan result is ignored.
								startActivityForResult(intent, 0);
								return;
							} catch (ActivityNotFoundException anfe) {
							}
						} else {
							// Show dialog and explain you need a working camera
							DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							};
							// Without a usable camera, a dialog that cannot be cancelled is shown;
							// its single neutral button only dismisses it.
							GOTextManager textManager = GOTextManager.from(getActivity());
							new AlertDialog.Builder(getActivity()).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setTitle(textManager.getString(112))
									.setMessage(textManager.getString(106105)).setNeutralButton(textManager.getString(100), clickListener).show();
						}
					}
				});
			}
		});
		
		// WebView
		String connectionScreenUrl = GOTextManager.from(getContext()).getString(103701);
		GCHtmlUtils.startPreparingWebContent(getContext(), connectionScreenUrl, this);
        
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// The base class is notified first, so it sees every result, including results for other
		// request codes.
		super.onActivityResult(requestCode, resultCode, intent);
		// Only OK results for request code 0 are handled; for example, backing out of the scanner
		// returns RESULT_CANCELED and nothing happens.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				// Handle scan intent
				String contents = intent.getStringExtra("SCAN_RESULT");
				if(contents.startsWith("http:") || contents.startsWith("https:")) {
					// Handle successful scan
					
					//Analytics
					GOMetricsManager metricsManager = GOMetricsManager.from(getContext());
					// The URL is encoded before it becomes part of the "/external/..." metrics
					// path.
					metricsManager.sendView(String.format(Locale.US, "/external/%s", GOMetricsManager.encodeUrlTheMetricsWay(contents)));
					
					try {
						// An exception of any type thrown while opening the URL results in the
						// same error toast as a non-web payload.
						new GOUrlHelper().openUrl(getContext(),this, contents);
						
					} catch (Exception e) {
						showScanError();
					}
				} else {
					showScanError();
				}
				// This event is sent for every OK scan, whether or not it could be opened, with
				// the raw scanned text as its label.
				GOMetricsManager.from(getActivity()).sendEvent("entertainment_qrcode", "scan", contents, null);
			}
		}
		
	}
	private void showScanError() {
		GOTextManager textManager = GOTextManager.from(getContext());
		// Scan failures appear only as a short toast with localized text 103702; the screen itself
		// stays as it is.
		GCToastUtils.showShortToast(getContext(), textManager.getString(103702), "ERROR_DEFAULT");
	}

	@Override
	public String getMetricsViewName() {
		// The metrics name is fixed and does not depend on any arguments.
		return "/qrcode";
	}
}

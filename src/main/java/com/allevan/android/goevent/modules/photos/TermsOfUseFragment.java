/*
 * Shows HTML text passed in the fragment arguments inside a WebView, with two buttons that finish
 * the host activity with a result. GCHtmlUtils prepares the content and passes it back through
 * onWebContentPrepared, which loads it into the WebView. LocalContentViewClient then switches the
 * StatefulView from loading to content or error. The album id argument is used only to build the
 * metrics view name.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;

import java.util.Locale;

/**
 * Terms of use screen for a photo album.
 */
public class TermsOfUseFragment extends GOFragment implements GCHtmlUtils.OnPrepareWebContentListener {

    // --------------------------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------------------------

    public static final String ARGS_ALBUMS_ID = "com.allevan.android.goevent.extra.ALBUMS_ID";
    public static final String ARGS_CONTENT = "com.allevan.android.goevent.extra.CONTENT";


    // --------------------------------------------------------------------------------------------
    // Fragment implementation
    // --------------------------------------------------------------------------------------------

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container nothing is inflated and no content preparation starts, so getView
		// stays null and the later callbacks skip their work.
		if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.terms_of_use, container, false);
        final GOTextManager localizationManager = GOTextManager.from(getContext());

        //Init webview
        WebView webView = view.findViewById(com.coditramuntana.android.sonar.R.id.web_view);
        // JavaScript is enabled so that scripts inside the prepared HTML can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The WebView stays hidden until onPageFinished shows it, so only the StatefulView is
        // visible while the page loads.
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new LocalContentViewClient());
		// The fragment must be created with arguments that carry ARGS_CONTENT; the prepared result
		// comes back asynchronously through onWebContentPrepared with this fragment as the
		// listener.
		GCHtmlUtils.startPreparingWebContent(getContext(), getArguments().getString(ARGS_CONTENT), this);

        //Default state is loading
        StatefulView statefulView = view.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view);
        statefulView.setLoadingText(GOTextManager.from(getContext()).getString(110));
        // This sets the loading state; LocalContentViewClient moves it to STATE_CONTENT on success or
        // to STATE_ERROR on error.
        statefulView.setState(StatefulView.STATE_LOADING);

        // Init UI
        Button button = view.findViewById(R.id.button_validate);
        button.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(button, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        button.setText(localizationManager.getString(100));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The confirm button reports RESULT_OK to whoever started the host activity for a
				// result, then closes that activity.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
            }
        });

        Button cancel = view.findViewById(R.id.button_cancel);
        cancel.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(cancel, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        cancel.setText(localizationManager.getString(101));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The cancel button reports RESULT_CANCELED and closes the host activity, so the
				// caller can tell the two choices apart.
				getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        // The toolbar takes its color from the color manager's "toolbar_background" key, like the
        // other themed views here.
        view.findViewById(R.id.toolbar).setBackgroundColor(GOColorManager.from(getContext()).getColor("toolbar_background"));
        return view;
    }

	@Override
	public void onWebContentPrepared(String webContent) {
		// Preparation is asynchronous, so the view may already be destroyed when the content
		// arrives; in that case the content is dropped.
		View view = getView();
		if (view != null) {
			WebView webView = view.findViewById(com.coditramuntana.android.sonar.R.id.web_view);
			// The HTML is loaded as an in-memory UTF-8 string with no base or history URL, instead
			// of being fetched from the network.
			webView.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);
		}
	}

    @Override
    public String getMetricsViewName() {
        // Without arguments there is no album id to format, so a fixed marker name is returned;
        // with album id "12" the name is "/media/album/12/terms-of-use".
        if(getArguments() == null) {
            return "NO_ANALYTICS";
        }
		return String.format(Locale.US, "/media/album/%s/terms-of-use", getArguments().getString(ARGS_ALBUMS_ID));
    }


    // --------------------------------------------------------------------------------------------
    // Inner class - LocalContentViewClient
    // --------------------------------------------------------------------------------------------

	protected class LocalContentViewClient extends GOHtmlContentWebClient {

		/**
		 * This runs once the loaded page finishes; it replaces the loading state with the content
		 * and shows the WebView.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (getView() != null) {
				((StatefulView) getView().findViewById(com.coditramuntana.android.sonar.R.id.stateful_view)).setState(StatefulView.STATE_CONTENT);
				getView().findViewById(com.coditramuntana.android.sonar.R.id.web_view).setVisibility(View.VISIBLE);
				// Focus moves to the page so that key and scroll input reach the WebView.
				getView().findViewById(com.coditramuntana.android.sonar.R.id.web_view).requestFocus();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (getView() != null) {
				// Display an error and remove the web view
				((StatefulView) getView().findViewById(com.coditramuntana.android.sonar.R.id.stateful_view)).setState(StatefulView.STATE_ERROR);
				// On a load error the WebView is hidden and its client removed, so no later page
				// events from that WebView reach this client.
				getView().findViewById(com.coditramuntana.android.sonar.R.id.web_view).setVisibility(View.GONE);
				((WebView) getView().findViewById(com.coditramuntana.android.sonar.R.id.web_view)).setWebViewClient(null);
			}
		}
	}
}

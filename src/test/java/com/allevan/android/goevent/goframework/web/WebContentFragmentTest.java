/*
 * Opens WebContentFragment the way the app opens a modal screen, and checks which of its stateful
 * view and web view shows for a remote URL without network, a CMS text by id, a failed subresource
 * after the page has loaded, and no arguments at all. open keeps the built activity in a field so
 * each test can find the web view. The tests call the web view client's callbacks themselves to
 * play the part of a page load.
 */
package com.allevan.android.goevent.goframework.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebContentFragmentTest {

    /**
     * Set by open; always the last opened activity.
     */
    private GCOneFragmentActivity activity;

    private WebContentFragment open(Bundle args) {
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), WebContentFragment.class, args);
        activity = Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
        // Idling lets the fragment transaction and any posted work finish before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Joins the text of every TextView under view, depth first, each followed by a newline; any
     * other leaf gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof check sits in the loop condition, so a view that is not a group runs no
        // rounds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void urlWithoutNetworkShowsError() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Bundle args = new Bundle();
        args.putString(WebContentFragment.ARGS_URL, "https://example.com/info");
        WebContentFragment fragment = open(args);

        assertEquals(View.VISIBLE, fragment.getStatefulView().getVisibility());
        // Title and message are adjacent text views, so they join with a single newline.
        assertTrue(texts(fragment.getStatefulView()).contains("Error\nPlease check your connection"));
        // Nothing was loaded into the web view.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void cmsTextShowsContentWhenPageFinished() {
        Bundle args = new Bundle();
        // Id 105 is a CMS text rendered locally instead of loading a URL.
        args.putInt(WebContentFragment.ARGS_ID, 105);
        WebContentFragment fragment = open(args);
        WebView webView = activity.findViewById(R.id.web_view);

        // The page was handed to the web view as data, not as a URL.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<body><h3>Privacy policy</h3>"));
        // The background is written as rgba, with the alpha to three decimals.
        assertTrue(page.contains("background-color: rgba(255,255,255,1.000)"));
        // The stateful view covers the page until it has finished.
        assertEquals(View.VISIBLE, fragment.getStatefulView().getVisibility());

        // Calling the client's callback directly plays the end of the page load.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        assertEquals(View.GONE, fragment.getStatefulView().getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void failedImageLeavesTheLoadedPageShown() {
        Bundle local = new Bundle();
        local.putInt(WebContentFragment.ARGS_ID, 105);
        Bundle remote = new Bundle();
        remote.putString(WebContentFragment.ARGS_URL, "https://example.com/info");
        // The proxy answers false to every call, so the request reports that it is not for the
        // main frame, as an image load would.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, methodArgs) -> false);
        // A host lookup failure, as for an image on an unreachable server.
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A local text and a remote URL must both behave the same way.
        for (Bundle args : new Bundle[]{local, remote}) {
            WebContentFragment fragment = open(args);
            WebView webView = activity.findViewById(R.id.web_view);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // The page finishes first, then a subresource fails.
            client.onPageFinished(webView, "about:blank");
            client.onReceivedError(webView, image, error);
            assertEquals(View.GONE, fragment.getStatefulView().getVisibility());
            assertEquals(View.VISIBLE, webView.getVisibility());
            // The client is not replaced after the error.
            assertSame(client, shadowOf(webView).getWebViewClient());
        }
    }

    @Test
    public void nothingToShowGivesEmptyState() {
        // With neither an id nor a URL, the screen shows its empty state.
        WebContentFragment fragment = open(new Bundle());
        assertTrue(texts(fragment.getStatefulView()).contains("No content"));
        assertEquals(View.VISIBLE, fragment.getStatefulView().getVisibility());
    }
}

/*
 * Shows either a remote page or local HTML in a WebView, with a StatefulView that covers it with
 * loading, error or empty states. onCreateView sets up both views and picks a source. A URL from
 * the arguments is loaded directly when the network is available. Otherwise the HTML comes from
 * the arguments or from GOTextManager by id, is handed to GCHtmlUtils, and comes back through
 * onWebContentPrepared. The nested clients reveal the WebView when a page finishes and show the
 * error state when the main frame fails, and firstLoadInWebView decides whether link clicks stay
 * inside the WebView or go out through an intent.
 */
package com.allevan.android.goevent.goframework.web

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils
import com.allevan.android.goevent.gcframework.util.GCNetworkUtils
import com.allevan.android.goevent.gcframework.widget.StatefulView
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import java.util.Locale

/**
 * Hosts Web content
 * */
@Suppress("unused")
open class WebContentFragment : GOFragment(), GCHtmlUtils.OnPrepareWebContentListener {

    /**
     * Keys read from the fragment's arguments bundle. In onCreateView, ARGS_URL takes precedence,
     * and ARGS_ID and ARGS_CONTENT are only consulted when no URL is present.
     */
    companion object {
        const val ARGS_CONTENT = "com.allevan.android.goevent.extra.CONTENT"
        const val ARGS_URL = "com.allevan.android.goevent.extra.URL"
        const val ARGS_ID = "com.allevan.android.goevent.extra.ID"
        const val ARGS_METRIC_VIEW = "com.allevan.android.goevent.extra.METRIC_VIEW"
        const val ARGS_FIRST_LOAD_IN_WEBVIEW = "com.allevan.android.goevent.extra.ARGS_FIRST_LOAD_IN_WEBVIEW"
        const val ARGS_WEBVIEW_SCROLLBAR_TYPE = "com.allevan.android.goevent.extra.ARGS_WEBVIEW_SCROLLBAR_TYPE"
    }

    protected var webView: WebView? = null
    var statefulView: StatefulView? = null
        protected set
    /**
     * Stays -1 unless getWebContent finds ARGS_ID, which it stores here as a side effect.
     */
    protected var contentId = -1

    // Used for links on the webview - making the links open by default on the
    // current Web view, instead of opening in a different application.
    private var firstLoadInWebView: Boolean? = false

    /**
     * @return The padding for the web container in the body.
     */
    protected open fun getBodyPadding(): Int {
        return GCHtmlUtils.DEFAULT_BODY_PADDING
    }

    /**
     * Returns the web URL.
     */
    protected open fun getWebUrl(): String? {
        return arguments?.getString(ARGS_URL)
    }

    /**
     * ARGS_ID wins over ARGS_CONTENT, and the id is resolved through GOTextManager. Returns null
     * when neither key is set or there are no arguments.
     */
    protected open fun getWebContent(): String? {
        val arguments = arguments
        arguments?.let {
            if (arguments.containsKey(ARGS_ID)) {
                contentId = arguments.getInt(ARGS_ID)
                return GOTextManager.from(context).getString(contentId, 4, context)
            }
        }
        return arguments?.getString(ARGS_CONTENT)
    }

    /**
     * @return The [WebViewClient] for the Web View.
     */
    protected open val webContentViewClient: WebViewClient
        get() = if (GOConfigManager.from(context).getBoolean("webview_links_samepage_android")) {
            // The config flag is read again on every access, and each access builds a new client
            // instance.
            KeepDomainInWebViewContentViewClient()
        } else {
            WebContentViewClient()
        }

    /**
     * @return The [WebViewClient] for the web view that hosts local content
     */
    protected open val webLocalContentViewClient: WebViewClient
        get() = LocalContentViewClient()

    /**
     * With no container, no view is created and null is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (container == null) {
            return null
        }
        // Inflate the view.
        val view: View = inflate(inflater, R.layout.go_web_view_fragment, container)

        // Retrieve the View instances.
        webView = view.findViewById(R.id.web_view)
        // Settings are applied before any load starts, so the first page already runs with
        // JavaScript and DOM storage on and without the cache.
        webView?.settings?.apply { configureWebSettings(this) }
        // Falls back to SCROLLBARS_OUTSIDE_OVERLAY when the arguments are null or the key is
        // missing.
        webView?.scrollBarStyle = arguments?.getInt(ARGS_WEBVIEW_SCROLLBAR_TYPE, View.SCROLLBARS_OUTSIDE_OVERLAY) ?: View.SCROLLBARS_OUTSIDE_OVERLAY
        // The WebView stays hidden behind the loading state until a client's onPageFinished makes
        // it visible.
        webView?.visibility = View.INVISIBLE

        val backgroundColor = GOColorManager.from(context).getColor(backgroundColor)
        webView?.setBackgroundColor(backgroundColor)
        // The getter always returns null and is not open, so no chrome client is ever set here.
        webChromeClient?.apply { webView?.webChromeClient = this }
        statefulView = view.findViewById(R.id.stateful_view)
        statefulView?.setLoadingText(GOTextManager.from(context).getString(110))
        statefulView?.getProgressLabel()?.textView?.setTextColor(GOColorManager.from(context).getColor(textColor))
        statefulView?.setState(StatefulView.STATE_LOADING)

        // Check if there is a URL associated to the web page.
        val url: String? = getWebUrl()
        if (url != null) {
            val activity: FragmentActivity? = activity
            if (activity != null) {
                statefulView?.setErrorTitle(GOTextManager.from(activity.applicationContext).getString(112))
                statefulView?.setErrorSubtitle(GOTextManager.from(activity.applicationContext).getString(50702))
            }
            // Read before the load so that navigations during the first page stay inside the
            // WebView.
            arguments?.apply { firstLoadInWebView = this.getBoolean(ARGS_FIRST_LOAD_IN_WEBVIEW, false) }
            // Without a context or network, the error state is shown, and no client is set and
            // nothing is loaded.
            if (context != null && GCNetworkUtils.isNetworkAvailable(context)) {
                webView?.setWebViewClient(webContentViewClient)
                webView?.loadUrl(url)
            } else {
                statefulView?.setState(StatefulView.STATE_ERROR)
            }
        } else {
            // Check if valid Web content exists.
            val webContent: String? = getWebContent()
            // Blank content such as whitespace only is treated like missing content and gives the
            // empty state.
            if (webContent != null && webContent.isNotBlank()) {
                loadContent(webContent)
            } else {
                // Set error state if there is no proper data type.
                statefulView?.apply {
                    setEmptyTitle(GOTextManager.from(this@WebContentFragment.context).getString(50700))
                    setEmptyImageResource("design_general_empty")
                    setState(StatefulView.STATE_EMPTY)
                }
            }
        }
        return view
    }

    /*
     * Loads content that is located locally
     */
    protected fun loadContent(content: String) {
        // The local client must be set before preparation starts, so that the later
        // loadDataWithBaseURL in onWebContentPrepared reports to it. This fragment is passed as
        // the listener that receives the prepared HTML.
        webView?.setWebViewClient(webLocalContentViewClient)
        GCHtmlUtils.startPreparingWebContent(context, content, backgroundColor, this, getBodyPadding())
    }

    // Configure the WebSettings instance.
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings(webSettings: WebSettings) {
        // Enable the use of Javascript.
        webSettings.javaScriptEnabled = true

        // Do not use cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Set the Dom Storage.
        webSettings.domStorageEnabled = true
    }

    /**
     * Consumes the back press by navigating the WebView's history when it has any; returning false
     * leaves the press to the caller.
     */
    override fun onBackPressed(): Boolean {
        webView?.apply {
            if (canGoBack()) {
                goBack()
                return true
            }
        }

        return false
    }

    override fun onWebContentPrepared(webContent: String) {
        // Loaded with a null base URL as UTF-8 HTML; the assigned local client then handles the
        // finished page.
        webView?.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null)
    }

    protected val webChromeClient: WebChromeClient? get() = null

    /**
     * An id gives a path-style name, for example id 7 becomes "/schedule/html/7". Otherwise
     * ARGS_METRIC_VIEW is used, and only when neither key is present is "NO_ANALYTICS" returned.
     */
    override fun getMetricsViewName(): String? {
        val arguments = arguments
        arguments?.let {
            if (arguments.containsKey(ARGS_ID)) {
                return String.format(Locale.US, "/schedule/html/%s", arguments.getInt(ARGS_ID, -1))
            } else if (arguments.containsKey(ARGS_METRIC_VIEW)) {
                return arguments.getString(ARGS_METRIC_VIEW)
            }
        }
        return "NO_ANALYTICS"
    }

    /**
     * A color name resolved through GOColorManager, both in onCreateView and when preparing local
     * HTML.
     */
    open val backgroundColor: String
        get() = "application_general_background"

    open val textColor: String get() = "text"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Client for remote URLs. KeepDomainInWebViewContentViewClient extends it to keep links under
     * the start URL inside the WebView.
     */
    open inner class WebContentViewClient : WebViewClient() {

        override fun onPageFinished(webview: WebView, url: String) {
            //Change view to show info
            statefulView?.setState(StatefulView.STATE_CONTENT)
            webView?.visibility = View.VISIBLE
            webView?.requestFocus()
            // Once the first page has finished, later link clicks are no longer kept in the
            // WebView by this flag and go through the intent path below.
            firstLoadInWebView = false
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // A failed image or script of a page that loaded leaves the page shown.
            if (!request.isForMainFrame) return
            statefulView?.setState(StatefulView.STATE_ERROR)
            webView?.visibility = View.INVISIBLE
            // Swapping in a plain WebViewClient detaches these callbacks, so a later page finish
            // cannot reveal the WebView over the error state.
            webView?.webViewClient = WebViewClient()
        }

        /**
         * Returning true stops the WebView from loading the link, which is instead sent to another
         * app. If no app can handle it, the click is silently dropped.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            if (firstLoadInWebView == true) {
                return false
            }
            try {
                val intent = GOIntentHelper.getUrlIntent(context, url)
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Nothing to do
            }

            return true // Prevent the Web View to handle the URLs.
        }
    }

    open inner class KeepDomainInWebViewContentViewClient : WebContentViewClient() {

        @RequiresApi(21)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request yields the text "null" here, which normally fails the prefix test
            // below.
            val url = request?.url.toString()
            val webUrl = getWebUrl()
            // This is a plain text prefix test: any link whose text begins with the whole start
            // URL stays in the WebView, including paths that merely share its leading characters.
            if (webUrl != null && url.startsWith(webUrl)) {
                return false
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            val webUrl = getWebUrl()
            // Same prefix rule for the string overload. A null link skips it and falls through to
            // the parent's handling.
            if (url != null && webUrl != null && url.startsWith(webUrl)) {
                return false
            }

            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * Client for prepared local HTML. Unlike the remote client, it leaves firstLoadInWebView
     * unchanged, and its link handling is whatever GOHtmlContentWebClient provides.
     */
    open inner class LocalContentViewClient : GOHtmlContentWebClient() {

        override fun onPageFinished(webview: WebView, url: String) {
            //Change view to show info
            statefulView?.setState(StatefulView.STATE_CONTENT)
            webView?.visibility = View.VISIBLE
            webView?.requestFocus()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failures of subresources are ignored; only a failing main frame switches to the
            // error state.
            if (!request.isForMainFrame) return
            statefulView?.setState(StatefulView.STATE_ERROR)
            webView?.visibility = View.INVISIBLE
            // Detaches these callbacks for the same reason as in the remote client, so the error
            // state stays visible.
            webView?.webViewClient = WebViewClient()
        }
    }
}

package com.allevan.android.goevent.modules.form

import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import com.allevan.android.goevent.goframework.web.WebContentFragment
import java.util.Locale

open class FormFragment : WebContentFragment() {

	enum class FormId(val id: Int) {
		Classic(1),
		DeezerVipLounge(2)
	}

	override fun getWebUrl(): String? {
		return context?.let {
			// The URL is built only on the first call, with a fixed project tag and an empty
			// token, and is reused afterwards. Without a context the result is null.
			formUrl = formUrl ?: buildFormUrl(it, "sonarbarcelona-2019", "")
			formUrl
		}
	}

	/**
	 * A new client is created on each read and receives the values of validatingUrl and
	 * javaScriptFunctions at that moment, so later changes to those fields do not reach an
	 * existing client.
	 */
	override val webContentViewClient: WebViewClient
		get() = FormKeepDomainInWebViewContentViewClient(validatingUrl, javaScriptFunctions)

	override fun getMetricsViewName(): String {
		// For example, Classic gives "/form/1".
		return String.format(Locale.US, "/form/%d", formId.id)
	}

	/**
	 * The activity finishes with RESULT_OK, so whatever started it receives a success result.
	 */
	protected open fun didCompleteFormSuccessfully() {
		activity?.setResult(Activity.RESULT_OK)
		activity?.finish()
	}

	protected open val formId = FormId.Classic

	protected open inner class FormKeepDomainInWebViewContentViewClient
	constructor(private val validatingUrl: String? = null, private val javaScriptFunctions: String? = null) : KeepDomainInWebViewContentViewClient() {

		override fun onPageFinished(webview: WebView, url: String) {
			super.onPageFinished(webview, url)

			// A "javascript:" string passed to loadUrl runs in the current page, so these
			// functions are added again after every page load.
			javaScriptFunctions?.let { webview.loadUrl(it) }

			// The check is exact string equality, so the same page with a different query or
			// trailing slash does not count as a completed form.
			if (url == validatingUrl) {
				this@FormFragment.didCompleteFormSuccessfully()
			}
		}

		override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
			// The match ignores case and can appear anywhere in the URL. Returning true stops the
			// WebView from loading the link.
			if (context != null
					&& url != null
					&& url.contains("internal://", true)) {
				activity?.startActivity(GOInternalUrlHelper.getIntent(context, url))
				return true
			}

			return super.shouldOverrideUrlLoading(view, url)
		}

		@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
		override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

			// A null request gives the text "null", which has no internal marker, so control goes
			// to the superclass.
			val url = request?.url.toString()

			if (context != null
					&& url.contains("internal://", true)) {
				activity?.startActivity(GOInternalUrlHelper.getIntent(context, url))
				return true
			}

			return super.shouldOverrideUrlLoading(view, request)
		}
	}

	// JavaScript helpers that fill the Deezer VIP shows dropdown of the form page
	var dropDownFunction: String = "\n" +
                "                    javascript: var deezerVIPShows= document.getElementById('deezerVIP-shows');\n" +
                "                    function addItemInDeezerShowsDropdown(showID, showTitle){\n" +
                "                        deezerVIPShows.options[deezerVIPShows.options.length] = new Option(showTitle, showID);\n" +
                "                    }\n" +
                "\n" +
                "                    function addOptgroup(tokenName){\n" +
                "                        var optGroup1 = document.createElement('optgroup');\n" +
                "                        optGroup1.label = tokenName;\n" +
                "                        deezerVIPShows.appendChild(optGroup1);\n" +
                "                    }"

	protected open var formUrl: String? = null
	protected open var validatingUrl: String? = null
	protected open var javaScriptFunctions: String? = null

	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object {

		/**
		 * The format arguments are placed in this order: project tag, language, token. Locale.US
		 * keeps the formatting the same on every device locale.
		 */
		fun buildFormUrl(context: Context, formProjectTag: String, formToken: String): String {
			return String.format(
					Locale.US,
					GOWebServiceUtils.FORM_URL,
					formProjectTag,
					GOLocaleManager.from(context).language,
					formToken
			)
		}
	}
}

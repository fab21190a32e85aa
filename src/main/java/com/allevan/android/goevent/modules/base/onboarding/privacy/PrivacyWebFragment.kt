/*
 * Supplies the HTML for a privacy-policy web page: the content is a CMS text looked up by a
 * configured id, or a fixed error heading when no id is set. When content is ready, the WebView in
 * this fragment's view is cleared, the base class handles the content, and the page is reloaded.
 * newInstance passes arguments for a transparent background and a scrollbar type of 0.
 */
package com.allevan.android.goevent.modules.base.onboarding.privacy

import android.os.Bundle
import android.webkit.WebView
import com.coditramuntana.android.sonar.R
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.web.WebContentFragment

class PrivacyWebFragment : WebContentFragment() {

    override fun getWebContent(): String? {
            val contentId = Config_Android.Features.Onboarding.PRIVACY_EDITORIAL_ID
            // An empty id returns early, before toInt is reached.
            if (contentId.isEmpty()) {
                return "<h3 style=\"text-align: center;\"><span style=\"color: #ffffff;\">An error happened while loading the privacy policies</span></h3>"
            }

            // Load CMS text
            val textManager = GOTextManager.from(context)
            // The configured id must be numeric, or toInt throws NumberFormatException.
            return textManager.getString(contentId.toInt(), 4, context)
    }

    override fun onWebContentPrepared(webContent: String){

        // Clear the WebView before loading the new content, then reload it.
        view?.run {
            // With no view, view?.run skips everything, so content prepared after the view is gone
            // is dropped; the !! throws if the layout has no R.id.web_view.
            val webView = findViewById<WebView>(R.id.web_view)!!

            webView.clearView()

            super.onWebContentPrepared(webContent)

            webView.reload()
        }
    }

    override val backgroundColor: String
        get() = "transparent"

    override val textColor: String
        get() = "white"

    override fun onDestroyView() {

        super.onDestroyView()
    }

    companion object {

        fun newInstance(): PrivacyWebFragment {

            val arguments = Bundle()
            arguments.putString(
                "com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME",
                "transparent"
            )
            arguments.putInt(
                "com.allevan.android.goevent.extra.ARGS_WEBVIEW_SCROLLBAR_TYPE",
                0
            )

            val fragment = PrivacyWebFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}

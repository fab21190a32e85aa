package com.allevan.android.goevent.goframework.util;

import android.webkit.WebViewClient;

/**
 * The base WebViewClient of web views showing locally prepared HTML (GCHtmlUtils); subclasses
 * tell when the page has finished or failed.
 */
public class GOHtmlContentWebClient extends WebViewClient {
}

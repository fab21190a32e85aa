// Stand-in for the Deezer Android SDK (not served): one API request, a path relative to the API
// base plus its parameters.
package com.deezer.sdk.network.request;

import android.os.Bundle;

public class DeezerRequest {

    private final String relativeUrl;
    private final Bundle params;
    private final String httpMethod;

    public DeezerRequest(String relativeUrl, Bundle params) {
        this(relativeUrl, params, "GET");
    }

    public DeezerRequest(String relativeUrl, Bundle params, String httpMethod) {
        this.relativeUrl = relativeUrl;
        this.params = params != null ? params : new Bundle();
        this.httpMethod = httpMethod;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public Bundle getParams() {
        return params;
    }

    public String getHttpMethod() {
        return httpMethod;
    }
}

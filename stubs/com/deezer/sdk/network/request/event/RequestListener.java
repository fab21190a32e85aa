// Stand-in for the Deezer Android SDK (not served): the callback of an asynchronous request.
package com.deezer.sdk.network.request.event;

public interface RequestListener {

    void onComplete(String response, Object requestId);

    void onException(Exception e, Object requestId);
}

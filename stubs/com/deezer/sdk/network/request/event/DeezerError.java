// Stand-in for the Deezer Android SDK (not served): an error answered by the Deezer API.
package com.deezer.sdk.network.request.event;

public class DeezerError extends Exception {

    public DeezerError(String message) {
        super(message);
    }
}

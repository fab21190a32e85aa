package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCNetworkUtils {

    /** An answer other than HTTP 200; getCode() is the status received. */
    public static class HttpError extends IOException {
        private final int code;

        HttpError(int code, String url) {
            super("HTTP " + code + " for " + url);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** True when a network connection is available. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only a connected network counts; one still connecting gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens a GET on url; the caller reads it and disconnects it. Throws HttpError (after
     * disconnecting) when the answer is not HTTP 200.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s per read. Timeouts surface as SocketTimeoutException, an
        // IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // This sends the request and waits for the answer, so it must run off the main thread.
        int code = connection.getResponseCode();
        // Only 200 passes; any other 2xx, such as 204, is an HttpError too.
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new HttpError(code, url);
        }
        return connection;
    }

    /** The body of a GET on url, read as UTF-8; see openConnection for errors. */
    public static String readString(String url) throws IOException {
        HttpURLConnection connection = openConnection(url);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            // All bytes are gathered before decoding, so multi-byte characters split across buffer
            // reads decode intact.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

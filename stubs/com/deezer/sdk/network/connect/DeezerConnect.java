// Stand-in for the Deezer Android SDK (not served). Sign-in is plain: authorize() asks in a dialog
// and, when confirmed, completes with a new session token (no OAuth). API requests go over HTTP to
// the base URL in the system property "deezer.api" (default https://api.deezer.com/) and hand back
// the body, or a DeezerError.
package com.deezer.sdk.network.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class DeezerConnect {

    String accessToken;

    /**
     * This stub ignores both the context and the app id, whereas the Deezer SDK uses the
     * application id to identify the app when signing in.
     */
    public DeezerConnect(Context context, String appId) {
    }

    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Deezer")
                .setMessage("Sign in to Deezer (" + TextUtils.join(", ", permissions) + ")?")
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accessToken = UUID.randomUUID().toString();
                        Bundle values = new Bundle();
                        values.putString("access_token", accessToken);
                        listener.onComplete(values);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public String requestSync(DeezerRequest request) throws DeezerError, IOException {
        Uri.Builder uri = Uri.parse(System.getProperty("deezer.api", "https://api.deezer.com/") + request.getRelativeUrl()).buildUpon();
        Bundle params = request.getParams();
        for (String key : params.keySet()) {
            uri.appendQueryParameter(key, String.valueOf(params.get(key)));
        }
        if (accessToken != null) {
            uri.appendQueryParameter("access_token", accessToken);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            connection.setRequestMethod(request.getHttpMethod());
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new DeezerError("HTTP " + code + " for " + request.getRelativeUrl());
            }
            String body = read(connection.getInputStream());
            try {
                Object value = new JSONTokener(body).nextValue();
                if (value instanceof JSONObject && ((JSONObject) value).optJSONObject("error") != null) {
                    throw new DeezerError(((JSONObject) value).getJSONObject("error").optString("message"));
                }
            } catch (JSONException notJson) {
                // Not JSON: the body is handed back as it is.
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    /** Runs the request on a background thread; the listener is called back on the main thread. */
    public void requestAsync(final DeezerRequest request, final RequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = requestSync(request);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(response, request);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(e, request);
                        }
                    });
                }
            }
        }, "DeezerRequest").start();
    }

    private static String read(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        } finally {
            input.close();
        }
    }
}

/*
 * Builds a "userId:signature" token whose signature is an HMAC-SHA256, keyed with the caller's
 * salt, over a fixed client prefix followed by the stored user id.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.util.Base64;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signature {

    public static String authenticationKey(Context context, String salt) {
        // With no stored user id the default "" is used, so the token starts with ":".
        String userId = new SecureSharedPreferences("goevent", context).getString(GOUtils.getGcUserIdKey(), "");

        try {
            Charset asciiCs = Charset.forName("US-ASCII");
            Key sk = new SecretKeySpec(salt.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(sk);
            // The user id is ASCII-encoded; only the encoded bytes are signed.
            byte[] hmac = mac.doFinal(("exampleclient-2019" + userId).getBytes(asciiCs));

            // The 32-byte HMAC encodes to 44 Base64 characters; Base64.DEFAULT adds a newline,
            // which replace strips.
            return String.format("%s:%s", userId, Base64.encodeToString(hmac, Base64.DEFAULT)).replace("\n","");
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
            e.printStackTrace();
            // Each caught failure returns an empty string instead of a token.
            return "";
        }
    }



}

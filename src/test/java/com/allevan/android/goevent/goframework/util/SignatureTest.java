/*
 * Checks that Signature.authenticationKey returns the stored user id, a colon, and a Base64
 * HMAC-SHA256, keyed by the salt, of a fixed prefix followed by that id. hmac rebuilds the
 * expected signature on its own, so both tests compare against an independent computation.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String hmac(String salt, String text) throws Exception {
        // The key bytes come from the salt in UTF-8 and the message from ASCII; NO_WRAP keeps a
        // line break out of the result.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.US_ASCII)), Base64.NO_WRAP);
    }

    @Test
    public void signsTheStoredUserId() throws Exception {
        // The user id is stored in the same encrypted preferences file that the signature reads,
        // under the key GOUtils gives.
        new SecureSharedPreferences("goevent", app).edit().putString(GOUtils.getGcUserIdKey(), "4711").apply();

        // For id 4711 the key is 4711, a colon, and the signature of the prefix with 4711
        // appended.
        assertEquals("4711:" + hmac("salt", "exampleclient-20194711"), Signature.authenticationKey(app, "salt"));
    }

    @Test
    public void withoutUserIdOnlyThePrefixIsSigned() throws Exception {
        // With no id stored, the part before the colon is empty.
        assertEquals(":" + hmac("salt", "exampleclient-2019"), Signature.authenticationKey(app, "salt"));
    }
}

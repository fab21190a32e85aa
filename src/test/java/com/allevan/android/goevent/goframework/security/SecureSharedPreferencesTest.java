/*
 * Checks that SecureSharedPreferences reads back the typed values written through it, while the
 * plain preferences file of the same name holds neither the keys nor the values as they were
 * written.
 */
package com.allevan.android.goevent.goframework.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecureSharedPreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsBackWhatWasWrittenWhileStoringItEncrypted() {
        new SecureSharedPreferences("deezer", app).edit()
                .putString("email", "fan@example.com").putInt("status", 2).putBoolean("vip", true).apply();

        // A second instance with the same name reads what the first one applied.
        SharedPreferences preferences = new SecureSharedPreferences("deezer", app);
        assertEquals("fan@example.com", preferences.getString("email", null));
        assertEquals(2, preferences.getInt("status", -1));
        assertTrue(preferences.getBoolean("vip", false));
        // A missing key returns the caller's default.
        assertEquals(-1, preferences.getInt("missing", -1));

        // The same file read without the wrapper shows what is really stored.
        Map<String, ?> raw = app.getSharedPreferences("deezer", Context.MODE_PRIVATE).getAll();
        // One stored entry for each of the three keys.
        assertEquals(3, raw.size());
        assertFalse(raw.containsKey("email"));
        assertFalse(raw.containsValue("fan@example.com"));
        // The int is not stored as its plain text either.
        assertFalse(raw.containsValue("2"));

        // Removal goes through the wrapper with the plain key.
        preferences.edit().remove("email").apply();
        assertNull(preferences.getString("email", null));
    }
}

/*
 * Tests GOLocaleManager together with GOTextManager. Choosing Catalan switches the texts, falls
 * back to English for missing rows, logs a metrics event, stores the choice and restores it after
 * a restart. A system language that is not offered changes nothing. The manager keeps a
 * process-wide instance, so it is reset by reflection before and after each test, and the JVM
 * default locales are saved and restored around each test.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GOLocaleManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Locale locale;
    private Locale displayLocale;

    /**
     * GOLocaleManager keeps its instance for the process; a test starts it again (a restart).
     */
    static void resetLocaleManager() {
        try {
            // Clears the private static field "instance" by reflection; if the field is renamed,
            // this throws an AssertionError.
            Field instance = GOLocaleManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        // Both the general and the DISPLAY default are saved, since the tests change the DISPLAY
        // one.
        locale = Locale.getDefault();
        displayLocale = Locale.getDefault(Locale.Category.DISPLAY);
        resetLocaleManager();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        Locale.setDefault(Locale.Category.DISPLAY, displayLocale);
        // Resetting after the test keeps a Catalan manager from reaching later tests in the same
        // process.
        resetLocaleManager();
    }

    @Test
    public void choosingCatalanSwitchesTextsAndIsKept() {
        GOTextManager texts = GOTextManager.from(app);
        // Before any choice, text 101 comes in English.
        assertEquals("Cancel", texts.getString(101));

        // Language index 1 selects Catalan, as the texts and the stored code checked below show.
        GOLocaleManager.Companion.from(app).setPreferredLanguage(1);

        assertEquals("Cancel·la", GOTextManager.from(app).getString(101));
        // A text that has no Catalan row comes in English.
        assertEquals("Filter", GOTextManager.from(app).getString(51302));
        // The choice is logged under the GOMetrics tag with the language code "cat".
        assertTrue(ShadowLog.getLogsForTag("GOMetrics").stream()
                .anyMatch(log -> log.msg.contains("user_settings_language") && log.msg.contains("cat")));
        // The choice is stored in the "goevent" secure preferences under the GOUtils.getLanguage()
        // key.
        assertEquals(1, new SecureSharedPreferences("goevent", app).getInt(GOUtils.getLanguage(), -1));

        // After a reset, the new manager must read Catalan back from the stored preference.
        resetLocaleManager();
        assertEquals("cat", GOLocaleManager.Companion.from(app).getLanguageStringCode());
    }

    @Test
    public void systemLanguageNotOfferedChangesNothing() {
        GOLocaleManager manager = GOLocaleManager.Companion.from(app);
        // German is set after the manager exists, as a system change seen only through
        // setPreferredLanguageToOSLocale.
        Locale.setDefault(Locale.Category.DISPLAY, Locale.GERMAN);

        manager.setPreferredLanguageToOSLocale();

        // The language stays at index 0, the texts stay English and no metrics event is logged.
        assertEquals(0, manager.getLanguage());
        assertEquals("OK", GOTextManager.from(app).getString(100));
        assertTrue(ShadowLog.getLogsForTag("GOMetrics").isEmpty());
    }
}

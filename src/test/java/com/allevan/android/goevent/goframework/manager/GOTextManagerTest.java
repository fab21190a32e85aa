/*
 * Reads texts from the bundled schedule through GOTextManager with a fresh locale manager, so
 * English is used. It covers plain texts, the project name key, plurals chosen by quantity and an
 * id that exists both as plain text and as type-4 HTML. An unknown id gives an empty plain text
 * and null for a typed lookup.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GOTextManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsTextsOfTheBundledSchedule() {
        // Starts from a fresh locale manager so no language chosen earlier in the process applies.
        GOLocaleManagerTest.resetLocaleManager();
        GOTextManager texts = GOTextManager.from(app);

        assertEquals("OK", texts.getString(100));
        assertEquals("SampleFest", texts.getString(GOTextManager.StringKey.project_name));
        // The plural form follows the quantity: 1 gives "1 point", 5 gives "5 points".
        assertEquals("1 point", texts.getStringQuantity(20018, 1, 1));
        assertEquals("5 points", texts.getStringQuantity(20018, 5, 5));
        // Id 105 is both a plain text and an HTML content (type 4).
        assertEquals("Close", texts.getString(105));
        // The same id looked up with type 4 returns the HTML content instead of the plain text.
        assertTrue(texts.getString(105, 4, app).startsWith("<h3>"));
    }

    @Test
    public void unknownIdGivesEmptyText() {
        GOLocaleManagerTest.resetLocaleManager();
        GOTextManager texts = GOTextManager.from(app);

        assertEquals("", texts.getString(999999));
        // A typed lookup of an unknown id gives null, while the plain lookup above gives "".
        assertNull(texts.getString(999999, 4, app));
    }
}

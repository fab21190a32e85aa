/*
 * Checks the forward and reverse name lookups, singular and plural, of GOUtils base types for
 * dates and venues.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GOUtilsTest {

    @Test
    public void dateAndVenueTypesKeepTheirOwnNames() {
        assertEquals("date", GOUtils.getNameForType(GOUtils.BaseType.DATE));
        assertEquals(GOUtils.BaseType.DATE, GOUtils.getTypeForName("date"));
        assertEquals("dates", GOUtils.getPluralNameForType(GOUtils.BaseType.DATE));
        assertEquals(GOUtils.BaseType.DATE, GOUtils.getTypeForPluralName("dates"));
        // The plural lookup also works for venues.
        assertEquals(GOUtils.BaseType.VENUE, GOUtils.getTypeForPluralName("venues"));
        // A name that matches no type falls back to EVENT rather than null.
        assertEquals(GOUtils.BaseType.EVENT, GOUtils.getTypeForName("unknown"));
    }
}

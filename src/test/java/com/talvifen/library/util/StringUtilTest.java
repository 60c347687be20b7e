/*
 * Pins down how StringUtil behaves on edge input. The cases cover which strings count as empty,
 * reading keys from JSON text, lenient number and boolean parsing with fallbacks, decimal
 * formatting, joining lists, and comparing version strings and numbered names digit run by digit
 * run.
 */
package com.talvifen.library.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void emptiness_blankAndLiteralNullCount() {
        assertTrue(StringUtil.isStringNullOrEmpty(null));
        assertTrue(StringUtil.isStringNullOrEmpty(" \t"));
        // Only the lowercase literal "null" counts as empty here; "NULL" does not, and isEmpty
        // does not treat "null" as empty at all.
        assertTrue(StringUtil.isStringNullOrEmpty("null"));
        assertFalse(StringUtil.isStringNullOrEmpty("NULL"));
        assertFalse(StringUtil.isEmpty("null"));
        assertEquals("", StringUtil.getDefaultString("null"));
        assertEquals("x", StringUtil.getDefaultString(" ", "x"));
        assertEquals("a", StringUtil.getDefaultString("a", "x"));
    }

    @Test
    public void json_readsKeyOrGivesEmpty() {
        String json = "{\"code\":\"0\",\"data\":{\"id\":7},\"n\":3}";
        assertEquals("0", StringUtil.getJsonString(json, "code"));
        // A nested object comes back as its JSON text. A missing key, non-JSON input and null
        // input all give "".
        assertEquals("{\"id\":7}", StringUtil.getJsonString(json, "data"));
        assertEquals("3", StringUtil.encodeMessageToString(json, "n"));
        assertEquals("", StringUtil.getJsonString(json, "missing"));
        assertEquals("", StringUtil.getJsonString("not json", "code"));
        assertEquals("", StringUtil.getJsonString(null, "code"));

        Map<String, String> map = new LinkedHashMap<>();
        map.put("a", "1");
        map.put("b", null);
        // The entry with a null value is dropped from the JSON. LinkedHashMap keeps the insertion
        // order, so the expected string is stable.
        assertEquals("{\"a\":\"1\"}", StringUtil.convertMapToJson(map).toString());
    }

    @Test
    public void parsing_fallsBackOnBadInput() {
        assertEquals(12, StringUtil.parseInt("12"));
        // Text that is not a plain integer falls back to 0 rather than being truncated: "1.5"
        // gives 0, not 1.
        assertEquals(0, StringUtil.parseInt("1.5"));
        assertEquals(0, StringUtil.parseInt(null));
        assertEquals(2.5f, StringUtil.parseFloat("2.5"), 0f);
        assertEquals(0f, StringUtil.parseFloat("abc"), 0f);
        assertTrue(StringUtil.parseBoolean("TRUE", false));
        // Any text other than "true" (case ignored) gives false even when the default is true.
        // Only the literal "null" falls back to the default.
        assertFalse(StringUtil.parseBoolean("yes", true));
        assertTrue(StringUtil.parseBoolean("null", true));
        assertTrue(StringUtil.isNumberStr("0123"));
        assertFalse(StringUtil.isNumberStr("12a"));
    }

    @Test
    public void formatting() {
        // Rounds to two places: 3.456 becomes 3.46, and empty input becomes 0.00.
        assertEquals("3.46", StringUtil.formatPoint2("3.456"));
        assertEquals("0.00", StringUtil.formatPoint2(""));
        assertEquals("1.50", StringUtil.formatWithDecimal("1.5", 2));
        assertEquals("0.000", StringUtil.formatWithDecimal(null, 3));
        // Duplicates are dropped, each item is wrapped in the quote string, and the items are
        // joined with commas.
        assertEquals("'a','b'", StringUtil.convertToString(Arrays.asList("a", "b", "a"), "'"));
    }

    @Test
    public void versionsAndNumberedNames_compareByNumbers() {
        // Versions compare segment by segment as numbers, so 10 > 9. "_" splits segments just as
        // "." does. Trailing zero segments are ignored, while an extra non-zero segment makes the
        // version greater.
        assertEquals(1, StringUtil.compareVersion("1.10", "1.9"));
        assertEquals(-1, StringUtil.compareVersion("1_2", "1.3"));
        assertEquals(0, StringUtil.compareVersion("1.2.0", "1.2"));
        assertEquals(1, StringUtil.compareVersion("1.2.1", "1.2"));
        // Digit runs compare as numbers: 10 > 9 although "1" < "9" as text. When one name is a
        // prefix of the other, the shorter name sorts first.
        assertTrue(StringUtil.compareTo("a2b10", "a2b9") > 0);
        assertTrue(StringUtil.compareTo("a1", "a1b2") < 0);
    }
}

/*
 * Checks SPManager: one shared instance whatever context it is obtained with, typed put and get
 * for String, int, long and boolean, defaults for keys that are absent, overwriting, and the two
 * ways of removing a key. The activity-built instance and the application lookups must return the
 * same object.
 */
package com.talvifen.library.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPManagerTest {

    @Test
    public void storesEachTypeAndRemoves() {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPManager sp = SPManager.getInstance(activity);
        // getInstance returns the same object for an activity and for the application, so values
        // written through one are read through the other.
        assertSame(sp, SPManager.getInstance(app));

        sp.put("userId", "u1");
        sp.put("count", 3);
        sp.put("time", 1700000000000L);
        sp.put("isRememberPwd", true);
        assertEquals("u1", SPManager.getInstance(app).get("userId", ""));
        assertEquals(3, sp.get("count", 0));
        assertEquals(1700000000000L, sp.get("time", 0L));
        assertTrue(sp.get("isRememberPwd", false));
        assertEquals("none", sp.get("absent", "none"));
        // An absent key gives back the default that was passed in, for each value type.
        assertEquals(-1, sp.get("absent", -1));

        sp.put("userId", "u2");
        assertEquals("u2", sp.get("userId", ""));
        sp.remove("userId");
        assertEquals("", sp.get("userId", ""));

        // removeKeyAndValue must accept an empty key and an absent key without throwing.
        // Afterwards the reads fall back to their defaults.
        sp.removeKeyAndValue("count");
        sp.removeKeyAndValue(""); // ignored
        sp.removeKeyAndValue("absent");
        assertEquals(0, sp.get("count", 0));
        assertFalse(sp.get("absent", false));
    }
}

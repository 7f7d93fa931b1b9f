/*
 * Round-trips values through SharedUtil's preference helpers, in the default file and in a named
 * one, and checks what missing or deleted keys return. The second test stores a Serializable list
 * and reads it back equal, both in the default file and in one named file.
 */
package com.qx.wz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripAndRemove() {
        SharedUtil.setPreferStr(context, "s", "text");
        SharedUtil.setPreferInt(context, "i", 7);
        // 1L << 40 lies beyond the int range, so it shows that longs are kept in full.
        SharedUtil.setPreferLong(context, "l", 1L << 40);
        SharedUtil.setPreferBool(context, "b", true);
        SharedUtil.setPreferFloat(context, "f", 1.5f);
        // The same key s in other_file holds a value separate from the one in the default file.
        SharedUtil.setPreferStr(context, "other_file", "s", "elsewhere");

        assertEquals("text", SharedUtil.getPreferStr(context, "s"));
        assertEquals(7, SharedUtil.getPreferInt(context, "i"));
        assertEquals(1L << 40, SharedUtil.getPreferLong(context, "l"));
        assertTrue(SharedUtil.getPreferBool(context, "b"));
        assertEquals(1.5f, SharedUtil.getPreferFloat(context, "f"), 0f);
        assertEquals("elsewhere", SharedUtil.getPreferStr(context, "other_file", "s", ""));
        // The three-argument getPreferStr takes a default. The two-argument form gives an empty
        // string for a missing or deleted key, and missing booleans read false.
        assertEquals("dflt", SharedUtil.getPreferStr(context, "missing", "dflt"));

        SharedUtil.delPrefer(context, "s");
        assertEquals("", SharedUtil.getPreferStr(context, "s"));
        assertFalse(SharedUtil.getPreferBool(context, "missing"));
    }

    @Test
    public void serializableObjectRoundTripsThroughBase64() {
        ArrayList<String> list = new ArrayList<>(List.of("a", "b"));
        SharedUtil.saveObject(context, "obj", list);
        // The list is read back by class and compares equal, so its contents survive saving.
        assertEquals(list, SharedUtil.getObject(context, "obj", ArrayList.class));

        SharedUtil.saveObject(context, "file", "obj", list);
        assertEquals(list, SharedUtil.getObject(context, "file", "obj", ArrayList.class));
    }
}

/*
 * Checks the null and blank helpers in ObjectUtil and StringUtil: which inputs throw, the message
 * the exception carries, and that passing values are returned as given.
 */
package com.qx.wz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChecksTest {

    @Test
    public void nullChecksThrowWithTheGivenMessage() {
        assertEquals("context == null",
                assertThrows(NullPointerException.class, () -> ObjectUtil.requireNonNull(null, "context == null")).getMessage());
        assertThrows(NullPointerException.class, () -> ObjectUtil.checkNonNull(null));
        Object o = new Object();
        // requireNonNull returns the very instance it was given.
        assertSame(o, ObjectUtil.requireNonNull(o, "unused"));
        assertTrue(ObjectUtil.isNull(null));
        assertFalse(ObjectUtil.nonNull(null));
    }

    @Test
    public void blankChecksTreatWhiteSpaceAsBlank() {
        assertTrue(StringUtil.isBlank(null));
        // Whitespace alone counts as blank; text with spaces around it does not.
        assertTrue(StringUtil.isBlank(" \t"));
        assertTrue(StringUtil.isNotBlank(" a "));
        assertEquals("ak is null!",
                assertThrows(IllegalArgumentException.class, () -> StringUtil.checkNotBlank("  ", "ak is null!")).getMessage());
        assertEquals("k", StringUtil.requireNotBlank("k", "unused"));
    }

    @Test
    public void numericIsDigitsOnly() {
        // isNumeric accepts digits only: the empty string, a sign and a decimal point all fail.
        assertTrue(StringUtil.isNumeric("1531212345678"));
        assertFalse(StringUtil.isNumeric(""));
        assertFalse(StringUtil.isNumeric("-1"));
        assertFalse(StringUtil.isNumeric("12.5"));
    }
}

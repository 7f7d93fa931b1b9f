/*
 * Two static parsers that trim and parse and never throw.
 */
package com.qx.wz.util.internal;

/**
 * Number parsing for values that may be missing: a blank or malformed value gives 0.
 */
public final class DataUtils {

    private DataUtils() {
        throw new IllegalStateException("No instance!");
    }

    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

/*
 * Static string tests for blank and numeric values, plus throwing forms that reject blank input.
 */
package com.qx.wz.utils;

/**
 * Blank checks: a string is blank when it is null, empty or only white space.
 */
public final class StringUtil {

    private StringUtil() {
        throw new IllegalStateException("No instance!");
    }

    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            // Uses Character.isWhitespace, so tabs and newlines count as blank: " \t\n" is blank
            // while "a " is not.
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * True for a non-empty run of decimal digits, such as "1531212345678".
     */
    public static boolean isNumeric(CharSequence str) {
        // An empty string is not numeric, and any sign or decimal point fails, so "-5" and "1.5"
        // give false. Character.isDigit also accepts non-ASCII decimal digits.
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static void checkNotBlank(CharSequence str, String message) {
        if (isBlank(str)) {
            // A null string fails here too, since isBlank treats null as blank.
            throw new IllegalArgumentException(message);
        }
    }

    public static String requireNotBlank(String str, String message) {
        checkNotBlank(str, message);
        return str;
    }
}

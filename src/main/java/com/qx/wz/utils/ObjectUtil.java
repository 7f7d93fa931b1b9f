/*
 * Static null helpers. The check form throws NullPointerException, and the require form returns
 * its argument with its static type kept.
 */
package com.qx.wz.utils;

/**
 * Null checks. The check methods throw and return nothing; the require methods hand the object
 * back so it can be assigned in one line.
 */
public final class ObjectUtil {

    private ObjectUtil() {
        throw new IllegalStateException("No instance!");
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }

    public static void checkNonNull(Object object) {
        checkNonNull(object, "object == null");
    }

    public static void checkNonNull(Object object, String message) {
        if (object == null) {
            // This throws NullPointerException, not IllegalArgumentException as StringUtil's
            // checks do.
            throw new NullPointerException(message);
        }
    }

    /**
     * The return type follows the argument, so String s = requireNonNull(name, "name") needs no
     * cast.
     */
    public static <T> T requireNonNull(T object, String message) {
        checkNonNull(object, message);
        return object;
    }
}

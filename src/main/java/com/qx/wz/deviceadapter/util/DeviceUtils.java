/*
 * Converts hex strings to bytes, one byte per string.
 */
package com.qx.wz.deviceadapter.util;

public final class DeviceUtils {

    private DeviceUtils() {
        throw new IllegalStateException("Non-instantiable class.");
    }

    /**
     * Turns hex byte strings such as {"B5", "62"} into the bytes they name.
     */
    public static byte[] Strings2Bytes(String[] hex) {
        byte[] bytes = new byte[hex.length];
        for (int i = 0; i < hex.length; i++) {
            // Example: "B5" parses to 181, and the cast keeps its low 8 bits, giving -75; a
            // non-hex string throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        return bytes;
    }
}

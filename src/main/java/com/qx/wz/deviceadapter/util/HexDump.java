/*
 * Renders bytes as a hex dump for logs.
 */
package com.qx.wz.deviceadapter.util;

public final class HexDump {

    private HexDump() {
        throw new IllegalStateException("Non-instantiable class.");
    }

    /**
     * Rows of 16 bytes, each "\n0x" with the 8-digit offset, the bytes in hex, then their
     * printable characters: "0x00000000 00 00 ... ........".
     */
    public static String dumpHexString(byte[] array) {
        StringBuilder result = new StringBuilder();
        // Each pass builds one row: 20 bytes give rows at offsets 0x00000000 and 0x00000010, the
        // second holding 4 bytes; an empty array gives an empty string.
        for (int offset = 0; offset < array.length; offset += 16) {
            int end = Math.min(offset + 16, array.length);
            result.append(String.format("\n0x%08X", offset));
            for (int i = offset; i < end; i++) {
                result.append(String.format(" %02X", array[i]));
            }
            result.append(' ');
            for (int i = offset; i < end; i++) {
                // Masking with 0xFF maps negative bytes to 128..255, so they print as 80..FF and
                // show as '.'.
                char c = (char) (array[i] & 0xFF);
                result.append(c >= ' ' && c <= '~' ? c : '.');
            }
        }
        return result.toString();
    }
}

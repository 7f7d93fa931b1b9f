/*
 * Validates GGA sentences by their shape and checksum; the class has no state.
 */
package com.qx.wz.locations.internal;

/**
 * Checks the GGA sentences that the app passes on for the RTCM service.
 */
final class GgaUtil {

    private GgaUtil() {
    }

    /**
     * True for "$xxGGA,...*hh" (a trailing CR LF allowed) whose two hex digits are the XOR of the
     * characters between '$' and '*'.
     */
    static boolean isGgaSentence(String gga) {
        if (gga == null) {
            return false;
        }
        String sentence = gga.trim();
        // '*' must sit three characters from the end, leaving exactly two checksum digits; star <
        // 7 rejects anything too short to hold "$xxGGA,".
        int star = sentence.length() - 3;
        if (star < 7 || sentence.charAt(0) != '$' || sentence.charAt(star) != '*'
                || !sentence.startsWith("GGA,", 3)) {
            return false;
        }
        int checksum = 0;
        for (int i = 1; i < star; i++) {
            checksum ^= sentence.charAt(i);
        }
        try {
            // A non-hex tail makes parseInt throw, and that counts as a mismatch.
            return checksum == Integer.parseInt(sentence.substring(star + 1), 16);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

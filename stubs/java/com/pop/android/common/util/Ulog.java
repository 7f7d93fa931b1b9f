// Stand-in for the maker's POP library (com.pop.android): its debug log, to logcat.
package com.pop.android.common.util;

import android.util.Log;

public class Ulog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

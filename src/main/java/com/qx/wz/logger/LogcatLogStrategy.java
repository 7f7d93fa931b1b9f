/*
 * Writes each message to Logcat at the given priority, but only when Utils.DEBUG is true.
 */
package com.qx.wz.logger;

import android.util.Log;

public class LogcatLogStrategy implements LogStrategy {

  @Override public void log(int priority, String tag, String message) {
    if(Utils.DEBUG){
      Log.println(priority, tag, message);
    }
  }
}

/*
 * One log output; the printer calls log only after isLoggable returns true.
 */
package com.qx.wz.logger;

/**
 * Receives every log call that the Logger hands on; isLoggable decides whether it is written.
 */
public interface LogAdapter {

  boolean isLoggable(int priority, String tag);

  void log(int priority, String tag, String message);
}

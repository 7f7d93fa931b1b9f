/*
 * Final sink for a log line once an adapter has accepted it.
 */
package com.qx.wz.logger;

/**
 * Where a formatted log line ends up: logcat, a file, ...
 */
public interface LogStrategy {

  void log(int priority, String tag, String message);
}

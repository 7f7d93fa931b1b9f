/*
 * Sends every log straight to logcat; isLoggable accepts all priorities and tags, so any filtering
 * is left to logcat.
 */
package com.qx.wz.logger;

/**
 * Writes every log to logcat through {@link LogcatLogStrategy}.
 */
public class AndroidLogAdapter implements LogAdapter {

  private final LogStrategy logStrategy = new LogcatLogStrategy();

  @Override public boolean isLoggable(int priority, String tag) {
    return true;
  }

  @Override public void log(int priority, String tag, String message) {
    logStrategy.log(priority, tag, message);
  }
}

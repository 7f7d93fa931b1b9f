/*
 * Holds the logger package's debug flag, copied from BuildConfig; the class cannot be
 * instantiated.
 */
package com.qx.wz.logger;

final class Utils {

  /**
   * Logcat output is on in debug builds only.
   */
  static final boolean DEBUG = BuildConfig.DEBUG;

  private Utils() {
    throw new IllegalStateException("No instance!");
  }
}

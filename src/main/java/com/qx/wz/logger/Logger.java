/*
 * Static facade over one shared LoggerPrinter. Adapters are added or cleared here, and each call
 * is formatted once and passed to all adapters in the order they were added.
 */
package com.qx.wz.logger;

/**
 * The static entry of the logger: each call goes to every added {@link LogAdapter}.
 */
public final class Logger {

  /**
   * These priorities equal android.util.Log's values, and CsvFormatStrategy's level names rely on
   * that.
   */
  public static final int VERBOSE = 2;
  public static final int DEBUG = 3;
  public static final int INFO = 4;
  public static final int WARN = 5;
  public static final int ERROR = 6;
  public static final int ASSERT = 7;

  private static final Printer printer = new LoggerPrinter();

  private Logger() {
    throw new IllegalStateException("No instance!");
  }

  public static void addLogAdapter(LogAdapter adapter) {
    printer.addAdapter(adapter);
  }

  public static void clearLogAdapters() {
    printer.clearLogAdapters();
  }

  /**
   * Returns the shared printer after setting a one-call tag for this thread.
   * Logger.t("GPS").d("fix") logs under "GPS", and the next call falls back to QX_LOGGER.
   */
  public static Printer t(String tag) {
    return printer.t(tag);
  }

  /**
   * Passes the tag and message through unformatted, and does not consume a tag set by t().
   */
  public static void log(int priority, String tag, String message, Throwable throwable) {
    printer.log(priority, tag, message, throwable);
  }

  public static void d(String message, Object... args) {
    printer.d(message, args);
  }

  public static void d(Object object) {
    printer.d(object);
  }

  public static void e(String message, Object... args) {
    printer.e(null, message, args);
  }

  public static void e(Throwable throwable, String message, Object... args) {
    printer.e(throwable, message, args);
  }

  public static void i(String message, Object... args) {
    printer.i(message, args);
  }

  public static void v(String message, Object... args) {
    printer.v(message, args);
  }

  public static void w(String message, Object... args) {
    printer.w(message, args);
  }

  public static void wtf(String message, Object... args) {
    printer.wtf(message, args);
  }

  public static void json(String json) {
    printer.json(json);
  }

  public static void xml(String xml) {
    printer.xml(xml);
  }
}

package com.qx.wz.logger;

public interface Printer {

  /**
   * Returns a Printer so a tag can be chained into a level call, as t(tag).d(...).
   */
  Printer t(String tag);

  void d(String message, Object... args);

  void d(Object object);

  void e(String message, Object... args);

  void e(Throwable throwable, String message, Object... args);

  void w(String message, Object... args);

  void i(String message, Object... args);

  void v(String message, Object... args);

  void wtf(String message, Object... args);

  /**
   * Formats the provided {@code json} and logs it
   *
   * @param json
   *     Serialized JSON String.
   */
  void json(String json);

  /**
   * Formats the provided {@code xml} and logs it
   *
   * @param xml
   *     Serialized XML String.
   */
  void xml(String xml);

  /**
   * Takes a raw priority and explicit tag, unlike the level shortcuts above.
   */
  void log(int priority, String tag, String message, Throwable throwable);

  void clearLogAdapters();

  void addAdapter(LogAdapter adapter);
}

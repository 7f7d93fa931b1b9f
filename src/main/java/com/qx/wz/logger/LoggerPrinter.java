/*
 * Central printer behind Logger. Each convenience method maps to a priority, formats its arguments
 * and takes the thread's pending tag. It then ends in the synchronized log, which adds any stack
 * trace, fills in defaults and offers the line to each adapter.
 */
package com.qx.wz.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Formats each call and hands it to the adapters whose isLoggable accepts it. A tag set through
 * t(tag) holds for the next call of the same thread only.
 */
class LoggerPrinter implements Printer {

  private static final String DEFAULT_TAG = "QX_LOGGER";

  /**
   * Kept per thread, so a tag set on one thread never labels another thread's log.
   */
  private final ThreadLocal<String> localTag = new ThreadLocal<>();
  /**
   * Copy-on-write, so adding or clearing adapters during a log call neither throws nor changes the
   * loop already running.
   */
  private final List<LogAdapter> logAdapters = new CopyOnWriteArrayList<>();

  @Override public Printer t(String tag) {
    if (tag != null) {
      localTag.set(tag);
    }
    return this;
  }

  @Override public void d(String message, Object... args) {
    log(Logger.DEBUG, null, message, args);
  }

  @Override public void d(Object object) {
    log(Logger.DEBUG, null, String.valueOf(object));
  }

  @Override public void e(String message, Object... args) {
    e(null, message, args);
  }

  @Override public void e(Throwable throwable, String message, Object... args) {
    log(Logger.ERROR, throwable, message, args);
  }

  @Override public void w(String message, Object... args) {
    log(Logger.WARN, null, message, args);
  }

  @Override public void i(String message, Object... args) {
    log(Logger.INFO, null, message, args);
  }

  @Override public void v(String message, Object... args) {
    log(Logger.VERBOSE, null, message, args);
  }

  @Override public void wtf(String message, Object... args) {
    log(Logger.ASSERT, null, message, args);
  }

  /**
   * Null or blank input, text starting with neither '{' nor '[', and unparseable JSON all log
   * "Invalid Json" at ERROR. Valid JSON is re-indented by two spaces and logged at DEBUG.
   */
  @Override public void json(String json) {
    try {
      String trimmed = json == null ? "" : json.trim();
      if (trimmed.startsWith("{")) {
        d(new JSONObject(trimmed).toString(2));
        return;
      }
      if (trimmed.startsWith("[")) {
        d(new JSONArray(trimmed).toString(2));
        return;
      }
      e("Invalid Json");
    } catch (JSONException e) {
      e("Invalid Json");
    }
  }

  @Override public void xml(String xml) {
    if (xml == null || xml.trim().isEmpty()) {
      d("Empty/Null xml content");
      return;
    }
    d(xml.trim());
  }

  @Override public synchronized void log(int priority, String tag, String message, Throwable throwable) {
    if (throwable != null) {
      // Example: the message "send failed" with an IOException becomes "send failed : " plus the
      // stack trace; a null message gives the stack trace alone.
      message = (message == null ? "" : message + " : ") + Log.getStackTraceString(throwable);
    }
    if (message == null || message.isEmpty()) {
      message = "Empty/NULL log message";
    }
    String logTag = tag == null ? DEFAULT_TAG : tag;
    for (LogAdapter adapter : logAdapters) {
      if (adapter.isLoggable(priority, logTag)) {
        adapter.log(priority, logTag, message);
      }
    }
  }

  @Override public void clearLogAdapters() {
    logAdapters.clear();
  }

  @Override public void addAdapter(LogAdapter adapter) {
    logAdapters.add(adapter);
  }

  private void log(int priority, Throwable throwable, String msg, Object... args) {
    String tag = localTag.get();
    localTag.remove();
    // Formatting happens only when arguments are given, so a message containing '%' but no
    // arguments is logged as is.
    log(priority, tag, args == null || args.length == 0 ? msg : String.format(msg, args), throwable);
  }
}

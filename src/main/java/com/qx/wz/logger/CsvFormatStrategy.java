/*
 * Writes log lines as CSV into a single file. The Builder fixes the folder once. Each log call
 * then formats a line, makes sure the folder exists and appends the line, opening and closing the
 * file every time. Calls on one instance are serialized, so lines from several threads are written
 * whole.
 */
package com.qx.wz.logger;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends one CSV line a log, "time,level,tag,message", to logs_0.csv in its folder (by default
 * "logger" under external storage). Line breaks in the message become spaces.
 */
public class CsvFormatStrategy implements LogStrategy {

  static final String FILE_NAME = "logs_0.csv";

  private final File folder;
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.US);

  private CsvFormatStrategy(Builder builder) {
    // The default folder is resolved once, when the strategy is built.
    folder = new File(builder.folder != null ? builder.folder
        : Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "logger");
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Synchronized because SimpleDateFormat is not thread-safe and so that each line is appended
   * whole. message must not be null; LoggerPrinter ensures this by replacing null or empty text.
   */
  @Override public synchronized void log(int priority, String tag, String message) {
    String line = dateFormat.format(new Date()) + "," + level(priority) + "," + tag + ","
        + message.replace("\r\n", " ").replace('\n', ' ') + "\n";
    // If the folder is missing and cannot be created, the line is dropped without any report.
    if (!folder.isDirectory() && !folder.mkdirs()) {
      return;
    }
    try (FileWriter writer = new FileWriter(new File(folder, FILE_NAME), true)) {
      writer.append(line);
    } catch (IOException e) {
      Log.w("CsvFormatStrategy", "log line not written: " + e);
    }
  }

  private static String level(int priority) {
    switch (priority) {
      case Log.VERBOSE: return "VERBOSE";
      case Log.DEBUG: return "DEBUG";
      case Log.INFO: return "INFO";
      case Log.WARN: return "WARN";
      case Log.ERROR: return "ERROR";
      case Log.ASSERT: return "ASSERT";
      default: return "UNKNOWN";
    }
  }

  public static final class Builder {
    private String folder;

    private Builder() {
    }

    public Builder folder(String folder) {
      this.folder = folder;
      return this;
    }

    public CsvFormatStrategy build() {
      return new CsvFormatStrategy(this);
    }
  }
}

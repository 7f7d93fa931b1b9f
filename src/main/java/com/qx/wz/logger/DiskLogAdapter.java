/*
 * Adapter that writes every log to disk through a LogStrategy, by default a CsvFormatStrategy with
 * its default folder. isLoggable accepts everything, so each call reaches the file.
 */
package com.qx.wz.logger;

/**
 * Writes every log as a CSV line into a folder, through {@link CsvFormatStrategy}.
 */
public class DiskLogAdapter implements LogAdapter {

  private final LogStrategy formatStrategy;

  public DiskLogAdapter() {
    this(CsvFormatStrategy.newBuilder().build());
  }

  public DiskLogAdapter(LogStrategy formatStrategy) {
    this.formatStrategy = formatStrategy;
  }

  @Override public boolean isLoggable(int priority, String tag) {
    return true;
  }

  @Override public void log(int priority, String tag, String message) {
    formatStrategy.log(priority, tag, message);
  }
}

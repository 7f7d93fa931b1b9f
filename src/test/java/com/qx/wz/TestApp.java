/*
 * Host application whose onCreate points Config.sLogFolder at LOG_FOLDER, a fixed folder under
 * java.io.tmpdir that the log tests read back.
 */
package com.qx.wz;

import android.app.Application;

import com.qx.wz.common.config.Config;

import java.io.File;

/**
 * The host app of the tests: like an app, it sets the SDK's log folder before any SDK class
 * logs, so BLog's disk adapter writes into a folder the tests know.
 */
public class TestApp extends Application {

    /**
     * BLogTest opens logs_0.csv inside this folder.
     */
    public static final File LOG_FOLDER = new File(System.getProperty("java.io.tmpdir"), "qx-sdk-test-logs");

    @Override
    public void onCreate() {
        super.onCreate();
        Config.sLogFolder = LOG_FOLDER.getAbsolutePath();
    }
}

/*
 * Builds the magic SDK's log folder paths once, as ROOT_PATH/.magic/java and ROOT_PATH/.magic/jni;
 * the class cannot be instantiated.
 */
package com.qx.wz.magic.util;

import com.qx.wz.common.config.Config;

import java.io.File;

/**
 * Folders of the magic SDK's logs, under Config.ROOT_PATH as it stands when this class loads:
 * JAVA_LOG_PATH for the Java side's disk log, LOG_PATH for the native engine's log.
 */
public final class SdkUtil {

    private static final String SDK_FOLDER = Config.ROOT_PATH + File.separator + ".magic";

    public static final String JAVA_LOG_PATH = SDK_FOLDER + File.separator + "java";

    public static final String LOG_PATH = SDK_FOLDER + File.separator + "jni";

    /**
     * Throwing here stops even reflective instantiation.
     */
    private SdkUtil() {
        throw new IllegalStateException("No instance!");
    }
}

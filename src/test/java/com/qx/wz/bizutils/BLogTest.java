/*
 * Checks that BLog error calls, with and without a numeric code, are written as CSV lines to
 * logs_0.csv in TestApp.LOG_FOLDER.
 */
package com.qx.wz.bizutils;

import static org.junit.Assert.assertTrue;

import com.qx.wz.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BLogTest {

    @Test
    public void debugLogLandsAsCsvLineInLogFolder() throws Exception {
        // nanoTime makes the message unique, so lines left in the shared file by earlier runs
        // cannot match.
        String message = "disk-" + System.nanoTime();
        BLog.e("E1", message);
        BLog.e("NET", 42, message);

        String csv = new String(Files.readAllBytes(new File(TestApp.LOG_FOLDER, "logs_0.csv").toPath()),
                StandardCharsets.UTF_8);
        // The trailing newline makes the message end the line, so only this exact text matches
        // after the 13-digit number.
        assertTrue(csv, Pattern.compile(",ERROR,QX_LOGGER,#DEBUG,\\d{13},E1," + message + "\n").matcher(csv).find());
        assertTrue(csv, Pattern.compile("#NET,\\d{13},42," + message + "\n").matcher(csv).find());
    }
}

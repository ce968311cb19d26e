/*
 * Tests the static logger Log: initLogger replaces the tag and flags from the app's config, and
 * entries reach a per-tag file only while writing to file is on. Log keeps these settings in
 * static fields that every test shares, so each test runs between a reflective save and restore of
 * them, and values set in one test do not reach the next.
 */
package com.bririnex.phonetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /**
     * ReflectionHelpers finds these by name, so each entry must match a static field of Log
     * exactly; saved holds each value at the same index.
     */
    private static final String[] SETTINGS = {"LOG_TAG", "sDebug", "sWriteLogToFile", "filePath", "parameterLoader"};
    private final Object[] saved = new Object[SETTINGS.length];

    @Before
    public void saveSettings() {
        for (int i = 0; i < SETTINGS.length; i++) {
            saved[i] = ReflectionHelpers.getStaticField(Log.class, SETTINGS[i]);
        }
    }

    @After
    public void restoreSettings() {
        for (int i = 0; i < SETTINGS.length; i++) {
            ReflectionHelpers.setStaticField(Log.class, SETTINGS[i], saved[i]);
        }
    }

    // InitLogger takes the tag, the flags and the folder from config.xml.
    @Test
    public void initLoggerReadsConfig() {
        String folder = ReflectionHelpers.getStaticField(Log.class, "filePath");
        // The flags are set opposite to the config's values, so the checks below prove that
        // initLogger overwrote them.
        Log.setDebug(false);
        Log.setWriteLogToFile(true);

        Log.initLogger(RuntimeEnvironment.getApplication());

        assertEquals("AstraInstallation", Log.LOG_TAG);
        assertTrue(Log.isDebugEnabled());
        assertFalse(Log.isWriteLogToFileEnabled());
        assertEquals(folder, ReflectionHelpers.getStaticField(Log.class, "filePath"));
    }

    // With write-to-file on, entries are appended to <folder>/<tag>_Log.txt with their
    // severity; with it off, no file is written.
    @Test
    public void writesEntriesToFileOnlyWhenOn() throws Exception {
        File folder = new File((String) ReflectionHelpers.getStaticField(Log.class, "filePath"));
        // Entries are appended into this folder, so it has to exist before logging.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        Log.setTag("LogTest");
        File logFile = new File(folder, "LogTest_Log.txt");
        // Removing any earlier file makes the startsWith check see this run's first entry.
        logFile.delete();

        Log.setWriteLogToFile(false);
        Log.e("not written");
        assertFalse(logFile.exists());

        Log.setWriteLogToFile(true);
        Log.e("first entry");
        Log.w("second entry");
        String content = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(content, content.startsWith("ERROR: first entry ----- "));
        assertTrue(content, content.contains("WARN: second entry ----- "));
        assertFalse(content, content.contains("not written"));
        logFile.delete();
    }
}

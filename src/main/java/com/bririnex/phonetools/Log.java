package com.bririnex.phonetools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class that provides access to log functionality, configurable through loaded parameters.
 */
public class Log {


    /**
     * Enum type of log entry.
     */
    private enum ELogType {
        EL_ERROR,
        EL_WARN,
        EL_INFO,
        EL_DEBUG,
        EL_VERBOSE
    }

    /**
     * Package-visible and replaced by setTag. It also forms the log file name.
     */
    static String LOG_TAG = "PhoneTools";

    private static boolean sDebug = true;
    private static boolean sWriteLogToFile = false;

    /**
     * Evaluated once when the class loads; setFilePath only appends to it.
     */
    private static String filePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Initialize logger properties based on the loaded configuration parameters.
     * @param context The calling application context.
     */
    public static void initLogger(Context context) {

        // If a loader call throws, settings applied before it remain and the rest keep their
        // defaults.
        try {

            // create the parameter loader
            parameterLoader = new ParameterLoaderImpl(context);

            // load tag name
            setTag(parameterLoader.getString("debug_tag_name"));

            // load enabled flag
            setDebug(parameterLoader.getBoolean("debug_enabled"));

            // load log to file flag
            setWriteLogToFile(parameterLoader.getBoolean("debug_log_write_to_file"));

            // load path to append log file
            setFilePath(parameterLoader.getString("path_to_logs_folder"));

        }
        catch (Exception ex) {
            android.util.Log.e("InitLogger", "Error loading configuration params. " + ex.getMessage());
        }
    }

    /**
     * Assigned only by initLogger.
     */
    private static ParameterLoader parameterLoader;


    /**
     * Sets the new file path.
     * @param newFilePath Path to append to actual location to append log file path.
     */
    public static void setFilePath(String newFilePath) {

        if (!TextUtils.isEmpty(newFilePath)) {
            // Appends rather than replaces, so the value needs its own leading separator. A second
            // call extends the path again; for example, "/sdcard" plus "/logs" gives
            // "/sdcard/logs".
            filePath += newFilePath;
        }
    }

    /**
     * Sets the tag.
     * @param tag Tag used en Log entries.
     */
    public static void setTag(String tag) {
        // null is accepted, which makes the file name "null_Log.txt".
        LOG_TAG = tag;
    }

    /**
     * Set log to console enabled/disabled.
     * @param debug Flag to set log to console enabled.
     */
    public static void setDebug(boolean debug){
        Log.sDebug = debug;
    }

    /**
     * Set log to file enabled or disabled.
     * @param writeLogToFile Flag to set log to file enabled.
     */
    public static void setWriteLogToFile(boolean writeLogToFile){
        Log.sWriteLogToFile = writeLogToFile;
    }

    /**
     * Get the flag indicating if the debug is enabled.
     * @return True if debug enabled, false otherwise.
     */
    public static boolean isDebugEnabled(){
        return sDebug;
    }

    /**
     * Get the flag indicating if write log to file is enabled.
     * @return True if log to file is enabled, false otherwise.
     */
    public static boolean isWriteLogToFileEnabled(){
        return sWriteLogToFile;
    }


    /**
     * Perform a log entry with a debug priority (if debug enabled).
     * @param message The entry message.
     * @return Always 0.
     */
    public static int d(String message){

        // Console and file output are controlled separately, so either can be on without the
        // other.
        if (sDebug) {
            android.util.Log.d(LOG_TAG, formatMessage(message));
        }

        if (sWriteLogToFile) {
            appendLog(message, ELogType.EL_DEBUG);
        }
        return 0;
    }

    /**
     * Perform a log entry with a error priority (if console writting enabled).
     * @param message The entry message.
     * @return Always 0.
     */
    public static int e(String message){

        if (sDebug) {
            android.util.Log.e(LOG_TAG, formatMessage(message));
        }

        if (sWriteLogToFile) {
            appendLog(message, ELogType.EL_ERROR);
        }

        return 0;
    }

    /**
     * Perform a log entry with a info priority (if console writting enabled).
     * @param message The entry message.
     * @return Always 0.
     */
    public static int i(String message){

        if (sDebug) {
            android.util.Log.i(LOG_TAG, formatMessage(message));
        }

        if (sWriteLogToFile) {
            appendLog(message, ELogType.EL_INFO);
        }

        return 0;
    }

    /**
     * Perform a log entry with a verbose priority (if console writting enabled).
     * @param message The entry message.
     * @return Always 0.
     */
    public static int v(String message){

        if (sDebug) {
            android.util.Log.v(LOG_TAG, formatMessage(message));
        }

        if (sWriteLogToFile) {
            appendLog(message, ELogType.EL_VERBOSE);
        }

        return 0;
    }

    /**
     * Perform a log entry with a warn priority (if console writting enabled).
     * @param message The entry message.
     * @return Always 0.
     */
    public static int w(String message){

        if (sDebug) {
            android.util.Log.w(LOG_TAG, formatMessage(message));
        }

        if (sWriteLogToFile) {
            appendLog(message, ELogType.EL_WARN);
        }

        return 0;
    }

    /**
     * Append an entry to the log file.
     * @param message The entry message.
     * @param severity The log entry severity.
     */
    private static void appendLog(String message, ELogType severity) {

        // Any severity not matched below stays VERBOSE.
        String severityStr = "VERBOSE: ";
        switch (severity) {
            case EL_ERROR:
                severityStr = "ERROR: ";
                break;

            case EL_WARN:
                severityStr = "WARN: ";
                break;

            case EL_INFO:
                severityStr = "INFO: ";
                break;

            case EL_DEBUG:
                severityStr = "DEBUG: ";
                break;

            default:
                severityStr = "VERBOSE: ";
                break;


        }
        // For example, tag "PhoneTools" writes to "PhoneTools_Log.txt" inside filePath.
        File logFile = new File(filePath + File.separator + LOG_TAG + "_Log.txt");

        // The folder is not created here. If it is missing, creation throws and the write below
        // fails too; both failures reach logcat only.
        if (!logFile.exists()) {
            try {
                if (logFile.createNewFile()) {
                    android.util.Log.e(LOG_TAG, "no existe fichero, creado");
                }
            } catch (Exception ex) {
                android.util.Log.e(LOG_TAG, ex.getLocalizedMessage());
            }
        }

        BufferedWriter buf = null;
        try {

            // Locale.US and GMT make the timestamp format independent of device settings; the
            // offset always prints as +0000.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = new Date();

            //BufferedWriter for performance, true to set append to file flag
            buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(severityStr + formatMessage(message) + " ----- " + formatter.format(date));
            buf.newLine();
            buf.newLine();
            buf.close();
            buf = null;
        }
        catch (Exception ex) {
            android.util.Log.e(LOG_TAG, ex.getLocalizedMessage());
        }
        finally {
            // Closes the file after a failed write too.
            try {
                if (buf != null)
                    buf.close();
            } catch (Exception ex) {
                android.util.Log.e(LOG_TAG, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Format the log message; the message is currently returned unchanged.
     */
    private static String formatMessage(String message) {
        // Every console and file entry passes through here, so a change affects both outputs.
        return message;
    }
}

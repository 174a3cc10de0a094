package com.dorvilor.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

/** Artisan specific debugging library */
public class ArtisanDebug {
    /**
     * Verbose logging level
     */
    public static final int VERBOSE = 0;

    /**
     * Info logging level
     */
    public static final int INFO = 1;

    /**
     * Debug logging level
     */
    public static final int DEBUG = 2;

    /**
     * Warn logging level
     */
    public static final int WARN = 3;

    /**
     * Error logging level
     */
    public static final int ERROR = 4;

    private static String logTag = "ARTISAN";

    private static PrintStream logWriter;

    /**
     * Checked by every logging call and by init. When false, nothing reaches LogCat or the file.
     */
    private static boolean enabled = true;

    /**
     * Off by default, so a file opened by init receives nothing until enableLogStorage is called.
     */
    private static boolean storeLogs = false;

    /**
     * Public and mutable, so it can change without going through setLogLevel. A message is emitted
     * only when logLevel is at or below its level, so VERBOSE (0) lets everything through and
     * ERROR (4) passes errors only.
     */
    public static int logLevel = VERBOSE;

    /**
     * Opens the log file in append mode and initializes the log stream.
     *
     * @param context
     *            Application context
     * @param filename
     *            name of the log file
     */
    public static void init(Context context, String filename) {
        // While logging is disabled, no file is opened; a later enable does not reopen it without
        // another init call.
        if (!enabled) {
            return;
        }
        // Only the first successful init opens a file; later calls keep the existing stream even
        // if they give a different filename.
        if (logWriter != null) {
            return;
        }
        try {
            // MODE_APPEND keeps earlier content, so the file grows across runs.
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_APPEND);
            logWriter = new PrintStream(fos);
        } catch (Exception e) {
            // On failure logWriter stays null and file output is silently skipped from then on.
            Log.e(logTag, "Error in creating Log File: " + e.getMessage());
        } finally {
            if (logWriter != null) {
                // Goes through writeToLogFile, so this marker is written only when storeLogs is
                // already true.
                writeToLogFile("New Log file created...");
            }
        }
    }

    /**
     * Logs at DEBUG level with asterisk banners so it stands out.
     */
    public static void important(String msg) {
        String tag = callerInfo();
        ArtisanDebug.d(tag, "******* " + msg + " *******");
    }

    /**
     * Logs the message with info logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     */
    public static void i(String msg) {
        i(callerInfo(), msg);
    }

    /**
     * Logs the message with info logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     * @param tr
     *            throwable
     */
    public static void i(String msg, Throwable tr) {
        i(callerInfo(), msg, tr);
    }

    /**
     * Logs the message with given tag and logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     */
    public static void i(String tag, String msg) {
        if (enabled && logLevel <= INFO) {
            // The tag already holds caller info when reached from the one-argument overload. A
            // second callerInfo is computed here at another stack depth, so the two parts can name
            // different frames.
            tag = tag + callerInfo();
            Log.i(tag, msg);
            writeToLogFile(tag + " " + msg);
        }
    }

    /**
     * Logs the message with given tag, logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     * @param tr
     *            the throwable
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (enabled && logLevel <= INFO) {
            tag = tag + callerInfo();
            Log.i(tag, msg, tr);
            writeToLogFile(tag + " " + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Logs the message with verbose logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     */
    public static void v(String msg) {
        v(callerInfo(), msg);
    }

    /**
     * Logs the message with verbose logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     * @param tr
     *            throwable
     */
    public static void v(String msg, Throwable tr) {
        v(callerInfo(), msg, tr);
    }

    /**
     * Logs the message with given tag and logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     */
    public static void v(String tag, String msg) {
        if (enabled && logLevel <= VERBOSE) {
            tag = tag + callerInfo();
            Log.v(tag, msg);
            writeToLogFile(tag + " " + msg);
        }
    }

    /**
     * Logs the message with given tag, logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     * @param tr
     *            the throwable
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (enabled && logLevel <= VERBOSE) {
            tag = tag + callerInfo();
            Log.v(tag, msg, tr);
            writeToLogFile(tag + " " + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Logs the message with debug logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     */
    public static void d(String msg) {
        d(callerInfo(), msg);
    }

    /**
     * Logs the message with debug logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     * @param tr
     *            throwable
     */
    public static void d(String msg, Throwable tr) {
        d(callerInfo(), msg, tr);
    }

    /**
     * Logs the message with given tag and logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     */
    public static void d(String tag, String msg) {
        if (enabled && logLevel <= DEBUG) {
            tag = tag + callerInfo();
            Log.d(tag, msg);
            writeToLogFile(tag + " " + msg);
        }
    }

    /**
     * Logs the message with given tag, logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     * @param tr
     *            the throwable
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (enabled && logLevel <= DEBUG) {
            tag = tag + callerInfo();
            Log.d(tag, msg, tr);
            writeToLogFile(tag + " " + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Logs the message with warn logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     */
    public static void w(String msg) {
        w(callerInfo(), msg);
    }

    /**
     * Logs the message with warn logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     * @param tr
     *            throwable
     */
    public static void w(String msg, Throwable tr) {
        w(callerInfo(), msg, tr);
    }

    /**
     * Logs the message with given tag and logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     */
    public static void w(String tag, String msg) {
        if (enabled && logLevel <= WARN) {
            tag = tag + callerInfo();
            Log.w(tag, msg);
            writeToLogFile(tag + " " + msg);
        }
    }

    /**
     * Logs the message with given tag, logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     * @param tr
     *            the throwable
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (enabled && logLevel <= WARN) {
            tag = tag + callerInfo();
            Log.w(tag, msg, tr);
            writeToLogFile(tag + " " + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Logs the message with error logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     */
    public static void e(String msg) {
        e(callerInfo(), msg);
    }

    /**
     * Logs the message with error logging level Appends the caller class name before the message
     *
     * @param msg
     *            the message
     * @param tr
     *            throwable
     */
    public static void e(String msg, Throwable tr) {
        e(callerInfo(), msg, tr);
    }

    /**
     * Logs the message with given tag and logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     */
    public static void e(String tag, String msg) {
        if (enabled && logLevel <= ERROR) {
            tag = tag + callerInfo();
            Log.e(tag, msg);
            writeToLogFile(tag + " " + msg);
        }
    }

    /**
     * Logs the message with given tag, logging level
     *
     * @param tag
     *            the tag
     * @param msg
     *            the message
     * @param tr
     *            the throwable
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (enabled && logLevel <= ERROR) {
            tag = tag + callerInfo();
            Log.e(tag, msg, tr);
            writeToLogFile(tag + " " + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Writes the message to log file
     *
     * @param msg
     *            the message
     */
    private static void writeToLogFile(String msg) {
        // Needs both an open stream and storage enabled; either missing drops the line.
        if (logWriter != null && storeLogs) {
            logWriter.println(new Date(System.currentTimeMillis()).toString() + " :  " + msg);
            // Flushes after every line so entries survive a crash, at the cost of one write per
            // message.
            logWriter.flush();
        }
    }

    /**
     * Stops writing to log file.
     */
    public static void close() {
        // Nothing to close if init never opened a file or close was already called.
        if (logWriter != null) {
            logWriter.close();
        }
        logWriter = null;
    }

    /**
     * Returns the class, method and line of the caller, skipping the logging methods on the stack.
     *
     * @return calling class description.
     */
    private static String callerInfo() {
        // The frame depth is fixed at 4, which fits only a particular call chain into this class.
        // A different path, such as calling a tag overload directly, can name a logging method
        // instead of the real caller.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String caller = stack[4].getClassName();
        // Keeps only the simple class name, so "a.b.Foo" becomes "Foo".
        caller = caller.substring(caller.lastIndexOf(".") + 1);
        String method = stack[4].getMethodName();
        int lineNumber = stack[4].getLineNumber();

        // Returns an empty string for ArtisanDebug itself, leaving the tag without caller info.
        if(caller.equals("ArtisanDebug")) {
            caller="";
        } else
        if(stack[4].toString().contains("EventHandler_")) {
            caller = caller+" @ line: "+lineNumber;
        } else {
            caller = caller +"#"+method+"():"+lineNumber;
        }

        return caller;
    }

    public static boolean isEnableLog() {
        return enabled;
    }

    /**
     * Turns on Artisan Debug Library. Logs to LogCat will be visible
     */
    public static void enableArtisanLog() {
        enabled = true;
    }

    /**
     * Turns off Artisan Debug Library. Logs to LogCat will not be visible
     */
    public static void disableArtisanLog() {
        enabled = false;
    }

    public static void disableLogStorage() {
        storeLogs = false;
    }

    public static void enableLogStorage() {
        storeLogs = true;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

}

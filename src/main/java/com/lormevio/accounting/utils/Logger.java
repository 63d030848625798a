package com.lormevio.accounting.utils;

import android.util.Log;

/**
 * Writes to the system log under a tag. A message with arguments is a format; a single
 * Throwable argument is logged with its stack trace.
 */
public class Logger {

    private final String tag;

    public Logger() {
        this("jz");
    }

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public void info(String message) {
        log(Log.INFO, message);
    }

    public void error(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    private void log(int priority, String message, Object... args) {
        Throwable error = null;
        if (args.length == 1 && args[0] instanceof Throwable) {
            error = (Throwable) args[0];
        } else if (args.length == 1 && !message.contains("%")) {
            message = message + " " + args[0];
        } else if (args.length > 0) {
            message = String.format(message, args);
        }
        Log.println(priority, tag, error == null ? message : message + "\n" + Log.getStackTraceString(error));
    }
}

/*
 * Single shared wrapper that forwards debug and info calls to the Logger library, whose level is
 * set to NONE when the class loads, so these calls print nothing.
 */
package com.dorrezo.reader.utils;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

public class LogUtils
{

    static {
        Logger.init().logLevel(LogLevel.NONE);
    }
    private static LogUtils instance = new LogUtils();

    private LogUtils()
    {
    }

    public static LogUtils getInstance()
    {
        return instance;
    }

    public void log(Object object)
    {
        Logger.d(object);
    }

    public void debug(String message) {
        Logger.d(message);
    }

    public void debug(String tag, String message) {
        Logger.t(tag).d(message);
    }

    public void info(String message) {
        Logger.i(message);
    }
}

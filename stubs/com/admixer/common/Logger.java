// Plain stand-in for the AdMixer ad SDK's log switch: keeps the level; logs nothing,
// makes no network calls.
package com.admixer.common;

public final class Logger {
    public enum LogLevel { Verbose, Debug, Info, Warn, Error, None }

    private static LogLevel level = LogLevel.None;

    private Logger() {
    }

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }
}

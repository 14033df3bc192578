// Plain stand-in for the AdMixer ad SDK's log switch: logs nothing.
package com.admixer.common;

public final class Logger {
    public enum LogLevel { Verbose }

    public static void setLogLevel(LogLevel logLevel) {
    }
}

// Stand-in for MoPub's MoPubLog: only the log level that the SDK configuration takes.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        DEBUG
    }
}

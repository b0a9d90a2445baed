// Stand-in for Kalle's LoggerInterceptor: logs each request and its answer under the tag, when
// enabled.
package com.yanzhenjie.kalle.connect.http;

import android.util.Log;

public class LoggerInterceptor {
    private final String tag;
    private final boolean enable;

    public LoggerInterceptor(String tag, boolean enable) {
        this.tag = tag;
        this.enable = enable;
    }

    public void log(String exchange) {
        if (enable) {
            Log.i(tag, exchange);
        }
    }
}

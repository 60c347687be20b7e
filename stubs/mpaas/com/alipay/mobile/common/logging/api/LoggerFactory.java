// Stand-in for the mPaaS logging library (not served by any registry): the trace logger, written to logcat.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

public final class LoggerFactory {
    private static final TraceLogger TRACE_LOGGER = new TraceLogger();

    private LoggerFactory() {
    }

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static class TraceLogger {
        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}

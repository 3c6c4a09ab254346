/*
 * Wraps android.util.Log and forwards a message only when the static logLevel is at least the rank
 * of that call's severity. A higher level lets more through. All callers share the one static
 * setting.
 */
package com.talmerex.live_session.util;

import android.util.Log;

public class LogUtil {
	private static final int LOGLEVEL_NO = 0;
	private static final int LOGLEVEL_ERROR = 1;
	private static final int LOGLEVEL_WARNING = 2;
	private static final int LOGLEVEL_INFO = 3;
	private static final int LOGLEVEL_DEBUG = 4;
	private static final int LOGLEVEL_VERBOSE = 5;
	private static final int LOGLEVEL_ALL = 6;

	/**
	 * The default of 6 lets every wrapper log. Setting 0 silences them all, and setting 1 keeps
	 * only errors.
	 */
	private static int logLevel = LOGLEVEL_ALL;

    public static void e(String tag, String msg) {
        if (logLevel >= LOGLEVEL_ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logLevel >= LOGLEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel >= LOGLEVEL_WARNING) {
            Log.w(tag, msg);
        }
    }
    public static void v(String tag, String msg) {
        if (logLevel >= LOGLEVEL_VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logLevel >= LOGLEVEL_INFO) {
            Log.i(tag, msg);
        }
    }

    /**
     * The value is stored unchecked: values of 5 or above let every call through, and values of 0
     * or below block every call.
     */
    public static void setLoglevel(int level) {
        logLevel = level;
    }
}

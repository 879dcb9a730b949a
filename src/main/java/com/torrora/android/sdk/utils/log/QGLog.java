package com.torrora.android.sdk.utils.log;

import android.util.Log;

/**
 * The SDK's debug log: d prints only in debug mode, which the host turns on with the "QGDebug"
 * meta-data or the "qg.debug" system property.
 */
public final class QGLog {

    private static Boolean debugMod;

    private QGLog() {
    }

    public static boolean getDebugMod() {
        if (debugMod == null) {
            debugMod = Boolean.getBoolean("qg.debug");
        }
        return debugMod;
    }

    public static void setDebugMod(boolean debug) {
        debugMod = debug;
    }

    public static void d(String tag, String msg) {
        if (getDebugMod()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

/*
 * Static logging helper with a private constructor, so it is never instantiated.
 */
package com.torrora.android.sdk.utils.log;

import android.util.Log;

/**
 * The SDK's debug log: d prints only in debug mode, which the "qg.debug" system property turns on.
 */
public final class QGLog {

    private QGLog() {
    }

    public static boolean getDebugMod() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; an
        // absent property or any other value means off.
        return Boolean.getBoolean("qg.debug");
    }

    public static void d(String tag, String msg) {
        if (getDebugMod()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

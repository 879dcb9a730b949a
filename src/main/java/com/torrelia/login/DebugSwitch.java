/*
 * Holds a process-wide debug mode: 0 until setMode is called, then 1 when enabled or -1 when not.
 */
package com.torrelia.login;

public final class DebugSwitch {

    public static final DebugSwitch INSTANCE = new DebugSwitch();
    private static int mode;

    private DebugSwitch() {
    }

    public final void setMode(boolean enabled) {
        mode = enabled ? 1 : -1;
    }

    public final int getMode() {
        return mode;
    }
}

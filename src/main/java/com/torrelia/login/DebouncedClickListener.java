/*
 * Wraps a click listener so that clicks coming less than 1500 ms after the last forwarded one are
 * dropped.
 */
package com.torrelia.login;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {

    private final View.OnClickListener delegate;
    private long lastClickTime = 0;
    private static final long CLICK_INTERVAL = 1500L;

    public DebouncedClickListener(View.OnClickListener listener) {
        this.delegate = listener;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= CLICK_INTERVAL) {
            delegate.onClick(v);
            // The time is stamped after the delegate returns, so a slow handler extends the quiet
            // period; the initial 0 lets the first click through.
            lastClickTime = System.currentTimeMillis();
        }
    }
}

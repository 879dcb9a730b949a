/*
 * Wraps a Button with at most one CountDownTimer at a time. startCountdown disables the button and
 * shows the remaining seconds. release stops the timer without enabling the button again.
 */
package com.sdk.login

import android.os.CountDownTimer
import android.view.View
import android.widget.Button

/**
 * A send-code button that, once a code is sent, stays disabled for 60 seconds showing the seconds
 * left, then shows its text again.
 */
class CountdownButton(private val button: Button) {

    private var timer: CountDownTimer? = null

    fun setClickListener(listener: View.OnClickListener?) {
        button.setOnClickListener(listener)
    }

    /** text is what the button shows again when the countdown ends. */
    fun startCountdown(text: String) {
        // A running countdown is cancelled first, so a second send restarts the full 60 s instead
        // of running two timers on one button.
        timer?.cancel()
        button.isEnabled = false
        timer = object : CountDownTimer(60 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 42800 ms left shows "42s".
                button.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                button.text = text
                button.isEnabled = true
            }
        }.start()
    }

    fun release() {
        timer?.cancel()
        timer = null
    }
}

/*
 * Runs the given callback at once on the caller's thread, adding nothing.
 */
package com.torrelia.login

object CallbackRunner {
    fun execute(callback: () -> Unit) {
        callback()
    }
}

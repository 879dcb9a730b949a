/*
 * Lifecycle hooks taking any object; each body is empty.
 */
package com.torrelia.login

object LifecycleHelper {
    fun onContextAttached(context: Any) { /* no-op */ }

    fun onActivityStarted(activity: Any) { /* no-op */ }

    fun onActivityStopped(activity: Any) { /* no-op */ }
}

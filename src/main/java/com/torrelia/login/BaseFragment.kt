/*
 * Subscribes a screen to the default EventBus from onStart to onStop, but only when its class has
 * a public @Subscribe method.
 */
package com.torrelia.login

import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the SDK's screens inside an activity. presenter is the hosting activity, which takes
 * the screen's actions; onBackPressed gets the back presses (BackPressHelper). A screen with
 * @Subscribe methods gets EventBus events while started.
 */
abstract class BaseFragment : Fragment() {

    var presenter: SwitchAccountView? = null

    /** Returns true when the back press was handled here. */
    open fun onBackPressed(): Boolean = false

    override fun onStart() {
        super.onStart()
        val bus = EventBus.getDefault()
        // EventBus.register throws for a class with no @Subscribe methods, so the reflection scan
        // keeps plain screens out. isRegistered guards against registering twice across repeated
        // onStart calls.
        if (!bus.isRegistered(this) && javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            bus.register(this)
        }
    }

    override fun onStop() {
        EventBus.getDefault().let { if (it.isRegistered(this)) it.unregister(this) }
        super.onStop()
    }
}

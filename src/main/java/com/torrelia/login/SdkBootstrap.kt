package com.torrelia.login

object SdkBootstrap {

    /**
     * The argument is accepted as Any and ignored; calling this changes nothing.
     */
    fun init(context: Any) {
        // Nothing is set up here.
    }
}

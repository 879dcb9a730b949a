/*
 * Mutable holder; stateCode starts at 0, a value outside the three listed codes, until it is set.
 */
package com.torrora.android.sdk.model

/**
 * What a login screen tells the game when it closes: 1 logged in, 2 closed by the player,
 * 3 failed.
 */
class QGUserHolder {
    var stateCode: Int = 0

    /** Why the login failed, with stateCode 3. */
    var msg: String = ""
}

package com.torrelia.login

/**
 * An EventBus event naming an action of the login screens.
 */
class IWN(val action: String)

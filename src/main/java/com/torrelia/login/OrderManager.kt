package com.torrelia.login

/**
 * The paid orders the game has not yet delivered, each with the store call that finishes it (the
 * purchase's consumption). The game's "singleOrderFinish" event finishes one once its goods are given.
 */
object OrderManager {

    private val pending = LinkedHashMap<String, () -> Unit>()

    @Synchronized
    fun keep(orderId: String, finish: () -> Unit) {
        pending[orderId] = finish
    }

    /** An order that is not pending (unknown, or finished before) is left alone. */
    fun finishOrder(orderId: String) {
        val finish = synchronized(this) { pending.remove(orderId) } ?: return
        finish()
    }
}

/*
 * Both overloads end in one guarded call. The resource overload resolves the string through the
 * context first, so a null context gives a null message and returns early.
 */
package com.torrelia.login

import android.content.Context
import android.text.TextUtils
import android.widget.Toast

/**
 * Short toasts for the SDK's messages. A null context or an empty message shows nothing.
 */
object ToastHelper {

    @JvmStatic
    fun show(context: Context?, msg: String?) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(context: Context?, resId: Int) {
        show(context, context?.getString(resId))
    }
}

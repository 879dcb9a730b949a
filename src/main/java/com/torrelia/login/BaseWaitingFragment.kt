/*
 * Gives login fragments one way to show and dismiss a waiting dialog through the host activity,
 * and skips both while the fragment is not attached.
 */
package com.torrelia.login

import android.util.Log
import androidx.fragment.app.FragmentActivity

abstract class BaseWaitingFragment : BaseFragment() {
    var switchAccountView: SwitchAccountView? = null

    fun hideLoading() {
        if (isAdded) {
            activity?.let { WaitingDialog.dismiss(it) }
        }
    }

    fun showWaitingDialog(info: String?) {
        Log.d(javaClass.simpleName, "showWaitingDialog")
        if (isAdded) {
            activity?.let { WaitingDialog.show(it, info) }
        }
    }
}

/*
 * The warning page of the deletion flow; it holds no logic and leaves both outcomes to the
 * Callback given at construction.
 */
package com.gamesdk.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrelia.login.BaseFragment
import com.torrora.android.sdk.R

/** First step of deleting the account: what deletion means, then cancel or continue. */
class TrashAccountWarningFragment(private val callback: Callback) : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qg_fragment_trash_account_warning, container, false)
        // Cancel and continue only forward to the callback; closing this page or moving to the
        // next step is up to the owner.
        view.findViewById<View>(R.id.btn_trash_cancel).setOnClickListener { callback.onCancel() }
        view.findViewById<View>(R.id.btn_trash_next).setOnClickListener { callback.onConfirm() }
        return view
    }

    interface Callback {
        fun onCancel()
        fun onConfirm()
    }
}

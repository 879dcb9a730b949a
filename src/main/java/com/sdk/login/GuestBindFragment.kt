/*
 * A screen fragment driven by LoginSession and a Listener. shouldShow decides from the session
 * whether to show it, and the button label depends on hideEmailBind. onResume re-reads the
 * session, so an email bound elsewhere is reported through onBindSuccess.
 */
package com.sdk.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrelia.login.BaseFragment
import com.torrelia.login.LoginSession
import com.torrora.android.sdk.R

/**
 * Suggests to a guest to bind an account: bind (email, or the user center when email binding is
 * hidden) or later. Coming back with an email bound counts as a bind success.
 */
class GuestBindFragment : BaseFragment() {

    interface Listener {
        fun onBindSuccess()
        fun onBindEmail()
        fun onSkip()
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    @JvmField
    var hideEmailBind = false
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gs_fragment_guest_bind, container, false)
        val bindButton = view.findViewById<TextView>(R.id.gs_guest_bind_btn)
        bindButton.setText(if (hideEmailBind) R.string.gs_login_bind_account else R.string.qg_label_bind_email)
        // Both labels lead to onBindEmail; which screen opens is left to the listener.
        bindButton.setOnClickListener { listener?.onBindEmail() }
        view.findViewById<View>(R.id.gs_guest_skip_btn).setOnClickListener { listener?.onSkip() }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, the first one included, so a player who already has an email bound
        // is reported at once.
        if (LoginSession.userData?.getBindInfo()?.isBindEmail == true) {
            listener?.onBindSuccess()
        }
    }

    override fun onBackPressed(): Boolean {
        listener?.onSkip()
        // Back counts as "later", and returning true tells BackPressHelper the press was handled.
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(): GuestBindFragment = GuestBindFragment()

        /** Only a guest with no email bound yet is asked. */
        @JvmStatic
        fun shouldShow(context: Context): Boolean {
            val user = LoginSession.userData ?: return false
            // A null bind info counts as not bound, so such a guest is asked.
            return user.isGuest && user.getBindInfo()?.isBindEmail != true
        }
    }
}

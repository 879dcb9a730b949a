/*
 * Hosts a two-step email binding change in one container: step 1 shows EmailBindChangeFragment2,
 * and step 2 shows EmailBindChangeFragment with the old email and a code as arguments. onCreate
 * opens step 1, and showStep switches steps by replacing the container's fragment. Every
 * replacement after the first joins the back stack, so Back walks back through earlier steps, for
 * example from step 2 to step 1.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrelia.login.EmailBindChangeFragment
import com.torrelia.login.EmailBindChangeFragment2

class EmailBindChangeActivity : BaseActivity() {
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        replaceFragment(firstFragment)
    }

    /**
     * Lazy, so each step keeps one fragment instance that later showStep calls reuse.
     */
    private val firstFragment : EmailBindChangeFragment2 by lazy { EmailBindChangeFragment2() }

    private val secondFragment : EmailBindChangeFragment by lazy { EmailBindChangeFragment() }

    fun showStep(step: Int, oldEmail: String?, code: String?) {
        // Step numbers other than 1 and 2 change nothing.
        when (step) {
            1 -> replaceFragment(firstFragment)
            2 -> {
                val fragment = secondFragment
                val extra = Bundle()
                extra.putString("email", oldEmail)
                extra.putString("code", code)
                // The arguments are replaced on every step-2 call, so the fragment finds the email
                // under "email" and the code under "code" from the latest call.
                fragment.arguments = extra
                replaceFragment(fragment)
            }
        }
    }

    private fun replaceFragment(fragment: Fragment) {
        val tagName = fragment.javaClass.simpleName

        Log.d("QGEmailChangeBindAct", tagName)
        this.currentFragment = fragment;
        val transaction = supportFragmentManager.beginTransaction()

        transaction
            .replace(R.id.qg_main_content, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)

        // The back stack lets Back return to the previous step. The first fragment is not on it,
        // so Back on step 1 closes the screen.
        if (supportFragmentManager.findFragmentById(R.id.qg_main_content) != null) {
            transaction.addToBackStack(null)
        }

        try {
            // commitAllowingStateLoss lets the switch run even after state is saved, though that
            // switch may not be restored later; an exception is only logged, leaving the previous
            // step on screen.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("QGEmailChangeBindAct", "commit fragment ex ${e.message}")
        }
    }

    companion object Launcher {
        fun start(activity: Activity) {
            // Request code 508 marks this screen in the caller's onActivityResult.
            activity.startActivityForResult(
                Intent(
                    activity,
                    EmailBindChangeActivity::class.java
                ),
                508
            )
        }
    }
}

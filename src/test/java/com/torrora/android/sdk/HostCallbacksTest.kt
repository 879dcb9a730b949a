/*
 * Exercises ActionRequest's login calls against the server and the LogoutDialog and WaitingDialog
 * helpers. Every callback appends one word to results, so each test checks the order in which
 * callbacks fired. ActionRequest needs a started SDK, while the dialogs need only a
 * FragmentActivity.
 */
package com.torrora.android.sdk

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torrelia.login.ActionRequest
import com.torrelia.login.LoginSession
import com.torrelia.login.LogoutDialog
import com.torrelia.login.WaitingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The host's callbacks and the small shared pieces: ActionRequest, LogoutDialog, WaitingDialog. */
@RunWith(RobolectricTestRunner::class)
class HostCallbacksTest {

    @get:Rule
    val sdk = SdkTestHost()
    /**
     * Shared by every callback in a test; the assertions compare it as an ordered list.
     */
    private val results = mutableListOf<String>()

    private val actionCallback = object : ActionRequest.Callback {
        override fun onComplete() { results += "complete" }
        override fun onError(msg: String) { results += "error" }
        override fun onFailure(msg: String) { results += "failure" }
        override fun onTokenLoginSuccess() { results += "token login" }
    }

    @Test
    fun actionRequestSignsInWithThirdPartyThenWithItsToken() {
        sdk.start()
        val request = ActionRequest(actionCallback)
        // An unknown token fails first, adding "error". The Facebook login that follows creates
        // the session whose authToken the last token login reuses.
        request.tokenLogin("no-such-token")
        sdk.waitFor { results.isNotEmpty() }
        request.facebookLogin("fb-7", "Cy", "fb-token")
        sdk.waitFor { results.size == 2 }
        // The token comes from the Facebook sign-in just made, so the session afterwards still
        // reports openType "6".
        request.tokenLogin(LoginSession.authToken!!)
        sdk.waitFor { results.size == 3 }
        assertEquals(listOf("error", "complete", "token login"), results)
        assertEquals("6", LoginSession.userData!!.openType)
    }

    @Test
    fun logoutDialogAndWaitingDialog() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LogoutDialog(activity, true, object : LogoutDialog.LogoutListener {
            override fun onCancel() { results += "cancel" }
            override fun onConfirm() { results += "confirm" }
        }).show()
        val dialog = ShadowDialog.getLatestDialog()
        // The right button is the confirm one: clicking it calls onConfirm and dismisses the
        // dialog.
        dialog.findViewById<TextView>(R.id.dialog_right_btn).performClick()
        assertEquals(listOf("confirm"), results)
        assertFalse(dialog.isShowing)

        WaitingDialog.show(activity, "wait")
        // show only takes effect once the main looper runs; dismiss is checked at once without
        // idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(WaitingDialog.isShowing(activity))
        WaitingDialog.dismiss(activity)
        assertFalse(WaitingDialog.isShowing(activity))
    }
}

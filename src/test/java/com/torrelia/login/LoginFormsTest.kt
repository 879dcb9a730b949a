/*
 * Runs the SDK's email login screens end to end under Robolectric against the server that
 * SdkTestHost exposes: registration, password reset, activation by invite code, email-code login,
 * the history dropdown, and InputValidator's rules. Each screen test first calls start() to bring
 * the host up and wipe saved last-login and history state. It then builds an activity, types into
 * fields by view id and clicks, idling the main looper so posted work runs. Mailed and invite
 * codes are read back from sdk.server. Results arrive after the click returns, so completion is
 * awaited by polling sdk.events or the UI with sdk.waitFor.
 */
package com.torrelia.login

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkTestHost
import com.google.gson.JsonObject
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.activity.EmailCodeLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Register, forgot password, invite code, history accounts and email-code login on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginFormsTest {

    /**
     * One rule instance per test gives access to the server, the signed-in user and the list of
     * events the game was told.
     */
    @get:Rule
    val sdk = SdkTestHost(Duration.ofMillis(50))

    /**
     * History and last login are cleared after sdk.start(), so an account saved by an earlier test
     * cannot prefill the email field of a later login screen.
     */
    private fun start() {
        sdk.start()
        LastLoginManager.getLastLoginInfo().historyAccount.clear()
        LastLoginManager.clearLastLogin()
    }

    /** An account made through the SDK's register call, then signed out again. */
    private fun registered(email: String): String {
        // Registering leaves the player signed in. Clearing the session and last login makes the
        // next screen open signed out, while the account stays on the server and in the history
        // list, which the dropdown test relies on.
        sdk.register(email)
        LoginSession.clearSession()
        LastLoginManager.clearLastLogin()
        return email
    }

    /** The login screen as the SDK opens it, for a player who agreed to the terms before. */
    private fun loginScreen(): HWLoginActivity {
        AgreementStore.setAgreed(RuntimeEnvironment.getApplication(), true)
        val activity = Robolectric.buildActivity(HWLoginActivity::class.java).setup().get()
        // Runs whatever the screen posted while being set up, so its views are settled before the
        // test types into them.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Idling after every click lets handlers the click posted run before the next step reads the
     * screen.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /**
     * The send click is not followed by an idle. Instead the test waits until the send button
     * turns disabled, and only then do callers read sdk.server.lastMailCode, so they depend on
     * this wait.
     */
    private fun emailCodeScreen(email: String): EmailCodeLoginActivity {
        val activity = Robolectric.buildActivity(EmailCodeLoginActivity::class.java).setup().get()
        type(activity, R.id.et_email, email)
        activity.findViewById<View>(R.id.btn_code_send).performClick()
        sdk.waitFor { !activity.findViewById<View>(R.id.btn_code_send).isEnabled }
        return activity
    }

    @Test
    fun registerWithMailCodeAndInviteCodeSignsInAndTellsTheGame() {
        // Both flags are changed in the product config before start(), so they are already in
        // place when the SDK starts and the register form is opened.
        sdk.server.productConfig().addProperty("regMailVerify", true)
        sdk.server.productConfig().add("regInvite", JsonObject().apply { addProperty("isOpen", true) })
        start()
        val activity = loginScreen()
        click(activity, R.id.tv_register)
        type(activity, R.id.et_email, "new@example.com")
        type(activity, R.id.et_password, "secret1")
        click(activity, R.id.btn_send_code)
        // The server records the mail code some time after the send click, so it is polled for
        // before being typed.
        sdk.waitFor { sdk.server.lastMailCode("new@example.com") != null }
        type(activity, R.id.et_code, sdk.server.lastMailCode("new@example.com"))
        // Registration uses invite code 0. The activation test below uses code 1, so the two tests
        // never share a code.
        type(activity, R.id.et_referral_code, sdk.server.inviteCodes()[0])
        click(activity, R.id.btn_submit)
        // The test waits for the game to be told "login 1" rather than for the screen to close. It
        // then checks both the signed-in user and that the screen is finishing.
        sdk.waitFor { sdk.events.contains("login 1") }
        assertEquals("new@example.com", sdk.user!!.username)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forgotPasswordResetsWithTheMailedCodeAndLogsInWithTheNewPassword() {
        start()
        val email = registered("forgot@example.com")
        val activity = loginScreen()
        click(activity, R.id.tv_forgot)
        type(activity, R.id.et_email, email)
        click(activity, R.id.tv_submit)
        // The reset request answers with an alert dialog. Only after its positive button is
        // pressed does the form take the mailed code and the new password, which are then
        // submitted with the same tv_submit id.
        sdk.waitFor { ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing } }
        // The shown-dialog list keeps earlier dialogs, so last() picks the newest alert.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        type(activity, R.id.et_code, sdk.server.lastMailCode(email))
        type(activity, R.id.et_password, "newpass1")
        click(activity, R.id.tv_submit)
        sdk.waitFor { sdk.events.contains("login 1") }
        assertEquals(email, sdk.user!!.username)
    }

    @Test
    fun anAccountThatNeedsActivationIsActivatedWithAnInviteCode() {
        // With activation required, a correct email and password do not finish login. The screen
        // swaps in InviteCodeFragment instead, which the wait below detects.
        sdk.server.setRequireActivation(true)
        start()
        val email = registered("invite@example.com")
        val activity = loginScreen()
        type(activity, R.id.et_email, email)
        type(activity, R.id.et_password, "secret1")
        click(activity, R.id.btn_login)
        sdk.waitFor { activity.supportFragmentManager.findFragmentById(R.id.qg_main_content) is InviteCodeFragment }
        // A bad code must produce the server's toast and leave the game untold. The same fragment
        // then accepts the real code.
        type(activity, R.id.et_code, "NOTACODE")
        click(activity, R.id.tv_submit)
        sdk.waitFor { ShadowToast.getTextOfLatestToast() == "wrong invite code" }
        assertFalse(sdk.events.contains("login 1"))
        type(activity, R.id.et_code, sdk.server.inviteCodes()[1])
        click(activity, R.id.tv_submit)
        sdk.waitFor { sdk.events.contains("login 1") }
        assertEquals(email, sdk.user!!.username)
    }

    @Test
    fun emailCodeLoginSendsACodeAndLogsInWithIt() {
        start()
        val email = registered("code@example.com")
        val activity = emailCodeScreen(email)
        type(activity, R.id.et_code, sdk.server.lastMailCode(email))
        activity.findViewById<View>(R.id.btn_login).performClick()
        sdk.waitFor { sdk.events.contains("login 1") }
        assertEquals(email, sdk.user!!.username)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emailCodeLoginWithAnotherCodeFailsWithTheServersMessage() {
        start()
        val email = registered("wrong@example.com")
        val activity = emailCodeScreen(email)
        // Picks a code that always differs from the mailed one: "111111" if the mailed code is
        // "000000", otherwise "000000".
        val wrong = if (sdk.server.lastMailCode(email) == "000000") "111111" else "000000"
        type(activity, R.id.et_code, wrong)
        activity.findViewById<View>(R.id.btn_login).performClick()
        sdk.waitFor { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        assertFalse(LoginSession.isLoggedIn())
        assertFalse(activity.isFinishing)
        // A rejected code keeps the screen open and tells the game nothing beyond the initial
        // "init true".
        assertEquals(listOf("init true"), sdk.events)
    }

    @Test
    fun backAfterAFailedAutoLoginOnTheEmailCodeScreenTellsTheGameOnce() {
        start()
        // A saved but expired token makes the screen try a login as it opens. Waiting for
        // root_view to become visible waits until that attempt has failed and the form is shown
        // without a waiting dialog.
        LastLoginManager.getLastLoginInfo().lastAuthToken = "expired-token"
        val activity = Robolectric.buildActivity(EmailCodeLoginActivity::class.java).setup().get()
        sdk.waitFor { activity.findViewById<View>(R.id.root_view).visibility == View.VISIBLE }
        assertFalse(WaitingDialog.isShowing(activity))
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        // Backing out after the failed attempt adds exactly one "login 2" event, and nothing more.
        assertEquals(listOf("init true", "login 2"), sdk.events)
    }

    @Test
    fun historyDropdownFillsTheEmailAndDeletesAnAccount() {
        start()
        registered("first@example.com")
        registered("second@example.com")
        val activity = loginScreen()
        val email = activity.findViewById<EditText>(R.id.et_email)
        assertEquals("second@example.com", email.text.toString())

        fun row(i: Int): View {
            activity.findViewById<View>(R.id.fl_email_more).performClick()
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            assertTrue(popup.isShowing)
            return ((popup.contentView as ScrollView).getChildAt(0) as LinearLayout).getChildAt(i)
        }
        row(1).findViewById<View>(R.id.qg_txt_login_item).performClick()
        assertEquals("first@example.com", email.text.toString())

        // Deleting the account that fills the field empties the field and removes that account
        // from the saved history.
        row(1).findViewById<View>(R.id.qg_img_login_info_delete).performClick()
        assertEquals("", email.text.toString())
        assertEquals(listOf("second@example.com"), LastLoginManager.getLastLoginInfo().historyAccount)
    }

    @Test
    fun inputRules() {
        // As asserted here: an email needs a domain after "@". A password needs 6 to 20 characters
        // with no spaces ("abc12" fails at 5, 21 "a"s fail). A code is exactly six digits.
        assertTrue(InputValidator.isValidEmail("a.b@example.com"))
        assertFalse(InputValidator.isValidEmail("a.b@"))
        assertFalse(InputValidator.isValidEmail(""))
        assertTrue(InputValidator.isValidPassword("abc123"))
        assertFalse(InputValidator.isValidPassword("abc12"))
        assertFalse(InputValidator.isValidPassword("abc 123"))
        assertFalse(InputValidator.isValidPassword("a".repeat(21)))
        assertTrue(InputValidator.isValidCode("012345"))
        assertFalse(InputValidator.isValidCode("12345a"))
        assertFalse(InputValidator.isValidCode("1234567"))
    }
}

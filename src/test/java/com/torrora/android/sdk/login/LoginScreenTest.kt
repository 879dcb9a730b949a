/*
 * Opens HWLoginActivity the way the SDK starts it, from a host activity built by SdkTestHost, and
 * plays a player's actions on it against the server. Those actions are typing an email and
 * password, tapping provider buttons, guest login, auto login and back. start wipes the last-login
 * record so each test begins with no saved account. account creates an account and signs out of
 * it, and open builds the login screen from the intent the host started, then drains the main
 * looper. The game's side is read from sdk.events and sdk.user, and the session from LoginSession.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sdk.login.AutoLoginDialog
import com.sdk.login.GuestBindFragment
import com.sdk.login.LoginWelcomeDialog
import com.torrelia.login.AgreementStore
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoginFragment2
import com.torrelia.login.LoginFragment3
import com.torrelia.login.LoginSession
import com.torrelia.login.hostMetaData
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.SdkTestHost
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The login screen and its error paths as a player uses it on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {

    @get:Rule
    val sdk = SdkTestHost()
    /**
     * Set by start; every helper that opens a screen starts it from this activity.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        // Host settings start empty; a test that turns on a login option sets it before calling
        // start.
        hostMetaData()
    }

    @After
    fun tearDown() {
        // loginFailHint is set on the HWLoginActivity class itself, so a test that sets it is
        // undone here.
        HWLoginActivity.loginFailHint = ""
    }

    private fun start() {
        host = sdk.start()
        // With the record blanked, no saved token is left from the start and the history begins
        // empty.
        LastLoginManager.getLastLoginInfo().apply {
            lastOpenType = ""; lastAuthToken = ""; lastUserName = ""; authLogin = false; historyAccount.clear()
        }
    }

    /** An email account (or a Facebook one), signed in through the SDK and out again: its token stays saved. */
    private fun account(email: String, openType: String = "13") {
        // Registration and third-party sign-in both save the last-login record. Clearing only the
        // session keeps that record, so a later open or auto login can use the saved token.
        if (openType == "13") sdk.register(email) else sdk.signIn(openType, "fb-1", email)
        LoginSession.clearSession()
    }

    private fun open(autoLogin: Boolean = false): HWLoginActivity {
        // Auto login goes through SDKImpl.login; otherwise HWLoginActivity.start opens the plain
        // form, and either way the host starts the intent built below.
        if (autoLogin) SDKImpl.getInstance().login(host) else HWLoginActivity.start(host, false)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(HWLoginActivity::class.java, intent).setup().get()
        // The fragments are placed through the main looper, so it is drained before shown reads
        // them.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The fragment in qg_main_content, which tells which login layout is showing.
     */
    private fun shown(activity: HWLoginActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.qg_main_content)

    private fun typeAndLogin(activity: Activity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.et_email).setText(email)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<View>(R.id.btn_login).performClick()
    }

    @Test
    fun loginScreenShowsTheConfiguredFragmentWithOneButtonPerType() {
        // With "8" and "13", the screen shows the Google and email buttons and hides the Facebook
        // one.
        sdk.server.setLoginTypes("8", "13")
        start()
        val activity = open()
        assertTrue(shown(activity) is LoginFragment2)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_google_login).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_login).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_login_facebook).visibility)

        // QGLoginFragment3 switches the layout to LoginFragment3; start runs again so the new
        // setting is read.
        hostMetaData("QGLoginFragment3" to true)
        start()
        assertTrue(shown(open()) is LoginFragment3)
    }

    @Test
    fun emailLoginGreetsThePlayerAndTellsTheGame() {
        start()
        account("ann@example.com")
        val activity = open()
        typeAndLogin(activity, "ann@example.com", "secret1")
        // The welcome dialog appears after the server answers, and 2 seconds of looper time then
        // let "login 1" reach the game and close the screen.
        sdk.waitFor { activity.supportFragmentManager.fragments.any { it is LoginWelcomeDialog } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("login 1", sdk.events.last())
        assertEquals("ann@example.com", sdk.user!!.username)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWrongPasswordToastsTheServersMessageAndShowsTheHint() {
        start()
        account("bo@example.com")
        // Set before open, so the failed login shows it in an alert next to the server's toast.
        HWLoginActivity.loginFailHint = "Try the email code login"
        val activity = open()
        typeAndLogin(activity, "bo@example.com", "wrong12")
        // The toast carries the server's own message for the wrong password.
        sdk.waitFor { ShadowToast.getTextOfLatestToast() == "wrong password" }
        assertFalse(LoginSession.isLoggedIn())
        assertFalse(activity.isFinishing)
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("email code login"))
    }

    @Test
    fun anEmptyEmailSendsNothingAndShowsItsTip() {
        start()
        val activity = open()
        // An empty email is stopped on the screen: the tip shows, no one signs in, and the game
        // has heard only the init.
        typeAndLogin(activity, "", "secret1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            activity.getString(R.string.gs_common_error_email_empty),
            activity.findViewById<TextView>(R.id.tv_tips_email).text.toString()
        )
        assertFalse(LoginSession.isLoggedIn())
        assertEquals(listOf("init true"), sdk.events)
    }

    @Test
    fun theAgreementGateBlocksLoginAndItsLinksOpenTheWebScreen() {
        hostMetaData("QGLoginServicesAndPrivacyPolicy" to true)
        start()
        account("cy@example.com")
        // With the agreement gate on and not agreed, the login button only shows the
        // sdk_agreement_content3 toast.
        AgreementStore.setAgreed(RuntimeEnvironment.getApplication(), false)
        val activity = open()
        typeAndLogin(activity, "cy@example.com", "secret1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.sdk_agreement_content3), ShadowToast.getTextOfLatestToast())
        assertFalse(LoginSession.isLoggedIn())
        // every provider button is gated too, here and on the switch screen's login form
        sdk.register("dee@example.com")
        val switch = Robolectric.buildActivity(SwitchAccountActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val providers = listOf(R.id.bottom_login_taptap, R.id.bottom_login_qoo, R.id.bottom_login_tiktok,
            R.id.bottom_login_kakao, R.id.bottom_login_epic).map { activity.findViewById<View>(it) } +
            listOf(R.id.ib_taptap, R.id.ib_qoo, R.id.ib_tiktok).map { switch.findViewById<View>(it) }
        for (button in providers) {
            // Reset so each button's toast is checked afresh, not one left by the previous click.
            ShadowToast.reset()
            button.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(activity.getString(R.string.sdk_agreement_content3), ShadowToast.getTextOfLatestToast())
        }

        val clause = activity.findViewById<TextView>(R.id.tv_clause_content)
        val text = clause.text as Spanned
        // The first clickable span in the clause text opens WebActivity with the server's
        // /agreement address as its data.
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(clause)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(sdk.server.url() + "/agreement", web.getStringExtra("data"))
    }

    @Test
    fun guestLoginSuggestsBindingThenTellsTheGame() {
        sdk.server.setLoginTypes("1", "13")
        // guestShowBind makes guest login show GuestBindFragment before the game is told of the
        // login.
        sdk.server.productConfig().addProperty("guestShowBind", true)
        start()
        val activity = open()
        activity.findViewById<View>(R.id.ll_guest_login_new).performClick()
        sdk.waitFor { shown(activity) is GuestBindFragment }
        // The session already holds a guest while sdk.user is still null, because the game hasn't
        // been told yet.
        assertTrue(sdk.user == null && LoginSession.userData!!.isGuest)
        // Skipping the bind suggestion tells the game "login 1" and closes the screen.
        activity.findViewById<View>(R.id.gs_guest_skip_btn).performClick()
        assertEquals("login 1", sdk.events.last())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSavedTokenLogsInThroughTheAutoLoginDialog() {
        start()
        account("di@example.com")
        val activity = open(autoLogin = true)
        // The dialog shows first. Looper time is moved both before and after the session appears,
        // so the steps the dialog runs on the main looper and the report to the game both happen.
        assertTrue(activity.supportFragmentManager.fragments.any { it is AutoLoginDialog })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        sdk.waitFor { LoginSession.isLoggedIn() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("login 1", sdk.events.last())
        assertEquals("di@example.com", sdk.user!!.username)
        // authLogin becomes true once the saved token was used to sign in.
        assertTrue(LastLoginManager.getLastLoginInfo().authLogin)
    }

    @Test
    fun theLastLoginTypeIsFlaggedOnTheLoginScreen() {
        // ShowLastLogin turns on the last-login flag on the provider buttons.
        hostMetaData("ShowLastLogin" to true)
        sdk.server.setLoginTypes("6", "8", "13")
        start()
        account("Eve", openType = "6")
        // The name given at sign-in enters the history.
        assertEquals(listOf("Eve"), LastLoginManager.getLastLoginInfo().historyAccount)
        val activity = open()
        // Only the flag of the last sign-in's provider shows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.flag_last_login_fb).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flag_last_login_google).visibility)
    }

    @Test
    fun backOnTheLoginScreenTellsTheGameItWasClosed() {
        start()
        val activity = open()
        // Closing the form reports "login 2" to the game and finishes the screen.
        activity.onBackPressed()
        assertEquals("login 2", sdk.events.last())
        assertTrue(activity.isFinishing)
    }
}

/*
 * Runs the SDK's account screens under Robolectric the way a player would. Each test starts the
 * sdk rule and makes or logs in an account through AccountApi or the rule's helpers. It then
 * builds an activity, types into fields and taps buttons by view id, and checks LoginSession, the
 * next started activity, the latest toast or dialog, the rule's event list and the switch-account
 * callbacks. Every tap idles the main looper so that posted UI work has run, and sdk.waitFor
 * covers work that finishes later.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.torrelia.login.AccountApi
import com.torrelia.login.ApiException2
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.DefaultLoginCallback
import com.torrelia.login.EmailBindChangeFragment2
import com.torrelia.login.LoginSession
import com.torrelia.login.ResultCallback
import com.torrelia.login.hostMetaData
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkTestHost
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import com.torrora.android.sdk.switchaccount.SwitchAccountWithThirdInfoActivity
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.android.sdk.user.activity.TrashAccountActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The user center and the account screens it opens, run as a player would against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    /**
     * Every test calls sdk.start() before any account call, and its return value is the host
     * activity that later launches are read from.
     */
    @get:Rule
    val sdk = SdkTestHost()
    /**
     * Holds the switch-listener callbacks in the order they arrive, as "cancel", "success <uid>"
     * or "failure <code>". JUnit builds a new test instance for each method, so the list starts
     * empty in every test.
     */
    private val switched = mutableListOf<String>()

    @Before
    fun setUp() {
        // The listener goes into the shared CallbackRegistry, not into a screen, so switch screens
        // built later in the test report here.
        CallbackRegistry.setSwitchAccountListener(object : SwitchAccountListener {
            override fun onSwitchCancelled() {
                switched += "cancel"
            }

            override fun onSwitchSuccess(userData: QGUserData) {
                switched += "success ${userData.uid}"
            }

            override fun onSwitchFailure(code: Int, message: String) {
                switched += "failure $code"
            }
        })
    }

    @After
    fun tearDown() {
        CallbackRegistry.setSwitchAccountListener(null)
    }

    /**
     * Returns the uid of the account that is logged in after sdk.register. The default password
     * "secret1" is the one that later logins in these tests use, and the !! throws if no user was
     * left in the session.
     */
    private fun register(email: String, password: String = "secret1"): String {
        sdk.register(email, password)
        return LoginSession.userData!!.uid
    }

    /**
     * sdk.call hands back whatever the callback received. The cast to ApiException2 throws if the
     * login succeeded, so use this helper only for logins that are meant to fail.
     */
    private fun loginError(email: String, password: String) =
        (sdk.call { AccountApi.emailLogin(email, password, it) } as ApiException2).errorCode

    /**
     * The text is nullable because lastMailCode can give null; every use is preceded by a wait
     * until the code exists.
     */
    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)

    /**
     * Idling after the click runs work posted to the main thread, such as dialogs, activity starts
     * and view updates, before the caller's next assertion.
     */
    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call pops one intent from the shadow's queue of started activities, so consecutive
     * calls check consecutive launches in order. The !! fails when nothing was started.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    @Test
    fun userCenterOpensFromTheGameTheEventAndTheMenuAndLogsOut() {
        // The flag is set ahead of sdk.start(). The three entry points (the game call, the posted
        // event and the menu item) must each launch UserCenterActivity, and each started() call
        // consumes one of those launches.
        hostMetaData("QGUserCenter" to true)
        val host = sdk.start()
        register("uc@x.com")
        QuickGameManager.getInstance().enterUserCenter(host)
        assertEquals(UserCenterActivity::class.java.name, started(host))
        DefaultLoginCallback.postUserCenterEvent(host)
        assertEquals(UserCenterActivity::class.java.name, started(host))
        DefaultLoginCallback.showUserCenterMenu(host)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.qg_menu_user_center).performClick()
        assertEquals(UserCenterActivity::class.java.name, started(host))

        // The center is built directly rather than from a captured intent; its own launches are
        // read from its own shadow.
        val center = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        center.tap(R.id.btn_bind_email)
        assertEquals(EmailBindChangeActivity::class.java.name, started(center))
        center.tap(R.id.btn_trash_account)
        assertEquals(TrashAccountActivity::class.java.name, started(center))
        center.tap(R.id.btn_logout)
        // Logout asks for confirmation first. The right-hand dialog button confirms, and the idle
        // after it lets the session clearing and the finish run.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_right_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(LoginSession.isLoggedIn())
        assertTrue(center.isFinishing)
        assertEquals("logout", sdk.events.last())
    }

    @Test
    fun aGuestBindsAnEmailAndLogsInWithIt() {
        sdk.start()
        // A guest login comes first, so the bind screen starts with a logged-in account that has
        // no email bound.
        assertTrue(sdk.call { AccountApi.guestLogin("device-1", it) } is JSONObject)
        val screen = Robolectric.buildActivity(BindEmailActivity::class.java).setup().get()
        screen.type(R.id.et_email, "bind@x.com")
        screen.tap(R.id.btn_send_code)
        // The code arrives after the tap returns, so reading lastMailCode straight away could give
        // null.
        sdk.waitFor { sdk.server.lastMailCode("bind@x.com") != null }
        screen.type(R.id.et_code, sdk.server.lastMailCode("bind@x.com"))
        screen.type(R.id.et_password, "secret1")
        screen.tap(R.id.btn_submit)
        sdk.waitFor { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(LoginSession.userData!!.getBindInfo()!!.isBindEmail)
        assertTrue(sdk.call { AccountApi.emailLogin("bind@x.com", "secret1", it) } is JSONObject)
    }

    @Test
    fun aWrongBindCodeFailsAndKeepsTheScreen() {
        sdk.start()
        sdk.call { AccountApi.guestLogin("device-2", it) }
        val screen = Robolectric.buildActivity(BindEmailActivity::class.java).setup().get()
        screen.type(R.id.et_email, "bind2@x.com")
        // No code was ever requested for this address, so any code is refused and the guest stays
        // unbound.
        screen.type(R.id.et_code, "000000")
        screen.type(R.id.et_password, "secret1")
        screen.tap(R.id.btn_submit)
        sdk.waitFor { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        assertFalse(screen.isFinishing)
        assertFalse(LoginSession.userData!!.getBindInfo()!!.isBindEmail)
    }

    /**
     * Returns as soon as submit is tapped; callers wait on either the confirmation dialog or a
     * toast.
     */
    private fun changePassword(old: String, new: String): Activity {
        val screen = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        screen.type(R.id.et_old_pw, old)
        screen.type(R.id.et_new_pw, new)
        screen.tap(R.id.bt_submit)
        return screen
    }

    @Test
    fun aChangedPasswordLogsOutAndTheOldOneFails() {
        sdk.start()
        register("pw@x.com", "secret1")
        val screen = changePassword("secret1", "secret2")
        // A successful change shows an AlertDialog, and only its positive button ends the session
        // and finishes the screen.
        sdk.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(screen.isFinishing)
        assertFalse(LoginSession.isLoggedIn())
        assertEquals("logout", sdk.events.last())
        // The old password now gets 1002, the same code that changeEmail returns below for a wrong
        // password.
        assertEquals(1002, loginError("pw@x.com", "secret1"))
        assertTrue(sdk.call { AccountApi.emailLogin("pw@x.com", "secret2", it) } is JSONObject)
    }

    @Test
    fun aWrongOldPasswordKeepsTheSession() {
        sdk.start()
        register("pw2@x.com", "secret1")
        // "secret9" is not the registered password, so the change is refused with a toast while
        // the screen and the session both stay.
        val screen = changePassword("secret9", "secret2")
        sdk.waitFor { ShadowToast.getTextOfLatestToast() == "wrong password" }
        assertFalse(screen.isFinishing)
        assertTrue(LoginSession.isLoggedIn())
    }

    @Test
    fun theBoundEmailChangesInTwoSteps() {
        sdk.start()
        register("old@x.com")
        val screen = Robolectric.buildActivity(EmailBindChangeActivity::class.java).setup().get()
        // Lets work posted during setup run before the first tap on step one, which sends a code
        // to the currently bound address.
        shadowOf(Looper.getMainLooper()).idle()
        screen.tap(R.id.btn_send_code)
        sdk.waitFor { sdk.server.lastMailCode("old@x.com") != null }
        screen.type(R.id.et_code, sdk.server.lastMailCode("old@x.com"))
        screen.tap(R.id.btn_submit)
        // et_email exists only in the second step, so its appearance marks the move from step one.
        sdk.waitFor { screen.findViewById<View>(R.id.et_email) != null }

        screen.type(R.id.et_email, "new@x.com")
        screen.tap(R.id.btn_send_code)
        sdk.waitFor { sdk.server.lastMailCode("new@x.com") != null }
        // The refused call leaves the new address's code usable, since the submit below with that
        // same code succeeds.
        val refused = sdk.call { AccountApi.changeEmail("old@x.com", "wrong", "new@x.com", sdk.server.lastMailCode("new@x.com"), it as ResultCallback<JSONObject>) }
        assertEquals(1002, (refused as ApiException2).errorCode)
        screen.type(R.id.et_code, sdk.server.lastMailCode("new@x.com"))
        screen.tap(R.id.btn_submit)
        sdk.waitFor { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("new@x.com", LoginSession.userData!!.emailAccountName)
        // The old address gets 1004, the same code a deleted account gets.
        assertEquals(1004, loginError("old@x.com", "secret1"))
        assertTrue(sdk.call { AccountApi.emailLogin("new@x.com", "secret1", it) } is JSONObject)
    }

    @Test
    fun aWrongCodeForTheOldEmailStaysOnStepOne() {
        sdk.start()
        register("old2@x.com")
        val screen = Robolectric.buildActivity(EmailBindChangeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // This code was never sent, so the check fails and the fragment in qg_main_content stays
        // EmailBindChangeFragment2; a back press at this step finishes the whole activity.
        screen.type(R.id.et_code, "123456")
        screen.tap(R.id.btn_submit)
        sdk.waitFor { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        val current = (screen as EmailBindChangeActivity).supportFragmentManager.findFragmentById(R.id.qg_main_content)
        assertTrue(current is EmailBindChangeFragment2)
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theTypedConfirmationGatesDeletionAndTheAccountCantLogInAgain() {
        sdk.start()
        register("del@x.com")
        val screen = Robolectric.buildActivity(TrashAccountActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // btn_trash_next moves on to the confirmation step. The yes button is enabled only when
        // the input equals the exact string resource, so "delete" leaves it disabled.
        screen.tap(R.id.btn_trash_next)
        val yes = screen.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
        assertFalse(yes.isEnabled)
        screen.type(R.id.et_input, "delete")
        assertFalse(yes.isEnabled)
        screen.type(R.id.et_input, screen.getString(R.string.hw_account_trash_content_confirm_input))
        assertTrue(yes.isEnabled)
        screen.tap(R.id.hw_btn_destroy_account_yes)
        // Deletion finishes after the tap returns, so the test waits for the logout before
        // checking the screen and the refused login.
        sdk.waitFor { !LoginSession.isLoggedIn() }

        assertTrue(screen.isFinishing)
        assertEquals("logout", sdk.events.last())
        assertEquals(1004, loginError("del@x.com", "secret1"))
    }

    @Test
    fun deletionWithoutUiAndItsFailure() {
        val host = sdk.start()
        register("del2@x.com")
        val uid = LoginSession.userData!!.uid
        // The token is set to "expired" so that the deletion request fails; the session and uid
        // asserted below stay unchanged through both failures.
        LoginSession.userData!!.token = "expired"
        // The no-UI start only records an intent on the host, and the test builds the activity
        // from that intent itself.
        TrashAccountActivity.startWithoutUi(host)
        val failing = Robolectric.buildActivity(TrashAccountActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        sdk.waitFor { failing.isFinishing }
        // the screen goes away while the request is under way: the failure still ends it
        val controller = Robolectric.buildActivity(TrashAccountActivity::class.java).setup()
        val gone = controller.get()
        gone.tap(R.id.btn_trash_next)
        gone.type(R.id.et_input, gone.getString(R.string.hw_account_trash_content_confirm_input))
        gone.findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
        // The lifecycle is run down to destroy while the deletion begun by the click is still
        // pending.
        controller.pause().stop().destroy()
        sdk.waitFor { gone.isFinishing }
        assertTrue(LoginSession.isLoggedIn())
        assertEquals(uid, LoginSession.userData!!.uid)

        // A fresh login replaces the expired token, so the second no-UI deletion succeeds, ends
        // the session and leaves the address refused with 1004.
        assertTrue(sdk.call { AccountApi.emailLogin("del2@x.com", "secret1", it) } is JSONObject)
        TrashAccountActivity.startWithoutUi(host)
        Robolectric.buildActivity(TrashAccountActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        sdk.waitFor { !LoginSession.isLoggedIn() }
        assertEquals(1004, loginError("del2@x.com", "secret1"))
    }

    @Test
    fun switchingGoesToTheOtherAccountButNotToTheSameOne() {
        sdk.start()
        val other = register("b@x.com")
        val current = register("a@x.com")
        val screen = Robolectric.buildActivity(SwitchAccountActivity::class.java).setup().get()
        // Logging in again as the current account only shows the already-logged-in toast: the
        // listener is not called and the screen stays open.
        screen.login("a@x.com", "secret1")
        sdk.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.gs_login_msg_user_has_logged) }
        assertEquals(current, LoginSession.userData!!.uid)
        assertTrue(switched.isEmpty())
        assertFalse(screen.isFinishing)

        // A different account gives exactly one success with that account's uid, switches the
        // session and finishes the screen.
        screen.login("b@x.com", "secret1")
        sdk.waitFor { switched.isNotEmpty() }
        assertEquals(listOf("success $other"), switched)
        assertEquals(other, LoginSession.userData!!.uid)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun switchingWithStoredThirdPartyInfo() {
        sdk.start()
        // The third-party account signs in first, and the email registration that follows replaces
        // it in the session, so switching back to it is a real change.
        sdk.signIn("6", "fb-7", "Cat")
        val third = LoginSession.userData!!.uid
        register("c@x.com")
        val app = RuntimeEnvironment.getApplication()
        // Builds the activity with the uid in the "uid" extra and runs it through setup.
        fun switchTo(uid: String) = Robolectric.buildActivity(SwitchAccountWithThirdInfoActivity::class.java,
            Intent(app, SwitchAccountWithThirdInfoActivity::class.java).putExtra("uid", uid)).setup()

        // An unknown uid fails during setup, and "failure -2" is already recorded without a wait.
        // A known uid succeeds only later, hence the wait for a second entry.
        switchTo("unknown")
        assertEquals(listOf("failure -2"), switched)
        switchTo(third)
        sdk.waitFor { switched.size == 2 }
        assertEquals("success $third", switched[1])
        assertEquals(third, LoginSession.userData!!.uid)
    }
}

/*
 * Tests third-party sign-in from the login screen's provider buttons, the provider screens for
 * Play Games, VK, Epic and TikTok, ThirdBindHelper's bind, unbind, check and toggle flows, and
 * GooglePlayGamesManager. SDK calls are made on host, the activity from sdk.start(). The screens
 * they start are built from their recorded intents with next(), which runs the provider step.
 * Providers that answer by activity result are driven with providerAnswers(). Bind and unbind
 * outcomes land in results in arrival order. SignInService.cancelNext and failNext make the next
 * provider sign-in cancel or fail.
 */
package com.torrelia.login

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import java.time.Duration
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.LeaderboardsClient
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.listener.CheckThirdBindListener
import com.torrora.android.sdk.listener.DataCallBack
import com.torrora.android.sdk.listener.UserBindListener
import com.torrora.android.sdk.listener.UserUnBindListener
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.activity.PlayGameLoginActivity
import com.torrora.android.sdk.login.activity.VKLoginActivity
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkTestHost
import com.vk.id.VKID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.SignInService

/** Third-party sign-in, binding and Play Games on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyTest {

    @get:Rule
    val sdk = SdkTestHost()
    /**
     * The activity from sdk.start(). Every ThirdBindHelper and SDKImpl call in these tests starts
     * its screens from it.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        // The games client keeps its state in static members, so a Play Games sign-in from an
        // earlier test would otherwise carry over.
        GamesSignInClient.signOut()
        host = sdk.start()
        LastLoginManager.clearLastLogin()
    }

    /** The activity that [from] started last, created and resumed. */
    @Suppress("UNCHECKED_CAST")
    private fun <A : Activity> next(from: Activity): A {
        // Takes the started intent off the shadow's record, so the same start is not built twice.
        // The activity is built with that intent so it sees its extras.
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The provider screen that [screen] started for a result runs and answers it; returns the request code. */
    private fun providerAnswers(screen: Activity): Int {
        // The provider activity is run to its finish, and its result code and intent are fed back
        // through receiveResult, which calls the screen's onActivityResult with the original
        // request code.
        val started = shadowOf(screen).nextStartedActivityForResult
        val type = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
        val provider = Robolectric.buildActivity(type, started.intent).setup().get()
        shadowOf(screen).receiveResult(started.intent, shadowOf(provider).resultCode, shadowOf(provider).resultIntent)
        return started.requestCode
    }

    /** A player signed in through the server's third-party login with a Facebook account. */
    private fun signedIn(fbUid: String) = sdk.signIn("6", fbUid, "Tester", "fb-token")

    /**
     * Bind and unbind listeners append "bind code" and "unbind code message" here. Tests assert by
     * index, so arrival order matters.
     */
    private val results = mutableListOf<String>()
    private val bindListener = UserBindListener { code, _ -> results += "bind $code" }
    private val unbindListener = UserUnBindListener { code, msg -> results += "unbind $code $msg" }

    /**
     * ThirdBindHelper starts a screen from host, and building it runs the sign-in for openType.
     * The screen is returned so callers can feed it a result or check that it finished.
     */
    private fun bind(openType: String): Activity {
        ThirdBindHelper.bindThirdAccount(host, openType, false, bindListener)
        return next(host)
    }

    @Test
    fun eachProviderButtonOfTheLoginScreenSignsInAndTellsTheGame() {
        // Enables these open types on the server. The map then pairs each login-screen button with
        // the openType the signed-in user must end up with.
        sdk.server.setLoginTypes("1", "6", "8", "9", "10", "11", "16", "21", "24", "31")
        AgreementStore.setAgreed(host, true)
        val buttons = mapOf(
            R.id.bottom_login_google to "8", R.id.bottom_login_facebook to "6", R.id.bottom_login_naver to "9",
            R.id.bottom_login_x to "10", R.id.bottom_login_line to "11", R.id.bottom_login_apple to "16", R.id.bottom_login_taptap to "21",
            R.id.bottom_login_qoo to "24", R.id.bottom_login_kakao to "31"
        )
        // Session, last login and events are cleared on each pass, so the "login 1" awaited below
        // can only come from this pass's provider.
        for ((button, openType) in buttons) {
            LoginSession.clearSession()
            LastLoginManager.clearLastLogin()
            sdk.events.clear()
            // login() starts HWLoginActivity from host, which next() then builds.
            SDKImpl.getInstance().login(host)
            val screen: HWLoginActivity = next(host)
            screen.findViewById<android.view.View>(button)!!.performClick()
            // the game is told when the welcome dialog closes by itself
            sdk.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); sdk.events.contains("login 1") }
            assertEquals(openType, sdk.user!!.openType)
            // The provider's openType is also saved as the last login type.
            assertEquals(openType, LastLoginManager.getLastLoginInfo().lastOpenType)
        }
        // Epic signs in on a screen of its own, which hands its answer back to the login screen
        sdk.server.setLoginTypes("1", "33")
        LoginSession.clearSession()
        LastLoginManager.clearLastLogin()
        sdk.events.clear()
        SDKImpl.getInstance().login(host)
        val screen: HWLoginActivity = next(host)
        screen.findViewById<android.view.View>(R.id.bottom_login_epic)!!.performClick()
        // Builds the Epic screen that the login screen started. Its answer goes back to the login
        // screen, which finishes the sign-in.
        next<Activity>(screen)
        sdk.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); sdk.events.contains("login 1") }
        assertEquals("33", sdk.user!!.openType)
    }

    @Test
    fun aCancelledLineSignInEndsLikeACancelledGoogleOne() {
        sdk.server.setLoginTypes("1", "8", "11")
        AgreementStore.setAgreed(host, true)
        // For each button, cancelNext makes the provider cancel. The click must show exactly one
        // new toast with the cancel text and leave the screen open.
        for (button in listOf(R.id.bottom_login_google, R.id.bottom_login_line)) {
            SDKImpl.getInstance().login(host)
            val screen: HWLoginActivity = next(host)
            SignInService.cancelNext()
            val toasts = ShadowToast.shownToastCount()
            screen.findViewById<android.view.View>(button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertEquals(screen.getString(R.string.gs_login_msg_login_cancel), ShadowToast.getTextOfLatestToast())
            assertFalse(screen.isFinishing)
        }
        // Neither cancel tells the game anything after "init true".
        assertEquals(listOf("init true"), sdk.events)
    }

    @Test
    fun playGamesAndVkScreensSignInAndTellTheGame() {
        // The Play Games screen signs in as it is set up, with no clicks, and the user ends up
        // with openType "17".
        Robolectric.buildActivity(PlayGameLoginActivity::class.java).setup()
        sdk.waitFor { sdk.events.contains("login 1") }
        assertEquals("17", sdk.user!!.openType)

        sdk.events.clear()
        LastLoginManager.clearLastLogin()
        val vk = Robolectric.buildActivity(VKLoginActivity::class.java).setup().get()
        // The VK screen starts its provider for a result with request code 1211. The fed-back
        // answer then signs the user in with openType "14".
        assertEquals(1211, providerAnswers(vk))
        sdk.waitFor { sdk.events.contains("login 1") }
        assertEquals("14", sdk.user!!.openType)
    }

    @Test
    fun vkCancelReopensTheLoginScreenWithoutTellingTheGame() {
        VKID.cancelNextAuth()
        val vk = Robolectric.buildActivity(VKLoginActivity::class.java).setup().get()
        providerAnswers(vk)
        assertTrue(vk.isFinishing)
        // After a cancelled VK answer the screen finishes and starts HWLoginActivity again.
        assertEquals(HWLoginActivity::class.java.name, shadowOf(vk).nextStartedActivity.component!!.className)
        assertFalse(sdk.events.contains("login 1"))
    }

    @Test
    fun bindingReportsSuccessAndTheSessionShowsTheBind() {
        // Binding needs a signed-in player. Two binds on one account both report code 1 and set
        // their flags in the session's bind info.
        signedIn("fb-bind")
        val screen = bind("8")
        sdk.waitFor { results.isNotEmpty() }
        bind("11")
        sdk.waitFor { results.size == 2 }
        assertEquals(listOf("bind 1", "bind 1"), results)
        assertTrue(LoginSession.userData!!.getBindInfo()!!.isBindGoogle)
        assertTrue(LoginSession.userData!!.getBindInfo()!!.isBindLine)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun bindingReportsCancelNotLoggedInUnknownTypeAndServerError() {
        // This bind comes before anyone is signed in, so it reports -2. The cancelled bind reports
        // -1, and unknown type "99" reports -3. All three are recorded before the call returns, so
        // no waiting is needed.
        bind("8")
        signedIn("fb-first")
        SignInService.cancelNext()
        bind("8")
        bind("99")
        assertEquals(listOf("bind -2", "bind -1", "bind -3"), results)

        // This bind succeeds for the first player. The second player then binds the same provider
        // account and gets 1003.
        bind("8")
        sdk.waitFor { results.size == 4 }
        signedIn("fb-second")
        bind("8") // the same Google account is bound to the first player
        sdk.waitFor { results.size == 5 }
        assertEquals("bind 1003", results[4])

        // A failed provider sign-in reports -4 at once.
        SignInService.failNext("network down")
        bind("16")
        assertEquals("bind -4", results[5])

        // VK and TikTok answers without their data still end in a bind result
        for (type in listOf("14", "27")) {
            // The result count is recorded first, so the wait is for exactly one more result from
            // this provider.
            val told = results.size
            val screen = bind(type)
            // Answers the provider request with RESULT_OK and no intent at all. A bind result must
            // still be reported.
            shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
            sdk.waitFor { results.size == told + 1 }
        }
    }

    @Test
    fun unbindingReportsSuccessNotBoundAndUnsupportedEmail() {
        signedIn("fb-unbind")
        bind("8")
        sdk.waitFor { results.isNotEmpty() }
        // Unbinding also starts a screen from host. The success message is "success", the
        // session's Google flag clears, and the provider account is signed out.
        ThirdBindHelper.unbindThirdAccount(host, "8", false, unbindListener)
        next<Activity>(host)
        sdk.waitFor { results.size == 2 }
        assertEquals("unbind 1 success", results[1])
        assertFalse(LoginSession.userData!!.getBindInfo()!!.isBindGoogle)
        assertFalse(SignInService.isSignedIn("google"))

        // Unbinding an account that is no longer bound reports 1004 with a message that varies.
        ThirdBindHelper.unbindThirdAccount(host, "8", false, unbindListener)
        next<Activity>(host)
        sdk.waitFor { results.size == 3 }
        assertTrue(results[2].startsWith("unbind 1004"))

        // Type "13" is refused at once with -3, without starting any screen.
        ThirdBindHelper.unbindThirdAccount(host, "13", false, unbindListener)
        assertEquals("unbind -3 Operation not supported", results[3])
    }

    @Test
    fun checkingReportsNotBoundThenBoundAndCancel() {
        // Check results are recorded as bare codes in call order.
        val checks = mutableListOf<Int>()
        val listener = CheckThirdBindListener { code, _ -> checks += code }
        // Epic signs in on a screen of its own, whose answer reaches the check on EventBus
        ThirdBindHelper.checkThirdBind(host, "33", listener)
        // Two builds are needed: host starts a screen, which starts Epic's own screen.
        next<Activity>(next<Activity>(host))
        sdk.waitFor { checks.isNotEmpty() }

        ThirdBindHelper.checkThirdBind(host, "6", listener)
        next<Activity>(host)
        sdk.waitFor { checks.size == 2 }

        ThirdBindHelper.checkThirdBind(host, "11", listener)
        next<Activity>(host)
        sdk.waitFor { checks.size == 3 }

        // Signs in to the provider first and then signs the player in with that account id. The
        // next check on "6" therefore finds it bound and reports 1, and the cancelled check after
        // it reports -1.
        signedIn(SignInService.signIn(host, "facebook").accountId)
        ThirdBindHelper.checkThirdBind(host, "6", listener)
        next<Activity>(host)
        sdk.waitFor { checks.size == 4 }

        SignInService.cancelNext()
        ThirdBindHelper.checkThirdBind(host, "6", listener)
        next<Activity>(host)
        assertEquals(listOf(0, 0, 0, 1, -1), checks)

        // TikTok answers the screen that started it through its activity result
        ThirdBindHelper.checkThirdBind(host, "27", listener)
        // TikTok check sequence: unbound gives 0, then bind, then bound gives 1, then cancelled
        // gives -1. Checks never call the bind listener, so results holds only the one bind.
        providerAnswers(next(host))
        sdk.waitFor { checks.size == 6 }
        providerAnswers(bind("27"))
        sdk.waitFor { results.isNotEmpty() }
        ThirdBindHelper.checkThirdBind(host, "27", listener)
        providerAnswers(next(host))
        sdk.waitFor { checks.size == 7 }
        SignInService.cancelNext()
        ThirdBindHelper.checkThirdBind(host, "27", listener)
        providerAnswers(next(host))
        assertEquals(listOf(0, 1, -1), checks.drop(5))
        assertEquals(listOf("bind 1"), results)
    }

    @Test
    fun toggleBindsAnUnboundAccountThenUnbindsItAndIgnoresUnknownTypes() {
        // toggleThirdBind takes no listener. Its outcomes reach the listeners set on
        // CallbackRegistry.
        CallbackRegistry.setUserBindListener(bindListener)
        CallbackRegistry.setUserUnBindListener(unbindListener)
        signedIn("fb-toggle")

        ThirdBindHelper.toggleThirdBind("8")
        // Toggling an unbound type binds it. host starts a screen, which starts the provider
        // screen.
        next<Activity>(next<Activity>(host))
        sdk.waitFor { results.isNotEmpty() }

        ThirdBindHelper.toggleThirdBind("8")
        next<Activity>(next<Activity>(host))
        // Toggling a bound type asks for confirmation first. Only the positive button leads to the
        // unbind result.
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        sdk.waitFor { results.size == 2 }
        assertEquals(listOf("bind 1", "unbind 1 success"), results)

        // An unknown type starts no screen.
        ThirdBindHelper.toggleThirdBind("99")
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun playGamesSignInAchievementsLeaderboardsAndEvents() {
        val signIns = mutableListOf<String>()
        // Success is recorded as "openType uid" and failure as "openType failed message", so the
        // asserts can match by prefix.
        val report = object : ReportAdapter() {
            override fun onLoginSuccess(uid: String?, name: String?, token: String?, appToken: String?, openType: String?) {
                signIns += "$openType $uid"
            }

            override fun onLoginFailure(openType: String?, message: String?) {
                signIns += "$openType failed $message"
            }
        }
        // The first sign-in is refused, and the failure must carry openType 17 and the refusal
        // message.
        GamesSignInClient.failNextSignIn("sign-in refused")
        GooglePlayGamesManager.signIn(host, report)
        sdk.waitFor { signIns.isNotEmpty() }
        assertTrue(signIns[0], signIns[0].startsWith("17 failed") && signIns[0].contains("sign-in refused"))

        GooglePlayGamesManager.signIn(host, report)
        sdk.waitFor { signIns.size == 2 }
        assertTrue(signIns[1].startsWith("17 g"))

        // With incremental false the achievement is unlocked. With true the given value is
        // recorded as steps.
        GooglePlayGamesManager.updateAchievement(host, false, "ach_first_win", 0)
        GooglePlayGamesManager.updateAchievement(host, true, "ach_wins", 3)
        GooglePlayGamesManager.submitScore(host, "board", 1200L)
        GooglePlayGamesManager.incrementEvent(host, "ev_battle", 2)
        assertTrue(AchievementsClient.getUnlocked().contains("ach_first_win"))
        assertEquals(3, AchievementsClient.getSteps()["ach_wins"])
        assertEquals(1200L, LeaderboardsClient.getBestScores()["board"])

        var loaded: Any? = null
        // Events come back as a map from event id to its count as Long, here 2 after the single
        // increment of 2.
        GooglePlayGamesManager.loadEventsByIds(host, arrayOf("ev_battle"), object : DataCallBack {
            override fun onSuccess(data: Any?) {
                loaded = data
            }

            override fun onFailure(msg: String?) {}
        })
        sdk.waitFor { loaded != null }
        assertEquals(mapOf("ev_battle" to 2L), loaded)

        GooglePlayGamesManager.showLeaderboard(host, "board")
        // The leaderboard screen is started for a result once the board is ready, so the test
        // polls for it before comparing request codes.
        sdk.waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
        assertEquals(GooglePlayGamesManager.getLeaderboardRequestCode(), shadowOf(host).nextStartedActivityForResult.requestCode)

        // signed out before the player loads: the failed load is reported
        GooglePlayGamesManager.signIn(host, report)
        // The sign-out comes straight after signIn, with no waiting in between.
        GamesSignInClient.signOut()
        sdk.waitFor { signIns.size == 3 }
        assertTrue(signIns[2], signIns[2].startsWith("17 failed"))
    }
}

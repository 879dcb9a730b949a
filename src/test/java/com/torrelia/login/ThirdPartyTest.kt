package com.torrelia.login

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import java.time.Duration
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.LeaderboardsClient
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.listener.CheckThirdBindListener
import com.torrora.android.sdk.listener.DataCallBack
import com.torrora.android.sdk.listener.UserBindListener
import com.torrora.android.sdk.listener.UserUnBindListener
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.activity.PlayGameLoginActivity
import com.torrora.android.sdk.login.activity.VKLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.R
import com.vk.id.VKID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.SignInService
import standin.StandInServer

/** Third-party sign-in, binding and Play Games on the stand-in server (jobs 9, 14, 20-23, 38). */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyTest {

    private lateinit var server: StandInServer
    private lateinit var host: Activity
    private val events = mutableListOf<String>()
    private var user: QGUserData? = null

    private val callback = object : QuickGameManager.SDKCallback {
        override fun onInitFinished(success: Boolean, error: String) {
            events += "init $success"
        }

        override fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?) {
            user = data
            events += "login ${holder?.stateCode}"
        }

        override fun onLogout() {}

        override fun onGooglePlaySub(text: String?, detail: String?, flag: Boolean, extraFlag: Boolean) {}
    }

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        System.setProperty("qg.server.url", server.url())
        LoginSession.clearSession()
        GamesSignInClient.signOut()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        QuickGameManager.getInstance().init(host, "demo", callback)
        waitFor { events.isNotEmpty() }
        LastLoginManager.clearLastLogin()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("qg.server.url")
    }

    private fun waitFor(what: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The activity that [from] started last, created and resumed. */
    @Suppress("UNCHECKED_CAST")
    private fun <A : Activity> next(from: Activity): A {
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A player signed in through the server's third-party login with a Facebook account. */
    private fun signedIn(fbUid: String) {
        var done = false
        AccountApi.submitOrder("6", fbUid, "Tester", "fb-token", "", object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) {
                done = true
            }

            override fun onFailed(e: ApiException2) = throw AssertionError(e.toString())
        })
        waitFor { done }
    }

    private val results = mutableListOf<String>()
    private val bindListener = UserBindListener { code, _ -> results += "bind $code" }
    private val unbindListener = UserUnBindListener { code, msg -> results += "unbind $code $msg" }

    private fun bind(openType: String): Activity {
        ThirdBindHelper.bindThirdAccount(host, openType, false, bindListener)
        return next(host)
    }

    @Test
    fun eachProviderButtonOfTheLoginScreenSignsInAndTellsTheGame() {
        server.setLoginTypes("1", "6", "8", "9", "10", "16", "21", "24", "31")
        AgreementStore.setAgreed(host, true)
        val buttons = mapOf(
            R.id.bottom_login_google to "8", R.id.bottom_login_facebook to "6", R.id.bottom_login_naver to "9",
            R.id.bottom_login_x to "10", R.id.bottom_login_apple to "16", R.id.bottom_login_taptap to "21",
            R.id.bottom_login_qoo to "24", R.id.bottom_login_kakao to "31"
        )
        for ((button, openType) in buttons) {
            LoginSession.clearSession()
            LastLoginManager.clearLastLogin()
            events.clear()
            SDKImpl.getInstance().login(host)
            val screen: HWLoginActivity = next(host)
            screen.findViewById<android.view.View>(button)!!.performClick()
            // the game is told when the welcome dialog closes by itself
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); events.contains("login 1") }
            assertEquals(openType, user!!.openType)
            assertEquals(openType, LastLoginManager.getLastLoginInfo().lastOpenType)
        }
    }

    @Test
    fun playGamesAndVkScreensSignInAndTellTheGame() {
        Robolectric.buildActivity(PlayGameLoginActivity::class.java).setup()
        waitFor { events.contains("login 1") }
        assertEquals("17", user!!.openType)

        events.clear()
        LastLoginManager.clearLastLogin()
        val vk = Robolectric.buildActivity(VKLoginActivity::class.java).setup().get()
        val started = shadowOf(vk).nextStartedActivityForResult
        assertEquals(1211, started.requestCode)
        val helper = Robolectric.buildActivity(
            com.torrora.android.sdk.thirdlogin.VKLoginHelper::class.java, started.intent
        ).setup().get()
        shadowOf(vk).receiveResult(started.intent, shadowOf(helper).resultCode, shadowOf(helper).resultIntent)
        waitFor { events.contains("login 1") }
        assertEquals("14", user!!.openType)
    }

    @Test
    fun vkCancelReopensTheLoginScreenWithoutTellingTheGame() {
        VKID.cancelNextAuth()
        val vk = Robolectric.buildActivity(VKLoginActivity::class.java).setup().get()
        val started = shadowOf(vk).nextStartedActivityForResult
        val helper = Robolectric.buildActivity(
            com.torrora.android.sdk.thirdlogin.VKLoginHelper::class.java, started.intent
        ).setup().get()
        shadowOf(vk).receiveResult(started.intent, shadowOf(helper).resultCode, shadowOf(helper).resultIntent)
        assertTrue(vk.isFinishing)
        assertEquals(HWLoginActivity::class.java.name, shadowOf(vk).nextStartedActivity.component!!.className)
        assertFalse(events.contains("login 1"))
    }

    @Test
    fun bindingReportsSuccessAndTheSessionShowsTheBind() {
        signedIn("fb-bind")
        val screen = bind("8")
        waitFor { results.isNotEmpty() }
        assertEquals(listOf("bind 1"), results)
        assertTrue(LoginSession.userData!!.getBindInfo()!!.isBindGoogle)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun bindingReportsCancelNotLoggedInUnknownTypeAndServerError() {
        bind("8")
        signedIn("fb-first")
        SignInService.cancelNext()
        bind("8")
        bind("99")
        assertEquals(listOf("bind -2", "bind -1", "bind -3"), results)

        bind("8")
        waitFor { results.size == 4 }
        signedIn("fb-second")
        bind("8") // the same Google account is bound to the first player
        waitFor { results.size == 5 }
        assertEquals("bind 1003", results[4])

        SignInService.failNext("network down")
        bind("16")
        assertEquals("bind -4", results[5])
    }

    @Test
    fun unbindingReportsSuccessNotBoundAndUnsupportedEmail() {
        signedIn("fb-unbind")
        bind("8")
        waitFor { results.isNotEmpty() }
        ThirdBindHelper.unbindThirdAccount(host, "8", false, unbindListener)
        next<Activity>(host)
        waitFor { results.size == 2 }
        assertEquals("unbind 1 success", results[1])
        assertFalse(LoginSession.userData!!.getBindInfo()!!.isBindGoogle)
        assertFalse(SignInService.isSignedIn("google"))

        ThirdBindHelper.unbindThirdAccount(host, "8", false, unbindListener)
        next<Activity>(host)
        waitFor { results.size == 3 }
        assertTrue(results[2].startsWith("unbind 1004"))

        ThirdBindHelper.unbindThirdAccount(host, "13", false, unbindListener)
        assertEquals("unbind -3 Operation not supported", results[3])
    }

    @Test
    fun checkingReportsNotBoundThenBoundAndCancel() {
        val checks = mutableListOf<Int>()
        val listener = CheckThirdBindListener { code, _ -> checks += code }
        ThirdBindHelper.checkThirdBind(host, "6", listener)
        next<Activity>(host)
        waitFor { checks.isNotEmpty() }

        signedIn(SignInService.signIn(host, "facebook").accountId)
        ThirdBindHelper.checkThirdBind(host, "6", listener)
        next<Activity>(host)
        waitFor { checks.size == 2 }

        SignInService.cancelNext()
        ThirdBindHelper.checkThirdBind(host, "6", listener)
        next<Activity>(host)
        assertEquals(listOf(0, 1, -1), checks)
    }

    @Test
    fun toggleBindsAnUnboundAccountThenUnbindsItAndIgnoresUnknownTypes() {
        CallbackRegistry.setUserBindListener(bindListener)
        CallbackRegistry.setUserUnBindListener(unbindListener)
        signedIn("fb-toggle")

        ThirdBindHelper.toggleThirdBind("8")
        next<Activity>(next<Activity>(host))
        waitFor { results.isNotEmpty() }

        ThirdBindHelper.toggleThirdBind("8")
        next<Activity>(next<Activity>(host))
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { results.size == 2 }
        assertEquals(listOf("bind 1", "unbind 1 success"), results)

        ThirdBindHelper.toggleThirdBind("99")
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun playGamesSignInAchievementsLeaderboardsAndEvents() {
        val signIns = mutableListOf<String>()
        val report = object : ReportAdapter() {
            override fun log(uid: String?, name: String?, token: String?, appToken: String?, openType: String?) {
                signIns += "$openType $uid"
            }

            override fun log(openType: String?, message: String?) {
                signIns += "$openType failed $message"
            }
        }
        GamesSignInClient.failNextSignIn("sign-in refused")
        GooglePlayGamesManager.signIn(host, report)
        waitFor { signIns.isNotEmpty() }
        assertTrue(signIns[0], signIns[0].startsWith("17 failed") && signIns[0].contains("sign-in refused"))

        GooglePlayGamesManager.signIn(host, report)
        waitFor { signIns.size == 2 }
        assertTrue(signIns[1].startsWith("17 g"))

        GooglePlayGamesManager.updateAchievement(host, false, "ach_first_win", 0)
        GooglePlayGamesManager.updateAchievement(host, true, "ach_wins", 3)
        GooglePlayGamesManager.submitScore2(host, "board", 1200L)
        GooglePlayGamesManager.incrementEvent(host, "ev_battle", 2)
        assertTrue(AchievementsClient.getUnlocked().contains("ach_first_win"))
        assertEquals(3, AchievementsClient.getSteps()["ach_wins"])
        assertEquals(1200L, LeaderboardsClient.getBestScores()["board"])

        var loaded: Any? = null
        GooglePlayGamesManager.loadEventsByIds(host, arrayOf("ev_battle"), object : DataCallBack {
            override fun onSuccess(data: Any?) {
                loaded = data
            }

            override fun onFailure(msg: String?) {}
        })
        waitFor { loaded != null }
        assertEquals(mapOf("ev_battle" to 2L), loaded)

        GooglePlayGamesManager.showLeaderboard(host, "board")
        waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
        assertEquals(GooglePlayGamesManager.getLeaderboardRequestCode(), shadowOf(host).nextStartedActivityForResult.requestCode)
    }
}

/*
 * Runs the SDK's start, logout and heartbeat against the server from SdkTestHost. Each test checks
 * what the game was told through sdk.events, and the state left in LoginSession, LastLoginManager
 * and on the server. After signIn the tests call loginFinishNotifyGame themselves, to play the
 * moment the game is told of the login before checking login events and heartbeats.
 */
package com.torrora.android.sdk

import android.os.Looper
import com.torrelia.login.HeartBeatHelper
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoginSession
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.model.QGUserHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start, logout and heartbeat as a host runs them against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val sdk = SdkTestHost()

    @Test
    fun initLoadsTheInitDataAndTellsTheGame() {
        // The server's login types set the InitData flags: with "1" and "13", email login shows
        // and Facebook login doesn't.
        sdk.server.setLoginTypes("1", "13")
        sdk.start()
        assertEquals("init true", sdk.events[0])
        assertTrue(LoginSession.isInitialized)
        assertEquals(listOf("1", "13"), LoginSession.getInitData().loginTypes)
        assertTrue(com.torrora.android.sdk.http.bean.InitData.showEmailLogin)
        assertFalse(com.torrora.android.sdk.http.bean.InitData.showFBLogin)
    }

    @Test
    fun aBadServerAddressEndsInitWithItsMessage() {
        // With the server stopped before start, init fails, and the event must carry a non-empty
        // message after "init false ".
        sdk.server.stop()
        sdk.start()
        assertTrue(sdk.events[0], sdk.events[0].startsWith("init false ") && sdk.events[0].length > "init false ".length)
    }

    @Test
    fun logoutEndsTheSessionClosesScreensAndTellsTheGame() {
        val host = sdk.start()
        sdk.signIn("6", "fb-1", "Ann")
        // A stateCode of 1 reaches the game as "login 1", the second event after "init true".
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
        assertEquals("login 1", sdk.events[1])
        assertEquals(LoginSession.userData!!.uid, sdk.user!!.uid)
        // Signing in saved a token, which logout has to empty.
        assertTrue(LastLoginManager.getLastLoginInfo().lastAuthToken.isNotEmpty())

        // A screen left open, to show that logout finishes the SDK's screens.
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        SDKImpl.getInstance().logout(host)
        // Logout's work runs on the main looper, so it is drained before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(web.isFinishing)
        assertFalse(LoginSession.isLoggedIn())
        assertEquals("", LastLoginManager.getLastLoginInfo().lastAuthToken)
        assertEquals("logout", sdk.events.last())
    }

    @Test
    fun heartbeatRunsWhileSignedInAndEnabledAndStopsOnLogout() {
        val host = sdk.start()
        sdk.signIn("8", "g-1", "Bo")
        val uid = LoginSession.userData!!.uid
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
        // 61 seconds of looper time bring one beat, but the beat goes over the network, so waitFor
        // polls the server's count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        sdk.waitFor { sdk.server.heartbeats(uid) == 1 }

        // no beat while disabled, and beats again once enabled
        HeartBeatHelper.disable()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // The real-time sleep gives any stray beat time to reach the server before the count is
        // read.
        Thread.sleep(200)
        assertEquals(1, sdk.server.heartbeats(uid))
        HeartBeatHelper.enable()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        sdk.waitFor { sdk.server.heartbeats(uid) == 2 }

        SDKImpl.getInstance().logout(host)
        // 121 seconds would hold two more beats if logout hadn't stopped them, so the count must
        // stay at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        Thread.sleep(200)
        assertEquals(2, sdk.server.heartbeats(uid))
    }
}

package com.torrora.android.sdk

import android.app.Activity
import android.os.Looper
import com.torrelia.login.AccountApi
import com.torrelia.login.ApiException2
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoginSession
import com.torrelia.login.ResultCallback
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** The start, logout and heartbeat as a host runs them against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private lateinit var server: StandInServer
    private val events = mutableListOf<String>()
    private var user: QGUserData? = null

    private val callback = object : QuickGameManager.SDKCallback {
        override fun onInitFinished(success: Boolean, error: String) {
            events += "init $success $error"
        }

        override fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?) {
            user = data
            events += "login ${holder?.stateCode}"
        }

        override fun onLogout() {
            events += "logout"
        }

        override fun onGooglePlaySub(text: String?, detail: String?, flag: Boolean, extraFlag: Boolean) {}
    }

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        System.setProperty("qg.server.url", server.url())
        LoginSession.clearSession()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("qg.server.url")
    }

    private fun waitFor(what: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun start(): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        QuickGameManager.getInstance().init(host, "demo", callback)
        waitFor { events.isNotEmpty() }
        return host
    }

    @Test
    fun initLoadsTheInitDataAndTellsTheGame() {
        server.setLoginTypes("1", "13")
        start()
        assertEquals("init true ", events[0])
        assertTrue(LoginSession.isInitialized)
        assertEquals(listOf("1", "13"), LoginSession.getInitData().loginTypes)
        assertTrue(com.torrora.android.sdk.http.bean.InitData.showEmailLogin)
        assertFalse(com.torrora.android.sdk.http.bean.InitData.showFBLogin)
    }

    @Test
    fun aBadServerAddressEndsInitWithItsMessage() {
        server.stop()
        start()
        assertTrue(events[0], events[0].startsWith("init false ") && events[0].length > "init false ".length)
    }

    @Test
    fun logoutEndsTheSessionClosesScreensAndTellsTheGame() {
        val host = start()
        var signedIn = false
        AccountApi.submitOrder("6", "fb-1", "Ann", "tok", "", object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) { signedIn = true }
            override fun onFailed(e: ApiException2) = throw AssertionError(e.toString())
        })
        waitFor { signedIn }
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
        assertEquals("login 1", events[1])
        assertEquals(LoginSession.userData!!.uid, user!!.uid)
        assertTrue(LastLoginManager.getLastLoginInfo().lastAuthToken.isNotEmpty())

        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        SDKImpl.getInstance().LIZ(host)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(web.isFinishing)
        assertFalse(LoginSession.isLoggedIn())
        assertEquals("", LastLoginManager.getLastLoginInfo().lastAuthToken)
        assertEquals("logout", events.last())
    }

    @Test
    fun heartbeatRunsWhileSignedInAndStopsOnLogout() {
        val host = start()
        var signedIn = false
        AccountApi.submitOrder("8", "g-1", "Bo", "tok", "", object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) { signedIn = true }
            override fun onFailed(e: ApiException2) = throw AssertionError(e.toString())
        })
        waitFor { signedIn }
        val uid = LoginSession.userData!!.uid
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitFor { server.heartbeats(uid) == 1 }

        SDKImpl.getInstance().LIZ(host)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        Thread.sleep(200)
        assertEquals(1, server.heartbeats(uid))
    }
}

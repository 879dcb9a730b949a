/*
 * A JUnit rule that gives each test a new StandInServer and passes its address to the SDK through
 * the qg.server.url system property. Before each test it also clears the session and the default
 * EventBus, and after the test it stops the server. Tests call start to launch the SDK from a
 * fresh host activity, then signIn or register to sign players in through AccountApi. All waiting
 * goes through waitFor, which moves the main looper by step and polls, because server answers
 * arrive on other threads. The SDKCallback records what the game hears in events and keeps the
 * last user it was handed.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.os.Looper
import com.torrelia.login.AccountApi
import com.torrelia.login.ApiException2
import com.torrelia.login.LoginSession
import com.torrelia.login.ResultCallback
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/**
 * The tests' shared fixture: the stand-in server the SDK is pointed at, a fresh session, the SDK started
 * by a host activity with a callback that records what the game is told, and players signed in through
 * AccountApi. [step] is how far the main looper's clock moves on each turn of [waitFor].
 */
class SdkTestHost(private val step: Duration = Duration.ZERO) : ExternalResource() {

    /**
     * Set in before; a test that reads it earlier gets UninitializedPropertyAccessException.
     */
    lateinit var server: StandInServer

    /** What the game was told: "init true", "init false <error>", "login <stateCode>", "logout". */
    val events = mutableListOf<String>()
    /**
     * Replaced on every login callback, so it becomes null after a login that carries no user.
     */
    var user: QGUserData? = null

    private val callback = object : QuickGameManager.SDKCallback {
        override fun onInitFinished(success: Boolean, error: String) {
            // trimEnd drops the trailing space when error is empty, giving "init true" rather than
            // "init true ".
            events += "init $success $error".trimEnd()
        }

        override fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?) {
            user = data
            // A null holder is recorded as "login null".
            events += "login ${holder?.stateCode}"
        }

        override fun onLogout() {
            events += "logout"
        }

        override fun onGooglePlaySub(text: String?, detail: String?, flag: Boolean, extraFlag: Boolean) {}
    }

    override fun before() {
        // A new server per test, so no pay types, notices or heartbeats recorded in one test reach
        // another.
        server = StandInServer.start(0)
        // Set before any SDK call, so the SDK's requests go to this test's server.
        System.setProperty("qg.server.url", server.url())
        LoginSession.clearSession()
        // Screens earlier tests left open stay registered on the default EventBus: each test gets a new one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    override fun after() {
        server.stop()
        // Cleared so a stopped server's address can't reach a later test.
        System.clearProperty("qg.server.url")
    }

    /**
     * Makes at most 300 turns. Each turn moves the main looper by step (only tasks already due run
     * when step is zero), checks the condition, then sleeps 20 ms so other threads can answer.
     * That allows roughly 6 seconds of real time before the AssertionError.
     */
    fun waitFor(what: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** A host activity starts the SDK; returns once the game is told the start ended. */
    fun start(): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Counts events before init, so the wait ends on this start's report even when an earlier
        // start already logged one.
        val told = events.size
        QuickGameManager.getInstance().init(host, "demo", callback)
        // Success and failure both add an event, so this also returns after a failed init.
        waitFor { events.size > told }
        return host
    }

    /** One AccountApi call, waited for: its answer, or the ApiException2 it failed with. */
    fun call(request: (ResultCallback<Any?>) -> Unit): Any? {
        // Written from the callback and read by waitFor's polling once done flips to true.
        var answer: Any? = null
        var done = false
        request(object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) {
                answer = result
                done = true
            }

            override fun onFailed(e: ApiException2) {
                // A failure is returned rather than thrown, so callers can assert on the
                // exception.
                answer = e
                done = true
            }
        })
        waitFor { done }
        return answer
    }

    private fun signedIn(request: (ResultCallback<Any?>) -> Unit) {
        val answer = call(request)
        // A sign-in that succeeds answers with a JSONObject; anything else, such as an
        // ApiException2, fails the test with its text.
        assertTrue(answer.toString(), answer is JSONObject)
    }

    /** A player signed in through the server's third-party login. */
    fun signIn(openType: String, uid: String, name: String, token: String = "tok") =
        signedIn { AccountApi.thirdLogin(openType, uid, name, token, "", it) }

    /** An email account registered, and so signed in. */
    fun register(email: String, password: String = "secret1") =
        signedIn { AccountApi.register(email, password, null, null, it) }
}

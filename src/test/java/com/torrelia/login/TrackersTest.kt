/*
 * Checks that the Kochava, TikTok and DataTower trackers do nothing when the host's meta-data
 * lacks their keys and start their SDKs when it has them, and what each is then told. It also
 * checks that a cancelled account switch reaches both switch listeners. Before each test the
 * library recorders are emptied, meta-data is reset with hostMetaData(), and each tracker's static
 * "initialized" flag is set back to false by reflection. Each tracker test first starts and signs
 * in without meta-data, checks that nothing was recorded, then sets meta-data and starts again.
 */
package com.torrelia.login

import ai.datatower.analytics.DT
import ai.datatower.iap.DTIAPReport
import com.kochava.tracker.Tracker
import com.kochava.tracker.log.LogLevel
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener.LoginEvent
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.SdkTestHost
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start leaves each tracker off without its meta-data and starts its SDK with it; what the
 * trackers are told; switch trace events.
 */
@RunWith(RobolectricTestRunner::class)
class TrackersTest {

    @get:Rule
    val sdk = SdkTestHost()

    @Before
    fun clearRecorders() {
        Tracker.getSentEvents().clear()
        Tracker.getIdentityLinks().clear()
        TikTokBusinessSdk.getSettings().clear()
        TikTokBusinessSdk.getTrackedEvents().clear()
        DT.getSettings().clear()
        DTIAPReport.getReports().clear()
        hostMetaData()
        // A tracker stays started for the process: each test starts from none started.
        for (tracker in listOf(KochavaTracker, TikTokTracker, DataTowerTracker)) {
            // setBoolean(null, …) reaches the static field. Without this reset a tracker started
            // by an earlier test would skip startup on the next sdk.start().
            tracker.javaClass.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        }
    }

    /** A new email account registered, then signed in as the login screens end it; its uid. */
    private fun registerAndSignIn(): String {
        // A nanoTime-based address keeps the two registrations in one test from clashing.
        sdk.register("t${System.nanoTime()}@example.com")
        // loginFinishNotifyGame with stateCode 1 ends the sign-in after registering, and the uid
        // is then read from the session.
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
        return LoginSession.userData!!.uid
    }

    @After
    fun tearDown() {
        // Meta-data and both switch listeners are reset, so they do not reach later tests.
        hostMetaData()
        CallbackRegistry.setSwitchAccountTraceListener(null)
        CallbackRegistry.setSwitchAccountListener(null)
    }

    @Test
    fun kochavaStartsOnlyWithItsGuidAndHearsRegistrationSignInAndTypedValues() {
        // Without kochava_app_guid, both the register/sign-in and a direct trackEvent leave no
        // event and no identity link.
        sdk.start()
        registerAndSignIn()
        KochavaTracker.trackEvent("level_up")
        assertTrue(Tracker.getSentEvents().isEmpty())
        assertTrue(Tracker.getIdentityLinks().isEmpty())

        // kochava_debug true gives log level TRACE.
        hostMetaData("kochava_app_guid" to "kotest-guid-7", "kochava_debug" to true)
        sdk.start()
        val uid = registerAndSignIn()
        KochavaTracker.trackEventWithProperties("level_up", mapOf("level" to 5.0, "boss" to true, "count" to 3))

        assertEquals("kotest-guid-7", Tracker.getAppGuid())
        assertEquals(LogLevel.TRACE, Tracker.getLogLevel())
        assertEquals(uid, Tracker.getIdentityLinks()["User ID"])
        // Exactly two events must be sent: register_success with the uid, then level_up. In
        // level_up the Double and Boolean values appear, but the Int "count" does not.
        val (register, levelUp) = Tracker.getSentEvents().also { assertEquals(2, it.size) }
        assertEquals("register_success", register["name"])
        assertEquals(uid, register["uid"])
        assertEquals(mapOf("event_name" to "level_up", "level" to 5.0, "boss" to true), levelUp)
    }

    @Test
    fun tikTokStartsOnlyWithPackageAndAppIdAndHearsRegistrationAndSignIn() {
        sdk.start()
        registerAndSignIn()
        assertTrue(TikTokBusinessSdk.getSettings().isEmpty())
        assertTrue(TikTokBusinessSdk.getTrackedEvents().isEmpty())

        // The appId setting is the package name. ttAppId is TIKTOK_APP_ID without its leading "tt"
        // ("tt7241000001" becomes "7241000001").
        hostMetaData("TIKTOK_PACKAGE_NAME" to "com.example.game", "TIKTOK_APP_ID" to "tt7241000001")
        sdk.start()
        val uid = registerAndSignIn()

        assertEquals("com.example.game", TikTokBusinessSdk.getSettings()["appId"])
        assertEquals("7241000001", TikTokBusinessSdk.getSettings()["ttAppId"])
        assertEquals(true, TikTokBusinessSdk.getSettings()["autoIapTrack"])
        // Registration is tracked before login, and the uid becomes the externalId identity.
        assertEquals(listOf(EventName.REGISTRATION, EventName.LOGIN), TikTokBusinessSdk.getTrackedEvents())
        assertEquals(uid, TikTokBusinessSdk.getIdentity()["externalId"])
    }

    @Test
    fun dataTowerStartsOnlyWithItsAppIdAndReportsPurchases() {
        sdk.start()
        // A purchase reported before the app id is set leaves the settings empty.
        DataTowerTracker.reportPurchase("g-1", "q-1", "gem", "Gems", 0.99, "USD", null)
        assertTrue(DT.getSettings().isEmpty())

        hostMetaData("DataTower_AppID" to "dt-app", "DataTower_ServerUrl" to "https://dt.example", "DataTower_Channel" to "gp")
        sdk.start()
        DataTowerTracker.reportPurchase("g-1", "q-1", "gem", "Gems", 0.99, "USD", null)

        assertEquals("dt-app", DT.getSettings()["appId"])
        assertEquals("gp", DT.getSettings()["channel"])
        // Only the purchase after start is reported. Its orderId comes from the first argument and
        // its productId from the third.
        val report = DTIAPReport.getReports().single()
        assertEquals("g-1", report["orderId"])
        assertEquals("gem", report["productId"])
        assertEquals(0.99, report["price"])
    }

    @Test
    fun switchCancelReachesTheHostsTraceAndSwitchListeners() {
        val events = mutableListOf<String>()
        // The trace listener records "event message". The switch listener records only the cancel.
        CallbackRegistry.setSwitchAccountTraceListener(SwitchAccountEventTraceListener { e, m -> events += "$e $m" })
        CallbackRegistry.setSwitchAccountListener(object : SwitchAccountListener {
            override fun onSwitchCancelled() { events += "cancelled" }
            override fun onSwitchSuccess(userData: QGUserData) {}
            override fun onSwitchFailure(code: Int, message: String) {}
        })
        val screen = Robolectric.buildActivity(SwitchAccountActivity::class.java).setup().get()
        // onLoginExit sends the cancel trace event before the switch listener's cancel and
        // finishes the screen.
        screen.onLoginExit()

        assertEquals(listOf("${LoginEvent.SWITCH_END_WITH_CANCEL} switch cancel", "cancelled"), events)
        assertTrue(screen.isFinishing)
    }
}

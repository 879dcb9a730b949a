package com.torrelia.login

import ai.datatower.analytics.DT
import ai.datatower.iap.DTIAPReport
import android.app.Activity
import com.kochava.tracker.Tracker
import com.kochava.tracker.log.LogLevel
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener.LoginEvent
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 39: each tracker stays off without its meta-data and reaches its SDK with it; switch trace events. */
@RunWith(RobolectricTestRunner::class)
class TrackersTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clearRecorders() {
        Tracker.getSentEvents().clear()
        TikTokBusinessSdk.getSettings().clear()
        TikTokBusinessSdk.getTrackedEvents().clear()
        DT.getSettings().clear()
        DTIAPReport.getReports().clear()
        hostMetaData()
    }

    @After
    fun tearDown() {
        hostMetaData()
        CallbackRegistry.setSwitchAccountTraceListener(null)
        CallbackRegistry.setSwitchAccountListener(null)
    }

    @Test
    fun kochavaStartsOnlyWithItsGuidAndSendsTypedValues() {
        KochavaTracker.init(app)
        KochavaTracker.trackEvent("level_up")
        assertTrue(Tracker.getSentEvents().isEmpty())

        hostMetaData("kochava_app_guid" to "kotest-guid-7", "kochava_debug" to true)
        KochavaTracker.init(app)
        KochavaTracker.trackLogin("u1", "Ann", "6")
        KochavaTracker.trackEventWithProperties("level_up", mapOf("level" to 5.0, "boss" to true, "count" to 3))

        assertEquals("kotest-guid-7", Tracker.getAppGuid())
        assertEquals(LogLevel.TRACE, Tracker.getLogLevel())
        assertEquals("u1", Tracker.getIdentityLinks()["User ID"])
        assertEquals(mapOf("event_name" to "level_up", "level" to 5.0, "boss" to true), Tracker.getSentEvents().single())
    }

    @Test
    fun tikTokStartsOnlyWithPackageAndAppIdAndTracksLogin() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TikTokTracker.init(activity)
        TikTokTracker.trackLogin("u1", "Ann", "6")
        assertTrue(TikTokBusinessSdk.getSettings().isEmpty())

        hostMetaData("TIKTOK_PACKAGE_NAME" to "com.example.game", "TIKTOK_APP_ID" to "tt7241000001")
        TikTokTracker.init(activity)
        TikTokTracker.trackLogin("u1", "Ann", "6")

        assertEquals("com.example.game", TikTokBusinessSdk.getSettings()["appId"])
        assertEquals("7241000001", TikTokBusinessSdk.getSettings()["ttAppId"])
        assertEquals(true, TikTokBusinessSdk.getSettings()["autoIapTrack"])
        assertEquals(listOf(EventName.LOGIN), TikTokBusinessSdk.getTrackedEvents())
        assertEquals("u1", TikTokBusinessSdk.getIdentity()["externalId"])
    }

    @Test
    fun dataTowerStartsOnlyWithItsAppIdAndReportsPurchases() {
        DataTowerTracker.init(app)
        DataTowerTracker.reportPurchase("g-1", "q-1", "gem", "Gems", 0.99, "USD", null)
        assertTrue(DT.getSettings().isEmpty())

        hostMetaData("DataTower_AppID" to "dt-app", "DataTower_ServerUrl" to "https://dt.example", "DataTower_Channel" to "gp")
        DataTowerTracker.init(app)
        DataTowerTracker.reportPurchase("g-1", "q-1", "gem", "Gems", 0.99, "USD", null)

        assertEquals("dt-app", DT.getSettings()["appId"])
        assertEquals("gp", DT.getSettings()["channel"])
        val report = DTIAPReport.getReports().single()
        assertEquals("g-1", report["orderId"])
        assertEquals("gem", report["productId"])
        assertEquals(0.99, report["price"])
    }

    @Test
    fun switchCancelReachesTheHostsTraceAndSwitchListeners() {
        val events = mutableListOf<String>()
        CallbackRegistry.setSwitchAccountTraceListener(SwitchAccountEventTraceListener { e, m -> events += "$e $m" })
        CallbackRegistry.setSwitchAccountListener(object : SwitchAccountListener {
            override fun onSwitchCancelled() { events += "cancelled" }
            override fun onSwitchSuccess(userData: QGUserData) {}
            override fun onSwitchFailure(code: Int, message: String) {}
        })
        val screen = Robolectric.buildActivity(SwitchAccountActivity::class.java).setup().get()
        screen.onSwitchCancel()

        assertEquals(listOf("${LoginEvent.SWITCH_END_WITH_CANCEL} switch cancel", "cancelled"), events)
        assertTrue(screen.isFinishing)
    }
}

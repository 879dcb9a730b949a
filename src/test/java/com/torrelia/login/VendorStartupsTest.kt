package com.torrelia.login

import android.app.Activity
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.Gson
import com.torrora.android.sdk.http.bean.InitData
import net.aihelp.init.AIHelpSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Job 40: each vendor start-up does nothing without its settings and reaches its library or stand-in with them. */
@RunWith(RobolectricTestRunner::class)
class VendorStartupsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        hostMetaData()
        AIHelpSupport.getSettings().clear()
        UserMessagingPlatform.getConsentInformation(app).reset()
        LoginSession.clearSession()
        LoginSession.setInitData(InitData())
    }

    @After
    fun tearDown() {
        hostMetaData()
        LoginSession.setInitData(InitData())
    }

    private fun productConfig(evtTool: String) {
        LoginSession.setInitData(Gson().fromJson("""{"productConfig": {"evtTool": $evtTool}}""", InitData::class.java))
    }

    @Test
    fun sdkInitializerStartsAIHelpAndAppsFlyerFromTheProductConfig() {
        SdkInitializer.initAppsFlyerAndAiHelp(app)
        assertTrue(AIHelpSupport.getSettings().isEmpty())

        productConfig("""{"aihelpConfig": {"appkey": "ai-key", "appid": "ai-app", "domain": "help.example"}}""")
        SdkInitializer.initAppsFlyerAndAiHelp(app)
        assertEquals(mapOf("appKey" to "ai-key", "domain" to "help.example", "appId" to "ai-app"), AIHelpSupport.getSettings())

        // The real AppsFlyer SDK runs until it needs its license-check module, left out of the test classpath.
        productConfig("""{"afConfig": {"devKey": "af-dev-key-1", "production": "0"}}""")
        val e = assertThrows(NoClassDefFoundError::class.java) { SdkInitializer.initAppsFlyerAndAiHelp(app) }
        assertTrue(e.message, e.message!!.startsWith("com/appsflyer/"))
    }

    @Test
    fun consentIsRequestedAndTheFormShownWhereTheHostAsksForTheEeaTest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ConsentManager.gatherConsent(activity)
        assertEquals(ConsentStatus.NOT_REQUIRED, UserMessagingPlatform.getConsentInformation(activity).consentStatus)

        hostMetaData("UMP_Test" to true, "UMP_TestDeviceHashedId" to "hashed-device")
        ConsentManager.gatherConsent(activity)
        assertEquals(ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(activity).consentStatus)
    }

    private fun appLovinLogs() = ShadowLog.getLogsForTag("AppLovinSdk").map { it.msg }

    @Test
    fun appLovinStartsOnlyWhenEnabledWithAKey() {
        hostMetaData("applovin.sdk.key" to "al-sdk-key")
        AppLovinInitializer.init(app)
        assertTrue(appLovinLogs().isEmpty())

        hostMetaData("Applovin_Enable" to true, "applovin.sdk.key" to "al-sdk-key")
        AppLovinInitializer.init(app)
        assertTrue(appLovinLogs().toString(), appLovinLogs().any { it.contains("Initializing with key: al-sdk-key") })
        assertTrue(appLovinLogs().any { it.contains("setMediationProvider(mediationProvider=max)") })
    }

    // AdMob and Crashlytics can't run here (their own dependencies are left out of the test
    // classpath): each test shows the SDK got as far as the library.
    @Test
    fun adMobStartsOnlyWithItsAppId() {
        AdMobInitializer.init(app)
        hostMetaData("com.google.android.gms.ads.APPLICATION_ID" to "ca-app-pub-0~1", "com.google.android.gms.version" to 12451000)
        val e = assertThrows(NoClassDefFoundError::class.java) { AdMobInitializer.init(app) }
        assertTrue(e.message, e.message!!.startsWith("com/google/android/gms/"))
    }

    @Test
    fun crashlyticsOptOutReachesCrashlytics() {
        val e = assertThrows(NoClassDefFoundError::class.java) { CrashlyticsToggle.INSTANCE.setCrashlyticsOptOut(true) }
        assertTrue(e.message, e.message!!.startsWith("com/google/firebase/"))
    }
}

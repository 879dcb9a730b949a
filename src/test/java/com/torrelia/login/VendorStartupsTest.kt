/*
 * Checks that each vendor start-up run by sdk.start() stays idle without its settings and, once
 * given them, hands them to the vendor library. AIHelp and Adjust take their settings from the
 * evtTool entry of the server's product config. VK ID, the consent form, AppLovin and AdMob take
 * theirs from the host settings given to hostMetaData. Each test sets config, starts the SDK again
 * through the SdkTestHost rule and reads back what the library recorded. Where a library can't
 * finish under Robolectric, the test asserts a NoClassDefFoundError from inside that library's
 * package, which shows the call got that far.
 */
package com.torrelia.login

import com.adjust.sdk.Adjust
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.JsonParser
import com.torrora.android.sdk.SdkTestHost
import com.vk.id.VKID
import net.aihelp.init.AIHelpSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The start reaches each vendor start-up, which does nothing without its settings and reaches its library or stand-in with them. */
@RunWith(RobolectricTestRunner::class)
class VendorStartupsTest {

    @get:Rule
    val sdk = SdkTestHost()
    /**
     * A getter, so each read returns the application Robolectric built for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    // AppLovin puts in a handler that ends the process on any thread's uncaught exception.
    private val uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        // Called with no pairs before and after each test, so no host setting carries over from
        // another test.
        hostMetaData()
        // Cleared so the assertions below see only what this test's starts passed to the
        // libraries.
        AIHelpSupport.getSettings().clear()
        Adjust.getSettings().clear()
        UserMessagingPlatform.getConsentInformation(app).reset()
    }

    @After
    fun tearDown() {
        hostMetaData()
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler)
    }

    /**
     * JsonObject.add replaces an existing evtTool member, so each call overrides the previous
     * config for the next sdk.start().
     */
    private fun evtTool(json: String) = sdk.server.productConfig().add("evtTool", JsonParser.parseString(json))

    @Test
    fun theStartStartsAIHelpAdjustAndAppsFlyerFromTheProductConfig() {
        // An adjustConfig with no appToken starts nothing, and with no aihelpConfig AIHelp gets
        // nothing either.
        evtTool("""{"adjustConfig": {"production": "1"}}""")
        sdk.start()
        assertTrue(AIHelpSupport.getSettings().isEmpty())
        assertTrue(Adjust.getSettings().isEmpty())

        // The JSON key "appkey" arrives as "appKey", with domain and appId filled as empty
        // strings; production false becomes environment "sandbox".
        evtTool("""{"aihelpConfig": {"appkey": "ai-key"}, "adjustConfig": {"appToken": "adj-token-1", "production": false}}""")
        sdk.start()
        assertEquals(mapOf("appKey" to "ai-key", "domain" to "", "appId" to ""), AIHelpSupport.getSettings())
        assertEquals(mapOf("appToken" to "adj-token-1", "environment" to "sandbox"), Adjust.getSettings())

        // Here production is "1", which becomes environment "production", and the new token
        // replaces the old one.
        evtTool("""{"adjustConfig": {"appToken": "adj-token-2", "production": "1"}}""")
        sdk.start()
        assertEquals(mapOf("appToken" to "adj-token-2", "environment" to "production"), Adjust.getSettings())

        // The real AppsFlyer SDK runs until it needs its license-check module, which Maven Central doesn't serve.
        evtTool("""{"afConfig": {"devKey": "af-dev-key-1", "production": "0"}}""")
        // The error message is the missing class's path, so the com/appsflyer/ prefix places the
        // failure inside the library rather than in the SDK.
        val e = assertThrows(NoClassDefFoundError::class.java) { sdk.start() }
        assertTrue(e.message, e.message!!.startsWith("com/appsflyer/"))
    }

    @Test
    fun theStartStartsVkIdAndAsksForConsentWithTheFormWhereTheHostAsksForTheEeaTest() {
        // With no consent settings the form isn't needed and the status stays NOT_REQUIRED; VKID
        // is given the application, not the host activity.
        sdk.start()
        assertSame(app, VKID.getInitContext())
        assertEquals(ConsentStatus.NOT_REQUIRED, UserMessagingPlatform.getConsentInformation(app).consentStatus)

        // With these test flags set, the next start asks for consent and the status ends as
        // OBTAINED.
        hostMetaData("UMP_Test" to true, "UMP_TestDeviceHashedId" to "hashed-device")
        sdk.start()
        assertEquals(ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(app).consentStatus)
    }

    /**
     * The messages Robolectric's ShadowLog captured under the AppLovinSdk tag; an empty list means
     * AppLovin never started.
     */
    private fun appLovinLogs() = ShadowLog.getLogsForTag("AppLovinSdk").map { it.msg }

    @Test
    fun theStartStartsAppLovinOnlyWhenEnabledWithAKey() {
        // A key alone isn't enough: AppLovin starts only once Applovin_Enable is also true.
        hostMetaData("applovin.sdk.key" to "al-sdk-key")
        sdk.start()
        assertTrue(appLovinLogs().isEmpty())

        hostMetaData("Applovin_Enable" to true, "applovin.sdk.key" to "al-sdk-key")
        sdk.start()
        // The log dump is the failure message, so a failing run shows what AppLovin did log.
        assertTrue(appLovinLogs().toString(), appLovinLogs().any { it.contains("Initializing with key: al-sdk-key") })
        assertTrue(appLovinLogs().any { it.contains("setMediationProvider(mediationProvider=max)") })
    }

    // AdMob and Crashlytics can't run here (their own dependencies are left out of the test
    // classpath; with AdMob's, the library calls Google's ad servers): each test shows the SDK got as
    // far as the library.
    @Test
    fun theStartStartsAdMobOnlyWithItsAppId() {
        // The first start, with no app id, must not fail; only after the app id and the Play
        // services version are set does a start reach the AdMob library.
        sdk.start()
        hostMetaData("com.google.android.gms.ads.APPLICATION_ID" to "ca-app-pub-0~1", "com.google.android.gms.version" to 12451000)
        val e = assertThrows(NoClassDefFoundError::class.java) { sdk.start() }
        assertTrue(e.message, e.message!!.startsWith("com/google/android/gms/"))
    }

    @Test
    fun crashlyticsOptOutReachesCrashlytics() {
        // CrashlyticsToggle is called directly, and a failure inside com/google/firebase/ shows
        // the opt-out reached Firebase.
        val e = assertThrows(NoClassDefFoundError::class.java) { CrashlyticsToggle.INSTANCE.setCrashlyticsOptOut(true) }
        assertTrue(e.message, e.message!!.startsWith("com/google/firebase/"))
    }
}

/*
 * Robolectric tests for LanguageUtil, ShareUtil, ReviewHelper and AssetTextReader, each run
 * against a plain activity. Sharing is checked through the chooser intent the activity records.
 * The asset test writes a zip whose entries sit under assets/, loads it into a new AssetManager by
 * reflection, and hands AssetTextReader a ContextWrapper that returns those assets.
 */
package com.torrelia.login

import android.app.Activity
import android.app.LocaleManager
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Looper
import com.torrora.android.sdk.listener.CallBackListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Language, sharing, in-app review and AssetTextReader's asset text. */
@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {

    /**
     * JUnit makes a new test-class instance per test, so each test gets a fresh activity with an
     * empty record of started activities.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun languageIsStoredAndAppliedAndAnEmptyOneIgnored() {
        // An empty tag after "ja" is ignored: both the applied locale and the stored value stay
        // "ja".
        LanguageUtil.setAppLanguage(activity, "ja")
        LanguageUtil.setAppLanguage(activity, "")

        assertEquals("ja", activity.getSystemService(LocaleManager::class.java).applicationLocales.toLanguageTags())
        // The language is stored in prefs file gs_common_prefs under app_language, read back
        // through AgreementStore.load.
        assertEquals("ja", AgreementStore.load(activity, "gs_common_prefs", "app_language", ""))
    }

    /**
     * Asserts that sharing started a chooser wrapping an ACTION_SEND of the given MIME type with
     * the read-grant flag, and returns its stream Uri. The "and" tests that one bit only, so other
     * flags may also be set.
     */
    private fun sharedStream(type: String): Uri {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(type, send.type)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
    }

    @Test
    fun imageAndVideoAreSharedThroughTheFileProvider() {
        // An image in cacheDir is shared under the qgFileProvider authority, and a video in
        // filesDir under a different ".provider" authority. Both keep the file name as the last
        // path segment.
        val image = File(activity.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        ShareUtil.shareImageFromPath(activity, image.path)
        val imageUri = sharedStream("image/*")
        assertEquals("com.torrora.android.sdk.qgFileProvider", imageUri.authority)
        assertEquals("shot.png", imageUri.lastPathSegment)

        val video = File(activity.filesDir, "clip.mp4").apply { writeBytes(byteArrayOf(4, 5)) }
        ShareUtil.shareVideo(activity, video.path)
        val videoUri = sharedStream("video/*")
        assertEquals("com.torrora.android.sdk.provider", videoUri.authority)
        assertEquals("clip.mp4", videoUri.lastPathSegment)
    }

    @Test
    fun missingFilesShareNothing() {
        // A missing image, a null file and a missing video path each return without starting any
        // activity.
        ShareUtil.shareImage(activity, File(activity.cacheDir, "none.png"))
        ShareUtil.shareImage(activity, null)
        ShareUtil.shareVideo(activity, File(activity.filesDir, "none.mp4").path)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun reviewCallsTheListenerOnce() {
        var calls = 0
        ReviewHelper.requestReview(activity, CallBackListener { calls++ })
        // Idles the main looper up to 50 times, sleeping 20 ms while the listener has not yet been
        // called. It keeps idling after the first call, so a second call would still be counted.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (calls == 0) Thread.sleep(20)
        }
        assertEquals(1, calls)
    }

    @Test
    fun assetFirstLineIsReadInTheEncodingItsMarkNames() {
        val apk = File(activity.cacheDir, "host-assets.zip")
        // Three first lines are written in three encodings: GBK with no mark, UTF-16LE preceded by
        // a byte order mark, and UTF-8 preceded by a byte order mark. Each file has a second line
        // that must not be returned.
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/gbk.txt"))
            zip.write("中文\nsecond".toByteArray(charset("GBK")))
            zip.putNextEntry(ZipEntry("assets/utf16le.txt"))
            zip.write(byteArrayOf(0xFF.toByte(), 0xFE.toByte()) + "héllo\nsecond".toByteArray(Charsets.UTF_16LE))
            zip.putNextEntry(ZipEntry("assets/utf8.txt"))
            zip.write("\uFEFFhéllo\nsecond".toByteArray(Charsets.UTF_8))
        }
        // The no-argument constructor and addAssetPath are reached by reflection to load the zip
        // as an asset source.
        val assets = AssetManager::class.java.getConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        // Only getAssets is overridden, so the reader sees the zip's assets and nothing else.
        val host = object : ContextWrapper(activity) {
            override fun getAssets() = assets
        }
        assertEquals("中文", AssetTextReader.readAssetLine(host, "gbk.txt"))
        assertEquals("héllo", AssetTextReader.readAssetLine(host, "utf16le.txt"))
        assertEquals("héllo", AssetTextReader.readAssetLine(host, "utf8.txt"))
        // A missing asset yields an empty string rather than an exception.
        assertEquals("", AssetTextReader.readAssetLine(host, "missing.txt"))
    }
}

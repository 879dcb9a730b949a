/*
 * Drives WebActivity, NoticeActivity and the two DMA consent activities under Robolectric. Each
 * screen is built from the intent a host started, then the test checks its views, its WebView's
 * recorded loads or the choice stored through AgreementStore. openWeb and request build the inputs
 * for the WebActivity tests. The notice and DMA tests start the SDK first, and the notices come
 * from the server.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.torrelia.login.AgreementStore
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkTestHost
import com.torrora.android.sdk.dma.DMAOptionUI2Activity
import com.torrora.android.sdk.dma.DMAOptionUI2ConfigActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The web screen, the notices and the DMA consent screens, after the SDK's start. */
@RunWith(RobolectricTestRunner::class)
class WebScreensTest {

    @get:Rule
    val sdk = SdkTestHost()

    /**
     * WebActivity.open only starts an intent from host; the screen is then built from that
     * captured intent, as the system would build it.
     */
    private fun openWeb(title: String, data: String): WebActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebActivity.open(host, title, data)
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * A main-frame GET request with a gesture and no headers, for calling the WebView client's
     * shouldOverrideUrlLoading directly.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun webShowsAUrlAndHandsOutsideSchemesOn() {
        val web = openWeb("Terms", "https://example.com/terms")
        val view = web.findViewById<WebView>(R.id.web_view)
        assertEquals("https://example.com/terms", shadowOf(view).lastLoadedUrl)
        assertEquals("Terms", web.findViewById<TextView>(R.id.tv_title).text.toString())

        val client = shadowOf(view).webViewClient
        // An https link stays in the WebView (false). A mailto link is consumed (true) and passed
        // to the system as ACTION_VIEW, and the screen stays open.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://example.com/next")))
        assertTrue(client.shouldOverrideUrlLoading(view, request("mailto:help@example.com")))
        val handedOn = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, handedOn.action)
        assertEquals("mailto:help@example.com", handedOn.dataString)
        assertFalse(web.isFinishing)
    }

    @Test
    fun webShowsHtmlAndClosesWithoutData() {
        val web = openWeb("", "<h1>Hello</h1>")
        // HTML data goes through loadDataWithBaseURL rather than loadUrl.
        assertEquals("<h1>Hello</h1>", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data)
        assertFalse(web.isFinishing)

        // A WebActivity started with no data finishes during setup.
        assertTrue(Robolectric.buildActivity(WebActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun noticesShowAsTabs() {
        // The spaces around " Update " are trimmed from the tab label, which the assertion on the
        // first tab shows.
        sdk.server.addNotice(" Update ", "<p>v2 is out</p>")
        sdk.server.addNotice("Event", "<p>double gold</p>")
        val host = sdk.start()
        NoticeActivity.start(host)
        val notice = Robolectric.buildActivity(NoticeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        val tabs = notice.findViewById<RadioGroup>(R.id.ll_type)
        assertEquals(2, tabs.childCount)
        assertEquals("Update", (tabs.getChildAt(0) as RadioButton).text.toString())
        // The first tab's HTML loads when the screen opens; checking the second tab reloads the
        // same WebView with that tab's HTML.
        val page = shadowOf(notice.findViewById<WebView>(R.id.noticeWebview))
        assertEquals("<p>v2 is out</p>", page.lastLoadDataWithBaseURL.data)
        (tabs.getChildAt(1) as RadioButton).isChecked = true
        assertEquals("<p>double gold</p>", page.lastLoadDataWithBaseURL.data)
    }

    @Test
    fun dmaChoiceIsStoredAndReadBack() {
        val host = sdk.start()
        // Reads the stored firebase choice under SDK_DMA_OPTION, with -1 meaning nothing stored.
        val stored = { AgreementStore.getInt(host, "SDK_DMA_OPTION", "firebase", -1) }
        val prompt = Robolectric.buildActivity(DMAOptionUI2Activity::class.java).setup().get()
        // Backing out of the prompt stores 0 and closes it.
        prompt.onBackPressed()
        assertEquals(0, stored())
        assertTrue(prompt.isFinishing)

        val config = Robolectric.buildActivity(DMAOptionUI2ConfigActivity::class.java).setup().get()
        // The option list fills through the main looper, so it is drained before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = config.findViewById<ListView>(R.id.lv_option)
        // Asks the adapter for row 0 on each call, so the checkbox reflects the adapter's current
        // state rather than a view fetched earlier.
        val box = { list.adapter.getView(0, null, list).findViewById<CheckBox>(R.id.cb_option) }
        assertFalse(box().isChecked)
        // btn_2 checks the option; btn_3 then saves it as 1 and closes the screen.
        config.findViewById<Button>(R.id.btn_2).performClick()
        assertTrue(box().isChecked)
        config.findViewById<Button>(R.id.btn_3).performClick()
        assertEquals(1, stored())
        assertTrue(config.isFinishing)

        val again = Robolectric.buildActivity(DMAOptionUI2ConfigActivity::class.java).setup().get()
        // Backing out of a new config screen stores 0, replacing the saved 1.
        again.onBackPressed()
        assertEquals(0, stored())
    }
}

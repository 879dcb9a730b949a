/*
 * Follows a host's payment from PayManager.startPayment through PayStartActivity to the screen the
 * server's settings pick: the web pay page, Google Play or ONE store. OneStoreBilling and the
 * purchase trackers are read back afterwards. setUp starts the SDK, signs a player in and
 * registers a payment callback that turns each outcome into one line in told. It then clears
 * PayManager's pay settings, so each test's server answer decides the route. The rule moves the
 * looper 100 ms per wait turn, so work delayed on the main looper moves on while a test waits.
 * Order checks run through CheckOrderStatusService and OrderCheckService, which the tests build
 * and start by hand.
 */
package com.torrora.android.sdk.pay

import ai.datatower.iap.DTIAPReport
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.gamesdk.login.GooglePlayPay
import com.torrelia.login.AccountApi
import com.torrelia.login.ApiException2
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.LoginSession
import com.torrelia.login.PayManager
import com.torrelia.login.ResultCallback
import com.torrelia.login.hostMetaData
import com.kochava.tracker.Tracker
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.SdkTestHost
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.pay.onestore.activity.Pay129Activity
import com.torrora.android.sdk.pay.start.activity.PayActivity
import com.torrora.android.sdk.pay.start.activity.PayStartActivity
import com.torrora.android.sdk.pay.start.helper.CheckOrderStatusService
import com.torrora.android.sdk.service.OrderCheckService
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.OneStoreBilling
import java.net.URL
import java.time.Duration

/** A host's payment through the chooser, the web page, Google Play and ONE store. */
@RunWith(RobolectricTestRunner::class)
class PayTest {

    @get:Rule
    val sdk = SdkTestHost(Duration.ofMillis(100))
    private lateinit var host: Activity
    private val told = mutableListOf<String>()

    private val order = QGOrderInfo().apply {
        // A fresh id for each test instance; the callback lines are compared against it.
        productOrderId = "G-${System.nanoTime()}"
        goodsId = "gem_1"
        // 0.99 is the price the Kochava event must carry later; the refusal test sets it to 0.0.
        amount = 0.99
        suggestCurrency = "USD"
    }
    private val role = QGRoleInfo().apply { roleId = "r1"; roleLevel = "7"; serverId = "s1" }

    @Before
    fun setUp() {
        // ONE store's paid, consumed and product state is reset before each test.
        OneStoreBilling.reset()
        host = sdk.start()
        sdk.signIn("6", "fb-pay", "Ann")
        CallbackRegistry.setPaymentCallback(object : QuickGameManager.QGPaymentCallback {
            override fun onPaySuccess(orderId: String?, goodsId: String?, extraInfo: String?, payInfo: String?) {
                told += "success $orderId $goodsId"
            }
            override fun onPayFailed(orderId: String?, goodsId: String?, extraInfo: String?) {
                told += "failed $orderId $goodsId $extraInfo"
            }
            override fun onPayCancel(orderId: String?, goodsId: String?, extraInfo: String?) {
                told += "cancel $orderId $goodsId"
            }
        })
        // Cleared so the chooser takes its pay types and page address from this test's server, not
        // from an earlier test.
        PayManager.getInstance().apply { otherPayType = ""; payPageUrl = ""; payTypes = ArrayList() }
    }

    /** The host's startPayment, then the chooser screen once the server's pay types are loaded. */
    private fun openChooser(): PayStartActivity {
        PayManager.getInstance().startPayment(host, order, role)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PayStartActivity::class.java.name, intent.component!!.className)
        val chooser = Robolectric.buildActivity(PayStartActivity::class.java, intent).setup().get()
        // The chooser either finishes, by routing elsewhere or failing, or shows fl_root once the
        // pay types load.
        sdk.waitFor { chooser.isFinishing || chooser.findViewById<View>(R.id.fl_root).visibility == View.VISIBLE }
        return chooser
    }

    /**
     * Reads the next intent the screen started and fails unless it targets type.
     */
    private fun nextScreen(from: Activity, type: Class<*>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    @Test
    fun startPaymentShowsTheServersPayTypesInTheChooser() {
        // Each server pay type becomes a row with its label. Clicking the row opens PayActivity
        // with the row's pay_type, and payPageUrl is taken from the server.
        sdk.server.addPayType("Card -10%", "card10")
        val chooser = openChooser()
        assertFalse(chooser.isFinishing)
        val rows = chooser.findViewById<LinearLayout>(R.id.tv_discountPayment)
        val row = rows.getChildAt(0).findViewById<TextView>(R.id.tv_item_discount)
        assertEquals("Card -10%", row.text.toString())
        row.performClick()
        assertEquals("card10", nextScreen(chooser, PayActivity::class.java).getStringExtra("pay_type"))
        assertEquals(sdk.server.url() + "/pay/h5", PayManager.getInstance().payPageUrl)
    }

    @Test
    fun otherPayType4GoesStraightToTheWebPayScreenAndBackCancels() {
        // With otherPayType "4" there is no choice: the chooser finishes at once and opens
        // PayActivity.
        sdk.server.setOtherPayType("4")
        val chooser = openChooser()
        assertTrue(chooser.isFinishing)
        nextScreen(chooser, PayActivity::class.java)

        sdk.server.setOtherPayType("")
        val second = openChooser()
        second.onBackPressed()
        // Back on the chooser cancels with an empty goods id, which leaves the trailing space in
        // the line.
        assertEquals("cancel ${order.productOrderId} ", told.last())
    }

    @Test
    fun aPaymentTheServerRefusesTellsTheGameItFailed() {
        // The server refuses a zero amount. Its message "invalid amount" reaches onPayFailed as
        // extraInfo after an empty goods id, hence the two spaces.
        order.amount = 0.0
        val chooser = openChooser()
        assertTrue(chooser.isFinishing)
        assertEquals("failed ${order.productOrderId}  invalid amount", told.single())
    }

    /** The web pay screen with the order; closing it starts the order check, which runs here. */
    private fun payOnTheWeb(pay: Boolean) {
        sdk.server.setOtherPayType("4")
        val screen = Robolectric.buildActivity(PayActivity::class.java, nextScreen(openChooser(), PayActivity::class.java)).setup().get()
        val web = screen.findViewById<WebView>(R.id.web_view)
        val page = shadowOf(web).lastLoadedUrl
        // The page address carries the order number and goods id as query parameters.
        assertTrue(page, page.startsWith(sdk.server.url() + "/pay/h5?orderNo=${order.productOrderId}&goodsId=gem_1"))

        // The page opens a pop-up window: it goes to childWebView.
        val transport = web.WebViewTransport()
        // onCreateWindow hands the new WebView back through the WebViewTransport placed in the
        // message's obj, as WebView's pop-up contract requires.
        val msg = Message.obtain(Handler(Looper.getMainLooper()))
        msg.obj = transport
        assertTrue(shadowOf(web).webChromeClient.onCreateWindow(web, false, true, msg))
        assertEquals(View.VISIBLE, screen.childWebView!!.visibility)
        assertTrue(transport.webView === screen.childWebView)
        // its links load in it
        assertFalse(shadowOf(screen.childWebView!!).webViewClient.shouldOverrideUrlLoading(screen.childWebView, page))

        // What the WebView does here: load the page, and follow its Pay link when the player pays.
        val html = URL(page).readText()
        // The Pay link is the first href in the page, relative to the server; fetching it is what
        // lets the later order check find the order paid.
        if (pay) URL(sdk.server.url() + Regex("href=\"([^\"]+)\"").find(html)!!.groupValues[1]).readText()

        // Closing the pay screen starts CheckOrderStatusService with the order number.
        screen.findViewById<View>(R.id.ib_close).performClick()
        assertTrue(screen.isFinishing)
        val check = shadowOf(screen).nextStartedService
        assertEquals(order.productOrderId, check.getStringExtra("order_number"))
        // the first start is a sticky restart, which the system makes without an intent
        val service = Robolectric.buildService(CheckOrderStatusService::class.java, check).create().get()
        service.onStartCommand(null, 0, 1)
        // The real start carries the order; its check reports through the payment callback, which
        // waitFor watches.
        service.onStartCommand(check, 0, 2)
        sdk.waitFor { told.isNotEmpty() }
    }

    @Test
    fun webPaymentOfAPaidOrderEndsInSuccess() {
        payOnTheWeb(pay = true)
        assertEquals("success ${order.productOrderId} gem_1", told.single())
    }

    @Test
    fun webPaymentLeftUnpaidEndsInCancelAfterRetries() {
        // Left unpaid, the check ends in cancel with the goods id after its retries.
        payOnTheWeb(pay = false)
        assertEquals("cancel ${order.productOrderId} gem_1", told.single())
    }

    @Test
    fun googlePlayEndsUnpaidAndSkuQueriesFail() {
        // otherPayType "2" routes to GooglePlayPay. It fails with the order, the goods id and a
        // message, then finishes.
        sdk.server.setOtherPayType("2")
        val intent = nextScreen(openChooser(), GooglePlayPay::class.java)
        val screen = Robolectric.buildActivity(GooglePlayPay::class.java, intent).setup().get()
        sdk.waitFor { told.isNotEmpty() }
        assertTrue(told.single(), told.single().startsWith("failed ${order.productOrderId} gem_1 "))
        assertTrue(screen.isFinishing)

        val answers = mutableListOf<Boolean>()
        // Each answer records whether the query succeeded with products; both queries fail here.
        PayManager.getInstance().querySku(listOf("gem_1")) { ok, _, list -> answers += ok && list.isNotEmpty() }
        PayManager.getInstance().queryGoogleSkuV5Async(listOf("gem_1")) { ok, _, list -> answers += ok && list.isNotEmpty() }
        sdk.waitFor { answers.size == 2 }
        assertEquals(listOf(false, false), answers)
    }

    @Test
    fun oneStoreEndsUnpaidUnlessPaidReachesThePurchaseTrackersAndTheGameFinishesTheOrder() {
        // The tracker ids turn on Kochava and DataTower reporting; start runs again so they are
        // read.
        hostMetaData("kochava_app_guid" to "kotest-guid-7", "DataTower_AppID" to "dt-app")
        host = sdk.start()
        // Cleared after the restart so only this test's purchase events count.
        Tracker.getSentEvents().clear()
        DTIAPReport.getReports().clear()
        // otherPayType "7" routes to Pay129Activity.
        sdk.server.setOtherPayType("7")
        var intent = nextScreen(openChooser(), Pay129Activity::class.java)
        Robolectric.buildActivity(Pay129Activity::class.java, intent).setup()
        sdk.waitFor { told.isNotEmpty() }
        // With no paid product, ONE store ends in cancel.
        assertEquals("cancel ${order.productOrderId} gem_1", told.single())

        OneStoreBilling.setPaid("gem_1")
        intent = nextScreen(openChooser(), Pay129Activity::class.java)
        val screen = Robolectric.buildActivity(Pay129Activity::class.java, intent).setup().get()
        sdk.waitFor { told.size == 2 }
        assertEquals("success ${order.productOrderId} gem_1", told[1])
        assertTrue(screen.isFinishing)
        // The success reaches Kochava with the goods id and amount, and DataTower with the order
        // id.
        assertEquals(listOf("gem_1" to 0.99), Tracker.getSentEvents().map { it["name"] to it["price"] })
        assertEquals(order.productOrderId, DTIAPReport.getReports().single()["orderId"])

        // The game's singleOrderFinish consumes the purchase, once.
        assertTrue(OneStoreBilling.consumedTokens().isEmpty())
        val finish = JSONObject().put("orderId", order.productOrderId)
        // Called twice: only one token is consumed, so the second call finds nothing left to
        // consume.
        PayManager.getInstance().handleEvent("singleOrderFinish", host, null, finish)
        PayManager.getInstance().handleEvent("singleOrderFinish", host, null, finish)
        assertEquals(1, OneStoreBilling.consumedTokens().size)

        // Only products the store has come back: gem_9 is left out and gem_1 keeps its price
        // "1200".
        OneStoreBilling.addProduct("gem_1", "1200")
        val found = mutableListOf<String>()
        PayManager.getInstance().queryStoreSku(host, listOf("gem_1", "gem_9")) { ok, _, list ->
            list.forEach { found += "$ok ${it.productId} ${it.price}" }
        }
        sdk.waitFor { found.isNotEmpty() }
        assertEquals(listOf("true gem_1 1200"), found)
    }

    @Test
    fun orderServiceRunsWhileSignedInAndCloseStopsIt() {
        // Telling the game of a login starts OrderCheckService from the application.
        SDKImpl.getInstance().loginFinishNotifyGame(QGUserHolder().apply { stateCode = 1 })
        val started = shadowOf(host.application).nextStartedService
        assertEquals(OrderCheckService::class.java.name, started.component!!.className)
        // While a player is signed in, the service keeps running after its start command.
        val service = Robolectric.buildService(OrderCheckService::class.java, started).create().startCommand(0, 1).get()
        assertFalse(shadowOf(service).isStoppedBySelf)
        // CloseServiceEvent on the default bus stops it; the idle lets any main-looper work the
        // event causes run before the check.
        EventBus.getDefault().post(OrderCheckService.CloseServiceEvent())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isStoppedBySelf)

        LoginSession.clearSession()
        // Started with no session, the service stops itself at once.
        val signedOut = Robolectric.buildService(OrderCheckService::class.java).create().startCommand(0, 2).get()
        assertTrue(shadowOf(signedOut).isStoppedBySelf)

        // The host's onStart looks for unfinished Google Play purchases: Play is unavailable here.
        PayManager.getInstance().handleEvent("onStart", host, null, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Nothing reaches the payment callback in the second that follows.
        assertTrue(told.isEmpty())
    }

    @Test
    fun theCustomButtonShowsOnlyWhenTheProductTurnsItOn() {
        val button = View(host)
        // Without the product switch, the button is hidden.
        PayManager.getInstance().handleEvent("user_center_custom_btn1", host, button, null)
        assertEquals(View.GONE, button.visibility)

        // onGoToPUrl "1" plus a URL turn the button on; loadInitData loads the product config
        // again so the next event sees them.
        sdk.server.productConfig().addProperty("onGoToPUrl", "1")
        sdk.server.productConfig().addProperty("onGoToPUrlData", sdk.server.url() + "/shop")
        var loaded = false
        AccountApi.loadInitData(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) { loaded = true }
            override fun onFailed(e: ApiException2) = throw AssertionError(e.toString())
        })
        sdk.waitFor { loaded }
        PayManager.getInstance().handleEvent("user_center_custom_btn1", host, button, null)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val page = nextScreen(host, WebActivity::class.java).getStringExtra("data")
        val user = LoginSession.userData!!
        // The click opens WebActivity with the URL plus the player's uid and token as query
        // parameters.
        assertEquals(sdk.server.url() + "/shop?uid=${user.uid}&token=${user.token}", page)
    }
}

/*
 * Runs one third-party sign-in chosen by the openType extra, then asks the presenter whether that
 * account is already bound, and reports the outcome to the listener from CallbackRegistry before
 * closing. onCreate maps the code to a bind method. Each platform helper, the VK and TikTok
 * activity results, and EpicLoginAct's EventBus event all feed one shared ReportAdapter. Its
 * success handler calls presenter.checkBind, and the presenter's Callback overrides end the
 * screen. Every exit goes through finishWithResult with 1 for bound, 0 for not bound, -1 for
 * cancel, -2 for failure, or the presenter's own error code.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.core.login.LoginCallbackEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import com.torrelia.login.AppleLoginHelper
import com.torrelia.login.CallbackRegistry
import com.gamesdk.login.CheckThirdBindPresenter
import com.torrelia.login.FacebookLoginHelper
import com.torrelia.login.GoogleLoginHelper
import com.torrelia.login.GooglePlayGamesManager
import com.torrelia.login.GuestLoginHelper
import com.torrelia.login.KakaoLoginHelper
import com.torrelia.login.ReportAdapter
import com.torrelia.login.StatTracker
import com.torrelia.login.TapTapLoginHelper
import com.torrelia.login.TikTokLoginHelper
import com.torrelia.login.TwitterLoginHelper

class CheckThirdBindHelpActivity : MvpBaseActivity<CheckThirdBindPresenter>(),
    CheckThirdBindPresenter.Callback {
    private val tag = "GSCheckBindHelpAct"
    /**
     * Built on first use and shared by every platform, so all sign-ins end in the same three
     * outcomes; the openType argument it receives is what reaches checkBind.
     */
    private val callback : ReportAdapter by lazy {
        object : ReportAdapter() {
            override fun onLoginSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
                // The sign-in itself has already succeeded here, so the loading indicator covers
                // only the bind check that follows.
                showLoading()
                // check whether the third-party account is already bound
                presenter.checkBind(uid, openType)
            }

            override fun onLoginFailure(openType: String, message: String) {
                // Failures report -2 with the platform's message, while cancels report -1 with a
                // fixed text.
                finishWithResult(-2, message)
            }

            override fun onLoginCancel(openType: String) {
                finishWithResult(-1, "user cancel")
            }

            override fun onComplete() {}
        }
    }

    /**
     * Helpers that keep state are created on first use and kept for the activity's life, so
     * onActivityResult can forward results to whichever ones exist.
     */
    private var twitterHelper : TwitterLoginHelper? = null
    private var naverHelper : GuestLoginHelper? = null
    private var facebookHelper : FacebookLoginHelper? = null
    private var lineHelper : StatTracker? = null
    private var tapTapHelper : TapTapLoginHelper? = null

    override fun createPresenter(): CheckThirdBindPresenter {
        // Passing this wires the presenter's answers back to onBound, onNotBound and onError.
        return CheckThirdBindPresenter(this)
    }

    /** EpicLoginAct answers on EventBus; it goes on like the other platforms' answers. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginCallbackEvent) {
        // Delivering into the shared callback means an Epic result takes the same success, failure
        // or cancel path as the other platforms.
        event.deliver(callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        // openType is the code of the third-party platform to check
        val openType = intent.getStringExtra("openType") ?: ""
        // Each branch starts exactly one sign-in; a code not listed, including the empty default,
        // starts none.
        when(openType) {
            "6" -> {
                bindFacebook()
            }
            "16" -> {
                bindApple()
            }
            "8" -> {
                bindGoogle()
            }
            "9" -> {
                bindNaver()
            }
            "10" -> {
                bindTwitter()
            }
            "11" -> {
                bindLine()
            }
            "14" -> {
                bindVk()
            }
            "17" -> {
                bindPlayGame()
            }
            "21" -> {
                bindTapTap()
            }
            "27" -> {
                bindTikTok()
            }
            "31" -> {
                bindKakao()
            }
            "33" -> {
                bindEpic()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every existing helper and GoogleLoginHelper receive every result, whatever its request
        // code.
        facebookHelper?.onActivityResult(requestCode, resultCode, data)
        twitterHelper?.onActivityResult(requestCode, resultCode, data)
        lineHelper?.onActivityResult(requestCode, resultCode, data)
        GoogleLoginHelper.onActivityResult(this, requestCode, resultCode, data)

        // bindVk and bindTikTok pass no callback, so their outcomes are turned into callback calls
        // here, tagged with openType 14 and 27.
        when(requestCode) {
            // VK login result
            1211 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // uid is a Long?, so with no data it is null and becomes the text "null"
                        // below; with data but no uid extra it is -1, giving "-1".
                        val uid = data?.getLongExtra("uid", -1)
                        val accessToken = data?.getStringExtra("token") ?: ""
                        Log.d(tag, "vk login success uid=$uid")
                        callback.onLoginSuccess(uid.toString(), "", accessToken, "", "14")
                    }
                    RESULT_CANCELED -> {
                        callback.onLoginCancel("14")
                    }
                    else -> {
                        callback.onLoginFailure("14", data?.getStringExtra("error") ?: "")
                    }
                }
            }
            // TikTok login result
            1024 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        val accessToken = data?.getStringExtra("Access_Token") ?: ""
                        val codeVerifier = data?.getStringExtra("Code_Verifier") ?: ""
                        Log.d(tag, "tiktok login success")
                        // No uid is read for this platform, so the literal "null" goes to
                        // checkBind, and the code verifier travels in the appToken slot.
                        callback.onLoginSuccess("null", "", accessToken, codeVerifier, "27")
                    }
                    RESULT_CANCELED -> {
                        callback.onLoginCancel("27")
                    }
                    else -> {
                        callback.onLoginFailure("27", data?.getStringExtra("error") ?: "")
                    }
                }
            }
        }
    }

    private fun bindVk() {
        Log.d(tag, "bindVk")
        VKLoginHelper.start(this)
    }

    private fun bindLine() {
        Log.d(tag, "bindLine")
        // init runs only when the helper is first made, so repeated calls reuse the same instance
        // and the callback it was given.
        if (lineHelper == null) {
            lineHelper = StatTracker()
            lineHelper?.init(this, callback)
        }
        lineHelper?.login(this)
    }

    private fun bindFacebook() {
        if (facebookHelper == null) {
            facebookHelper = FacebookLoginHelper()
            facebookHelper?.init(callback)
        }
        facebookHelper?.login(this)
    }

    private fun bindTwitter() {
        Log.d(tag, "bindTwitter")
        if (twitterHelper == null) {
            twitterHelper = TwitterLoginHelper()
            twitterHelper?.init(this, callback)
        }
        twitterHelper?.login(this)
    }

    private fun bindTapTap() {
        Log.d(tag, "bindTapTap")
        // Unlike the other stateful helpers, this one gets the callback with each login call
        // instead of at init.
        if (tapTapHelper == null) {
            tapTapHelper = TapTapLoginHelper()
        }
        tapTapHelper?.login(this, callback)
    }

    private fun bindApple() {
        Log.d(tag,"bindApple")
        // Apple, Google, Play Games and Kakao use static helpers that take the callback on each
        // call, so no field is kept for them.
        AppleLoginHelper.login(this, callback)
    }

    private fun bindTikTok() {
        Log.d(tag, "bindTikTok")
        // No callback is passed, so the result reaches the callback through the 1024 branch of
        // onActivityResult.
        TikTokLoginHelper.login(this)
    }

    private fun bindNaver() {
        Log.d(tag,"bindNaver")
        if (naverHelper == null) {
            naverHelper = GuestLoginHelper()
            naverHelper?.init(this, callback)
        }
        naverHelper?.login(this)
    }

    private fun bindGoogle() {
        Log.d(tag,"bindGoogle")
        GoogleLoginHelper.login(this, callback)
    }

    private fun bindPlayGame() {
        Log.d(tag,"bindPlayGame")
        GooglePlayGamesManager.signIn(this, callback)
    }

    private fun bindKakao() {
        Log.d(tag, "bindKakao")
        KakaoLoginHelper.login(this, callback)
    }

    private fun bindEpic() {
        Log.d(tag, "bindEpic")
        EpicLoginAct.start(this)
    }

    override fun onBound() {
        // Code 1 means the account already has a binding, and onNotBound gives 0.
        finishWithResult(1, "bound")
    }

    override fun onNotBound() {
        finishWithResult(0, "not bound")
    }

    override fun onError(code: Int, error: String) {
        // Presenter error codes pass through unchanged, so they share one code space with the -2,
        // -1, 0 and 1 used above.
        finishWithResult(code, error)
    }

    private fun finishWithResult(code: Int, msg: String) {
        val listener = CallbackRegistry.getCheckThirdBindListener()
        // With no listener registered, the outcome is dropped, but the activity still finishes.
        listener?.onResult(code, msg)
        finish()
    }

    companion object Launcher {
        fun start(activity: Activity, openType: String) {
            val intent = Intent(activity, CheckThirdBindHelpActivity::class.java)
            intent.putExtra("openType", openType)
            // The caller supplies the platform code, which travels as the openType extra, and
            // request code 509 marks this screen in the caller's onActivityResult.
            activity.startActivityForResult(intent, 509)
        }
    }
}

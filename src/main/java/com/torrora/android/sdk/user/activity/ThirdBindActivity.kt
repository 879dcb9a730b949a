/*
 * Runs the flow that binds one third-party account type to the user who is already logged in. The
 * static launch method passes an openType and a showToast flag. onCreate checks the session, then
 * sends the openType to one bind method. Each platform reports back through the one shared
 * callback object, either directly, from onActivityResult, or from an EventBus event. A platform
 * success shows loading and calls presenter.bind, whose result comes back through onBindSuccess or
 * onBindError. Results leave through finishWithResult.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrelia.login.ApiException2
import com.torrelia.login.AppleLoginHelper
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.DialogUtil
import com.torrelia.login.FacebookLoginHelper
import com.torrelia.login.GooglePlayGamesManager
import com.torrelia.login.GoogleLoginHelper
import com.torrelia.login.GuestLoginHelper
import com.torrelia.login.KakaoLoginHelper
import com.core.login.LoginCallbackEvent
import com.torrelia.login.LoginSession
import com.torrelia.login.ReportAdapter
import com.torrelia.login.StatTracker
import com.torrelia.login.TapTapLoginHelper
import com.torrelia.login.ThirdLoginPresenter
import com.torrelia.login.TikTokLoginHelper
import com.torrelia.login.ToastHelper
import com.torrelia.login.TwitterLoginHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

class ThirdBindActivity : MvpBaseActivity<ThirdLoginPresenter>(), ThirdLoginPresenter.BindView {

    /**
     * Read from the intent in onCreate and used only to pick the bind method; a missing extra
     * leaves it "", which matches no branch.
     */
    private var openType: String = ""

    /**
     * When false, the success, cancel and failure toasts and the error dialog are skipped, and the
     * result is reported at once; it defaults to true.
     */
    private var showToast = true

    /**
     * These helpers are created on the first bind call and then kept, so later calls reuse them
     * and onActivityResult can forward results to them.
     */
    private var twitterHelper: TwitterLoginHelper? = null
    private var facebookHelper: FacebookLoginHelper? = null
    private var lineHelper: StatTracker? = null
    private var naverHelper: GuestLoginHelper? = null
    private var tapTapHelper: TapTapLoginHelper? = null

    // 本质是缓存的 callback 对象
    /**
     * SDK 用户绑定回调
     * 处理各平台绑定成功、取消和失败的回调
     * 例如 Facebook、Google、Twitter 等平台的绑定结果会通过该类回调
     */
    private val cachedBindCallback: ReportAdapter by lazy {
        // Built once on first use through lazy, so every helper and both onActivityResult branches
        // report to the same instance and share one result path.
        object : ReportAdapter() {

            /**
             * 绑定取消时回调
             * @param openType 绑定平台类型
             */
            override fun onLoginCancel(openType: String) {
                // 如果设置了显示提示，则弹出绑定取消提示
                if (showToast) {
                    ToastHelper.show(this@ThirdBindActivity, getString(R.string.sdk_bind_cancel))
                }
                // 通知 Activity 绑定结果，-1 表示用户取消
                finishWithResult(-1, "user cancel")
            }

            /**
             * 绑定成功时回调
             * @param uid 用户 ID
             * @param userName 用户名
             * @param accessToken 第三方平台 accessToken
             * @param appToken 第三方平台 appToken
             * @param openType 平台类型
             */
            override fun onLoginSuccess(
                uid: String,
                userName: String,
                accessToken: String,
                appToken: String,
                openType: String
            ) {
                // 显示 loading
                showLoading()
                // 调用 presenter 执行绑定操作
                presenter.bind(uid, userName, openType, accessToken, appToken)
            }

            /**
             * 绑定失败时回调
             * @param openType 平台类型
             * @param message 失败原因
             */
            override fun onLoginFailure(openType: String, message: String) {
                // 如果设置了显示提示，则弹出绑定失败提示，并显示错误信息
                if (showToast) {
                    ToastHelper.show(
                        this@ThirdBindActivity,
                        getString(R.string.sdk_bind_failed) + " " + message
                    )
                }
                // 通知 Activity 绑定失败结果，-4 表示绑定失败
                finishWithResult(-4, message)
            }

            /**
             * Nothing happens here; the outcome is settled by the cancel and failure handlers or
             * by the presenter callbacks after bind.
             */
            override fun onComplete() {
            }
        }
    }

    /**
     * 获取bind 回调
     */
    private fun getBindCallback(): ReportAdapter {
        // Returns the same lazily built instance on every call.
        return cachedBindCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        // Without a session the activity reports -2 and stops before the extras are read, so no
        // platform flow starts.
        if (!LoginSession.isLoggedIn()) {
            finishWithResult(-2, "not login")
            return
        }
        openType = intent.getStringExtra("openType") ?: ""
        showToast = intent.getBooleanExtra("showToast", true)
        // Example: "6" leads to bindFacebook and "33" to bindEpic; any other value, such as "7" or
        // "", reports -3 "type error" and finishes.
        if (openType == "6") {
            bindFacebook()
        } else if (openType == "16") {
            bindApple()
        } else if (openType == "8") {
            bindGoogle()
        } else if (openType == "9") {
            bindNaver()
        } else if (openType == "10") {
            bindTwitter()
        } else if (openType == "11") {
            bindLine()
        } else if (openType == "14") {
            bindVk()
        } else if (openType == "17") {
            bindPlayGame()
        } else if (openType == "21") {
            bindTapTap()
        } else if (openType == "27") {
            bindTikTok()
        } else if (openType == "31") {
            bindKakao()
        } else if (openType == "33") {
            bindEpic()
        } else {
            finishWithResult(-3, "type error")
        }

    }

    override fun createPresenter(): ThirdLoginPresenter {
        return ThirdLoginPresenter(this)
    }

    /**
     * Runs on the main thread and hands the event the shared callback, so results delivered as
     * events take the same path as direct callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginCallbackEvent) {
        event.deliver(getBindCallback())
    }

    // ---------- ThirdLoginPresenter.BindView ----------
    override fun onBindSuccess(type: String) {
        // Hides the loading shown in onLoginSuccess before the presenter's bind.
        dismissLoading()
        if (showToast) {
            ToastHelper.show(this, getString(R.string.sdk_bind_success))
        }
        finishWithResult(1, "success")
    }

    override fun onUnbindSuccess(type: String) {}

    override fun onBindError(error: ApiException2) {
        // The server error's code and message are passed to the listener as they are.
        Log.d("GSThirdBindAct", "bindThirdLoginFailed")
        dismissLoading()
        if (showToast) {
            val title = getString(R.string.gs_common_title_notification)
            val message = error.errorMessage
            // With toasts on, finishing waits until the dialog's callback fires, so the listener
            // is told only after the user dismisses it.
            DialogUtil.showDialog(this, title, message) { _ ->
                finishWithResult(error.errorCode, error.errorMessage)
            }
        } else {
            finishWithResult(error.errorCode, error.errorMessage)
        }
    }

    override fun onLoadError(error: ApiException2) {}

    // ---------- 生命周期 ----------
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is offered to each helper that exists and to GoogleLoginHelper; helpers
        // never created are skipped by the null-safe calls.
        facebookHelper?.onActivityResult(requestCode, resultCode, data)
        twitterHelper?.onActivityResult(requestCode, resultCode, data)
        lineHelper?.onActivityResult(requestCode, resultCode, data)
        GoogleLoginHelper.onActivityResult(this, requestCode, resultCode, data)
        when (requestCode) {
            // Results with request code 1211 are reported as openType "14", the value onCreate
            // maps to bindVk.
            1211 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // If data is null, uid is null and is passed on as the text "null"; if
                        // only the extra is missing, it becomes -1.
                        val uid = data?.getLongExtra("uid", -1L)
                        val token = data?.getStringExtra("token") ?: ""
                        Log.d("GSThirdBindAct", "vk login success uid=$uid")
                        getBindCallback().onLoginSuccess(
                            uid.toString(), "", token, "", "14"
                        )
                    }

                    Activity.RESULT_CANCELED -> {
                        getBindCallback().onLoginCancel("14")
                    }

                    else -> {
                        // Any result code other than OK or CANCELED counts as a failure, so the
                        // callback reports -4 with the "error" extra, or "" if that is absent.
                        getBindCallback().onLoginFailure(
                            "14", data?.getStringExtra("error") ?: "")
                    }
                }
            }

            // Results with request code 1024 are reported as openType "27", the value onCreate
            // maps to bindTikTok.
            1024 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val accessToken = data?.getStringExtra("Access_Token") ?: ""
                        val codeVerifier = data?.getStringExtra("Code_Verifier") ?: ""

                        Log.d("GSThirdBindAct", "tiktok login success")

                        // The code verifier goes in the appToken slot, and uid is the fixed text
                        // "null", because no user id is read from this result.
                        getBindCallback().onLoginSuccess(
                            "null",
                            "",
                            accessToken,
                            codeVerifier,
                            "27")
                    }

                    Activity.RESULT_CANCELED -> {
                        getBindCallback().onLoginCancel("27")
                    }

                    else -> {
                        getBindCallback().onLoginFailure("27", data?.getStringExtra("error") ?: "")
                    }
                }
            }

        }
    }
    /**
     * No callback is passed here; this activity reads request code 1024 in onActivityResult as
     * openType "27".
     */
    private fun bindTikTok() {
        Log.d("GSThirdBindAct", "bindTikTok")
        TikTokLoginHelper.login(this)
    }

    private fun bindGoogle() {
        Log.d("GSThirdBindAct", "bindGoogle")
        GoogleLoginHelper.login(this, getBindCallback())
    }

    private fun bindFacebook() {
        // Created and initialised with the shared callback only once, before login, so repeated
        // binds reuse the same helper.
        if (facebookHelper == null) {
            facebookHelper = FacebookLoginHelper()
            facebookHelper?.init(getBindCallback())
        }
        facebookHelper?.login(this)
    }

    private fun bindKakao() {
        Log.d("GSThirdBindAct", "bindKakao")
        KakaoLoginHelper.login(this, getBindCallback())
    }

    private fun bindPlayGame() {
        Log.d("GSThirdBindAct", "bindPlayGame")
        GooglePlayGamesManager.signIn(this, getBindCallback())

    }

    private fun bindVk() {
        Log.d("GSThirdBindAct", "bindVk")
        // No callback is passed; onActivityResult reads request code 1211 as openType "14".
        VKLoginHelper.start(this)
    }

    private fun bindLine() {
        Log.d("GSThirdBindAct", "bindLine")

        if (lineHelper == null) {
            lineHelper = StatTracker()
            lineHelper?.init(this, getBindCallback())
        }
        lineHelper?.login(this)
    }

    private fun bindNaver() {
        Log.d("GSThirdBindAct", "bindNaver")
        if (naverHelper == null) {
            naverHelper = GuestLoginHelper()
            naverHelper?.init(this, getBindCallback())
        }
        naverHelper?.login(this)
    }

    private fun bindTwitter() {
        Log.d("GSThirdBindAct", "bindTwitter")
        if (twitterHelper == null) {
            twitterHelper = TwitterLoginHelper()
            twitterHelper?.init(this, getBindCallback())
        }
        twitterHelper?.login(this)
    }

    private fun bindApple() {
        Log.d("GSThirdBindAct", "bindApple")
        AppleLoginHelper.login(this, getBindCallback())
    }

    private fun bindEpic() {
        Log.d("GSThirdBindAct", "bindEpic")
        EpicLoginAct.start(this)
    }

    private fun bindTapTap() {
        Log.d("GSThirdBindAct", "bindTapTap")
        // Unlike the other kept helpers, this one gets the callback on every login call, not once
        // at init.
        if (tapTapHelper == null) {
            tapTapHelper = TapTapLoginHelper()
        }
        tapTapHelper?.login(this, getBindCallback())
    }

    /**
     * Tells the registered bind listener, if there is one, before the activity finishes; with no
     * listener the result is dropped and the activity still finishes.
     */
    private fun finishWithResult(code: Int, message: String) {
        CallbackRegistry.getUserBindListener()?.onResult(code, message)
        finish()
    }

    companion object {

        /**
         * Started for result with request code 510, but the code shown never calls setResult, so
         * callers learn the outcome through CallbackRegistry's bind listener.
         */
        fun launch(activity: Activity, openType: String, showToast: Boolean) {
            val intent = Intent(activity, ThirdBindActivity::class.java)
            intent.putExtra("openType", openType)
            intent.putExtra("showToast", showToast)
            activity.startActivityForResult(intent, 510)
        }

    }

}

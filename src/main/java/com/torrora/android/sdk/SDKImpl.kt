/*
 * A process-wide singleton holding the application context, a weak reference to the current host
 * activity and the manifest config, all filled in by init. init wires up the callback and the
 * server URL, starts the vendor libraries, and then loads the init data and reports through the
 * registered SDKCallback. Screens later call login, loginFinishNotifyGame and logout, which drive
 * the heartbeat, the order checks, the trackers and the EventBus broadcasts in a fixed order.
 * getContext and getConfig throw until init has run.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.Context
import android.util.Log
import com.torrelia.login.AccountApi
import com.torrelia.login.AdMobInitializer
import com.torrelia.login.ApiException2
import com.torrelia.login.AppConfig
import com.torrelia.login.AppLovinInitializer
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.ConnectManager
import com.torrelia.login.ConsentManager
import com.torrelia.login.DataTowerTracker
import com.torrelia.login.HeartBeatHelper
import com.torrelia.login.KochavaTracker
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoginSession
import com.torrelia.login.MetaDataReader
import com.torrelia.login.NamedResult
import com.torrelia.login.ResultCallback
import com.torrelia.login.SdkInitializer
import com.torrelia.login.TikTokTracker
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.service.OrderCheckService
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The SDK behind QuickGameManager: one instance holding the host's context and activity, the start
 * against the server, and what every screen tells the game.
 */
class SDKImpl private constructor() {

    /**
     * Holds the application context, not the activity, so keeping it for the life of the process
     * doesn't hold on to a screen.
     */
    private var appContext: Context? = null
    /**
     * Weak, so a destroyed activity can be collected. login and showUserCenter point it at the
     * activity in front.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var config: AppConfig? = null

    /**
     * The start: the server named by the host's "QGServerUrl" meta-data (or the "qg.server.url"
     * system property), the vendor SDKs that the host's meta-data names, then the init data into the
     * session and the vendor SDKs that it names, then onInitFinished.
     */
    fun init(activity: Activity, productCode: String, callback: QuickGameManager.SDKCallback) {
        appContext = activity.applicationContext
        activityRef = WeakReference(activity)
        LoginSession.productCode = productCode
        // The host's meta-data doesn't change while it runs: read once here.
        config = AppConfig(activity.applicationContext)
        // Registered before the init data request, so both its success and failure branches below
        // can fetch the callback from CallbackRegistry.
        CallbackRegistry.setSdkCallback(callback)
        // LoginManager.postUserCenterEvent's OpenEvent opens the user center from here on.
        if (!EventBus.getDefault().isRegistered(UserCenterActivity)) EventBus.getDefault().register(UserCenterActivity)
        // The system property wins over the meta-data. With neither set, the URL is the empty
        // string that getString returns.
        ConnectManager.baseUrl = System.getProperty("qg.server.url")
            ?: MetaDataReader.getString(activity, "QGServerUrl")
        // Each does nothing without its meta-data or its library.
        KochavaTracker.init(activity)
        TikTokTracker.init(activity)
        DataTowerTracker.init(activity)
        AppLovinInitializer.init(activity)
        ConsentManager.gatherConsent(activity)
        VKLoginHelper.init(activity.application)
        AdMobInitializer.init(activity)
        // The remaining vendor libraries start only after the init data has loaded, and only when
        // the load succeeds.
        AccountApi.loadInitData(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                SdkInitializer.initAppsFlyerAndAiHelp(getContext())
                SdkInitializer.initAdjust(getContext())
                CallbackRegistry.getSdkCallback().onInitFinished(true, "")
            }

            override fun onFailed(e: ApiException2) {
                Log.w(TAG, "init failed $e")
                // On failure, the libraries in onSuccess are never started, and the game receives
                // the server's error message.
                CallbackRegistry.getSdkCallback().onInitFinished(false, e.errorMessage)
            }
        })
    }

    /**
     * Throws until init has stored the context, so anything reaching it, such as
     * facebookCommunityLink, must run after init.
     */
    fun getContext(): Context = appContext ?: throw IllegalStateException("SDK not initialized")

    fun getActivity(): Activity? = activityRef?.get()

    fun getConfig(): AppConfig = config ?: throw IllegalStateException("SDK not initialized")

    /**
     * Both accessors read the registry on each call, so a payment callback registered later is
     * picked up.
     */
    val payCallback: QuickGameManager.QGPaymentCallback?
        get() = CallbackRegistry.getPaymentCallback()

    fun requirePayCallback(): QuickGameManager.QGPaymentCallback = CallbackRegistry.getPaymentCallback()

    /** Opens the login screen over the host's activity. */
    fun login(activity: Activity) {
        // Points the held activity at the screen that asked to log in, so later menu and
        // navigation calls use it.
        activityRef = WeakReference(activity)
        HWLoginActivity.start(activity, true)
    }

    /** The user center shows over this activity, which the menu's actions then use. */
    fun showUserCenter(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /** 1: the bound email's change screen. */
    fun navigate(page: Int) {
        // Does nothing if the held activity has been collected, and any page other than 1 is
        // ignored.
        val activity = getActivity() ?: return
        if (page == 1) {
            EmailBindChangeActivity.start(activity)
        }
    }

    /** Tells the game how a login screen closed; a login (1) also starts the heartbeat and reaches the trackers. */
    fun loginFinishNotifyGame(holder: QGUserHolder) {
        // Any state code other than 1 goes to the else branch.
        if (holder.stateCode == 1) {
            LoginSession.userData?.let {
                KochavaTracker.trackLogin(it.uid, it.username.orEmpty(), it.openType)
                TikTokTracker.trackLogin(it.uid, it.username.orEmpty(), it.openType)
            }
            // Stops first, so a repeated login restarts the heartbeat from a stopped state.
            HeartBeatHelper.stop()
            HeartBeatHelper.enable()
            HeartBeatHelper.start()
            OrderCheckService.start(getContext())
            // Reads userData again at this point, so the game gets whatever the session holds when
            // the screen closes, which may be null.
            CallbackRegistry.getSdkCallback().onLoginFinished(LoginSession.userData, holder)
        } else {
            CallbackRegistry.getSdkCallback().onLoginFinished(null, holder)
        }
    }

    /**
     * Logout: the session and the last login end, every open SDK screen closes on
     * "action.logout", and the game is told.
     */
    fun logout(activity: Activity?) {
        // Local state is cleared before the broadcasts and the game's callback, so anything
        // reacting to them already sees a signed-out session.
        HeartBeatHelper.stop()
        LoginSession.clearSession()
        LastLoginManager.clearLastLogin()
        EventBus.getDefault().post(NamedResult("action.logout"))
        // A separate event closes the order-check service that loginFinishNotifyGame started.
        EventBus.getDefault().post(OrderCheckService.CloseServiceEvent())
        CallbackRegistry.getSdkCallback().onLogout()
    }

    /** A changed password ends the session: the player signs in again with the new one. */
    fun onPasswordChanged(activity: Activity?) {
        logout(activity)
    }

    /** A deleted account can't stay signed in. */
    fun onAccountTrashed(activity: Activity?) {
        logout(activity)
    }

    companion object {
        private const val TAG = "GSSDKImpl"
        /**
         * Created when the companion loads; all its state is filled in later by init, not by the
         * constructor.
         */
        private val instance = SDKImpl()

        /** The community page the user-center menu opens: the host's "QGCommunityLink" meta-data. */
        @JvmStatic
        val facebookCommunityLink: String
            get() = MetaDataReader.getString(instance.getContext(), "QGCommunityLink")

        @JvmStatic
        fun getInstance(): SDKImpl = instance
    }
}

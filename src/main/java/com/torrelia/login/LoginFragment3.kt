/*
 * Fragment that shows the available login providers and starts the one the user taps. Each
 * provider row's visibility comes from an InitData flag, and AppConfig decides whether a logo or a
 * title text is shown. Every provider helper reports to one shared LoginResultHandler. That
 * handler logs analytics for open types "8" and "6" and forwards the result to the presenter. The
 * Facebook, Twitter and Line helpers are built lazily on first use, and onActivityResult hands
 * activity results only to the helpers of enabled providers.
 */
package com.torrelia.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData

class LoginFragment3 : BaseWaitingFragment() {
    private var googleLayout: LinearLayout? = null
    private var logoImage: ImageView? = null
    private var appleLayout: LinearLayout? = null
    private var lineLayout: LinearLayout? = null
    private var twitterLayout: LinearLayout? = null
    private var facebookLayout: LinearLayout? = null
    private var guestLayout: LinearLayout? = null
    private var emailLayout: LinearLayout? = null
    private var titleText: TextView? = null
    /**
     * An inner class, so it can reach the fragment's presenter. Only open types "8" and "6" are
     * logged to analytics; any other type goes straight to the presenter.
     */
    private inner class LoginResultHandler : ReportAdapter() {
        override fun onLoginCancel(openType: String) {
            when (openType) {
                "8" -> LoginAnalytics.logGoogleLoginCancel()
                "6" -> LoginAnalytics.logFacebookLoginCancel()
            }
            // With no presenter attached, the cancel is logged and then dropped.
            presenter?.onLoginCancel()
        }

        override fun onLoginFailure(openType: String, message: String) {
            when (openType) {
                "8" -> LoginAnalytics.logGoogleLoginError(message)
                "6" -> LoginAnalytics.logFacebookLoginError(message)
            }
            presenter?.showError(message)
        }

        override fun onLoginSuccess(
            uid: String,
            userName: String,
            accessToken: String,
            appToken: String,
            openType: String
        ) {
            when (openType) {
                "8" -> LoginAnalytics.logGoogleLoginSuccess()
                "6" -> LoginAnalytics.logFacebookLoginSuccess()
            }

            // All five values are passed on unchanged, so a provider's placeholder values (such as
            // an empty appToken) reach the presenter as they are.
            presenter?.loginWithExtras(uid, userName, accessToken, appToken, openType)
        }
    }
    /**
     * One instance is shared by all providers, so every login path ends up at the same analytics
     * and presenter calls.
     */
    private val loginResultHandler: LoginResultHandler = LoginResultHandler()
    /**
     * Built on the first read of facebookLogin, which calls init with the shared handler exactly
     * once.
     */
    private val facebookLoginLazy: Lazy<FacebookLoginHelper> = lazy {
        FacebookLoginHelper().also {
            it.init(loginResultHandler)
        }
    }
    private val facebookLogin: FacebookLoginHelper
        get() {
        return facebookLoginLazy.value
    }
    /**
     * requireActivity() runs inside the initializer, so the first read of twitterLogin must happen
     * while the fragment is attached, or it throws IllegalStateException.
     */
    private val twitterLoginLazy: Lazy<TwitterLoginHelper> = lazy {
        TwitterLoginHelper().also {
            it.init(requireActivity(), loginResultHandler)
        }
    }
    private val twitterLogin: TwitterLoginHelper
        get() {
        return twitterLoginLazy.value
    }
    /**
     * The Line row and the Line branch of onActivityResult both use this StatTracker. Like
     * Twitter, it needs the fragment to be attached the first time it is read.
     */
    private val lineLoginLazy: Lazy<StatTracker> = lazy {
        StatTracker().also {
            it.init(requireActivity(), loginResultHandler)
        }
    }
    private val lineLogin: StatTracker
        get() {
        return lineLoginLazy.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginAnalytics.logLoginPageOpen()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(TAG, "onCreateView")
        // Views are bound before the listeners, because bindClickListeners reads the fields that
        // bindViews fills.
        return inflater.inflate(R.layout.hw_fragment_login_v2, container, false).also {
            bindViews(it)
            bindClickListeners()
            setupTitle()
        }
    }
    override fun onBackPressed(): Boolean {
        LoginAnalytics.logLoginBack()
        presenter?.onLoginExit()
        return false
    }

    private fun bindViews(rootView: View) {
        lineLayout = rootView.findViewById(R.id.ll_line)
        facebookLayout = rootView.findViewById(R.id.ll_facebook)
        googleLayout = rootView.findViewById(R.id.ll_google)
        appleLayout = rootView.findViewById(R.id.ll_apple)
        emailLayout = rootView.findViewById(R.id.ll_email)
        twitterLayout = rootView.findViewById(R.id.ll_twitter)
        guestLayout = rootView.findViewById(R.id.ll_guest)
        logoImage = rootView.findViewById(R.id.iv_login_logo)
        titleText = rootView.findViewById(R.id.tv_title)
        // A hidden row keeps its click listener, but with GONE it cannot be tapped, so its helper
        // is never created through a click.
        facebookLayout?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        googleLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        appleLayout?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        lineLayout?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        emailLayout?.visibility = if (InitData.showEmailLogin) View.VISIBLE else View.GONE
        twitterLayout?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        guestLayout?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        // The logo and the title text are mutually exclusive: exactly one of them is visible.
        if (AppConfig.instance.showLogo) {
            logoImage?.visibility = View.VISIBLE
            logoImage?.setImageResource(R.drawable.login_logo)
            titleText?.visibility = View.GONE
        } else {
            logoImage?.visibility = View.GONE
            titleText?.visibility = View.VISIBLE
        }
    }
    private fun bindClickListeners() {
        lineLayout?.setOnClickListener { onLineClick(it) }
        googleLayout?.setOnClickListener { onGoogleClick(it) }
        appleLayout?.setOnClickListener { onAppleClick(it) }
        facebookLayout?.setOnClickListener { onFacebookClick(it) }
        emailLayout?.setOnClickListener { onEmailClick(it) }
        twitterLayout?.setOnClickListener { onTwitterClick(it) }
        guestLayout?.setOnClickListener { onGuestClick(it) }
    }

    private fun onLineClick(view: View) {
        Log.d(TAG, "lineTV")
        // Passes the nullable activity, while the Google path uses requireActivity(), which throws
        // if the fragment is detached.
        lineLogin.login(activity)
    }

    private fun onFacebookClick(view: View) {
        Log.d(TAG, "facebookTV")
        LoginAnalytics.logFacebookLoginClick()
        facebookLogin.login(activity)
    }

    private fun onGoogleClick(view: View) {
        Log.d(TAG, "googleTV")
        LoginAnalytics.logGoogleLoginClick()
        GoogleLoginHelper.login(requireActivity(), loginResultHandler)
    }

    private fun onTwitterClick(view: View) {
        Log.d(TAG, "twitter")
        twitterLogin.login(activity)
    }

    private fun onAppleClick(view: View) {
        Log.d(TAG, "appleTV")
        // Copied to a local so that the null check smart-casts; when the fragment is detached, the
        // tap does nothing.
        val activity = activity
        if (activity != null) {
            AppleLoginHelper.login(activity, loginResultHandler)
        }
    }

    private fun onEmailClick(view: View) {
        Log.d(TAG,"email")
        presenter?.showLogin(10)
    }

    private fun onGuestClick(view: View) {
        Log.d(TAG, "guest")
        presenter?.onGuestLogin()
    }

    private fun setupTitle() {
    }
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each helper is called only when its provider is enabled, so a lazy helper is not created
        // here just to receive a result. Every enabled helper is given every result, whatever its
        // request code.
        if (InitData.showFBLogin) {
            facebookLogin.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showGoogleLogin) {
            GoogleLoginHelper.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
        if (InitData.showLineLogin) {
            lineLogin.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showTwitterLogin) {
            twitterLogin.onActivityResult(requestCode, resultCode, data)
        }
    }
    companion object {
        private val TAG =
            "LoginFragmentV2"
    }
}

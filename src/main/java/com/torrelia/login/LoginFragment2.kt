/*
 * Builds the SDK login screen and routes each login channel's result to the presenter.
 * onCreateView inflates the layout. bindViews then sets each view's visibility from InitData flags
 * and config, setClickListeners wires the buttons, setupPrivacyPolicy prepares the agreement
 * checkbox, and showLastLoginFlag marks the channel used last. Every login tap first passes the
 * agreement check, stores a channel code in HWLoginActivity.loginOpenType, then starts that
 * channel's helper or calls the presenter. All helpers, and the VK and TikTok results parsed in
 * onActivityResult, report through one shared loginListener, which logs Google and Facebook
 * analytics and forwards success, failure or cancel to the presenter.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

/**
 * Serves as the click listener for the Google, guest and Facebook views and their larger blocks,
 * so each group of alternative views for one channel shares a single branch in onClick.
 */
class LoginFragment2 : BaseWaitingFragment(), View.OnClickListener {
    
    /**
     * Wraps the email and password inputs found inside the inflated view. The login button reads
     * it, and onStop tells it to dismiss its account list.
     */
    private var emailLoginForm: LoginForm? = null
    private var logoImage: ImageView? = null
    private var titleText: TextView? = null
    private var loginButton: TextView? = null
    private var facebookLoginButton: View? = null
    private var naverLoginButton: View? = null
    private var xLoginButton: View? = null
    private var lineLoginButton: View? = null
    private var vkLoginButton: View? = null
    private var appleLoginButton: View? = null
    private var playGameLoginButton: View? = null
    private var taptapLoginButton: View? = null
    private var qooLoginButton: View? = null
    private var tiktokLoginButton: View? = null
    private var kakaoLoginButton: View? = null
    private var telegramLoginButton: View? = null
    private var epicLoginButton: View? = null
    private var googleLoginButton: View? = null
    private var guestLoginButton: View? = null
    /**
     * The large Google block is an alternative to googleLoginButton: portrait shows the block when
     * Google is enabled, and landscape may swap it for the small button.
     */
    private var googleLoginLayout: LinearLayout? = null
    private var fbLoginLayout: LinearLayout? = null
    private var guestLoginLayout: LinearLayout? = null
    /**
     * Container that shows the large guest block and the large Facebook block side by side, with
     * intervalText between them only when both are visible.
     */
    private var guestAndFbLayout: LinearLayout? = null
    private var fbLoginNewLayout: LinearLayout? = null
    private var intervalText: TextView? = null
    private var forgotText: TextView? = null
    private var registerText: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var loginIbLayout: LinearLayout? = null
    
    // Privacy policy related views
    private var clauseText: TextView? = null
    /**
     * Gates every login action through isAgreementUnchecked, and its state is saved with
     * AgreementStore on each change.
     */
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null

    // Facebook Login Helper
    private val facebookLoginHelper: FacebookLoginHelper by lazy {
        // The lazy body runs on first use, from onClick or from onActivityResult when Facebook is
        // enabled. That is after construction, so loginListener, declared further down, is already
        // assigned when init receives it.
        val helper = FacebookLoginHelper()
        helper.init(loginListener)
        helper
    }

    // Naver Login Helper
    private val naverLoginManager: GuestLoginHelper by lazy {
        val manager = GuestLoginHelper()
        // requireActivity throws if the fragment is detached, so this helper must first be touched
        // while attached: from a click or an activity result.
        manager.init(requireActivity(), loginListener)
        manager
    }

    // Twitter Login Helper
    private val twitterLoginManager: TwitterLoginHelper by lazy {
        val manager = TwitterLoginHelper()
        manager.init(requireActivity(), loginListener)
        manager
    }

    // Line Login Helper
    private val lineLoginManager: StatTracker by lazy {
        // Built like the other lazy helpers, with the shared listener; the Line button and the
        // Line branch of onActivityResult use it.
        val manager = StatTracker()
        manager.init(requireActivity(), loginListener)
        manager
    }

    // TapTap Login Helper
    private val taptapLoginManager: TapTapLoginHelper by lazy {
        // Needs no init; the shared listener is passed on each login call instead.
        TapTapLoginHelper()
    }

    // Shared callback for all login channels
    private val loginListener = object : ReportAdapter() {
        override fun onLoginSuccess(
            uid: String?,
            nickname: String?,
            accessToken: String?,
            appToken: String?,
            type: String?
        ) {
            Log.d(TAG, "loginSuccessful $type")
            // On success the type may be null: analytics are skipped then, but the presenter is
            // still called.
            type?.let {
                when (it) {
                    "8" -> LoginAnalytics.logGoogleLoginSuccess()
                    "6" -> LoginAnalytics.logFacebookLoginSuccess()
                }
            }
            // Success does not hide the loading state; the presenter carries on the login with the
            // channel's uid and tokens.
            presenter?.loginWithExtras(uid, nickname, accessToken, appToken, type)
        }

        override fun onLoginFailure(type: String, msg: String?) {
            Log.d(TAG, "loginError $msg")
            when (type) {
                "8" -> LoginAnalytics.logGoogleLoginError(msg)
                "6" -> LoginAnalytics.logFacebookLoginError(msg)
            }
            // Failure and cancel both clear the loading state before the presenter is told, so a
            // waiting dialog shown at the start of a Google or QOO login is ended on these paths.
            hideLoading()
            presenter?.showError(msg)
        }

        override fun onLoginCancel(type: String) {
            Log.d(TAG, "loginCancel")
            when (type) {
                "8" -> LoginAnalytics.logGoogleLoginCancel()
                "6" -> LoginAnalytics.logFacebookLoginCancel()
            }
            hideLoading()
            presenter?.onLoginCancel()
        }
    }

    /**
     * Dims a pressed button to 60% opacity on down and restores full opacity on up or cancel.
     * Returning false leaves the event unconsumed, so the button's click listener still fires.
     */
    private fun onTouchDimEffect(view: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                view?.alpha = 0.6f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view?.alpha = 1f
            }
        }
        return false
    }

    /**
     * Must run before setClickListeners and setupPrivacyPolicy, because they use the fields
     * assigned here. Its last two calls rearrange the visibility set just above.
     */
    private fun bindViews(view: View) {
        // Email login form
        emailLoginForm = LoginForm(requireActivity(), view)

        logoImage = view.findViewById(R.id.iv_login_logo)
        titleText = view.findViewById(R.id.tv_title)
        forgotText = view.findViewById(R.id.tv_forgot)
        registerText = view.findViewById(R.id.tv_register)
        loginButton = view.findViewById(R.id.btn_login)

        // Social login buttons
        facebookLoginButton = view.findViewById(R.id.bottom_login_facebook)
        naverLoginButton = view.findViewById(R.id.bottom_login_naver)
        xLoginButton = view.findViewById(R.id.bottom_login_x)
        lineLoginButton = view.findViewById(R.id.bottom_login_line)
        vkLoginButton = view.findViewById(R.id.bottom_login_vk)
        appleLoginButton = view.findViewById(R.id.bottom_login_apple)
        playGameLoginButton = view.findViewById(R.id.bottom_login_playgame)
        taptapLoginButton = view.findViewById(R.id.bottom_login_taptap)
        qooLoginButton = view.findViewById(R.id.bottom_login_qoo)
        tiktokLoginButton = view.findViewById(R.id.bottom_login_tiktok)
        kakaoLoginButton = view.findViewById(R.id.bottom_login_kakao)
        telegramLoginButton = view.findViewById(R.id.bottom_login_telegram)
        epicLoginButton = view.findViewById(R.id.bottom_login_epic)
        googleLoginButton = view.findViewById(R.id.bottom_login_google)
        guestLoginButton = view.findViewById(R.id.bottom_login_guest)

        // Layout containers
        googleLoginLayout = view.findViewById(R.id.ll_google_login)
        fbLoginLayout = view.findViewById(R.id.ll_fb_login)
        guestLoginLayout = view.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = view.findViewById(R.id.ll_guest_and_fb)
        fbLoginNewLayout = view.findViewById(R.id.ll_fb_login_new)
        intervalText = view.findViewById(R.id.interval_tv)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        loginIbLayout = view.findViewById(R.id.layout_login_ib)

        // Privacy policy views
        clauseText = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)

        // Exit button - uses onBackPressed for the exit logic
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            onBackPressed()
        }

        // Background image
        val bgResId = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (bgResId != 0) {
            view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgResId)
        }

        // Hide the email/password form when email login is disabled
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE
            // Use automatic background when no email login
            val autoBgResId = resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (autoBgResId != 0) {
                view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(autoBgResId)
            }
        }

        // Logo/Title visibility based on showLogo config
        logoImage?.visibility = if (AppConfig.instance.showLogo) View.VISIBLE else View.GONE
        titleText?.visibility = if (AppConfig.instance.showLogo) View.GONE else View.VISIBLE

        // Conditional visibility based on InitData flags
        googleLoginLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestLoginButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        xLoginButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookLoginButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverLoginButton?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineLoginButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkLoginButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleLoginButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameLoginButton?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        taptapLoginButton?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooLoginButton?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokLoginButton?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE
        kakaoLoginButton?.visibility = if (InitData.showKaKaoLogin) View.VISIBLE else View.GONE
        telegramLoginButton?.visibility = if (InitData.showTelegramLogin) View.VISIBLE else View.GONE
        epicLoginButton?.visibility = if (InitData.showEpicLogin) View.VISIBLE else View.GONE

        // Each method returns early in the other orientation, so only one arrangement is applied.
        applyLoginLayoutForSize()
        applyLandscapeLayout()
    }

    /**
     * When the config hides the agreement, the box is forced to checked, so isAgreementUnchecked
     * never blocks. Otherwise the box starts from the stored answer.
     */
    private fun setupPrivacyPolicy() {
        // Initialize AccountApi first
        AccountApi.fetchAgreement()

        if (SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            ClauseTextHelper.setup(requireActivity(), clauseText)
            agreeCheckBox?.isChecked = AgreementStore.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        }

        // Registered only after the initial isChecked assignment, so that assignment is not
        // written back to AgreementStore.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            AgreementStore.setAgreed(requireContext(), isChecked)
        }
    }

    /**
     * Portrait only. It picks between a large Facebook button, a guest/Facebook pair, or neither,
     * based on how many login types exist. Example: loginTypes of size 3 with Facebook and guest
     * both on gives a pair with both large blocks and the separator. Size 4 without "13" gives no
     * pair.
     */
    private fun applyLoginLayoutForSize() {
        if (ClauseTextHelper.isLandscape(requireContext())) {
            Log.d(TAG, "Landscape")
            return
        }

        // Single Facebook with large button mode
        if (InitData.showFBLogin && SDKImpl.getInstance().getConfig().showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = View.VISIBLE
            facebookLoginButton?.visibility = View.GONE
        }

        // Don't show Guest/FB pair if FB-only mode is active
        if (fbLoginLayout?.visibility == View.VISIBLE) {
            return
        }

        // loginTypes comes from the session's init data. "13" is the code that the email login
        // stores in loginOpenType.
        val loginCount = LoginSession.getInitData().loginTypes.size
        val fbStatus = InitData.showFBLogin
        val guestStatus = InitData.showGuestLogin
        val emailStatus = LoginSession.getInitData().loginTypes.contains("13")
        
        var showPair = false
        // A pair is shown for three or fewer types when Facebook or guest is on. For exactly four
        // types, email, Facebook and guest must all be on.
        if (loginCount <= 3 && (fbStatus || guestStatus)) {
            showPair = true
        }
        if (loginCount == 4 && emailStatus && fbStatus && guestStatus) {
            showPair = true
        }

        if (showPair) {
            guestAndFbLayout?.visibility = View.VISIBLE
            
            // For each of guest and Facebook: if enabled, the large block stays and the small
            // duplicate button is hidden; if disabled, the large block is hidden.
            if (InitData.showGuestLogin) {
                guestLoginButton?.visibility = View.GONE
            } else {
                guestLoginLayout?.visibility = View.GONE
            }
            
            if (InitData.showFBLogin) {
                facebookLoginButton?.visibility = View.GONE
            } else {
                fbLoginNewLayout?.visibility = View.GONE
            }

            // Reads the blocks' visibility after the hides just above, so the separator appears
            // only between two visible blocks.
            if (guestLoginLayout?.visibility == View.VISIBLE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                intervalText?.visibility = View.VISIBLE
            } else {
                intervalText?.visibility = View.GONE
            }

            // Example: three types with guest off and Facebook on leaves only the Facebook block.
            // The pair container then collapses, and the full-width Facebook block is shown
            // instead.
            if (guestLoginLayout?.visibility == View.GONE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                guestAndFbLayout?.visibility = View.GONE
                fbLoginLayout?.visibility = View.VISIBLE
            }
        } else {
            guestAndFbLayout?.visibility = View.GONE
        }
    }

    /**
     * Landscape only, and only when email login is shown and compactLayout is off. With more than
     * two login types and Google on, Google drops to the small button.
     */
    private fun applyLandscapeLayout() {
        if (!ClauseTextHelper.isLandscape(requireContext())) {
            Log.d(TAG, "not Landscape")
            return
        }
        if (InitData.showEmailLogin && !AppConfig.instance.compactLayout) {
            titleText?.visibility = View.GONE
            if (LoginSession.getInitData().loginTypes.size > 2 && InitData.showGoogleLogin) {
                googleLoginButton?.visibility = View.VISIBLE
                googleLoginLayout?.visibility = View.GONE
            }
            // The "LandscapeLargeBtn" value picks one channel for a large block. "8" restores the
            // Google block. "6" shows the Facebook block alone in the pair container, and "1"
            // shows the guest block alone there. A blank or any other value leaves the layout
            // unchanged.
            val largeMetaBtn: String? = MetaDataReader.getString(this.requireContext(), "LandscapeLargeBtn")
            if (!largeMetaBtn.isNullOrBlank()) {
                when(largeMetaBtn) {
                    "8" -> {
                        if (InitData.showGoogleLogin) {
                            googleLoginButton?.visibility = View.GONE
                            googleLoginLayout?.visibility = View.VISIBLE
                        }
                    }
                    "6" -> {
                        if (InitData.showFBLogin) {
                            facebookLoginButton?.visibility = View.GONE
                            guestAndFbLayout?.visibility = View.VISIBLE
                            fbLoginNewLayout?.visibility = View.VISIBLE
                            guestLoginLayout?.visibility = View.GONE
                            intervalText?.visibility = View.GONE
                        }
                    }
                    "1" -> {
                        if (InitData.showGuestLogin) {
                            guestLoginButton?.visibility = View.GONE
                            guestAndFbLayout?.visibility = View.VISIBLE
                            guestLoginLayout?.visibility = View.VISIBLE
                            intervalText?.visibility = View.GONE
                            fbLoginNewLayout?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Google, guest and Facebook views share onClick, which makes its own agreement check. Every
     * other action below runs the check at the start of its own lambda.
     */
    private fun setClickListeners() {
        googleLoginLayout?.setOnClickListener(this)
        googleLoginButton?.setOnClickListener(this)
        guestLoginButton?.setOnClickListener(this)
        guestLoginLayout?.setOnClickListener(this)
        facebookLoginButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)

        // Forgot password
        forgotText?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            presenter?.showResetOneFragment()
        }

        // Register
        registerText?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            presenter?.showRegisterFragment()
        }

        // Login button
        loginButton?.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isAgreementUnchecked()) return
                val account = emailLoginForm?.email
                val password = emailLoginForm?.password
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    // The open type in HWLoginActivity.loginOpenType is set before each login call
                    // starts.
                    HWLoginActivity.loginOpenType = "13"
                    presenter?.login(account!!, password!!)
                }
            }
        }))

        // Play Games login
        playGameLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            // Each channel stores its code before starting, so code reading loginOpenType during
            // the login sees the channel in use.
            HWLoginActivity.loginOpenType = "17"
            GooglePlayGamesManager.signIn(requireActivity(), loginListener)
        }

        // Naver login
        naverLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            HWLoginActivity.loginOpenType = "9"
            naverLoginManager.login(activity)
        }

        // X (Twitter) login
        xLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            HWLoginActivity.loginOpenType = "10"
            twitterLoginManager.login(activity)
        }

        // Line login
        lineLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            HWLoginActivity.loginOpenType = "11"
            lineLoginManager.login(activity)
        }

        // VK login
        vkLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            HWLoginActivity.loginOpenType = "14"
            VKLoginHelper.start(requireActivity())
        }

        // Apple login
        appleLoginButton?.setOnClickListener {
            Log.d(TAG, "appleLogin")
            if (isAgreementUnchecked()) return@setOnClickListener
            HWLoginActivity.loginOpenType = "16"
            activity?.let { act -> AppleLoginHelper.login(act, loginListener) }
        }

        // TapTap login
        taptapLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            HWLoginActivity.loginOpenType = "21"
            taptapLoginManager.login(requireActivity(), loginListener)
        }

        // QOO login
        qooLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            // QOO shows the waiting dialog before starting; the listener's failure and cancel
            // paths clear the loading state.
            showWaitingDialog("")
            HWLoginActivity.loginOpenType = "24"
            QooLoginHelper.login(requireActivity(), loginListener)
        }

        // TikTok login
        tiktokLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            HWLoginActivity.loginOpenType = "27"
            TikTokLoginHelper.login(requireActivity())
        }

        // KAKAO Login
        kakaoLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            // Uses the context and the shared listener, and stores no loginOpenType code before
            // starting.
            KakaoLoginHelper.login(requireContext(), loginListener)
        }

        // Telegram button has no click action
        telegramLoginButton?.setOnClickListener {
        }

        epicLoginButton?.setOnClickListener {
            if (isAgreementUnchecked()) return@setOnClickListener
            EpicLoginAct.start(requireActivity())
        }

        // Touch dim effects
        val touchListener = View.OnTouchListener { view: View, event: MotionEvent ->
            return@OnTouchListener onTouchDimEffect(view, event)
        }
        // The dim listener is attached to each small channel button listed here.
        googleLoginButton?.setOnTouchListener(touchListener)
        guestLoginButton?.setOnTouchListener(touchListener)
        facebookLoginButton?.setOnTouchListener(touchListener)
        naverLoginButton?.setOnTouchListener(touchListener)
        lineLoginButton?.setOnTouchListener(touchListener)
        xLoginButton?.setOnTouchListener(touchListener)
        vkLoginButton?.setOnTouchListener(touchListener)
        appleLoginButton?.setOnTouchListener(touchListener)
        playGameLoginButton?.setOnTouchListener(touchListener)
        taptapLoginButton?.setOnTouchListener(touchListener)
        qooLoginButton?.setOnTouchListener(touchListener)
        telegramLoginButton?.setOnTouchListener(touchListener)
        epicLoginButton?.setOnTouchListener(touchListener)
    }

    /**
     * Each enabled helper is offered every result, whatever the request code. VK and TikTok
     * results are matched here by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Facebook
        if (InitData.showFBLogin) {
            facebookLoginHelper.onActivityResult(requestCode, resultCode, data)
        }

        // Google
        if (InitData.showGoogleLogin) {
            GoogleLoginHelper.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }

        // Twitter
        if (InitData.showTwitterLogin) {
            twitterLoginManager.onActivityResult(requestCode, resultCode, data)
        }

        // Line
        if (InitData.showLineLogin) {
            lineLoginManager.onActivityResult(requestCode, resultCode, data)
        }

        if (InitData.showTelegramLogin) {
            // Telegram - no activity result handling needed
        }

        // VK
        if (InitData.showVKLogin && requestCode == 1211) {
            when {
                resultCode == Activity.RESULT_OK -> {
                    // A missing extra gives -1. With no intent at all, uid is null and is passed
                    // on as the string "null".
                    val uid = data?.getLongExtra("uid", -1L)
                    val token = data?.getStringExtra("token") ?: ""
                    Log.d(TAG, "vk login success uid=$uid")
                    // VK success goes through the shared listener with code "14", the same code
                    // the VK button stores, and with empty nickname and appToken.
                    loginListener.onLoginSuccess(uid.toString(), "", token, "", "14")
                }
                resultCode == Activity.RESULT_CANCELED -> {
                    loginListener.onLoginCancel("14")
                }
                else -> {
                    val error = data?.getStringExtra("error") ?: ""
                    loginListener.onLoginFailure("14", error)
                }
            }
            return
        }

        // TikTok
        if (InitData.showTiktok && requestCode == 1024) {
            when {
                resultCode == Activity.RESULT_OK -> {
                    val token = data?.getStringExtra("Access_Token") ?: ""
                    val codeVer = data?.getStringExtra("Code_Verifier") ?: ""
                    Log.d(TAG, "tiktok login success")
                    // TikTok gives no uid here. The code verifier travels in the appToken slot.
                    loginListener.onLoginSuccess("null", "", token, codeVer, "27")
                }
                resultCode == Activity.RESULT_CANCELED -> {
                    loginListener.onLoginCancel("27")
                }
                else -> {
                    // Any result other than OK or canceled counts as a failure, with the intent's
                    // "error" extra or an empty message.
                    val error = data?.getStringExtra("error") ?: ""
                    loginListener.onLoginFailure("27", error)
                }
            }
        }
    }

    /**
     * The agreement check runs first for all three channels. Google shows a waiting dialog and
     * logs a click event. Guest goes straight to the presenter with no helper. Facebook starts the
     * lazy helper.
     */
    override fun onClick(v: View) {
        if (isAgreementUnchecked()) return

        when (v.id) {
            R.id.ll_google_login, R.id.bottom_login_google -> {
                HWLoginActivity.loginOpenType = "8"
                LoginAnalytics.logGoogleLoginClick()
                showWaitingDialog("")
                GoogleLoginHelper.login(requireActivity(), loginListener)
            }
            R.id.ll_guest_login_new, R.id.bottom_login_guest -> {
                HWLoginActivity.loginOpenType = "1"
                presenter?.onGuestLogin()
            }
            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.bottom_login_facebook -> {
                HWLoginActivity.loginOpenType = "6"
                LoginAnalytics.logFacebookLoginClick()
                facebookLoginHelper.login(activity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged once per fragment creation, not on each view recreation.
        LoginAnalytics.logLoginPageOpen()
    }

    /**
     * The order of these calls matters: views must be bound before listeners and the agreement
     * setup use them, and the last-login flag is set on the finished view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_login, container, false)
        bindViews(view)
        setClickListeners()
        setupPrivacyPolicy()
        showLastLoginFlag(view)
        return view
    }

    /**
     * EventBus delivers NamedResult events to this method on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(bean: NamedResult) {
        if ("action.login_failed" == bean.name) {
            // No action is taken here
        }
    }

    override fun onStop() {
        Log.d(TAG, "onStop")
        // Dismisses the email form's account list before the fragment stops.
        emailLoginForm?.setAccountsDismissed()
        super.onStop()
    }

    /**
     * Active only when the boolean "ShowLastLogin" is set. An empty code, email "13" and guest "1"
     * get no flag. Example: a last code of "10" makes flag_last_login_x visible. An unknown code
     * maps to null, and nothing is shown.
     */
    private fun showLastLoginFlag(view: View) {
        val showLastLogin = MetaDataReader.getBoolean(this.requireContext(), "ShowLastLogin")
        if (showLastLogin) {
            val lastLoginInfo = LastLoginManager.getLastLoginInfo()
            val lastOpenType = lastLoginInfo.lastOpenType
            if (lastOpenType.isEmpty() || "13" == lastOpenType || "1" == lastOpenType) {
                return
            }
            val flagViewId: Int? = when (lastOpenType) {
                "17" -> R.id.flag_last_login_playgame
                "8" -> R.id.flag_last_login_google
                "6" -> R.id.flag_last_login_fb
                "10" -> R.id.flag_last_login_x
                "9" -> R.id.flag_last_login_naver
                "11" -> R.id.flag_last_login_line
                "14" -> R.id.flag_last_login_vk
                "16" -> R.id.flag_last_login_apple
                "27" -> R.id.flag_last_login_tk
                "21" -> R.id.flag_last_login_taptap
                "24" -> R.id.flag_last_login_qoo
                "31" -> R.id.flag_last_login_kakao
                "32" -> R.id.flag_last_login_telegram
                "33" -> R.id.flag_last_login_epic
                else -> null
            }
            flagViewId?.let { view.findViewById<View>(it)?.visibility = View.VISIBLE }
        }
    }

    // Handles the back action; also used by the exit button
    override fun onBackPressed(): Boolean {
        // Logs the back action, clears LoginSession, then asks the presenter to exit. Returning
        // true marks the back press as handled. The exit button reuses this path and ignores the
        // result.
        LoginAnalytics.logLoginBack()
        LoginSession.clearSession()

        presenter?.onLoginExit()
        return true
    }

    companion object {
        /**
         * Tag for every log line in this fragment.
         */
        private const val TAG = "GSLoginFragment"
    }

    /**
     * Blocks only when the box exists and is unchecked. In that case it shows the agreement toast
     * and returns true. A null checkbox compares unequal to false, so actions proceed.
     */
    private fun isAgreementUnchecked(): Boolean {
        if (agreeCheckBox?.isChecked == false) {
            ToastHelper.show(activity, SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }
}

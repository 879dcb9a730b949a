/*
 * Runs a login screen that combines an email/password form with a row of third-party sign-in
 * buttons, and gates every entry point behind an agreement checkbox. onCreateView inflates the
 * layout, then initViews binds views and sets each button's visibility from InitData flags and
 * config, setClickListeners wires the actions, and setupAgreement restores the checkbox. Every
 * third-party flow reports back through the shared loginCallback, which logs tracker events for
 * openType "8" and "6" and forwards the outcome to the presenter. Some flows finish in
 * onActivityResult, which hands results to the helpers whose flag is on and turns request codes
 * 1211 and 1024 straight into callback calls.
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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

class LoginFragment : BaseWaitingFragment(), View.OnClickListener {

    /**
     * View references stay null until initViews runs inside onCreateView; every use goes through
     * ?. so an id missing from the layout silently skips that control.
     */
    private var logoImage: ImageView? = null
    private var titleText: TextView? = null
    private var forgotText: TextView? = null
    private var loginButton: TextView? = null
    private var facebookButton: ImageButton? = null
    private var naverButton: ImageButton? = null
    private var twitterButton: ImageButton? = null
    private var lineButton: ImageButton? = null
    private var vkButton: ImageButton? = null
    private var appleButton: ImageButton? = null
    private var playGameButton: ImageButton? = null
    private var tapTapButton: ImageButton? = null
    private var qooButton: ImageButton? = null
    private var tiktokButton: ImageButton? = null
    private var googleButton: ImageButton? = null
    private var guestButton: ImageButton? = null
    private var googleLoginLayout: LinearLayout? = null
    private var fbLoginLayout: LinearLayout? = null
    private var guestLoginNewLayout: LinearLayout? = null
    private var guestAndFbLayout: LinearLayout? = null
    private var fbLoginNewLayout: LinearLayout? = null
    private var intervalText: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegistLayout: LinearLayout? = null
    private var loginIconLayout: LinearLayout? = null
    private var clauseText: TextView? = null
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null
    /**
     * Reads the typed email and password; initViews creates it from the activity and the inflated
     * root view.
     */
    private var loginFormHelper: LoginForm? = null

    /**
     * Shared by every helper and by onActivityResult; only openType "8" and "6" produce tracker
     * events, other types are just logged and forwarded.
     */
    private val loginCallback: ReportAdapter = object : ReportAdapter() {
        override fun onLoginCancel(openType: String) {
            Log.d("GSLoginFragment", "loginCancel")
            if ("8" == openType) {
                SwitchAccountEventTracker.onGoogleLoginCancel()
            } else if ("6" == openType) {
                SwitchAccountEventTracker.onFacebookLoginCancel()
            }
            // Cancel and failure clear the loading indicator before reaching the presenter;
            // success leaves it to the presenter's loginWithExtras path.
            hideLoading()
            presenter?.onLoginCancel()
        }

        override fun onLoginSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
            Log.d("GSLoginFragment", "loginSuccessful $openType")
            if ("8" == openType) {
                SwitchAccountEventTracker.onGoogleLoginSuccess()
            } else if ("6" == openType) {
                SwitchAccountEventTracker.onFacebookLoginSuccess()
            }
            // All five values pass through unchanged, so empty strings supplied by a helper reach
            // the presenter as they are.
            presenter?.loginWithExtras(uid, userName, accessToken, appToken, openType)
        }

        override fun onLoginFailure(openType: String, message: String) {
            Log.d("GSLoginFragment", "loginError $message")
            if ("8" == openType) {
                SwitchAccountEventTracker.onGoogleLoginFailed(message)
            } else if ("6" == openType) {
                SwitchAccountEventTracker.onFacebookLoginFailed(message)
            }
            hideLoading()
            presenter?.showError(message)
        }
    }

    /**
     * Lazy creation defers the helper until the first click or the first onActivityResult with its
     * flag on; the helpers below call requireActivity there, which throws if the fragment is
     * detached at that moment.
     */
    private val facebookLogin: FacebookLoginHelper by lazy {
        FacebookLoginHelper().apply {
            init(loginCallback)
        }
    }

    private val naverLogin: GuestLoginHelper by lazy {
        GuestLoginHelper().apply {
            init(requireActivity(), loginCallback)
        }
    }

    private val twitterLogin: TwitterLoginHelper by lazy {
        TwitterLoginHelper().apply {
            init(requireActivity(), loginCallback)
        }
    }

    private val lineLogin: StatTracker by lazy {
        StatTracker().apply {
            init(requireActivity(), loginCallback)
        }
    }

    /**
     * Unlike the helpers above, this one receives the callback on each login call instead of at
     * creation.
     */
    private val tapTapLogin: TapTapLoginHelper by lazy { TapTapLoginHelper() }

    /**
     * Returns true and shows a toast only when the checkbox exists and is unchecked; a layout
     * without the checkbox counts as agreed.
     */
    private fun isAgreementMissing(): Boolean {
        if (agreeCheckBox != null && !agreeCheckBox!!.isChecked) {
            ToastHelper.show(
                activity,
                SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3)
            )
            return true
        }
        return false
    }

    private fun setClickListeners() {
        googleLoginLayout?.setOnClickListener(this)
        googleButton?.setOnClickListener(this)
        guestButton?.setOnClickListener(this)
        guestLoginNewLayout?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)

        forgotText?.setOnClickListener { if (!isAgreementMissing()) presenter?.showResetOneFragment() }
        // TextUtils.isEmpty treats null as empty, so the two non-null assertions below cannot fail
        // once both checks pass; if either field is blank the tap does nothing and shows no
        // message.
        loginButton?.setOnClickListener(DebouncedClickListener {
            if (isAgreementMissing()) return@DebouncedClickListener
            val email = loginFormHelper?.email
            val password = loginFormHelper?.password
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                presenter?.login(email!!, password!!)
            }
        })
        playGameButton?.setOnClickListener {
            if (isAgreementMissing()) return@setOnClickListener
            // Result comes back through loginCallback directly, not through onActivityResult.
            GooglePlayGamesManager.signIn(requireActivity(), loginCallback)
        }
        naverButton?.setOnClickListener {
            if (isAgreementMissing()) return@setOnClickListener
            naverLogin.login(activity)
        }
        twitterButton?.setOnClickListener {
            if (isAgreementMissing()) return@setOnClickListener
            twitterLogin.login(activity)
        }
        lineButton?.setOnClickListener {
            if (isAgreementMissing()) return@setOnClickListener
            lineLogin.login(activity)
        }
        vkButton?.setOnClickListener {
            if (isAgreementMissing()) return@setOnClickListener
            // VK is started without a callback; its result arrives in onActivityResult under
            // request code 1211 and is converted there.
            VKLoginHelper.start(requireActivity())
        }
        appleButton?.setOnClickListener {
            Log.d("GSLoginFragment", "appleLogin")
            if (isAgreementMissing()) return@setOnClickListener
            // Uses activity?.let so a click while detached is dropped instead of throwing.
            activity?.let {
                AppleLoginHelper.login(it, loginCallback)
            }
        }
        tapTapButton?.setOnClickListener {
            if (isAgreementMissing()) return@setOnClickListener
            tapTapLogin.login(requireActivity(), loginCallback)
        }
        qooButton?.setOnClickListener {
            if (isAgreementMissing()) return@setOnClickListener
            // A waiting dialog is shown before launching; the callback's cancel and failure paths
            // call hideLoading.
            showWaitingDialog("")
            QooLoginHelper.login(requireActivity(), loginCallback)
        }
        tiktokButton?.setOnClickListener {
            if (isAgreementMissing()) return@setOnClickListener
            // Started without a callback; its result arrives in onActivityResult under request
            // code 1024.
            TikTokLoginHelper.login(requireActivity())
        }
        // Dims a pressed button to 0.6 alpha and restores it on release or cancel; returning false
        // lets the event continue to the click listener.
        val touchListener = View.OnTouchListener { v: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
        googleButton?.setOnTouchListener(touchListener)
        guestButton?.setOnTouchListener(touchListener)
        facebookButton?.setOnTouchListener(touchListener)
        naverButton?.setOnTouchListener(touchListener)
        lineButton?.setOnTouchListener(touchListener)
        twitterButton?.setOnTouchListener(touchListener)
        vkButton?.setOnTouchListener(touchListener)
        appleButton?.setOnTouchListener(touchListener)
        playGameButton?.setOnTouchListener(touchListener)
        tapTapButton?.setOnTouchListener(touchListener)
        qooButton?.setOnTouchListener(touchListener)
    }

    private fun setupAgreement() {
        // Runs on every view creation, before the visibility decision below.
        AccountApi.fetchAgreement()
        if (SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            ClauseTextHelper.setup(requireActivity(), clauseText)
            agreeCheckBox?.isChecked = AgreementStore.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            // When the config hides the policy, the checkbox is forced checked so
            // isAgreementMissing never blocks a login.
            agreeCheckBox?.isChecked = true
        }
        // The listener is attached after the initial isChecked assignment, so that assignment is
        // not written back to AgreementStore; only later user toggles are persisted.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            AgreementStore.setAgreed(requireContext(), isChecked)
        }
    }

    /**
     * Called only from initViews when the compact layout is not chosen; decides between the large
     * Facebook row, the guest/Facebook group and the small icons.
     */
    private fun updateLoginButtons() {
        if (InitData.showFBLogin && SDKImpl.getInstance().getConfig().showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = View.VISIBLE
            facebookButton?.visibility = View.GONE
        }
        // Once the large Facebook row is visible, whether set just above or by the layout default,
        // the guest/Facebook group is left exactly as inflated.
        if (fbLoginLayout != null && fbLoginLayout!!.visibility == View.VISIBLE) return


        val showFB = InitData.showFBLogin
        val showGuest = InitData.showGuestLogin
        val showEmail = LoginSession.getInitData().loginTypes.contains("13")
        // loginTypes is read here without a null check, so getInitData must be non-null whenever
        // this branch runs.
        val loginCount = LoginSession.getInitData().loginTypes.size

        // The return inside this block leaves updateLoginButtons itself, skipping every later
        // step.
        run {
            // The group is hidden unless there are at most three login types and guest or Facebook
            // is enabled, or there are exactly four types with email ("13"), guest and Facebook
            // all present. For example, five types always hide it, and four types without "13"
            // hide it too.
            if ((loginCount > 3 || !showFB && !showGuest) && (loginCount != 4 || !showEmail || !showGuest || !showFB)) {
                guestAndFbLayout?.visibility = View.GONE
                return
            } // 正常显示所有按钮
            guestAndFbLayout?.visibility = View.VISIBLE

            // An enabled guest login uses the new wide row and hides the small icon; a disabled
            // one hides the wide row and leaves the icon as initViews set it, which is GONE.
            if (showGuest) {
                guestButton?.visibility = View.GONE
            } else {
                guestLoginNewLayout?.visibility = View.GONE
            }
            if (showFB) {
                facebookButton?.visibility = View.GONE
            } else {
                fbLoginNewLayout?.visibility = View.GONE
            }

            // The separator appears only when both new rows are still visible; for showGuest true
            // and showFB false the Facebook row is GONE, so it hides.
            if (guestLoginNewLayout?.visibility != View.VISIBLE
                || fbLoginNewLayout?.visibility != View.VISIBLE
            ) {
                intervalText?.visibility = View.GONE
            } else {
                intervalText?.visibility = View.VISIBLE
            }
            // 特殊情况 1: 游客按钮隐藏但 new Facebook 显示 → 显示传统 Facebook，隐藏游客/Facebook 组
            if (guestLoginNewLayout?.visibility == View.GONE
                && fbLoginNewLayout?.visibility == View.VISIBLE
            ) {
                // For example, showGuest false and showFB true leaves the guest row GONE and the
                // Facebook row visible, so the whole group hides and the large Facebook row is
                // shown instead.
                guestAndFbLayout?.visibility = View.GONE
                fbLoginLayout?.visibility = View.VISIBLE
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Each enabled helper is handed every result without checking requestCode; the VK and
        // TikTok branches below match their own codes.
        super.onActivityResult(requestCode, resultCode, intent)
        if (InitData.showFBLogin) {
            facebookLogin.onActivityResult(requestCode, resultCode, intent)
        }
        if (InitData.showGoogleLogin) {
            GoogleLoginHelper.onActivityResult(requireActivity(), requestCode, resultCode, intent)
        }
        if (InitData.showTwitterLogin) {
            twitterLogin.onActivityResult(requestCode, resultCode, intent)
        }
        if (InitData.showLineLogin) {
            lineLogin.onActivityResult(requestCode, resultCode, intent)
        }

        if (InitData.showVKLogin && requestCode == 1211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // getLongExtra falls back to -1, so uid.toString() yields the id, "-1" when
                    // the extra is absent, or "null" when there is no intent.
                    val uid = if (null != intent) intent.getLongExtra("uid", -1L) else null
                    val token = if (null != intent) intent.getStringExtra("token") else null
                    Log.d("GSLoginFragment", "vk login success uid=$uid")
                    // The VK token goes into the accessToken slot under openType "14", with
                    // userName and appToken empty.
                    loginCallback.onLoginSuccess(uid.toString(), "", token ?: "", "", "14")
                }
                Activity.RESULT_CANCELED -> loginCallback.onLoginCancel("14")
                else -> {
                    var errorMsg = ""
                    // A missing intent or missing "error" extra leaves the message empty.
                    if (intent != null) errorMsg = intent.getStringExtra("error") ?: ""
                    loginCallback.onLoginFailure("14", errorMsg)
                }
            }
            // Returning here skips the TikTok branch for request code 1211.
            return
        }
        if (InitData.showTiktok && requestCode == 1024) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val accessToken = if (null != intent) intent.getStringExtra("Access_Token") else null
                    val codeVerifier = if (null != intent) intent.getStringExtra("Code_Verifier") else null
                    Log.d("GSLoginFragment", "tiktok login success")
                    // The literal "null" is passed as uid, the access token as accessToken and the
                    // code verifier in the appToken slot, all under openType "27".
                    loginCallback.onLoginSuccess("null", "", accessToken ?: "", codeVerifier ?: "", "27")
                }
                Activity.RESULT_CANCELED -> loginCallback.onLoginCancel("27")
                else -> {
                    var errorMsg = ""
                    if (intent != null) errorMsg = intent.getStringExtra("error") ?: ""
                    loginCallback.onLoginFailure("27", errorMsg)
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Handles only the views registered with this listener; the agreement check runs once for
        // all of them.
        if (isAgreementMissing()) {
            return  // 未勾选同意时直接返回
        }
        when (v.id) {
            R.id.ll_guest_login_new, R.id.ib_guest -> {
                // 统一处理游客登录
                presenter?.let {
                    it.onGuestLogin()
                }
            }
            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.ib_facebook -> {
                // 统一处理 Facebook 登录
                SwitchAccountEventTracker.onFacebookLoginStart()
                // Unlike the Google branch, no waiting dialog is shown before the Facebook login
                // starts.
                facebookLogin.login(activity)
            }
            R.id.ib_google, R.id.ll_google_login -> {
                SwitchAccountEventTracker.onGoogleLoginStart()
                showWaitingDialog("")
                GoogleLoginHelper.login(requireActivity(), loginCallback)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, not on each view recreation.
        SwitchAccountEventTracker.onShowLoginView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("GSLoginFragment", "onCreateView")
        val rootView = inflater.inflate(R.layout.hw_fragment_login_for_switch, container, false)
        // initViews must run first because the listener and agreement setup act on the fields it
        // assigns.
        initViews(rootView)
        setClickListeners()
        setupAgreement()
        return rootView
    }

    /**
     * Delivered on the main thread; only the name "action.login_failed" re-enables the login
     * button, and any other name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(namedResult: NamedResult) {
        if ("action.login_failed" == namedResult.name) {
            loginButton?.isClickable = true
        }
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        // The account suggestions in the form are dismissed before the base class stops.
        loginFormHelper?.setAccountsDismissed()
        super.onStop()
    }

    override fun onBackPressed(): Boolean {
        SwitchAccountEventTracker.onLoginViewBack()
        // Always returns true after recording the back event and telling the presenter to exit.
        presenter?.onLoginExit()
        return true
    }

    private fun initViews(v: View) {
        // Assignments here must finish before setClickListeners and setupAgreement run, since both
        // read these fields.
        loginFormHelper = LoginForm(requireActivity(), v)
        logoImage = v.findViewById<ImageView>(R.id.iv_login_logo)
        titleText = v.findViewById<TextView>(R.id.tv_title)
        forgotText = v.findViewById<TextView>(R.id.tv_forgot)
        loginButton = v.findViewById<TextView>(R.id.btn_login)
        facebookButton = v.findViewById<ImageButton>(R.id.ib_facebook)
        naverButton = v.findViewById<ImageButton>(R.id.ib_naver)
        twitterButton = v.findViewById<ImageButton>(R.id.ib_twitter)
        lineButton = v.findViewById<ImageButton>(R.id.ib_line)
        vkButton = v.findViewById<ImageButton>(R.id.ib_vk)
        appleButton = v.findViewById<ImageButton>(R.id.ib_apple)
        playGameButton = v.findViewById<ImageButton>(R.id.ib_playgame)
        tapTapButton = v.findViewById<ImageButton>(R.id.ib_taptap)
        qooButton = v.findViewById<ImageButton>(R.id.ib_qoo)
        tiktokButton = v.findViewById<ImageButton>(R.id.ib_tiktok)
        googleButton = v.findViewById<ImageButton>(R.id.ib_google)
        guestButton = v.findViewById<ImageButton>(R.id.ib_guest)
        googleLoginLayout = v.findViewById<LinearLayout>(R.id.ll_google_login)
        fbLoginLayout = v.findViewById<LinearLayout>(R.id.ll_fb_login)
        guestLoginNewLayout = v.findViewById<LinearLayout>(R.id.ll_guest_login_new)
        guestAndFbLayout = v.findViewById<LinearLayout>(R.id.ll_guest_and_fb)
        fbLoginNewLayout = v.findViewById<LinearLayout>(R.id.ll_fb_login_new)
        intervalText = v.findViewById<TextView>(R.id.interval_tv)
        emailPasswordLayout = v.findViewById<LinearLayout>(R.id.email_password_layout)
        forgotRegistLayout = v.findViewById<LinearLayout>(R.id.ll_forgot_regist)
        loginIconLayout = v.findViewById<LinearLayout>(R.id.layout_login_ib)
        clauseText = v.findViewById<TextView>(R.id.tv_clause_content)
        agreeCheckBox = v.findViewById<CheckBox>(R.id.cb_agree)
        agreementLayout = v.findViewById<LinearLayout>(R.id.ll_agreement)

        // 返回按钮
        v.findViewById<View?>(R.id.ib_exit)?.setOnClickListener {
            // The exit button shares the back path, so it records the same tracker event and
            // presenter exit.
            onBackPressed()
        }

        // 背景图
        val loginBgResId = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (loginBgResId != 0) {
            v.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(loginBgResId)
        }
        // 如果不支持邮箱登录, 则隐藏表单相关控件
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegistLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE
            val bgResId = resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (bgResId != 0) {
                v.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgResId)
            }
        }
        // logo 和 title 是二选一
        logoImage?.visibility = if (AppConfig.instance.showLogo) View.VISIBLE else View.GONE
        titleText?.visibility = if (AppConfig.instance.showLogo) View.GONE else View.VISIBLE

        // Each entry point follows its own InitData flag; googleButton is not set here and becomes
        // visible only in the restricted branch below.
        googleLoginLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        twitterButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE

        facebookButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverButton?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameButton?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        tapTapButton?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooButton?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE

        // tiktok
        tiktokButton?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE

        // The compact layout applies only when an agreement is needed, email login is on and
        // config does not skip it; otherwise the large-button arrangement is computed.
        if (ClauseTextHelper.needsAgreement(requireContext()) && InitData.showEmailLogin
            && !AppConfig.instance.skipEmailLogin
        ) {
            // 根据初始化数据设置包含登录按钮时文案部份的可见性
            val loginTypes = LoginSession.getInitData()?.loginTypes ?: emptyList()
            // Restricts when email type "13" is absent and there are two or more types, or when
            // there are more than two types; ["13","8"] gives false, ["8","6"] true and
            // ["13","8","6"] true.
            val countRestrict =
                (!loginTypes.contains("13") && loginTypes.size > 1
                        || loginTypes.size > 2)
            if (countRestrict) {
                // Under the restriction both logo and title are hidden and the small Google icon
                // replaces the wide Google row.
                logoImage?.visibility = View.GONE
                titleText?.visibility = View.GONE
                if (InitData.showGoogleLogin) {
                    googleButton?.visibility = View.VISIBLE
                    googleLoginLayout?.visibility = View.GONE
                }
            }
        } else {
            // 显示传统登录样式
            updateLoginButtons()
        }
    }

    companion object
}

/*
 * Activity that wires each account button to its screen in onCreate, while onResume redraws
 * labels, visibility and the third-party bind rows from LoginSession.userData and the init data's
 * loginTypes. The companion's THIRD_TYPES table ties each open-type code to a provider name and a
 * QGUserBindInfo flag. onOpenEvent opens the screen when an OpenEvent arrives over EventBus.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torrelia.login.AppConfig
import com.torrelia.login.LoginSession
import com.torrelia.login.LogoutDialog
import com.torrelia.login.PayManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import com.torrora.android.sdk.user.BindEmailActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The signed-in player's account screen: bind or change the email, change the password, bind
 * the open third-party logins, switch account, log out, delete the account, and the product's
 * custom button. It closes on logout like every SDK screen.
 */
class UserCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_user_center)
        // The exit button only finishes this screen; nothing is saved or reported.
        findViewById<View>(R.id.ib_exit).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_bind_email).setOnClickListener {
            // Decided at click time from the session, so an email bound since onResume already
            // sends the player to the change screen.
            if (LoginSession.userData?.getBindInfo()?.isBindEmail == true) {
                EmailBindChangeActivity.start(this)
            } else {
                BindEmailActivity.start(this)
            }
        }
        findViewById<View>(R.id.btn_change_pwd).setOnClickListener { ChangePwdActivity.start(this) }
        findViewById<View>(R.id.btn_switch_account).setOnClickListener { SwitchAccountActivity.start(this) }
        findViewById<View>(R.id.btn_trash_account).setOnClickListener { TrashAccountActivity.start(this) }
        findViewById<View>(R.id.btn_logout).setOnClickListener {
            LogoutDialog(this, true, object : LogoutDialog.LogoutListener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    // Runs only after the player confirms; cancel leaves the screen as it is.
                    SDKImpl.getInstance().logout(this@UserCenterActivity)
                }
            }).show()
        }
        // The custom button is handed to PayManager with its event key; this screen sets no
        // listener on it itself.
        PayManager.getInstance().handleEvent("user_center_custom_btn1", this, findViewById(R.id.btn_custom), null)
    }

    /** Drawn from the session's player on every return, as the account screens change it. */
    override fun onResume() {
        super.onResume()
        val user = LoginSession.userData
        // Without a signed-in player there is nothing to show, so the screen closes before
        // touching any view.
        if (user == null) {
            finish()
            return
        }
        // An empty QGUserBindInfo makes every flag false, so missing bind data shows every open
        // provider as unbound.
        val bindInfo = user.getBindInfo() ?: QGUserBindInfo()
        // Falls back to uid only when username is null; an empty username still shows as empty.
        findViewById<TextView>(R.id.tv_user_name).text = user.username ?: user.uid
        val emailShown = InitData.showEmailLogin && !AppConfig.instance.hideEmailBind
        val bindEmail = findViewById<TextView>(R.id.btn_bind_email)
        bindEmail.visibility = if (emailShown) View.VISIBLE else View.GONE
        bindEmail.setText(if (bindInfo.isBindEmail) R.string.qg_label_change_email else R.string.qg_label_bind_email)
        // Password change appears only when the email button is shown and an email is already
        // bound.
        findViewById<View>(R.id.btn_change_pwd).visibility =
            if (emailShown && bindInfo.isBindEmail) View.VISIBLE else View.GONE

        val thirdRows = findViewById<LinearLayout>(R.id.ll_third_bind)
        // Cleared first because onResume runs on every return; without this the rows would pile
        // up.
        thirdRows.removeAllViews()
        val openTypes = LoginSession.getInitData().loginTypes
        for ((type, name, bound) in THIRD_TYPES) {
            // Only types the init data opens get a row, matched as whole strings, e.g. loginTypes
            // ["1", "8"] adds just the "8" row, since guest "1" has no entry in THIRD_TYPES.
            if (!openTypes.contains(type)) continue
            val isBound = bound(bindInfo)
            thirdRows.addView(Button(this).apply {
                text = getString(if (isBound) R.string.qg_user_center_third_bound else R.string.qg_user_center_bind_third, getString(name))
                // A bound provider shows the bound label on a disabled button; an unbound one
                // opens ThirdBindActivity for that type with true.
                isEnabled = !isBound
                setOnClickListener { ThirdBindActivity.launch(this@UserCenterActivity, type, true) }
            })
        }
    }

    /** Posted by LoginManager.postUserCenterEvent to open the user center. */
    class OpenEvent

    companion object {
        /** Bindable open types, with their names and bind flags. */
        private val THIRD_TYPES = listOf<Triple<String, Int, (QGUserBindInfo) -> Boolean>>(
            Triple("6", R.string.qg_provider_facebook) { it.isBindFacebook },
            Triple("8", R.string.qg_provider_google) { it.isBindGoogle },
            Triple("9", R.string.qg_provider_naver) { it.isBindNaver },
            Triple("10", R.string.qg_provider_x) { it.isBindTwitter },
            Triple("11", R.string.qg_provider_line) { it.isBindLine },
            Triple("14", R.string.qg_provider_vk) { it.isBindVk },
            Triple("16", R.string.qg_provider_apple) { it.isBindApple },
            Triple("17", R.string.qg_provider_playgame) { it.isBindPlay },
            Triple("21", R.string.qg_provider_taptap) { it.isBindTapTap },
            Triple("27", R.string.qg_provider_tiktok) { it.isBindTikTok },
            Triple("31", R.string.qg_provider_kakao) { it.isBindKaKao }
        )

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserCenterActivity::class.java))
        }

        /** SDKImpl registers this companion on EventBus at the start; it opens over the game's activity. */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onOpenEvent(event: OpenEvent) {
            // If SDKImpl has no current activity the event is dropped and nothing opens.
            SDKImpl.getInstance().getActivity()?.let { start(it) }
        }
    }
}

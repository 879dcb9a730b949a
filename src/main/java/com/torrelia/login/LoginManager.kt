/*
 * Declares the hooks a concrete login manager must supply (config, handler fragments, activity
 * callbacks) and gives default methods for shared account flows. The user-center menu sends each
 * chosen entry to the user center, a web page, a customer service callback, or an account switch.
 * openUserCenter and postUserCenterEvent both refuse to act until LoginSession reports
 * initialization. openThirdBindHelp launches the bind or unbind screen for a result.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity

interface LoginManager {

    fun onConfigLoaded(config: Map<*, *>)

    fun createLoginHandler(): BaseWaitingFragment

    fun createDefaultHandler(): BaseWaitingFragment

    fun onCreate(activity: BaseActivity)

    fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?)

    fun onActivityResume(activity: Activity)

    /** A bound account is offered for unbinding, an unbound one for binding. */
    fun onBindStateChanged(activity: Activity, isBound: Boolean, openType: String) {
        openThirdBindHelp(activity, isBound, openType)
    }

    fun showUserCenterMenu(activity: Activity) {
        // When the user center is disabled in AppConfig, the menu is never shown and no entry can
        // be chosen.
        if (AppConfig.instance.isUserCenterEnabled) {
            MenuHelper.show(object : MenuListener {
                // 1: user center, 2: community page, 3: customer service, 4: switch account
                override fun onMenuSelected(view: View, type: Short) {
                    if (type.toInt() == 1) {
                        QuickGameManager.getInstance()
                            .enterUserCenter(SDKImpl.getInstance().getActivity())
                    } else if (type.toInt() == 2) {
                        // Opens the community link from SDKImpl on the current activity, with an
                        // empty string as the second argument.
                        WebActivity.open(
                            SDKImpl.getInstance().getActivity()!!,
                            "",
                            SDKImpl.facebookCommunityLink
                        )
                    } else if (type.toInt() == 3) {
                        CallbackRegistry.getCustomerServiceCallback().onCustomerServiceClicked()
                    } else if (type.toInt() == 4) {
                        val userData = LoginSession.userData
                        // A guest sees the LogoutDialog only when productConfig.guestShowBind is
                        // set. Non-guests, guests without that flag, and a null userData all go
                        // straight to a new login on the current activity.
                        if (userData != null && userData.isGuest && LoginSession.getInitData().productConfig.guestShowBind) {
                            LogoutDialog(SDKImpl.getInstance().getActivity(), true, BindDialogCallback()).show()
                        } else {
                            SDKImpl.getInstance()
                                .login(SDKImpl.getInstance().getActivity()!!)
                        }
                    }
                }
            })
        }
    }

    class BindDialogCallback : LogoutDialog.LogoutListener {
        override fun onCancel() {
            // Cancelling the dialog falls back to the same fresh login used for non-guests.
            SDKImpl.getInstance().login(SDKImpl.getInstance().getActivity()!!)
        }

        override fun onConfirm() {

        }
    }

    fun openUserCenter(activity: Activity?) {
        if (activity == null || !LoginSession.isInitialized) {
            Log.w("GSILoginManager", "call userCenter fail: init not success")
            return
        }
        // The activity is started first, then SDKImpl is told to show the user center with the
        // same activity.
        UserCenterActivity.start(activity)
        SDKImpl.getInstance().showUserCenter(activity)
    }

    fun postUserCenterEvent(activity: Activity?) {
        if (activity == null || !LoginSession.isInitialized) {
            Log.w("GSILoginManager", "call userCenter fail: init not success")
            return
        }
        // The activity is only null-checked here. What happens next depends on whoever subscribes
        // to OpenEvent on the default EventBus.
        val event = UserCenterActivity.OpenEvent()
        EventBus.getDefault().post(event)
    }



    /**
     * 跳转login_third_bind_help的窗口
     *
     * @param isBound  true：解绑 ;  false：绑定
     */
    fun openThirdBindHelp(activity: Activity, isBound: Boolean, openType: String) {
        // The login type is reset to 0 before the screen opens.
        LoginSession.setLoginType(0)
        val  intent = Intent(activity, ThirdBindHelpActivity::class.java)
        if (!isBound) {
            // 提示绑定
            intent.putExtra("type", "bind")
            intent.putExtra("openType", openType)
        } else {
            intent.putExtra("type", "unbind")
            intent.putExtra("openType", openType)
        }
        // The outcome returns to the caller's onActivityResult under request code 507, which the
        // receiver must match.
        activity.startActivityForResult(intent, 507)
    }

}

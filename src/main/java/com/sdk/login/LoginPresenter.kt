/*
 * Maps the login screen's actions to AccountApi calls and their answers to the held View. Most
 * logins share loginResult, so success and failure look the same whichever way the player signed
 * in. The saved-token login and invite activation have their own handlers, and a password reset
 * chains into an email login. deviceId supplies the id the guest login is keyed on.
 */
package com.sdk.login

import android.annotation.SuppressLint
import android.provider.Settings
import com.torrelia.login.AccountApi
import com.torrelia.login.AgreementStore
import com.torrelia.login.ApiException2
import com.torrelia.login.NamedResult
import com.torrelia.login.ReferenceHolder
import com.torrelia.login.ResultCallback
import com.torrora.android.sdk.SDKImpl
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.UUID

/**
 * The login screen's server side: guest, email, token, third-party and invite-code login,
 * register, mailed codes and password reset. A login keeps the player in the session and the
 * last login record (AccountApi) before the view hears of it, on the main thread.
 */
class LoginPresenter(view: View) : ReferenceHolder<LoginPresenter.View>(view) {

    interface View {
        fun onAccountLoginSuccess()
        fun onAccountLoginFail(message: String)
        /** A saved-token login failed. */
        fun onLoginError(message: String)
        fun onSendCodeSuccess(account: String, type: Int)
        fun onSendCodeFailed(account: String, type: Int, message: String)
    }

    /**
     * One shared handler for the guest, email, third-party and register logins; it only relays,
     * because AccountApi has already stored the player before it runs.
     */
    private val loginResult = object : ResultCallback<Any?> {
        override fun onSuccess(result: Any?) {
            reference?.onAccountLoginSuccess()
        }

        override fun onFailed(e: ApiException2) {
            reference?.onAccountLoginFail(e.errorMessage)
        }
    }

    /** Guest login: one guest account per device. */
    fun login() {
        AccountApi.guestLogin(deviceId(), loginResult)
    }

    fun login(email: String, password: String) {
        AccountApi.emailLogin(email, password, loginResult)
    }

    /** The server's login with what a provider answered. */
    fun login(openType: String, uid: String, userName: String, accessToken: String, appToken: String) {
        AccountApi.thirdLogin(openType, uid, userName, accessToken, appToken, loginResult)
    }

    fun loginWithToken(token: String) {
        // Unlike loginResult, a failure here goes to onLoginError, so the screen can treat a
        // failed saved token apart from a wrong password.
        AccountApi.tokenLogin(token, object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) {
                reference?.onAccountLoginSuccess()
            }

            override fun onFailed(e: ApiException2) {
                reference?.onLoginError(e.errorMessage)
            }
        })
    }

    /** Activates the signed-in account with an invite code, then goes on as after a login. */
    fun verify(inviteCode: String) {
        AccountApi.activate(inviteCode, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Success is announced twice: first an EventBus NamedResult with result true, then
                // the same view callback as a login.
                EventBus.getDefault().post(NamedResult("action.active_invite_code").also { it.result = true })
                reference?.onAccountLoginSuccess()
            }

            override fun onFailed(e: ApiException2) {
                // A failure only posts the NamedResult with the message; the view itself is not
                // called.
                EventBus.getDefault().post(NamedResult("action.active_invite_code", e.errorMessage))
            }
        })
    }

    fun sendCode(account: String, type: Int) {
        AccountApi.sendEmailCode(account, type, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                reference?.onSendCodeSuccess(account, type)
            }

            override fun onFailed(e: ApiException2) {
                reference?.onSendCodeFailed(account, type, e.errorMessage)
            }
        })
    }

    /** Register, then signed in as the new account. */
    fun commit(email: String, password: String, code: String?, inviteCode: String?) {
        // Shares loginResult, so a new account reaches the view as onAccountLoginSuccess.
        AccountApi.register(email, password, code, inviteCode, loginResult)
    }

    /** Sets a new password with the mailed code, then logs in with it. */
    fun commit(email: String, code: String, newPassword: String) {
        AccountApi.resetPassword(email, code, newPassword, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The follow-up login reuses loginResult, so a reset ends in onAccountLoginSuccess
                // or onAccountLoginFail just like a typed login; a failed reset also goes to
                // onAccountLoginFail.
                login(email, newPassword)
            }

            override fun onFailed(e: ApiException2) {
                reference?.onAccountLoginFail(e.errorMessage)
            }
        })
    }

    companion object {
        /** The device's id, or one made once and kept when the system gives none (also switching's guest login). */
        @SuppressLint("HardwareIds")
        fun deviceId(): String {
            val context = SDKImpl.getInstance().getContext()
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // ANDROID_ID wins whenever the system gives one; the stored id is used only when it is
            // null or empty.
            if (!androidId.isNullOrEmpty()) return androidId
            var id = AgreementStore.load(context, "qg_device", "device_id", "")
            // With no usable stored id, a random UUID is made and saved under qg_device/device_id
            // for later calls to load.
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString()
                AgreementStore.save(context, "qg_device", "device_id", id)
            }
            return id
        }
    }
}

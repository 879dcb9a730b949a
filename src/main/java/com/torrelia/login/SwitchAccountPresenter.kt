/*
 * Runs a login without letting it replace the current player. switchLogin takes a snapshot of the
 * session's player, runs the request, keeps the answer in newUser and then puts the snapshot back.
 * If the screen goes ahead, onSwitchComplete copies newUser into the session and records the last
 * login with the open type it remembered. Results fan out to whichever of the two callback
 * interfaces the constructor received; the other one is null.
 */
package com.torrelia.login

import com.google.gson.Gson
import com.sdk.login.LoginPresenter
import com.torrora.android.sdk.bean.QGUserData
import org.json.JSONObject

/**
 * Switching account, for SwitchAccountActivity (ViewCallbacks) and
 * SwitchAccountWithThirdInfoActivity (SwitchAccountView). A login goes through the normal login
 * calls, but the player it signs in is held here while the one signed in before goes back into
 * the session, so the screen can refuse the same account; onSwitchComplete keeps the new one.
 */
class SwitchAccountPresenter private constructor(
    private val callbacks: ViewCallbacks?,
    private val view: SwitchAccountView?
) {
    constructor(callbacks: ViewCallbacks) : this(callbacks, null)
    constructor(view: SwitchAccountView) : this(null, view)

    /**
     * The player from the latest successful switch login. A later failed login leaves it as it
     * was.
     */
    private var newUser: QGUserData? = null
    /**
     * Written in the same success callback as newUser, so onSwitchComplete always records the open
     * type of the login that produced that player.
     */
    private var openType = ""

    /** The uid of the account logged in to switch to; "" before one is. */
    val newUid: String
        get() = newUser?.uid ?: ""

    fun login(account: String, password: String) {
        switchLogin("13") { AccountApi.emailLogin(account, password, it) }
    }

    fun loginWithToken(token: String) {
        // Token logins record an empty open type.
        switchLogin("") { AccountApi.tokenLogin(token, it) }
    }

    /** The login screen's guest button. */
    fun guestLogin() {
        switchLogin("1") { AccountApi.guestLogin(LoginPresenter.deviceId(), it) }
    }

    /** The server's third-party login with what the provider answered. */
    fun loginWithExtras(openType: String, uid: String, userName: String, accessToken: String, appToken: String) {
        switchLogin(openType) { AccountApi.thirdLogin(openType, uid, userName, accessToken, appToken, it) }
    }

    fun sendCode(account: String, type: Int) {
        AccountApi.sendEmailCode(account, type, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                callbacks?.onSendCodeSuccess(account, type)
            }

            override fun onFailed(e: ApiException2) {
                callbacks?.onSendCodeFail(account, type, e.errorMessage)
            }
        })
    }

    /** Resets the forgotten password with the mailed code, then switches to that account with it. */
    fun commit(account: String, code: String, password: String) {
        AccountApi.resetPassword(account, code, password, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Signs in with the new password, so the reset continues into the normal switch
                // path and its callbacks. A reset failure is reported to the screen as a login
                // failure.
                login(account, password)
            }

            override fun onFailed(e: ApiException2) {
                callbacks?.onLoginFail(e.errorMessage)
            }
        })
    }

    /** Holds the answered player to switch to; null drops it. */
    fun bindLoginData(result: JSONObject?) {
        // Parses only the answer's "data" object. Without "data", newUser becomes null, and
        // onSwitchComplete then does nothing.
        newUser = result?.optJSONObject("data")?.let { Gson().fromJson(it.toString(), QGUserData::class.java) }
    }

    /** Makes the held player the session's, with the last login record. */
    fun onSwitchComplete() {
        // Nothing happens if no switch login has succeeded yet.
        newUser?.let {
            LoginSession.onLogin(it)
            LastLoginManager.refreshLastLogin(openType)
        }
    }

    private fun switchLogin(type: String, request: (ResultCallback<Any?>) -> Unit) {
        // Captured before the request, so the session can be put back to this player however the
        // login call leaves it.
        val previous = LoginSession.userData
        request(object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) {
                // Every login request used here is expected to answer with a JSONObject.
                bindLoginData(result as JSONObject)
                openType = type
                // Restores the earlier player and token, or clears the session if no one was
                // signed in. A switch the screen abandons therefore leaves the game's session as
                // it was.
                if (previous != null) LoginSession.onLogin(previous) else LoginSession.clearSession()
                // Both are called; only the one set through the chosen constructor is non-null.
                callbacks?.onLoginSuccess()
                view?.onLoginSuccess()
            }

            override fun onFailed(e: ApiException2) {
                callbacks?.onLoginFail(e.errorMessage)
                view?.onLoginFailed(e)
            }
        })
    }

    interface ViewCallbacks {
        fun onLoginSuccess()
        fun onLoginFail(msg: String)
        fun onSendCodeSuccess(account: String, type: Int)
        fun onSendCodeFail(account: String, type: Int, msg: String)
    }

    interface SwitchAccountView {
        fun onLoginSuccess()
        fun onLoginFailed(error: ApiException2)
    }
}

/*
 * Every SDK server call goes through HttpClient.post with a path, a parameter map or null, and a
 * callback. Calls that return a player are wrapped. loginCallback stores the player in
 * LoginSession, refreshes the last-login record with the call's open type, and only then calls the
 * caller. keepUser stores the player without touching that record. Plain calls pass the caller's
 * callback straight through, so it sees the raw JSON.
 */
package com.torrelia.login

import com.google.gson.Gson
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.model.ThirdInfoManager
import org.json.JSONObject

/**
 * The SDK's server calls, one place for every path and field. Each answers through
 * HttpClient with the whole JSON; a login also keeps the player in the session and the last
 * login record before its callback runs.
 */
object AccountApi {

    /** The start: login types, product config, agreement links and notices into the session. */
    fun loadInitData(callback: ResultCallback<JSONObject>) {
        HttpClient.post("/v1/sdk/init", null, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A missing data object becomes an empty one, so the session always gets an
                // InitData, with its fields then at Gson's defaults.
                val data = result.optJSONObject("data") ?: JSONObject()
                LoginSession.setInitData(Gson().fromJson(data.toString(), InitData::class.java))
                callback.onSuccess(result)
            }

            override fun onFailed(e: ApiException2) {
                callback.onFailed(e)
            }
        })
    }

    /** Refreshes the agreement links alone; a failure keeps the ones the session has. */
    fun fetchAgreement() {
        HttpClient.post("/v1/sdk/agreement", null, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Without data nothing changes; with it, only the agreement part of the session's
                // init data is replaced.
                val data = result.optJSONObject("data") ?: return
                LoginSession.getInitData().agreement =
                    Gson().fromJson(data.toString(), InitData.Agreement::class.java)
            }

            override fun onFailed(e: ApiException2) {
            }
        })
    }

    /** Guest login: one guest account per device. */
    fun guestLogin(deviceId: String, callback: ResultCallback<Any?>) {
        // The open type stored in the last-login record is "1" for this path.
        HttpClient.post("/v1/user/guestLogin", mapOf("deviceId" to deviceId), loginCallback("1", callback))
    }

    /** Email and password login. */
    fun emailLogin(email: String, password: String, callback: ResultCallback<Any?>) {
        // Email login, register and email-code login all record open type "13".
        HttpClient.post("/v1/user/emailLogin", mapOf("email" to email, "password" to password), loginCallback("13", callback))
    }

    /** Login with a saved token. */
    fun tokenLogin(token: String, callback: ResultCallback<Any?>) {
        HttpClient.post("/v1/user/tokenLogin", mapOf("authToken" to token), loginCallback("", callback))
    }

    /** The server's third-party login with what the provider answered. */
    fun thirdLogin(
        openType: String, uid: String, userName: String, accessToken: String, appToken: String,
        callback: ResultCallback<Any?>
    ) {
        // The provider's uid and name go out as thirdUid and thirdName; the same openType also
        // becomes the last-login record's type.
        val params = mapOf(
            "openType" to openType, "thirdUid" to uid, "thirdName" to userName,
            "accessToken" to accessToken, "appToken" to appToken
        )
        HttpClient.post("/v1/user/thirdLogin", params, loginCallback(openType, object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) {
                // Kept so SwitchAccountWithThirdInfoActivity can switch back to this account.
                LoginSession.userData?.let { ThirdInfoManager.saveThirdLoginInfo(it.uid, openType, userName, it.token) }
                callback.onSuccess(result)
            }

            override fun onFailed(e: ApiException2) {
                callback.onFailed(e)
            }
        }))
    }

    /**
     * Mails a code; type says what it is for (1 register, 2 bind or change email, 3 the bound email,
     * 4 forgot password, 6 email-code login).
     */
    fun sendEmailCode(email: String, type: Int, callback: ResultCallback<JSONObject>) {
        // The answer is passed through untouched, and no session state changes.
        HttpClient.post("/v1/user/sendMailCode", mapOf("email" to email, "sendType" to type), callback)
    }

    /** Registers an email account and signs it in, which the trackers hear of; code and inviteCode are sent when given. */
    fun register(email: String, password: String, code: String?, inviteCode: String?, callback: ResultCallback<Any?>) {
        // ifEmpty turns an empty code or invite code into null, so "" and null both reach
        // HttpClient as null.
        val params = mapOf("email" to email, "password" to password,
            "code" to code?.ifEmpty { null }, "inviteCode" to inviteCode?.ifEmpty { null })
        HttpClient.post("/v1/user/register", params, loginCallback("13", object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) {
                LoginSession.userData?.let {
                    // The trackers run after the session holds the new player; a null username is
                    // sent as an empty string.
                    KochavaTracker.trackRegister(it.uid, it.username.orEmpty(), "13")
                    TikTokTracker.trackRegistration(it.uid, it.username.orEmpty(), "13")
                }
                callback.onSuccess(result)
            }

            override fun onFailed(e: ApiException2) {
                callback.onFailed(e)
            }
        }))
    }

    /** Sets a new password with the code mailed for a forgotten password. */
    fun resetPassword(email: String, code: String, password: String, callback: ResultCallback<JSONObject>) {
        // A plain pass-through that logs nobody in, which is why LoginPresenter logs in
        // afterwards.
        HttpClient.post("/v1/user/resetPassword", mapOf("email" to email, "code" to code, "password" to password), callback)
    }

    /** Login with the code mailed for an email-code login. */
    fun emailCodeLogin(email: String, code: String, callback: ResultCallback<Any?>) {
        HttpClient.post("/v1/user/emailCodeLogin", mapOf("email" to email, "code" to code), loginCallback("13", callback))
    }

    /** Activates the signed-in account with an invite code; the answered player replaces the session's. */
    fun activate(inviteCode: String, callback: ResultCallback<JSONObject>) {
        HttpClient.post("/v1/user/activate", mapOf("inviteCode" to inviteCode), keepUser(callback))
    }

    /** Binds an email and password to the signed-in player; the answered player replaces the session's. */
    fun bindEmail(email: String, password: String, code: String, callback: ResultCallback<JSONObject>) {
        HttpClient.post("/v1/user/bindEmail", mapOf("email" to email, "password" to password, "code" to code), keepUser(callback))
    }

    /** Changes the signed-in player's password; the old one must match. */
    fun changePassword(oldPassword: String, newPassword: String, callback: ResultCallback<JSONObject>) {
        HttpClient.post("/v1/user/changePassword", mapOf("oldPassword" to oldPassword, "newPassword" to newPassword), callback)
    }

    /**
     * Moves the bound email (oldEmail, with the code mailed to it) to a new one, with the code mailed
     * to that; the answered player replaces the session's.
     */
    fun changeEmail(oldEmail: String, oldCode: String, email: String, code: String, callback: ResultCallback<JSONObject>) {
        val params = mapOf("oldEmail" to oldEmail, "oldCode" to oldCode, "email" to email, "code" to code)
        HttpClient.post("/v1/user/changeEmail", params, keepUser(callback))
    }

    /** Deletes the signed-in account; it can't log in afterwards. */
    fun trash(callback: ResultCallback<JSONObject>) {
        // The session's player is not cleared here.
        HttpClient.post("/v1/user/trash", null, callback)
    }

    /** Binds a provider account to the signed-in player; the answered player replaces the session's. */
    fun bindThird(openType: String, thirdUid: String, accessToken: String, callback: ResultCallback<JSONObject>) {
        val params = mapOf("openType" to openType, "thirdUid" to thirdUid, "accessToken" to accessToken)
        HttpClient.post("/v1/user/bindThird", params, keepUser(callback))
    }

    /** Unbinds the provider from the signed-in player; the answered player replaces the session's. */
    fun unbindThird(openType: String, callback: ResultCallback<JSONObject>) {
        HttpClient.post("/v1/user/unbindThird", mapOf("openType" to openType), keepUser(callback))
    }

    /** Whether a provider account is bound to any player: data.bound. */
    fun checkThirdBind(openType: String, thirdUid: String, callback: ResultCallback<JSONObject>) {
        // The caller reads data.bound itself, as CheckThirdBindPresenter does.
        HttpClient.post("/v1/user/checkThirdBind", mapOf("openType" to openType, "thirdUid" to thirdUid), callback)
    }

    /**
     * Unlike loginCallback, a missing data object leaves the session's player as it is, and the
     * last-login record is never touched.
     */
    private fun keepUser(callback: ResultCallback<JSONObject>) = object : ResultCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            result.optJSONObject("data")?.let { LoginSession.onLogin(Gson().fromJson(it.toString(), QGUserData::class.java)) }
            callback.onSuccess(result)
        }

        override fun onFailed(e: ApiException2) {
            callback.onFailed(e)
        }
    }

    /**
     * Wraps a login's callback: "data" is the player, kept in the session with the last login
     * record (openType "" for a token login) before the caller hears of it.
     */
    fun <T> loginCallback(openType: String, callback: ResultCallback<T>): ResultCallback<JSONObject> {
        return object : ResultCallback<JSONObject> {
            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(result: JSONObject) {
                // A missing data object still stores a player, one with Gson's default fields, and
                // the record is still refreshed.
                val data = result.optJSONObject("data") ?: JSONObject()
                LoginSession.onLogin(Gson().fromJson(data.toString(), QGUserData::class.java))
                // Both the session and the record are updated before the caller runs, so the
                // caller's code already sees the new player.
                LastLoginManager.refreshLastLogin(openType)
                // The JSONObject is cast to T unchecked; the callers use Any?, and any new caller
                // must pick a T that a JSONObject fits.
                callback.onSuccess(result as T)
            }

            override fun onFailed(e: ApiException2) {
                callback.onFailed(e)
            }
        }
    }
}

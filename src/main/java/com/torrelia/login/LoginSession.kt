/*
 * Process-wide mutable login state, kept in a single object with no locking. setInitData stores
 * the server's init data and sets isInitialized, and notices and currentAgreement then read from
 * it. onLogin and clearSession set and drop the player and its token together.
 */
package com.torrelia.login

import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData

/**
 * The one session of the SDK: the init data loaded at start, the product code, and the signed-in
 * player with the token the next start logs in with.
 */
object LoginSession {

    var productCode: String = ""

    /** Set once the init data has loaded from the server. */
    var isInitialized: Boolean = false

    /**
     * Starts as an empty InitData, so notices and currentAgreement can be read before the load
     * without a null check.
     */
    private var initData: InitData = InitData()

    var userData: QGUserData? = null

    var authToken: String? = null

    private var loginType = 0
    private var loginState = 0

    fun getInitData(): InitData = initData

    fun setInitData(data: InitData) {
        initData = data
        isInitialized = true
    }

    val notices: List<InitData.Notice>
        get() = initData.notices

    fun currentAgreement(): InitData.Agreement? = initData.agreement

    /** Keeps the player the server signed in, and the token for the next automatic login. */
    fun onLogin(user: QGUserData) {
        userData = user
        // The token is copied from the player, so the two always change together here.
        authToken = user.token
    }

    fun isLoggedIn(): Boolean = userData != null

    /**
     * Drops the player, the token and the login state, but keeps the init data, the product code
     * and the login type. The next login can therefore reuse the loaded init data.
     */
    fun clearSession() {
        userData = null
        authToken = null
        loginState = 0
    }

    fun setLoginType(type: Int) {
        loginType = type
    }

    fun setLoginState(state: Int) {
        loginState = state
    }
}

/*
 * Gson fills InitData from the init response, and LoginSession.getInitData() returns it; the
 * companion's show flags and UserCenterActivity's bind rows both test open types against
 * loginTypes.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.SerializedName
import com.torrelia.login.LoginSession

/**
 * What the init request loads into the session: the login types the product allows, its config,
 * the agreement links and the notices.
 */
class InitData {

    /**
     * An empty list turns every show flag off and hides every third-party bind row.
     */
    @SerializedName("loginTypes")
    var loginTypes: List<String> = emptyList()

    @SerializedName("productConfig")
    var productConfig: ProductConfig = ProductConfig()

    @SerializedName("agreement")
    var agreement: Agreement? = null

    @SerializedName("notices")
    var notices: List<Notice> = emptyList()

    class Agreement(
        @SerializedName("agreement") val agreement: String?,
        @SerializedName("privacy") val privacy: String?,
        @SerializedName("thirdAgreement") val thirdAgreement: String?
    )

    class Notice(
        @SerializedName("title") val title: String?,
        @SerializedName("content") val content: String?
    )

    /** Which login buttons show: each is on when the server lists its open type. */
    companion object {
        // Reads the session's init data on every access, so the flags follow the latest init
        // response. Matching is by whole string: loginTypes ["1", "13"] makes showGuestLogin and
        // showEmailLogin true, and "1" never matches "13".
        private fun has(type: String) = LoginSession.getInitData().loginTypes.contains(type)

        val showGuestLogin get() = has("1")
        val showFBLogin get() = has("6")
        val showGoogleLogin get() = has("8")
        val showNaverLogin get() = has("9")
        val showTwitterLogin get() = has("10")
        val showLineLogin get() = has("11")
        val showEmailLogin get() = has("13")
        val showVKLogin get() = has("14")
        val showAppleLogin get() = has("16")
        val showPlayGameLogin get() = has("17")
        val showTapTapLogin get() = has("21")
        val showQooLogin get() = has("24")
        val showTiktok get() = has("27")
        val showKaKaoLogin get() = has("31")
        val showTelegramLogin get() = has("32")
        val showEpicLogin get() = has("33")
        val showCDKeyLogin get() = has("34")
    }
}

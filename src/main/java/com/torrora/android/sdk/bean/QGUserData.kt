/*
 * Gson fills it from the server by JSON key; the screens read the current player from
 * LoginSession.userData, and its uid and token go into the pay page query.
 */
package com.torrora.android.sdk.bean

import com.google.gson.annotations.SerializedName

/** The signed-in player as the server describes it. */
class QGUserData {
    @SerializedName("uid")
    var uid: String = ""

    @SerializedName("username")
    var username: String? = ""

    @SerializedName("token")
    var token: String = ""

    @SerializedName("openType")
    var openType: String = ""

    @SerializedName("isGuest")
    var isGuest: Boolean = false

    /** Set when the account must be activated with an invite code before it plays. */
    @SerializedName("needActive")
    var needActive: Boolean = false

    @SerializedName("emailAccountName")
    var emailAccountName: String = ""

    /**
     * Private and read through getBindInfo; it may be null, and UserCenterActivity then uses an
     * empty QGUserBindInfo.
     */
    @SerializedName("bindInfo")
    private var bindInfo: QGUserBindInfo? = null

    fun getBindInfo(): QGUserBindInfo? = bindInfo
}

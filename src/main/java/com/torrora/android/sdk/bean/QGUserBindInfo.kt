/*
 * Gson fills this from the server's bind map. Each third-party provider has one boolean under a
 * short key such as "vk" or "line", and email has a nested object. The class has a no-arg
 * constructor, so a key missing from the JSON leaves its flag false. UserCenterActivity reads
 * these flags to label and disable its bind buttons.
 */
package com.torrora.android.sdk.bean

import com.google.gson.annotations.SerializedName

/** Which accounts are bound to the signed-in player, as the server sends it. */
class QGUserBindInfo {
    @SerializedName("bindEmail") var bindEmail: BindEmail? = null
    @SerializedName("vk") var isBindVk: Boolean = false
    @SerializedName("apple") var isBindApple: Boolean = false
    @SerializedName("play") var isBindPlay: Boolean = false
    @SerializedName("taptap") var isBindTapTap: Boolean = false
    @SerializedName("kakao") var isBindKaKao: Boolean = false
    @SerializedName("facebook") var isBindFacebook: Boolean = false
    @SerializedName("tiktok") var isBindTikTok: Boolean = false
    @SerializedName("google") var isBindGoogle: Boolean = false
    @SerializedName("naver") var isBindNaver: Boolean = false
    @SerializedName("twitter") var isBindTwitter: Boolean = false
    @SerializedName("line") var isBindLine: Boolean = false

    /**
     * False both when bindEmail is absent and when it says isBind false.
     */
    val isBindEmail: Boolean get() = bindEmail?.isBind == true

    class BindEmail {
        @SerializedName("isBind") var isBind: Boolean = false
        @SerializedName("email") var email: String = ""
    }
}

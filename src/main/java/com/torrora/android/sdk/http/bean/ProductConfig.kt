/*
 * Holds product settings that Gson builds from a JSON response, with each property bound to its
 * JSON key by @SerializedName. Every Boolean flag is read through one of three @JsonAdapter
 * classes, so how a flag is written on the wire depends on which adapter its field names. The
 * no-argument constructor supplies the values used when a key is absent.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class ProductConfig(

    @SerializedName("useServiceCenter")
    @JsonAdapter(BooleanType2Adapter::class)
    val useServiceCenter: Boolean,

    @SerializedName("isShowFloat")
    @JsonAdapter(BooleanType0Adapter::class)
    val isShowFloat: Boolean,

    @SerializedName("regInvite")
    val regInvite: regInvite?,

    @SerializedName("noticeNode")
    val noticeNode: Int,

    @SerializedName("serviceInfo")
    val serviceInfo: String?,

    @SerializedName("showShare")
    @JsonAdapter(BooleanTypeAdapter::class)
    val showShare: Boolean,

    @SerializedName("logEvtReport")
    @JsonAdapter(BooleanTypeAdapter::class)
    val logEvtReport: Boolean,

    @SerializedName("noFirebaseLog")
    @JsonAdapter(BooleanTypeAdapter::class)
    val noFirebaseLog: Boolean,

    @SerializedName("single_play")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isSingleGame: Boolean,

    @SerializedName("initCZurl")
    @JsonAdapter(BooleanTypeAdapter::class)
    val initCZurl: Boolean,

    @SerializedName("adZhifuSwt")
    @JsonAdapter(BooleanTypeAdapter::class)
    val adZhifuSwt: Boolean,

    @SerializedName("regMailVerify")
    @JsonAdapter(BooleanTypeAdapter::class)
    val regMailVerify: Boolean,

    @SerializedName("pycenttype")
    @JsonAdapter(BooleanTypeAdapter::class)
    val pycenttype: Boolean,

    @SerializedName("guestShowBind")
    @JsonAdapter(BooleanTypeAdapter::class)
    val guestShowBind: Boolean,

    @SerializedName("onGoToPUrl")
    @JsonAdapter(BooleanTypeAdapter::class)
    val onGoToPUrl: Boolean,

    @SerializedName("onGoToPUrlData")
    val onGoToPUrlData: String?,

    @SerializedName("evtTool")
    val evtTool: evtTool?,

    @SerializedName("czPtb")
    @JsonAdapter(BooleanTypeAdapter::class)
    val czPtb: Boolean,

    @SerializedName("comoBanner")
    @JsonAdapter(BooleanTypeAdapter::class)
    val comoBanner: Boolean,

    @SerializedName("closeBdMailVerify")
    @JsonAdapter(BooleanTypeAdapter::class)
    val closeBdMailVerify: Boolean,

    @SerializedName("trashUserConf")
    val trashUserConf: TrashUserConf?,

    @SerializedName("trashTime")
    val trashTime: Int
) {
    // Gson calls a no-argument constructor when one exists, then overwrites only the fields whose
    // keys appear in the JSON. So {"noticeNode":3} gives noticeNode 3, every flag false,
    // serviceInfo "" and evtTool null. Changing a default here changes the result for every
    // response that lacks that key.
    constructor() : this(
        useServiceCenter = false,
        isShowFloat = false,
        regInvite = regInvite(false),
        noticeNode = 0,
        serviceInfo = "",
        showShare = false,
        logEvtReport = false,
        noFirebaseLog = false,
        isSingleGame = false,
        initCZurl = false,
        adZhifuSwt = false,
        regMailVerify = false,
        pycenttype = false,
        guestShowBind = false,
        onGoToPUrl = false,
        onGoToPUrlData = "",
        evtTool = null,
        czPtb = false,
        comoBanner = false,
        closeBdMailVerify = false,
        trashUserConf = TrashUserConf(),
        trashTime = 0
    )
}

/*
 * Gson reads these nested tracker settings; a missing section leaves its property null, so each
 * must be checked before use.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/** The product's tracker keys, as ProductConfig's "evtTool". */
class evtTool(
    @SerializedName("afConfig") val afConfig: AfConfig?,
    @SerializedName("aihelpConfig") val aihelpConfig: AihelpConfig?,
    @SerializedName("adjustConfig") val adjustConfig: AdjustConfig?
) {
    /**
     * production is parsed by BooleanTypeAdapter: 1, "1" or true give true, anything else false,
     * and an absent key leaves it false.
     */
    class AfConfig(
        @SerializedName("devKey") val devKey: String?,
        @SerializedName("production") @JsonAdapter(BooleanTypeAdapter::class) val production: Boolean
    )

    class AihelpConfig(
        @SerializedName("appkey") val appkey: String?,
        @SerializedName("appid") val appid: String?,
        @SerializedName("domain") val domain: String?
    )

    class AdjustConfig(
        @SerializedName("appToken") val appToken: String?,
        @SerializedName("production") @JsonAdapter(BooleanTypeAdapter::class) val production: Boolean
    )
}

package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.SerializedName

/** One extra pay method the server offers: its label and the params handed to the H5 pay page. */
class PayType(
    @SerializedName("showName") val showName: String = "",
    @SerializedName("params") val params: String = ""
)

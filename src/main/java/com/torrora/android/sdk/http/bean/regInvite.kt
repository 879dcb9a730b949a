package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/** Whether registering asks for an invite code. */
class regInvite(
    @SerializedName("isOpen") @JsonAdapter(BooleanTypeAdapter::class) val isOpen: Boolean
)

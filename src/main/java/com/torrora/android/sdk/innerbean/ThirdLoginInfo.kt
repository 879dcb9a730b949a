package com.torrora.android.sdk.innerbean

/** A third-party account that signed in on this device, kept for switching back to it. */
data class ThirdLoginInfo(
    val uid: String,
    val openType: String,
    val otherAccountName: String,
    val authToken: String
)

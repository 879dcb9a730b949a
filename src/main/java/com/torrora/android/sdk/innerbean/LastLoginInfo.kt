/*
 * Holds the last login state and past account names, mapped to JSON keys by SerializedName; the
 * name list goes through HistoryAccountTypeAdapter, so it is stored as a string holding a JSON
 * array.
 */
package com.torrora.android.sdk.innerbean

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class LastLoginInfo(
        @SerializedName("AuthLogin")
        var authLogin : Boolean = false,
        @SerializedName("LastOpenType")
        var lastOpenType : String = "",
        @SerializedName("LastLoginToken")
        var lastAuthToken : String = "",
        @SerializedName("LastUserName")
        var lastUserName : String = "",
        @JsonAdapter(HistoryAccountTypeAdapter::class)
        @SerializedName("HistoryAccount")
        var historyAccount : java.util.ArrayList<String> = ArrayList()) {
        /**
         * Returns the Gson JSON form instead of the default data class text.
         */
        override fun toString(): String {
                return Gson().toJson(this)
        }
}

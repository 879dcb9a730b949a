/*
 * Keeps third-party account data in the "gs_common_prefs" store through AgreementStore. A single
 * bind record is written as a JSON object under "bindThirdInfo". Login records are kept as a
 * Gson-serialized JSON array under "thirdLoginInfoV2". Each login operation reads the whole list,
 * changes it in memory and writes the whole list back.
 */
package com.torrora.android.sdk.model

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.innerbean.ThirdLoginInfo
import com.torrora.android.sdk.utils.log.QGLog
import com.torrelia.login.AgreementStore
import org.json.JSONObject

object ThirdInfoManager {

    /**
     * Each call overwrites "bindThirdInfo" with a fresh object, so only the latest bind record is
     * kept; with org.json, putting a null value leaves that key out.
     */
    fun saveThirdBindInfo(
        userOpenId: String?,
        otherAccountName: String?,
        openType: String,
        accessToken: String?,
        appToken: String?
    ) {
        val json = JSONObject()
        json.put("openType", openType)
        json.put("userOpenId", userOpenId)
        json.put("otherAccountName", otherAccountName)
        json.put("accessToken", accessToken)
        json.put("appToken", appToken)
        Log.d("GSThirdLoginInfoManager", "saveThirdBindInfo: openType=$openType")
        AgreementStore.save(
            SDKImpl.getInstance().getContext(),
            "gs_common_prefs",
            "bindThirdInfo",
            json.toString()
        )
    }

    fun saveThirdLoginInfo(uid: String, openType: String, otherAccountName: String, authToken: String) {
        val newInfo = ThirdLoginInfo(uid, openType, otherAccountName, authToken)
        // A missing or null stored list starts a new empty one.
        val infoList = getThirdLoginInfoList()?.toMutableList() ?: mutableListOf()
        var index = -1
        for ((i, info) in infoList.withIndex()) {
            if (info.uid == newInfo.uid) {
                index = i
                break
            }
        }
        // Removing the match before appending moves an updated uid to the end, so saving uid a
        // over the list [a, b] gives [b, a].
        if (index != -1) {
            // uid exist, remove old info
            infoList.removeAt(index)
        }
        infoList.add(newInfo)
        saveThirdLoginInfoList(infoList)
    }

    fun getThirdLoginInfo(uid: String): ThirdLoginInfo? {
        return getThirdLoginInfoList()?.find { it.uid == uid }
    }

    fun removeThirdLoginInfo(uid: String) {
        Log.d("GSThirdLoginInfoManager", "removeThirdLoginInfo: $uid")
        val infoList = getThirdLoginInfoList()?.toMutableList() ?: mutableListOf()
        var index = -1
        for ((i, info) in infoList.withIndex()) {
            if (info.uid == uid) {
                index = i
                break
            }
        }
        // Storage is rewritten only when an entry was removed, so an unknown uid leaves it
        // untouched.
        if (index != -1) {
            infoList.removeAt(index)
            saveThirdLoginInfoList(infoList)
        } else {
            Log.d("GSThirdLoginInfoManager", "not found third login info for $uid")
        }
    }

    private fun saveThirdLoginInfoList(thirdLoginInfoList: List<ThirdLoginInfo>?) {
        val jsonString = Gson().toJson(thirdLoginInfoList)
        Log.d("GSThirdLoginInfoManager", "saveThirdLoginInfo: count=${thirdLoginInfoList?.size ?: 0}")
        AgreementStore.save(
            SDKImpl.getInstance().getContext(),
            "gs_common_prefs",
            "thirdLoginInfoV2",
            jsonString
        )
    }

    /**
     * The "[]" default makes an unset key parse to an empty list; the result may still be null,
     * which every caller here treats as empty.
     */
    private fun getThirdLoginInfoList(): List<ThirdLoginInfo>? {
        val jsonStr = AgreementStore.load(
            SDKImpl.getInstance().getContext(),
            "gs_common_prefs",
            "thirdLoginInfoV2",
            "[]"
        )
        // The anonymous TypeToken keeps the generic element type, so Gson builds ThirdLoginInfo
        // objects rather than plain maps.
        val infoList = Gson().fromJson<List<ThirdLoginInfo>?>(jsonStr, object : TypeToken<List<ThirdLoginInfo>?>() {}.type)
        QGLog.d("GSThirdLoginInfoManager", "getThirdLoginInfoList: count=${infoList?.size ?: 0}")
        return infoList
    }
}

/*
 * Reads the stored last-login JSON through AgreementStore and parses it with Gson;
 * LastLoginManager uses this object as its lazy initializer, so the read runs on first access.
 */
package com.torrelia.login

import com.google.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.innerbean.LastLoginInfo

/**
 * 从本地存储加载最后一次的用户登录信息
 */
object LastLoginLoader : () -> LastLoginInfo {

    override fun invoke(): LastLoginInfo {
        val content = AgreementStore.load(SDKImpl.getInstance().getContext())
        if (content.isNotBlank()) {
            try {
                val lastLoginInfo = Gson().fromJson(content, LastLoginInfo::class.java)
                // 有 token 但没有用户名时，用第一个历史账号补全
                if (lastLoginInfo.lastAuthToken?.length!! > 0 && lastLoginInfo.lastUserName?.length!! == 0) {
                    val list = lastLoginInfo.historyAccount
                    lastLoginInfo.lastUserName = list.firstOrNull() ?: ""
                }
                return lastLoginInfo
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Blank content or any exception while parsing falls through to a default LastLoginInfo.
        return LastLoginInfo()
    }
}

/*
 * Keeps one cached LastLoginInfo, loaded lazily by LastLoginLoader, and changes it in place: each
 * mutating method edits fields on that shared instance and then calls saveLastLoginInfo to write
 * it through AgreementStore. refreshLastLogin acts only when LoginSession reports a logged-in
 * user; it copies that user's token, open type and username, and keeps the history list ordered
 * and bounded.
 */
package com.torrelia.login

import android.util.Log
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.innerbean.LastLoginInfo
import com.torrora.android.sdk.utils.log.QGLog

object LastLoginManager {

    // 首次访问使用 LastLoginLoader 加载，之后使用内存缓存
    private val lazyInfo by lazy(LastLoginLoader)

    /**
     * Returns the same instance on every call, so a caller's changes carry into later saves.
     */
    fun getLastLoginInfo(): LastLoginInfo = lazyInfo
    /**
     * 重新保存最后登录信息
     */
    fun saveLastLoginInfo() {
        val lastLoginInfo = getLastLoginInfo()
        QGLog.d(
            "GSLastManager",
            "saveLastLoginInfo: user=${lastLoginInfo.lastUserName}, openType=${lastLoginInfo.lastOpenType}"
        )
        // Stores the text from LastLoginInfo.toString(), which LastLoginLoader later reads back
        // with Gson.
        AgreementStore.save(SDKImpl.getInstance().getContext(), lastLoginInfo.toString())
    }

    /**
     * 登录成功后刷新最后登录信息
     */
    fun refreshLastLogin(openType: String) {
        if (!LoginSession.isLoggedIn()) {
            Log.d("GSLastManager", "is not Login")
            return
        }
        val loginInfo = getLastLoginInfo()
        // authLogin is true only when no open type was passed in.
        loginInfo.authLogin = openType.isEmpty()
        var openTypeTemp = openType
        if (openTypeTemp.isEmpty()) {
            // Fallback order is the argument, then the stored lastOpenType, then the session
            // user's openType, else empty.
            openTypeTemp = loginInfo.lastOpenType
            if (openTypeTemp.isEmpty()) {
                openTypeTemp = LoginSession.userData?.openType ?: ""

            }
        }
        loginInfo.lastOpenType = openTypeTemp
        loginInfo.lastAuthToken = LoginSession.authToken ?: ""
        LoginSession.userData?.let { userData ->
            userData.username?.let { username ->
                loginInfo.lastUserName = username

                // 更新历史账号
                if (loginInfo.historyAccount.isEmpty()) {
                    loginInfo.historyAccount.add(username)
                } else {
                    // Moves the username to the front without duplicates, e.g. [a, b, c] with b
                    // logging in becomes [b, a, c].
                    loginInfo.historyAccount.remove(username)
                    loginInfo.historyAccount.add(0, username)
                }

                // 截断长度为10的
                if (loginInfo.historyAccount.size > 10) {
                    loginInfo.historyAccount.subList(10, loginInfo.historyAccount.size).clear()
                }
            }
        }
        QGLog.d(
            "GSLastManager",
            "refreshToken: user=${loginInfo.lastUserName}, openType=${loginInfo.lastOpenType}"
        )
        saveLastLoginInfo()
    }

    /**删除某个历史账号
     *
     * @param nameToDelete 账号
     */
    fun removeHistoryAccount(nameToDelete: String) {
        val lastLoginInfo = getLastLoginInfo()
        // For the current user only the token is cleared; lastUserName keeps its value.
        if (lastLoginInfo.lastUserName == nameToDelete) {
            lastLoginInfo.lastAuthToken = ""
        }
        lastLoginInfo.historyAccount.remove(nameToDelete)
        saveLastLoginInfo()
    }

    /**清空 LastLoginInfo 里面的最后使用账号和Token
     *
     */
    fun clearLastLogin() {
        val loginInfo = getLastLoginInfo()
        loginInfo.lastAuthToken = ""
        loginInfo.lastUserName = ""
        saveLastLoginInfo()
    }
}

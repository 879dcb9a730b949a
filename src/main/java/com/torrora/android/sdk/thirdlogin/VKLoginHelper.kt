/*
 * A screen that runs VK ID authorisation and returns the outcome to the activity that started it
 * for a result. init must run once with the Application before any authorisation.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail
import com.vk.id.auth.VKIDAuthCallback

class VKLoginHelper : BaseActivity() {
    companion object VKLoginCompanion {
        fun start(activity: Activity) {
            val intent = Intent(activity, VKLoginHelper::class.java)
            // The caller must check request code 1211 in its onActivityResult to read the uid and
            // token.
            activity.startActivityForResult(intent, 1211)
        }

        @JvmStatic
        fun init(application: Application) {
            try {
                // If the VK ID library is not on the classpath, this throws a
                // ClassNotFoundException, which is logged instead of crashing.
                Class.forName("com.vk.id.VKID")
                VKID.init(application)
            } catch (e: Exception) {
                Log.d("GSVKLogin", "exception " + e.message)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showLoading("")

        authorize(this)
    }

    fun authorize(context: FragmentActivity) {
        VKID.instance.authorize(context, object : VKIDAuthCallback {
            override fun onAuth(accessToken: AccessToken) {
                // Both values are returned to the caller as the "uid" and "token" extras.
                val uid = accessToken.userID
                val token = accessToken.token
                Log.d("GSVKLogin", "onSuccess userid=$uid")

                finishWithOK(Intent().apply {
                    putExtra("uid", uid)
                    putExtra("token", token)
                })
            }

            override fun onFail(fail: VKIDAuthFail) {
                // A user cancel is reported without a message. Any other failure carries its
                // description.
                if (fail is VKIDAuthFail.Canceled) {
                    Log.d("GSVKLogin", "cancel")

                    finishWithCancel()
                } else {
                    Log.w("GSVKLogin", "error " + fail.description)
                    finishWithFail(fail.description)
                }
            }
        })
    }
}

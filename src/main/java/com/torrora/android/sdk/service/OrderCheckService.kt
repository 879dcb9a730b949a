/*
 * A started, unbound service that sets up PayManager for a signed-in user and stays alive until a
 * CloseServiceEvent is posted on EventBus. It registers with EventBus in onCreate and unregisters
 * in onDestroy, so it only receives events while it exists.
 */
package com.torrora.android.sdk.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrelia.login.PayManager
import com.torrelia.login.LoginSession

class OrderCheckService : Service() {
    companion object OrderCheckCompanion {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context.applicationContext, OrderCheckService::class.java)
            context.startService(intent)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d("GSOrderCheckService", "onBind")
        return null
    }

    class CloseServiceEvent

    /**
     * Delivered on the main thread whatever thread posts the event, and stopSelf then ends the
     * service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseServiceEvent(event: CloseServiceEvent) {
        stopSelf()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("GSOrderCheckService", "onCreate")
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        Log.d("GSOrderCheckService", "onDestroy")
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("GSOrderCheckService", "onStartCommand ")
        // Without both a token and user data, the service stops at once and PayManager is not
        // initialised.
        if (LoginSession.authToken == null || LoginSession.userData == null) {
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }

        PayManager.getInstance().init(this)

        return super.onStartCommand(intent, flags, startId)
    }
}

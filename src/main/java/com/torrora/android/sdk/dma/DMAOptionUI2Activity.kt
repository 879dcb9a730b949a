/*
 * Presents the first consent prompt. Accept records consent with setDMAConfig(true) and closes.
 * The second button opens DMAOptionUI2ConfigActivity and closes this screen. Leaving by Back
 * records a refusal with setDMAConfig(false).
 */
package com.torrora.android.sdk.dma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.firebase.HWFirebaseManager

class DMAOptionUI2Activity : BaseActivity() {

    /**
     * Finishing right after the launch means the back stack skips this prompt when the config
     * screen closes.
     */
    private fun onOpenConfigClick(view: View) {
        DMAOptionUI2ConfigActivity.launch(this)
        finish()
    }

    private fun onAcceptClick(view: View) {
        Log.d("GSDMAUI2Act", "Accept")
        HWFirebaseManager.getInstance().setDMAConfig(true)
        finish()
    }

    private fun initViews() {
        findViewById<Button>(R.id.btn_1)?.setOnClickListener { v ->
            onAcceptClick(v)
        }
        findViewById<Button>(R.id.btn_2)?.setOnClickListener { v ->
            onOpenConfigClick(v)
        }


        // Registered with this activity as lifecycle owner, so it is removed on destroy; whenever
        // a back press reaches the dispatcher, leaving counts as refusal.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("GSDMAUI2Act", "Back button pressed")
                HWFirebaseManager.getInstance().setDMAConfig(false)
                finish()
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_dma_activity_option2)
        initViews()
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, DMAOptionUI2Activity::class.java)
            activity.startActivity(intent)
        }
    }
}

/*
 * Shows the login session's notices as a row of title buttons and renders the selected notice's
 * HTML content in a web view. onCreate adds one title button per notice and then shows the first
 * notice. Checking a title button calls loadNotice with that button's index. Tapping the flBlack
 * view closes the screen, and onDestroy empties and destroys the web view.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrelia.login.LoginSession

class NoticeActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, NoticeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    private val tag: String = "GSNoticeAct"
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_notice)
        webView = findViewById<WebView>(R.id.noticeWebview)
        findViewById<View>(R.id.flBlack)?.setOnClickListener(this::finishActivity)
        setupWebView()
        for (i in LoginSession.notices.indices) {
            // Runs zero times when there are no notices, and loadNotice(0) below then shows
            // nothing because of its size check.
            addNoticeTitle(findViewById<LinearLayout>(R.id.ll_type), i, LoginSession.notices[i].title.orEmpty() )
        }
        loadNotice(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Replaces the page with empty HTML before clearing history and destroying the view.
        webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView?.clearHistory()
        webView?.destroy()
    }

    private fun finishActivity(view: View) {
        finish()
    }

    // Adds a title radio button for the notice at the given index; checking it shows that notice
    private fun addNoticeTitle(types: LinearLayout, index: Int, title: String) {
        val radioButtonView = View.inflate(this@NoticeActivity, R.layout.qg_view_notice_title, null) as RadioButton
        if(index == 0){
            // This is set before the listener is attached, so it does not trigger a load; onCreate
            // loads notice 0 itself.
            radioButtonView.isChecked = true
        }
        radioButtonView.text = title.trim()
        radioButtonView.id = index
        // The id and tag both hold the notice index, and the listener reads the tag back as an
        // Int, so the third title loads notices[2].
        radioButtonView.tag = index
        radioButtonView.setOnCheckedChangeListener{ compoundButton: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                loadNotice(compoundButton.tag as Int)
            }
        }
        val rl = RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rl.setMargins(0, 0, 0, 0)
        types.addView(radioButtonView, rl)
    }
    private fun setupWebView() {
        // Notice pages are never served from cache, and their JavaScript can run.
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.settings?.javaScriptEnabled = true
    }

    private fun loadNotice(index: Int) {
        val session = LoginSession
        // An out-of-range index is ignored, and the page already shown stays.
        if (index < session.notices.size) {
            webView?.loadDataWithBaseURL("", session.notices[index].content, "text/html", "utf-8", null)
        }
    }
}

package com.torrelia.login

import android.content.Context
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.torrora.android.sdk.pay.start.activity.PayActivity
import com.torrora.android.sdk.pay.start.helper.ChildWebView

/**
 * Popup windows opened by the pay page are shown in the PayActivity's childWebView.
 */
class PayWebChromeClient(private val hostContext: Context) : WebChromeClient() {

    /**
     * Only a ChildWebView is hidden here. Any other view passed in is left unchanged.
     */
    override fun onCloseWindow(view: WebView?) {
        if (view is ChildWebView) {
            view.visibility = View.GONE
        }
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        userGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // If the host is not a PayActivity, returning false refuses the popup.
        val activity = if (hostContext is PayActivity) hostContext else null
        if (activity == null) {
            return false
        }

        // 显示用于承载新窗口的WebView
        activity.childWebView?.visibility = View.VISIBLE
        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
        // 将新窗口交给该WebView加载
        transport.webView = activity.childWebView
        // Sending the message completes the handoff so the popup loads in childWebView. Returning
        // true reports that the window was created.
        resultMsg?.sendToTarget()
        return true
    }
}

/*
 * Provides a WebView with JavaScript and DOM storage turned on. It keeps web pages inside the
 * view, hands other URL schemes to installed apps, and sends chrome events to PayWebChromeClient.
 */
package com.torrora.android.sdk.pay.start.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torrelia.login.PayWebChromeClient
import java.net.URISyntaxException

class ChildWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context,attrs) {

    init {
        this.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        this.webViewClient = UrlHandlingWebViewClient(context)
        this.webChromeClient = PayWebChromeClient(context)
    }

    private class UrlHandlingWebViewClient(private val context: Context) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Web pages load in the view; only other schemes are handed to an app.
            if (url.isNullOrEmpty() || url.startsWith("http") || !Regex(".+://.*").matches(url)) {
                return false
            }
            try {
                // 解析 URL 并启动相应的 Activity
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                // With component and selector cleared and BROWSABLE required, the page can reach
                // only activities that accept browsable links, never a named class.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                context.startActivity(intent)
            } catch (e: URISyntaxException) {
                Log.e("WebView", "Invalid URL format: $url", e) // 记录错误日志
            } catch (e: ActivityNotFoundException) {
                Log.e("WebView", "No activity found to handle URL: $url", e) // 记录错误日志
            }
            // Returns true even after a parse or launch failure, so the WebView never tries to
            // load such a URL itself.
            return true
        }

    }
}

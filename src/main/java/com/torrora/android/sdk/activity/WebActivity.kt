/*
 * Shows either a web page or an HTML string passed in the launching intent, in a WebView with a
 * back button and an optional title. open() packs the title and content into the "title" and
 * "data" extras. onCreate reads them back only after initViews and setupWebView have bound the
 * views and configured the WebView. It finishes at once if nothing could be loaded. Link
 * navigation goes through UrlOverrideClient, which lets http and https links load in place and
 * hands every other scheme to an outside app through ACTION_VIEW.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import java.lang.ref.WeakReference

class WebActivity : BaseActivity() {

    private var webView: WebView? = null
    private var titleView: TextView? = null

    /**
     * Looks up views in the layout set by setContentView, so it must run after it; the back button
     * only closes this screen.
     */
    private fun initViews() {
        webView = findViewById(R.id.web_view)
        titleView = findViewById<TextView>(R.id.tv_title)
        val backBtn = findViewById<View>(R.id.ib_back)
        backBtn?.setOnClickListener { v ->
            onBackClicked(v)
        }
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_web)
        initViews()
        setupWebView()
        // Content starting with "http" is loaded as a URL, anything else is rendered as an HTML
        // document, so a value like "<p>Hi</p>" shows as markup.
        val loadData = intent.getStringExtra("data")
        val title = intent.getStringExtra("title")
        // Stays false when the "data" extra is missing or the WebView was not found, which makes
        // the activity close itself instead of showing an empty page.
        var loadSuccess = false
        if (!title.isNullOrEmpty()) {
            titleView?.text = title
            titleView?.visibility = View.VISIBLE
        }
        if (loadData != null) {
            Log.d("GSWebActivity", "load data: $loadData")
            if (loadData.startsWith("http")) {
                webView?.let {
                    it.loadUrl(loadData)
                    loadSuccess = true
                }
            } else {
                webView?.let {
                    it.loadDataWithBaseURL("", loadData, "text/html", "utf-8", "")
                    loadSuccess = true
                }
            }
        }
        if (!loadSuccess) {
            Log.d("GSWebActivity", "load data is empty finish")
            finish()
        }
    }

    /**
     * Holds the activity only weakly, so the WebView's client does not keep a finished activity
     * alive; if it is already gone, a non-web link is dropped but still reported as handled.
     */
    class UrlOverrideClient(activity: WebActivity) : WebViewClient() {

        private val activityRef: WeakReference<WebActivity> = WeakReference(activity)

        private fun handleExternalUrl(view: WebView, url: String): Boolean {
            // Returning true for a non-http scheme stops the WebView from loading it itself, even
            // when startActivity throws (for example when no app handles the scheme) and the error
            // is only printed; false lets web pages load in place.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    // Non-http schemes are handed to an external app
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // BROWSABLE limits matches to activities that accept being opened from a link,
                    // and clearing component and selector leaves the target to normal intent
                    // resolution.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    val activity = activityRef.get()
                    if (activity != null) {
                        activity.startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            return handleExternalUrl(view, url)
        }
    }

    /**
     * Runs before any content is loaded so the settings apply to the first page: caching is off,
     * JavaScript and DOM storage are on, mixed content uses compatibility mode, and file URLs may
     * not read other files or origins.
     */
    private fun setupWebView() {
        webView?.settings?.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            setBuiltInZoomControls(true)

            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            loadsImagesAutomatically = true
            loadWithOverviewMode = false
            useWideViewPort = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            blockNetworkImage = false
            // Keeps the WebView's default user agent and appends a suffix that pages can detect.
            val ua = userAgentString
            userAgentString = "$ua,QuickGameAndroid"

            setAllowFileAccessFromFileURLs(false)
            setAllowUniversalAccessFromFileURLs(false)
        }

        webView?.webViewClient = UrlOverrideClient(this) // Set the custom WebViewClient
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity, title: String, data: String) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }

}

/*
 * A clickable text span that opens one of three agreement documents in WebActivity, picked by an
 * integer type, with the URL read from LoginSession's current agreement. When that URL is missing
 * or the activity is gone, the click calls AccountApi.fetchAgreement instead and opens nothing.
 * The span draws in a color resource that a caller can override, with no underline. The activity
 * is held only through a weak reference, so a span kept by a TextView does not keep the activity
 * alive.
 */
package com.torrelia.login

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.WebActivity
import java.lang.ref.WeakReference

/**
 * 协议链接点击：在 WebActivity 中打开对应的协议文档。
 */
class AgreementSpan(
    activity: Activity,
    private val agreementType: Int
) : ClickableSpan() {

    /**
     * Type codes matched in onClick; any other value, such as 0 or 3, opens the third-party
     * agreement.
     */
    companion object {
        /** 协议 */
        const val SERVICE_AGREEMENT = 1

        /** 隐私政策 */
        const val PRIVACY_POLICY = 2
    }

    private var textColorRes = R.color.qg_agreement_service_and_policy_color
    private val activityRef = WeakReference(activity)

    /**
     * Runs after the primary constructor, so the given color replaces the default set in the field
     * initializer.
     */
    constructor(activity: Activity, agreementType: Int, @ColorRes colorRes: Int) : this(activity, agreementType) {
        textColorRes = colorRes
    }

    override fun onClick(widget: View) {
        if (SERVICE_AGREEMENT == agreementType) {
            // A null agreement object or a null service URL both fall through to the fetch below.
            val url = LoginSession.currentAgreement()?.agreement
            if (url != null) {
                val a = activityRef.get()
                if (a != null) {
                    val title = a.getString(R.string.qg_agreement_service)
                    WebActivity.open(a, title, url)
                    return
                }
            }
            // Reached when the URL is null or the activity was collected; the click only requests
            // the agreement data and opens no page.
            AccountApi.fetchAgreement()
            return
        }

        if (PRIVACY_POLICY == agreementType) {
            val url = LoginSession.currentAgreement()?.privacy
            if (url != null) {
                val a = activityRef.get()
                if (a != null) {
                    val title = a.getString(R.string.qg_agreement_policy)
                    WebActivity.open(a, title, url)
                    return
                }
            }
            AccountApi.fetchAgreement()
            return
        }

        // The fallback for every type other than SERVICE_AGREEMENT and PRIVACY_POLICY, with the
        // same fetch when the URL or activity is missing.
        val url = LoginSession.currentAgreement()?.thirdAgreement
        if (url != null) {
            val a = activityRef.get()
            if (a != null) {
                val title = a.getString(R.string.qg_agreement_third_service)
                WebActivity.open(a, title, url)
                return
            }
        }
        AccountApi.fetchAgreement()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // If the SDK has no context, the paint keeps the link color set by super.updateDrawState.
        SDKImpl.getInstance().getContext()?.let { ctx ->
            ds.color = ContextCompat.getColor(ctx, textColorRes)
        }
        ds.isUnderlineText = false
    }
}

/*
 * Builds the login agreement line with two clickable spans and fetches the agreement links when
 * the session is ready but has none. It also answers two layout questions: whether the clause is
 * shown (read from AppConfig) and whether the device is in landscape.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

/**
 * The agreement clause under the login forms: its text with the user agreement and privacy
 * policy as AgreementSpan links.
 */
object ClauseTextHelper {

    /** Loads the agreement links when the session has none yet, so the clause links can open. */
    fun bind(activity: Activity) {
        val agreement = LoginSession.currentAgreement()
        // Fetches only once the session is initialised, and fetches again on every bind while the
        // agreement text is still missing or empty.
        if (LoginSession.isInitialized && (agreement == null || agreement.agreement.isNullOrEmpty())) {
            AccountApi.fetchAgreement()
        }
    }

    /** Puts the clause text with its two links into the view. */
    fun setup(activity: Activity, textView: TextView?) {
        textView ?: return
        val service = activity.getString(R.string.qg_agreement_service)
        val policy = activity.getString(R.string.qg_agreement_policy)
        val text = activity.getString(R.string.gs_login_clause_text, service, policy)
        val spannable = SpannableString(text)
        // The service span takes the first match and the policy span the last, so if the two
        // labels were the same string, each would still get its own occurrence.
        val serviceStart = text.indexOf(service)
        spannable.setSpan(
            AgreementSpan(activity, AgreementSpan.SERVICE_AGREEMENT), serviceStart,
            serviceStart + service.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val policyStart = text.lastIndexOf(policy)
        spannable.setSpan(
            AgreementSpan(activity, AgreementSpan.PRIVACY_POLICY), policyStart,
            policyStart + policy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannable
        // LinkMovementMethod routes taps to the spans' onClick; without it the links render but do
        // nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** True when the login screens show the agreement clause and its checkbox. */
    fun needsAgreement(context: Context): Boolean =
        SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()

    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

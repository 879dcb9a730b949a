/*
 * Reads a fixed set of boolean manifest meta-data switches once, in the constructor, and keeps
 * them as read-only fields. Java callers read the public ones as plain fields through @JvmField
 * and the rest through accessor methods. The shared instance is not built here, because the
 * companion getter asks SDKImpl for its config on each access.
 */
package com.torrelia.login

import android.content.Context
import com.torrora.android.sdk.SDKImpl

/**
 * The SDK's local config: switches the host sets in its manifest's <meta-data>, read when the SDK
 * starts; a missing key is off.
 */
class AppConfig(context: Context) {

    /**
     * Every switch is fixed at construction and nothing here writes it, so seeing a different
     * value takes a newly built AppConfig.
     */
    @JvmField val showLogo: Boolean = MetaDataReader.getBoolean(context, "QGShowLogo")
    @JvmField val hideEmailBind: Boolean = MetaDataReader.getBoolean(context, "QGHideEmailBind")
    @JvmField val isUserCenterEnabled: Boolean = MetaDataReader.getBoolean(context, "QGUserCenter")
    @JvmField val compactLayout: Boolean = MetaDataReader.getBoolean(context, "QGCompactLayout")
    @JvmField val useLoginFragment3: Boolean = MetaDataReader.getBoolean(context, "QGLoginFragment3")
    @JvmField val tokenLoginDirectly: Boolean = MetaDataReader.getBoolean(context, "QGTokenLoginDirectly")
    @JvmField val skipEmailLogin: Boolean = MetaDataReader.getBoolean(context, "QGSkipEmailLogin")
    @JvmField val isNoLoginView: Boolean = MetaDataReader.getBoolean(context, "QGNoLoginView")
    private val noAutoLogin = MetaDataReader.getBoolean(context, "QGNoAutoLogin")
    private val servicesAndPrivacyPolicy = MetaDataReader.getBoolean(context, "QGServicesAndPrivacyPolicy")
    private val loginServicesAndPrivacyPolicy = MetaDataReader.getBoolean(context, "QGLoginServicesAndPrivacyPolicy")
    private val facebookLargeBtn = MetaDataReader.getBoolean(context, "QGFacebookLargeBtn")

    fun noAutoLogin(): Boolean = noAutoLogin

    fun showServicesAndPrivacyPolicy(): Boolean = servicesAndPrivacyPolicy

    fun showLoginServicesAndPrivacyPolicy(): Boolean = loginServicesAndPrivacyPolicy

    fun showFacebookLargeBtn(): Boolean = facebookLargeBtn

    companion object {
        /**
         * Resolved on every access rather than cached, so callers always get the object SDKImpl
         * currently holds.
         */
        @JvmStatic
        val instance: AppConfig
            get() = SDKImpl.getInstance().getConfig()
    }
}

/*
 * Serves as the shared base for the SDK's screens. It applies the stored language before the
 * activity is created and binds clause text. It also keeps the activity registered with the
 * default EventBus from onCreate to onDestroy, so by default an "action.logout" result closes each
 * live screen. Subclasses end through the finishWith helpers, which set RESULT_OK, RESULT_CANCELED
 * or the custom RESULT_FAILED code for the caller. The loading-dialog calls may come from any
 * thread because they are posted to the UI thread, and dialog errors are only logged.
 */
package com.torrora.android.sdk.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.gamesdk.login.BackPressHelper
import com.torrelia.login.ClauseTextHelper
import com.torrelia.login.LanguageUtil
import com.torrelia.login.NamedResult
import com.torrelia.login.ToastHelper
import com.torrelia.login.WaitingDialog

abstract class BaseActivity : FragmentActivity() {


    /**
     * Posting through runOnUiThread lets background callbacks hide the dialog without touching
     * views off the main thread.
     */
    fun dismissLoading() {
        runOnUiThread {
            hideLoadingOnUi(this)
        }
    }

    fun dismissLoadingDelayed() {
        runOnUiThread {
            hideLoadingOnUi(this)
        }
    }

    /**
     * Custom result code kept apart from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can
     * tell failure from cancel in onActivityResult.
     */
    val RESULT_FAILED: Int = -100
    open fun finishWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    open fun finishWithFail() {
        setResult(RESULT_FAILED)
        finish()
    }



    open fun finishWithOK(intent: Intent?) {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    open fun finishWithOK() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The message goes under the "error" extra; a null error still returns an intent, only with a
     * null extra.
     */
    open fun finishWithFail(error: String?) {
        val intent = Intent()
        intent.putExtra("error", error)
        setResult(RESULT_FAILED, intent)
        finish()
    }


    /**
     * BackPressHelper gets the first chance; only when it reports the press as unhandled does the
     * default back behaviour run.
     */
    override fun onBackPressed() {
        if (!BackPressHelper.handleBack(this)) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, ahead of any layout that subclasses inflate afterwards.
        LanguageUtil.applyStoredLanguage(this)
        super.onCreate(savedInstanceState)
        ClauseTextHelper.bind(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered guard keeps unregister limited to an activity that actually registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so finish() runs there; subclasses may override it to react to
     * other names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(result: NamedResult) {
        // Handle event bus messages here
        if (result.name == "action.logout") {
            finish()
        }
    }


    fun showLoading() {
        showLoading("")
    }

    protected open fun showLongToast(msg: String?) {
        ToastHelper.show(this, msg)
    }

    protected open fun showToast(msg: String?) {
        ToastHelper.show(this, msg)
    }

    fun showLoading(msg: String?) {
        runOnUiThread {
            showLoadingOnUi(this, msg)
        }
    }

    protected open fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    companion object {
        private const val TAG = "GSBaseAct"

        /**
         * Catches Throwable so any failure while showing the dialog is only logged and never ends
         * the calling screen.
         */
        private fun showLoadingOnUi(activity: BaseActivity, msg: String?) {
            try {
                WaitingDialog.show(activity, msg)
            } catch (ex: Throwable) {
                Log.e(TAG, "showLoading " + ex.message)
            }
        }

        private fun hideLoadingOnUi(activity: BaseActivity) {
            try {
                WaitingDialog.dismiss(activity)
            } catch (ex: Throwable) {
                Log.e(TAG, "dismissLoading " + ex.message)
            }
        }
    }
}

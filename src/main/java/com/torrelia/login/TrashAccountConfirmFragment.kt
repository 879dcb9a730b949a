/*
 * Drives an account-deletion confirmation screen: typing the exact confirmation text enables the
 * yes button, and pressing it shows a loading state and asks the presenter to trash the account.
 * The presenter answers through onSuccess or onTrashAccountFail, which both clear loading, show a
 * toast and hand control back through the OnFinishListener; only success also logs out of the SDK.
 * Pressing no hands control back at once.
 */
package com.torrelia.login

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

class TrashAccountConfirmFragment (
    private val listener: OnFinishListener
) : BaseMvpFragment<TrashAccountConfirmPresenter.PresenterView, TrashAccountConfirmPresenter>(), TrashAccountConfirmPresenter.PresenterView  {

    companion object {}

    /**
     * The toast and SDK logout run only while an activity is attached, but listener.onFinish runs
     * in either case, so the caller is always released.
     */
    override fun onSuccess() {
        dismissLoading()

        val activity = this.activity

        activity?.let {
            ToastHelper.show(
                activity,
                SDKImpl.getInstance().getContext().getString(R.string.hw_account_trash_success_content_1)
            )
            SDKImpl.getInstance().logout(activity)
        }

        listener.onFinish()
    }
    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account_confirm
    }

    override fun createPresenter(): TrashAccountConfirmPresenter {
        return TrashAccountConfirmPresenter(this)
    }

    override fun bindViews(view: View) {
        Log.d("GSTrashAccountConfirm", "initView")
        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener {
            onYesClick(this, it)
        }
        view.findViewById<Button>(R.id.hw_btn_destroy_account_no)?.setOnClickListener {
            onNoClick(this, it)
        }
        // The watcher holds the root view and looks up the yes button again on each text change.
        view.findViewById<EditText>(R.id.et_input)?.addTextChangedListener(InputWatcher(view))
    }


    interface OnFinishListener {
        fun onFinish()
    }

     // Enables the confirm button only while the input matches the confirmation text
     class InputWatcher (private val view: View): TextWatcher {
         override fun beforeTextChanged(
             s: CharSequence?,
             start: Int,
             count: Int,
             after: Int
         ) {

         }

         override fun onTextChanged(
             s: CharSequence?,
             start: Int,
             before: Int,
             count: Int
         ) {

         }

         /**
          * Matches the whole input against the localized confirmation string exactly and
          * case-sensitively, so one trailing space keeps the button disabled; a null Editable
          * disables it too.
          */
         override fun afterTextChanged(s: Editable?) {
             s?.let {
                 view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.isEnabled = s.toString() == SDKImpl.getInstance().getContext().getString(R.string.hw_account_trash_content_confirm_input)
             }?: run {
                 view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.isEnabled = false
             }
        }
    }

    /**
     * Loading starts before the request; onSuccess and onTrashAccountFail both call dismissLoading
     * when the presenter answers.
     */
    private fun onYesClick(fragment: TrashAccountConfirmFragment, view: View) {
       fragment.showLoading()
       Log.d("GSTrashAccountConfirm", "request api")
       fragment.mPresenter.requestTrashAccount()
   }

    /**
     * Declining finishes straight away, with no request and no loading state.
     */
    private fun onNoClick(fragment: TrashAccountConfirmFragment, view: View) {
        fragment.listener.onFinish()
    }

    override fun onTrashAccountFail(code: Int, msg: String) {
        Log.d("GSTrashAccountConfirm", "trashAccountFail $msg")
        dismissLoading()
        // Code 40082 and every other code get the same plain toast with the message.
        if (code == 40082) {
            // A detached fragment has no activity, so the toast is skipped, as in onSuccess.
            ToastHelper.show(activity, msg)
        } else {
            ToastHelper.show(activity, msg)
        }
        // Failure also ends the flow instead of leaving this screen open for another attempt.
        this.listener.onFinish()
    }

    override fun setupViews() {
    }
}

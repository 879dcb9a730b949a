/*
 * Shows a non-cancelable loading dialog with an optional message. It is registered in the
 * activity's FragmentManager under the tag "GSWaitingDialog" so the static show, dismiss and
 * isShowing helpers can find it. show replaces any existing instance instead of updating its text,
 * and removals are executed at once before the next step. On key release, back presses go to the
 * host activity if it implements WaitingDialogListener.
 */
package com.torrelia.login

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.torrora.android.sdk.R

/**
 * 等待弹框，不可取消
 */
class WaitingDialog : DialogFragment() {

    // 保存消息内容
    private val message: String by lazy {
        // Read on first use; a null or missing argument becomes empty, which hides the text view.
        arguments?.getString("arg_message") ?: ""
    }

    companion object {
        /**
         * WaitingDialog 是否显示
         *
         * @param activity activity
         * @return true 显示 ，false 不显示
         */
        fun isShowing(activity: FragmentActivity?): Boolean {
            // A null, finishing or destroyed activity counts as not showing, and show and dismiss
            // do nothing for it.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return false
            }
            val fragment = activity.supportFragmentManager.findFragmentByTag("GSWaitingDialog")
            return fragment is WaitingDialog && fragment.isVisible
        }

        fun show(activity: FragmentActivity?, message: String?) {
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                val fm = activity.supportFragmentManager
                val fragment = fm.findFragmentByTag("GSWaitingDialog")

                // 检测到dialog里有值，重新创建Dialog
                if (fragment is WaitingDialog) {
                    // An existing dialog is removed and a new one created even when the message is
                    // unchanged.
                    val newDialog = newInstance(message)
                    fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
                    // Runs the removal now so the old fragment is gone before the new one is added
                    // under the same tag.
                    fm.executePendingTransactions()
                    newDialog.show(fm, "GSWaitingDialog")
                } else {
                    val newDialog = newInstance(message)
                    newDialog.show(fm, "GSWaitingDialog")
                }
            }
        }

        fun dismiss(activity: FragmentActivity?) {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return
            }
            val fm = activity.supportFragmentManager
            val fragment = fm.findFragmentByTag("GSWaitingDialog")
            if (fragment is WaitingDialog) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
                fm.executePendingTransactions()
            }
        }
        // 监听返回键
        private fun handleBackKey(
            dialog: WaitingDialog,
            dialogInterface: DialogInterface,
            keyCode: Int,
            keyEvent: KeyEvent): Boolean {
            // 键盘事件
            if (keyEvent.action != KeyEvent.ACTION_UP)
                // Only key release is handled, so one press calls onWaitingBackPressed once.
                return false

            (dialog.activity as? WaitingDialogListener)?.let {
                Log.d("GSWaitingDialog", "Back key pressed")
                it.onWaitingBackPressed()
            }
            // Returning false leaves the event to default handling; because isCancelable is false,
            // that does not close the dialog.
            return false
        }

        // 构建实例
        fun newInstance(message: String?): WaitingDialog {
            return WaitingDialog().apply {
                arguments = Bundle().apply {
                    putString("arg_message", message)
                }
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTransparentStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_dialog_prompt_waiting, container, false).apply {
            applyBackground(this)
            bindMessage(this)
        }
        // Set as each view is created, so back presses and outside touches do not dismiss the
        // dialog.
        isCancelable = false
        setKeyListener()
        return view
    }
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            Log.d("GSWaitingDialog", "show dialog")
            // If this instance is already added, it is removed and the removal executed first so
            // super.show can add it again.
            if (isAdded) {
                // 移除 WaitingDialog
                manager.beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss()
                // 立即执行事务
                manager.executePendingTransactions()
            }
            // Any exception from showing is logged and swallowed, so callers get no error.
            super.show(manager, tag)
        } catch (e: Exception) {
            Log.e("GSWaitingDialog", "Failed to show WaitingDialog", e)
        }
    }

    private fun applyBackground(view: View) {
        // Without a host, resources and requireContext() would throw, so the background is
        // skipped.
        if (!isAdded) return
        // Looks up an optional drawable by name; getIdentifier returns 0 when it is absent, which
        // leaves the layout's own background.
        val resId = resources.getIdentifier(
            "sdk_waiting_bg",
            "drawable",
            requireContext().packageName
        )
        if (resId != 0) {
            view.findViewById<View>(R.id.ll_waiting).setBackgroundResource(resId)
        }
    }

    private fun bindMessage(view: View) {
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        if (message.isEmpty()) {
            tvMsg.visibility = View.GONE
        } else {
            tvMsg.text = message
            tvMsg.visibility = View.VISIBLE
        }
    }
    private fun setKeyListener() {
        // If dialog is null at this point, no key listener is set and back presses reach no
        // WaitingDialogListener.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            handleBackKey(
                this@WaitingDialog,
                dialog,
                keyCode,
                event)
        }

    }

    interface WaitingDialogListener {
        fun onWaitingBackPressed()
    }

}

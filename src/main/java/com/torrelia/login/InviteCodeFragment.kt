/*
 * Shows an invite code entry screen and forwards the typed code to the attached TrashAccountView
 * through a weak reference, so the fragment does not keep its host alive. A filter and a text
 * watcher on the input toggle the clear and submit buttons. Exit and back both call onTrashStart.
 * NamedResult events named action.active_invite_code show a success or error toast.
 */
package com.torrelia.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class InviteCodeFragment : BaseFragment() {
    private var listener: WeakReference<TrashAccountView>? = null
    private var codeInput: EditText? = null
    private var clearButton:ImageView? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host implements TrashAccountView. Otherwise submit and
        // back reach no listener, and back is still reported as handled.
        if (context is TrashAccountView) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater.inflate(R.layout.hw_fragment_invite_code, container, false)
        initViews(contentView)
        return contentView
    }

    private fun initViews(contentView: View) {
        codeInput = contentView.findViewById(R.id.et_code)
        clearButton = contentView.findViewById(R.id.iv_clear)
        val exitButton: View? = contentView.findViewById(R.id.ib_exit)
        val submitButton: TextView? = contentView.findViewById(R.id.tv_submit)
        exitButton?.setOnClickListener { v: View? -> onBackClick(v) }
        submitButton?.setOnClickListener { v: View? -> onSubmitClick(v) }
        // Input passes InputFilters.noChineseFilter and is capped at 100 characters.
        codeInput?.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(100))
        clearButton?.setOnClickListener { v -> onClearClick(v) }
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit. The clear icon hides only for an empty field, and submit
            // needs at least 4 characters, so "abc" leaves it disabled and "abcd" enables it.
            override fun afterTextChanged(s: Editable?) {
                clearButton?.visibility = if ("" == s.toString()) View.GONE else View.VISIBLE
                submitButton?.isEnabled = (s?.length ?: 0) >= 4
            }
        })
    }
    override fun onBackPressed(): Boolean {
        listener?.get()?.onTrashStart()
        // Returning true marks the back press as consumed, so the default back handling does not
        // also run.
        return true
    }

    private fun onSubmitClick(v: View?) {
        val codeStr = codeInput?.text.toString()
        // Only non-empty text is passed on. The listener receives the raw text without trimming.
        if (!TextUtils.isEmpty(codeStr)) {
            listener?.get()?.onTrashError(codeStr)
        }
    }

    private fun onBackClick(v: View?) {
        onBackPressed()
    }
    private fun onClearClick(v: View?) {
        codeInput?.setText("")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(result: NamedResult?) {
        if (result == null) {
            return
        }
        val name = result.name
        // Results with any other name are ignored here.
        if ("action.active_invite_code" == name) {
            if (result.result) {
                ToastHelper.show(requireActivity(), R.string.gs_common_msg_success)
            } else {
                // On failure the toast shows the text carried in result.data rather than a fixed
                // string.
                ToastHelper.show(requireActivity(), result.data)
            }
        }
    }
}

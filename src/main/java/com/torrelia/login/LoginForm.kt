/*
 * Drives a login screen's email and password fields: it finds the views under the parent view,
 * attaches focus, click and text listeners, and prefills the email from remembered accounts.
 * Typing resets a field's tip to the neutral hint and shows or hides its clear and eye icons.
 * Reading email or password runs validation, which switches the tip, alert icon and field
 * background into or out of the error style. One PopupWindow at a time lists the remembered
 * accounts: the more button toggles it, focus changes and email taps close it, and picking or
 * deleting a row edits both the email field and historyAccounts.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import com.torrora.android.sdk.R

import java.lang.ref.WeakReference

/**
 * 表单控制类
 * 
 * 负责处理登录页面的所有用户交互逻辑：
 * 管理邮箱和密码输入框的文本变更、错误提示显示/隐藏、
 * 密码可见性切换、历史账号下拉菜单的显示/隐藏与选择、
 * 输入验证以及软键盘的收起操作。
 */
class LoginForm(activity: Activity, parentView: View) {

    interface AccountStore

    /**
     * Read through get() in the validators and in showAccountDropdown, each of which copes with a
     * cleared reference.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Holds the remembered accounts that passed InputValidator.isValidEmail, in the order
     * LastLoginManager returned them. The dropdown is built from this same list and its delete
     * handler removes entries from it, so deletions persist for later openings.
     */
    private val historyAccounts: MutableList<String> = mutableListOf()

    /**
     * Null until the dropdown is first shown. Each showAccountDropdown call replaces it with a new
     * window, and the dismiss paths only close it without setting it back to null.
     */
    private var popupWindow: PopupWindow? = null

    // 邮箱相关视图
    private var emailLayout: LinearLayout? = null
    private var emailInput: EditText? = null
    private var emailClearIcon: ImageView? = null
    private var emailAlertIcon: ImageView? = null
    private var emailTips: TextView? = null
    /**
     * Opens the account dropdown. It stays visible only when at least two valid remembered
     * accounts exist, and it is hidden again once the last row is deleted.
     */
    private val moreLayout: FrameLayout?
    private val moreIcon: ImageView?

    // 密码相关视图
    private var passwordLayout: LinearLayout? = null
    private var passwordInput: EditText? = null
    private var passwordTips: TextView? = null
    private var passwordAlertIcon: ImageView? = null
    private var passwordClearIcon: ImageView? = null
    private var passwordEyeIcon: ImageView? = null

    /**
     * Listeners are attached before history accounts are loaded, so the setText prefill below runs
     * through the email text watcher just as typed input would. The email field is capped at 100
     * characters and the password at 20, alongside InputFilters.noChineseFilter().
     */
    init {
        // 初始化邮箱视图
        emailLayout = parentView.findViewById(R.id.ll_email)
        emailInput = parentView.findViewById(R.id.et_email)
        emailClearIcon = parentView.findViewById(R.id.iv_email_clear)
        emailAlertIcon = parentView.findViewById(R.id.iv_email_alert)
        emailTips = parentView.findViewById(R.id.tv_tips_email)

        // 初始化密码视图
        passwordLayout = parentView.findViewById(R.id.ll_password)
        passwordInput = parentView.findViewById(R.id.et_password)
        passwordTips = parentView.findViewById(R.id.tv_tips_password)
        passwordAlertIcon = parentView.findViewById(R.id.iv_password_alert)
        passwordClearIcon = parentView.findViewById(R.id.iv_password_clear)
        passwordEyeIcon = parentView.findViewById(R.id.iv_password_eye)

        // 初始化更多账号视图
        moreLayout = parentView.findViewById(R.id.fl_email_more)
        moreIcon = parentView.findViewById(R.id.iv_email_more)

        // 设置焦点变化监听器
        val focusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChanged(v, hasFocus) }
        emailInput?.setOnFocusChangeListener(focusChangeListener)
        passwordInput?.setOnFocusChangeListener(focusChangeListener)

        // 设置邮箱输入框过滤器
        emailInput?.filters = arrayOf(
            InputFilters.noChineseFilter(),
            InputFilter.LengthFilter(100)
        )
        emailInput?.setOnClickListener { v -> onEmailInputClick(v) }
        emailClearIcon?.setOnClickListener { v -> onEmailClearClick(v) }

        // 邮箱输入框文本监听器
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit hides the alert icon and restores the neutral hint text and color, so an
            // earlier validation error clears as soon as the user types; only validateEmail sets
            // it again. Non-empty text shows the clear icon, while an emptied field hides both the
            // clear icon and the tip.
            override fun afterTextChanged(s: Editable?) {
                emailAlertIcon?.visibility = View.GONE
                emailTips?.visibility = View.VISIBLE
                emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTips?.text = activity.resources.getString(R.string.gs_common_msg_email_input_hint)

                if ("" != s?.toString()) {
                    emailClearIcon?.visibility = View.VISIBLE
                } else {
                    emailClearIcon?.visibility = View.GONE
                    emailTips?.visibility = View.GONE
                }
            }
        })

        // 设置密码输入框过滤器
        passwordInput?.filters = arrayOf(
            InputFilters.noChineseFilter(),
            InputFilter.LengthFilter(20)
        )

        // 密码输入框文本监听器
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Same reset as the email watcher, but the eye toggle also depends on content, so an
            // empty password shows neither the eye nor the clear icon.
            override fun afterTextChanged(s: Editable?) {
                passwordAlertIcon?.visibility = View.GONE
                passwordTips?.visibility = View.VISIBLE
                passwordTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                passwordTips?.text = activity.resources.getString(R.string.gs_common_msg_password_input_hint)

                if ("" != s?.toString()) {
                    passwordEyeIcon?.visibility = View.VISIBLE
                    passwordClearIcon?.visibility = View.VISIBLE
                } else {
                    passwordEyeIcon?.visibility = View.GONE
                    passwordClearIcon?.visibility = View.GONE
                    passwordTips?.visibility = View.GONE
                }

                getAccountStore()
            }
        })

        passwordClearIcon?.setOnClickListener { v -> onPasswordClearClick(v) }
        passwordEyeIcon?.setOnClickListener { v -> onEyeClick(v) }
        moreLayout?.setOnClickListener { v -> onMoreClick(v) }

        // 加载历史账号
        val lastLoginInfo = LastLoginManager.getLastLoginInfo()
        // Branches on the count of valid emails. With none, the more button is hidden. With
        // exactly one, it is prefilled and no dropdown is offered. With two or more, the first is
        // prefilled and the button is shown. A list of three entries where one is rejected by
        // isValidEmail keeps two and takes the last branch.
        if (lastLoginInfo.historyAccount.isEmpty()) {
            moreLayout?.visibility = View.GONE
        } else {
            for (account in lastLoginInfo.historyAccount) {
                if (InputValidator.isValidEmail(account)) {
                    historyAccounts.add(account)
                }
            }

            if (historyAccounts.isEmpty()) {
                moreLayout?.visibility = View.GONE
            } else if (historyAccounts.size == 1) {
                emailInput?.setText(historyAccounts[0])
                moreLayout?.visibility = View.GONE
            } else {
                moreLayout?.visibility = View.VISIBLE
                moreLayout?.isClickable = true
                moreLayout?.isFocusable = true
                emailClearIcon?.visibility = View.GONE
                emailInput?.setText(historyAccounts[0])
            }
        }
    }


    /**
     * Reading this property validates the field, so it also repaints the error or normal style on
     * the email views. An address that fails validation yields an empty string instead of the
     * text, so callers should treat empty as not valid.
     */
    val email: String
        get() {
            if (validateEmail()) {
                return emailInput?.text.toString()
            }
            return ""
        }

    /**
     * Like email: reading it validates the password and repaints its views, and it returns an
     * empty string when validation fails.
     */
    val password: String
        get() {
            if (validatePassword()) {
                return passwordInput?.text.toString()
            }
            return ""
        }

    /**
     * On failure it shows the alert icon and the tip in the alert color, picks the empty or
     * invalid message, and switches the row background to the error drawable. On success it undoes
     * each of these, but leaves the tip's visibility as it was. If the activity has been
     * collected, the colors fall back to Color.YELLOW for the error style and Color.WHITE for the
     * normal style.
     */
    private fun validateEmail(): Boolean {
        val email = emailInput?.text.toString()
        val isValid = InputValidator.isValidEmail(email)

        if (!isValid) {
            emailAlertIcon?.visibility = View.VISIBLE
            emailTips?.visibility = View.VISIBLE
            emailTips?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)
            if (TextUtils.isEmpty(email)) {
                emailTips?.setText(R.string.gs_common_error_email_empty)
            } else {
                emailTips?.setText(R.string.gs_common_error_email_invalid)
            }
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            emailAlertIcon?.visibility = View.GONE
            emailTips?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            emailTips?.text = activityRef.get()?.resources?.getString(R.string.gs_common_msg_email_input_hint)
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }

        return isValid
    }

    /**
     * Mirrors validateEmail for the password field, using InputValidator.isValidPassword. As
     * there, a passing check leaves the tip's visibility unchanged.
     */
    private fun validatePassword(): Boolean {
        val password = passwordInput?.text.toString()
        val isValid = InputValidator.isValidPassword(password)

        if (!isValid) {
            passwordAlertIcon?.visibility = View.VISIBLE
            passwordTips?.visibility = View.VISIBLE
            passwordTips?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)

            if (TextUtils.isEmpty(password)) {
                passwordTips?.setText(R.string.gs_common_error_password_empty)
            } else {
                passwordTips?.setText(R.string.gs_common_error_password_invalid)
            }
            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            passwordAlertIcon?.visibility = View.GONE
            passwordTips?.setTextColor(activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            passwordTips?.setText(R.string.gs_common_msg_password_input_hint)
            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }

        return isValid
    }

    /**
     * HideReturnsTransformationMethod shows the characters as plain text. The selection is then
     * placed at the end of the text, or at 0 when there is none, so the cursor sits after the last
     * character.
     */
    fun showPassword() {
        passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
    }

    /**
     * Masks the text again with the shared PasswordTransformationMethod and puts the cursor at the
     * end, for example at index 8 for an eight-character password.
     */
    fun hidePassword() {
        passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
    }

    /**
     * Closes the dropdown when called from outside the form; it does nothing while popupWindow is
     * still null.
     */
    fun setAccountsDismissed() {
        popupWindow?.dismiss()
    }

    fun getAccountStore(): AccountStore? {
        return null
    }

    /**
     * Compares by identity against the shared instance that showPassword installs. Any other
     * method, including the password mask or none at all, counts as hidden, so that click reveals
     * the text.
     */
    private fun onEyeClick(view: View) {
        if (passwordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
            showPassword()
        } else {
            hidePassword()
        }
    }

    /**
     * Toggles the dropdown: a showing popup is dismissed, and otherwise a fresh popup is built,
     * even when an older dismissed one still exists.
     */
    private fun onMoreClick(view: View) {
        if (popupWindow != null && popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        } else {
            showAccountDropdown()
        }
    }

    private fun onPasswordClearClick(view: View) {
        passwordInput?.setText("")
    }

    private fun onEmailClearClick(view: View) {
        emailInput?.setText("")
    }

    /**
     * Shared by both inputs. Gaining focus on either field closes an open dropdown, while losing
     * focus does nothing.
     */
    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            if (popupWindow != null && popupWindow?.isShowing == true) {
                popupWindow?.dismiss()
            }
        }
    }

    /**
     * Tapping into the email field closes an open dropdown and leaves a closed one as it is.
     */
    private fun onEmailInputClick(view: View) {
        if (popupWindow != null && popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }

    /**
     * 显示账号下拉列表
     */
    private fun showAccountDropdown() {
        // Returns without showing anything if the activity is gone or the email field was not
        // found.
        val activity = activityRef.get() ?: return
        val emailInputView = emailInput ?: return

        // The keyboard is hidden before the popup opens, and the popup is marked as not needing an
        // input method.
        hideKeyboard(activity)

        // Width follows the whole email row, or the input itself if that row is missing. Height
        // fits at most five rows of email-field height: with 7 accounts and a 48px field the
        // window is 240px tall, and the ScrollView from createAccountDropdown scrolls the rest.
        val width = emailLayout?.width ?: emailInputView.width
        popupWindow = PopupWindow(
            createAccountDropdown(activity, historyAccounts, emailInputView),
            width,
            emailInputView.height * historyAccounts.size.coerceAtMost(5)
        )

        popupWindow?.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popupWindow?.showAsDropDown(emailInputView)
    }

    /**
     * Hides the soft keyboard for the activity's window, which is identified by its decor view's
     * token.
     */
    private fun hideKeyboard(activity: Activity) {
        val inputManager = activity.applicationContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * Inflates one row per account into a vertical LinearLayout wrapped in a ScrollView. Every row
     * shares one LayoutParams sized to the email row width and the input height, matching the
     * per-row height used when sizing the popup. Each row's click and delete handlers capture that
     * row's own views and the accounts list passed in, so a deletion edits the list the popup was
     * built from.
     */
    private fun createAccountDropdown(activity: Activity, accounts: MutableList<String>, emailInput: EditText): View {
        val mainLayout = LinearLayout(activity)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        val width = emailLayout?.width ?: emailInput.width
        val params = LinearLayout.LayoutParams(width, emailInput.height)

        for (account in accounts) {
            val accountView = activity.layoutInflater.inflate(R.layout.qg_view_login_item, null)
            val accountText = accountView.findViewById<TextView>(R.id.qg_txt_login_item)
            accountText.text = account

            accountText.setOnClickListener { onAccountItemClick(activity, emailInput, accountText, it) }
            accountView.findViewById<ImageView>(R.id.qg_img_login_info_delete).setOnClickListener {
                onAccountDeleteClick(accountText, emailInput, accountView, mainLayout, accounts, it)
            }
            mainLayout.addView(accountView, params)
        }

        val containerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mainLayout.orientation = LinearLayout.VERTICAL
        mainLayout.layoutParams = containerParams
        mainLayout.setPadding(1, 1, 1, 1)
        mainLayout.setBackgroundResource(R.drawable.qg_account_pop_bg)
        // Dividers are drawn only between rows, never above the first row or below the last.
        mainLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        mainLayout.dividerDrawable = activity.resources.getDrawable(R.drawable.qg_input_divider_s)
        mainLayout.invalidate()

        val scrollView = ScrollView(activity)
        scrollView.addView(mainLayout)
        return scrollView
    }

    /**
     * Closes the popup, clears the error tip and alert icon, then copies the row's text into the
     * field. That setText also fires the email watcher, which repeats the tip reset and shows the
     * clear icon.
     */
    private fun onAccountItemClick(activity: Activity, emailInput: EditText, accountText: TextView, view: View) {
        popupWindow?.dismiss()

        if (emailAlertIcon != null && emailTips != null) {
            emailAlertIcon?.visibility = View.GONE
            emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
            emailTips?.text = activity.resources.getString(R.string.gs_common_msg_email_input_hint)
        }

        emailInput.setText(accountText.text.toString())
    }

    /**
     * Removes one account everywhere it appears: from the email field if it currently holds that
     * value, from the popup rows, from the persisted history via LastLoginManager, and from the
     * in-memory list. The list's remove drops only the first equal entry.
     */
    private fun onAccountDeleteClick(accountText: TextView, emailInput: EditText, accountView: View, mainLayout: LinearLayout, accounts: MutableList<String>, view: View) {
        val accountValue = accountText.text.toString()
        if (emailInput.text.toString() == accountValue) {
            emailInput.setText("")
        }
        accountView.visibility = View.GONE
        mainLayout.removeView(accountView)
        LastLoginManager.removeHistoryAccount(accountValue)
        accounts.remove(accountValue)

        // With no rows left, the popup is dismissed, the list cleared and the dropdown button
        // hidden, so no empty popup can open.
        if (mainLayout.getChildCount() == 0) {
            moreLayout?.visibility = View.GONE
            popupWindow?.dismiss()
            accounts.clear()
        } else {
            mainLayout.invalidate()
            // Resizes the open popup to the remaining rows, still capped at five; for example,
            // going from 3 to 2 accounts with a 48px field makes it 96px high.
            popupWindow?.update(emailLayout?.width ?: emailInput.width, emailInput.height * accounts.size.coerceAtMost(5))
        }
    }

}

/*
 * Pure checks on the text of the email, password and mailed-code fields. They keep no state and
 * return false for null, so a form can call them on every keystroke without guarding first.
 */
package com.torrelia.login

import android.util.Patterns

/**
 * The rules the SDK's forms check before anything goes to the server.
 */
object InputValidator {

    /** An email address in the platform's email pattern. */
    fun isValidEmail(email: String?): Boolean {
        return !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /** 6 to 20 visible ASCII characters (letters, digits, symbols), no spaces. */
    fun isValidPassword(password: String?): Boolean {
        // The range '!'..'~' is ASCII 33 to 126, so a space, a tab or any non-ASCII letter fails.
        // For example, "abc12" fails on its length of 5.
        return password != null && password.length in 6..20 && password.all { it in '!'..'~' }
    }

    /** A mailed code: 6 digits. */
    fun isValidCode(code: String?): Boolean {
        return code != null && code.length == 6 && code.all { it in '0'..'9' }
    }
}

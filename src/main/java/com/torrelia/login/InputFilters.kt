/*
 * Holds InputFilter factories; each call returns a new filter.
 */
package com.torrelia.login

import android.text.InputFilter

/**
 * Input filters for the SDK's text fields.
 */
object InputFilters {

    /** Drops CJK ideographs (U+4E00 to U+9FFF) from what is typed or pasted. */
    fun noChineseFilter(): InputFilter {
        return InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            for (i in start until end) {
                // For pasted "ab中c" the filter returns "abc"; for "abc" nothing is dropped, so it
                // returns null.
                if (source[i].code !in 0x4E00..0x9FFF) kept.append(source[i])
            }
            // null keeps the input as it is
            if (kept.length == end - start) null else kept
        }
    }
}

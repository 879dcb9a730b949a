/*
 * Carries a numeric error code and its text as an exception whose message is that text; two
 * instances are equal only when code and text both match, and toString gives, for example,
 * code:40082,msg:failed.
 */
package com.torrelia.login

/**
 * @param errorCode error code
 * @param errorMessage error message
 */

class ApiException2(val errorCode: Int, val errorMessage: String) : Exception(errorMessage) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiException2) return false

        if (errorCode != other.errorCode) return false
        if (errorMessage != other.errorMessage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorCode
        result = 31 * result + errorMessage.hashCode()
        return result
    }

    override fun toString(): String {
        return "code:" + errorCode + "," + "msg:" + errorMessage
    }

}

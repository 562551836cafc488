package com.alvavo.dailypay.common.Listener

import java.text.ParseException

abstract class OnResponseListener {
    /**
     * Implementations may throw ParseException while parsing, so callers must catch it.
     */
    @Throws(ParseException::class)
    abstract fun onResponse(serverRetData: String?)
    abstract fun onFail(errMsg: String?)
}

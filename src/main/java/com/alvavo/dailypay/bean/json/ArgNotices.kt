/*
 * Paging values are nullable Int, so unset ones stay null rather than 0.
 */
package com.alvavo.dailypay.bean.json

class ArgNotices {
    var user_flag: String? = null
    var page_size: Int? = null
    var page_index: Int? = null
}

/*
 * Five nullable string fields for a log post, each null until set.
 */
package com.alvavo.dailypay.bean.json

/**
 * 外部浏览日志 (postLogGateway)
 */
class ArgPostLog {
    var content: String? = null
    var key: String? = null
    var nonceStr: String? = null
    var source: String? = null
    var sign: String? = null
}

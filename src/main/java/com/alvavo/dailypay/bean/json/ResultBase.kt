/*
 * Holds a response envelope of code, messages, sign and a data string, where is_error defaults to
 * true.
 */
package com.alvavo.dailypay.bean.json

data class ResultBase (
            var code:String,
            var msg: String,
            var sub_code:String,
            var sub_msg:String,
            var sign:String,
            var is_error:Boolean = true,
            var data:String)

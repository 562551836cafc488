/*
 * Password check result; is_correct stays false unless the JSON sets it.
 */
package com.alvavo.dailypay.bean.json

class ResultVerifyPwd {
    /**
     * is_correct : true
     */
    var is_correct = false
}

/*
 * Carries the order number from creating a pre-pay, null until set.
 */
package com.alvavo.dailypay.bean.json

class ResultPosPrePayCreate {

    var orderno: String? = null
}

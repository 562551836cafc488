/*
 * Wraps one data bean, which is created at construction with all fields null.
 */
package com.alvavo.dailypay.bean

class PayExtendParamsBusinessExtendBean{

    var data: PayExtendParamsBusinessExtendDataBean = PayExtendParamsBusinessExtendDataBean()
}

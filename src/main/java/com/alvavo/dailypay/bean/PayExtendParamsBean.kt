/*
 * Both fields start null: business holds the business bean, and manualDiscountAmt holds a Double.
 */
package com.alvavo.dailypay.bean

class PayExtendParamsBean{

    var business:PayExtendParamsBusinessBean?=null
    var manualDiscountAmt :Double? =null
}

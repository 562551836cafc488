/*
 * businessId starts null, while extend is created at construction, so extend.data is reachable at
 * once.
 */
package com.alvavo.dailypay.bean

class PayExtendParamsBusinessBean{

    // 商业类型
    var businessId:Int? = null
    var extend:PayExtendParamsBusinessExtendBean = PayExtendParamsBusinessExtendBean()

}

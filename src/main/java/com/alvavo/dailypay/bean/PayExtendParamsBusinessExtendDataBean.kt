package com.alvavo.dailypay.bean

class PayExtendParamsBusinessExtendDataBean{

    // 开发票需要
    var fapiaokind:String? = null
    /**
     * goodsids starts null like the other fields.
     */
    var goodsids:String? = null
    // 开发票需要 纳税人识别号
    var titleno:String? = null

    // 开发票需要 可以为空
    var titlename:String? = null
}

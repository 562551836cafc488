package com.alvavo.dailypay.bean.json

/**
 * description :pos调用收款
 */
class ArgPosPayPreCreate {

    var cash_id: String? = null
    /**
     * total_amount is a string, and no numeric format is checked here.
     */
    var total_amount: String? = null
    var paytype: String? = null//微信2：wechat,支付宝1：alipays,银联8：abc
    var device_id: String? = null
    /**
     * device_type holds the name, such as "newland", not its listed number.
     */
    var device_type = "newland" //0: "android", 1: "newland",2: "cloudpos",3: "pax",4: "rongPay",5: "sunmi",6: "usdk",7: "szzt"
    var CSN: String? = null

}

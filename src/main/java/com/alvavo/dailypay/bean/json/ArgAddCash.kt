package com.alvavo.dailypay.bean.json

/**
 * Every field is mutable and starts as null, false or 0 until it is set.
 */
class ArgAddCash {
    //收银员ID
    var cash_id: String? = null

    //收银员姓名
    var cash_name: String? = null

    //收银员头像
    var head_img: String? = null

    //手机号
    var phone: String? = null

    //门店ID
    var stores_id: String? = null

    //门店名字
    var productName: String? = null

    //商户单号
    var merchant_id: String? = null

    //收银员密码
    var password: String? = null

    //是否可退款 true不可以 false 可以退款
    var is_refund = false

    //收银员状态 是否离职
    var state = 0

    //收银id，唯一的
    var cash_type = 0
    var code: String? = null
    var refund_password: String? = null

    //登录的cash_id
    var login_cash_id: String? = null
    /**
     * stores is a separate field from stores_id.
     */
    var stores: String? = null
}

package com.alvavo.dailypay.bean

/**
 * POS机的返回结果
 */
class PosResultBean {
    var termid: String? = null  //	终端号

    var merid: String? = null  //	商户号

    var systraceno: String? = null  //	POS流水号

    var refernumber: String? = null  //	POS参考号

    /**
     * authcode, orderid_scan and pay_tp are private with no accessors, so Kotlin code outside this
     * class cannot read or set them.
     */
    private var authcode: String? = null  //	授权码

    var translocaldate: String? = null  //	交易日期

    var translocaltime: String? = null  //	交易时间

    var priaccount: String? = null  //	交易卡号

    /**
     * The amount is kept as a string and starts null like every other field.
     */
    var transamount: String? = null  //	交易金额

    var expdate: String? = null  //	卡有效期

    var batchno: String? = null  //	批次号

    private var orderid_scan: String? = null  //	终端订单号

    private var pay_tp: String? = null  //	受理渠道

    var iisno: String? = null  //	 发卡行机构标识码

    var acqno: String? = null  //	收单行机构标识码

    var mername: String? = null  //	商户名称
}

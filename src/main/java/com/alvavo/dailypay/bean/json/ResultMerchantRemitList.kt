/*
 * Holds one merchant remittance entry and works as a multi-type list item, since itemType returns
 * the Type field. RemitInfo nests child entries of this same class, so day summaries and single
 * remit records share one shape.
 */
package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

class ResultMerchantRemitList : MultiItemEntity{

    var remark: String?=null
        private set
    @SerializedName("DayTime") var dayTime: String?=null
        private set
    @SerializedName("TotalAmount") var totalAmount: String?=null
        private set
    @SerializedName("TransactionCount") var transactionCount: Int=0
        private set
    /**
     * Child entries reuse this class, so each child's own Type decides its view type.
     */
    @SerializedName("RemitInfo") var remitInfo: ArrayList<ResultMerchantRemitList>?=null
        private set

    var amount: String?=null
        private set
    var remit_date: String?=null
        private set
    var bank_name: String?=null
    var order_no: String?=null
        private set
    var state: Int=0
        private set
    var settle_acnt_nm: String?=null
        private set
    val settle_acnt_no: String?=null
    var merchant_name: String?=null
        private set
    var channel_name: String?=null
        private set
    var failed_reason: String?=null
        private set
    var status: String?=null
        private set
    var Id: String?=null
        private set

    /**
     * Defaults to -1 when the JSON has no Type key, so such entries report item type -1.
     */
    @SerializedName("Type") var type=-1
    override val itemType: Int get() {
        return type
    }



}

/*
 * Carries bank-card update data for Gson; only nonLegSettleAuthPic is renamed, to
 * NonLegSettleAuthPic, and the other keys match the property names.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgUpdateBankCard() {
    @SerializedName("NonLegSettleAuthPic") var nonLegSettleAuthPic:String? = null
    var account_photo_url:String? = null
    var account_type:String? = null
    var back_identity_url:String? = null
    var bank_positive_url:String? = null
    var bankcard_number:String? = null
    var bankcard_orign:String? = null
    var cashier_id:String? = null
    var merchant_id:String? = null
    /**
     * old_bankcard_number and old_profit_man are sent in the same object as the new values.
     */
    var old_bankcard_number:String? = null
    var old_profit_man:String? = null
    var profit_man:String? = null
}

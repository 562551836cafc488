/*
 * Holds one boolean flag, isOpen, which stays false unless set.
 */
package com.alvavo.dailypay.bean.json

class ArgMerchantLoanSwitch {

    /**
     * 是否开启商户代付开关，默认false
     */
    var isOpen = false
}

/*
 * Holds a bank name with two background values; bankBgFail is nullable and defaults to null when
 * the constructor omits it.
 */
package com.alvavo.dailypay.bean

public class BankCardBean{

    var bankName:String? = null
    var bankBg:Int = 0
    var bankBgFail:Int? = null

    public constructor(bankName:String?,bankBg:Int,bankBgFail:Int?=null){
        this@BankCardBean.bankName = bankName
        this@BankCardBean.bankBg = bankBg
        this@BankCardBean.bankBgFail = bankBgFail
    }

}

package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

//激活码
data class ResultCheckCSN(val CNCode: String, val DeviceId: String, @SerializedName("ActivationCode") val activationCode: String, val TerminalNo: String, @SerializedName("BankId") val bankId: String)

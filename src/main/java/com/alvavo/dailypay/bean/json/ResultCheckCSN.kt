package com.alvavo.dailypay.bean.json

//激活码
data class ResultCheckCSN(val CNCode: String, val DeviceId: String, val ActivationCode: String, val TerminalNo: String, val BankId: String)

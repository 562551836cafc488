package com.alvavo.dailypay.bean.json

/**
 * 保存推送注册日志 (api.dailypay.user.addjpushregisterlog)
 */
class ArgAddJPushRegisterLog(var errorCode: String) {
    var operateType = 0//绑定:1 解绑:0
    var state = 0
}

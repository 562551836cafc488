package com.alvavo.dailypay.bean

import com.alvavo.dailypay.common.UserProperties

/**
 * 各字段默认取自当前登录用户信息
 */
class OnlineServiceBean(var 商户名称: String? = UserProperties.getInstance().merchantName,
                        var 商户编号: String ?= UserProperties.getInstance().merchantId,
                        var 收银员名称: String? = UserProperties.getInstance().cashName,
                        var 收银员编号: String? = UserProperties.getInstance().cashId,
                        var 所属运营: String? = UserProperties.getInstance().customerName,
                        var 所属代理名称: String? = UserProperties.getInstance().agentName,
                        var 顶级代理名称: String ?= UserProperties.getInstance().topAgentName

) {

}

/*
 * The defaults are an empty keyword, member type -1 and empty store ids.
 */
package com.alvavo.dailypay.bean.json

/**
 * 会员列表筛选 (/api/alipaymember/getmemberlist)：memberType -1 为全部，storeIds 为逗号分隔的门店id
 */
class ArgGetMemberlist {
    var keyWord: String = ""
    var memberType: Int = -1
    var storeIds: String = ""
}

/*
 * Turns server code strings and integers into display labels for payments, orders, coupons,
 * members, terminals and remittances, and formats numbers and member text for display. Each
 * converter is a stateless function on a singleton object. It starts from a default label,
 * overwrites it in a when block for known codes, and returns the default for null or unmatched
 * input. Nothing is shared between calls, so they can be used in any order.
 */
package com.alvavo.dailypay.utils

import java.text.DecimalFormat

object TypeConvert {
    /**
     * 会员业绩
     */
    fun getMemberStr(info: String?): String? {
        // Null and empty input come back unchanged, so callers get null for null and "" for "".
        if (info.isNullOrEmpty()) {
            return info;
        }
        // Text without a semicolon is returned as is; only semicolon-separated text is rebuilt.
        var tmp: String = info;
        if (info.contains(";")) {
            var list = info.split(";");
            tmp = "";
            // Each non-empty segment gets a full-width semicolon appended, and a line break
            // follows the segments at index 1 and 3. So "a;b;c;d" becomes a；b；, a break, c；d； and
            // a trailing break. Empty segments are skipped but still count toward the index, so
            // "a;;c" gets no break at all.
            list.forEachIndexed { index, s ->
                if (!s.isNullOrEmpty()) {
                    tmp += s + "；"
                    if ((index == 1) or (index == 3)) {
                        tmp += "\n"
                    }
                }
            }
            // With exactly two segments the last character is cut, which for "a;b" removes the
            // break after b and leaves a；b；. The non-empty check avoids substring(0, -1) when both
            // segments were empty.
            if (list.size == 2 && tmp.isNotEmpty()) {
                tmp = tmp.substring(0, tmp.length - 1);
            }
        }
        return tmp;
    }

    /**
     * double转2位小数double
     */
    fun todoublelite(obj: Double): String {
        // The pattern always shows two decimals, so 3.0 gives "3.00" and 0.5 gives "0.50".
        // DecimalFormat rounds extra digits half-even and uses the default locale's decimal
        // separator.
        var df = DecimalFormat("0.00");
        var number = df.format(obj);
        return number;
    }

    /**
     * 转换 余额变动会员状态
     */
    fun getMemberOrderType(orderType: String?): String {
        // Null and codes outside "1" to "5" keep the default label.
        var orderTypeS = "未知"
        if (orderType == null) {
            return orderTypeS;
        }
        when (orderType) {
            "1" -> orderTypeS = "充值"

            "2" -> orderTypeS = "赠送"

            "3" -> orderTypeS = "消费"

            "4" -> orderTypeS = "退款"

            "5" -> orderTypeS = "退余额"
        }
        return orderTypeS;
    }

    /**
     * 转换 优惠券类型
     */
    fun getCouponType(couponType: String?): String {
        // Code "2" has no branch, so it falls through to the dash default like any unknown code.
        var couponTypeS = "-";
        if (couponType == null) {
            return couponTypeS;
        }
        when (couponType) {
            "1" -> couponTypeS = "代金券";
            "3" -> couponTypeS = "折扣券";
            "4" -> couponTypeS = "满减券";
            "5" -> couponTypeS = "换购券";
        }
        return couponTypeS;
    }

    /**
     * 转换 出纳
     */
    fun getCashType(paytype: String?): String {
        // Only codes "1", "3" and "6" are named; every other value, including null, gives the
        // default.
        var casher = "未知";
        if (paytype == null) {
            return casher;
        }
        when (paytype) {
            "1" -> casher = "收银员";
            "3" -> casher = "店长";
            "6" -> casher = "老板";
        }
        return casher;
    }

    /**
     * 转换支付成功、会员业绩的单子类型
     */
    fun getOrderType(paytype: String?): String {
        // Null, unknown codes and code "1" all yield the same default label, so the result cannot
        // tell them apart.
        var tradeType = "默认订单";
        if (paytype == null) {
            return tradeType;
        }
        when (paytype) {
            "1" -> tradeType = "默认订单";
            "2" -> tradeType = "固定金额";
            "3" -> tradeType = "打赏订单";
            "4" -> tradeType = "蓝海绿洲活动";
            "5" -> tradeType = "充值";
        }
        return tradeType;
    }

    /**
     * 转换支付方式 paytype 支付方式（1微信，2支付宝，3银联刷卡，6现金,8云闪付,9翼支付）
     */
    fun getPayType(paytype: String?): String {
        // Codes "3" and "5" map to the same label, and code "7" has no branch, so it returns the
        // default.
        var payType = "未知";
        if (paytype == null) {
            return payType;
        }
        when (paytype) {
            "1" -> payType = "微信";
            "2" -> payType = "支付宝";
            "3" -> payType = "银联刷卡";
            "4" -> payType = "储值卡支付";
            "5" -> payType = "银联刷卡";
            "6" -> payType = "现金支付";
            "8" -> payType = "云闪付";
            "9" -> payType = "翼支付";
        }
        return payType;
    }

    /**
     * 转交易类型
     */
    fun getTradeType(paytype: String?): String {
        var tradeType = "未知";
        if (paytype == null) {
            return tradeType;
        }
        when (paytype) {
            "1" -> tradeType = "条码支付";
            "2" -> tradeType = "二维码支付";
            "3" -> tradeType = "H5支付";
            "4" -> tradeType = "POS机支付";
            "5" -> tradeType = "POS预授权";
            "6" -> tradeType = "刷脸支付";
            "7" -> tradeType = "预授权";
        }
        return tradeType;
    }

    /**
     * 转收款状态
     */
    fun getState(state: String?): String {
        // Only states "7" to "10" are mapped, and matching is by exact string, so "1" or "07"
        // return the default label.
        var stateN = "未知";
        if (state == null) {
            return stateN;
        }
        when (state) {
            "7" -> stateN = "退款成功";
            "8" -> stateN = "收款成功（有退款）";
            "9" -> stateN = "收款失败";
            "10" -> stateN = "收款成功";
        }
        return stateN;
    }

    /**
     *  转收款卡类型（1借记卡,2信用卡）
     */
    fun getCradType(cardType: String?): String {
        // Unlike most converters here, unknown card types give a dash rather than the unknown
        // label.
        var state = "-";
        if (cardType == null) {
            return state;
        }
        when (cardType) {
            "1" -> state = "借记卡";
            "2" -> state = "贷记卡";
        }
        return state;
    }


    /**
     * 转换 会员支付方式
     */
    fun getMemberPayType(orderType: Int): String {
        // The parameter is a non-null Int, so there is no null check; 0 and any unmatched value
        // both give the same all label.
        var payType = "全部"
        when (orderType) {

            0 -> payType = "全部"
            1 -> payType = "支付宝"
            2 -> payType = "微信";
        }
        return payType;
    }

    /**
     * 获取终端类型名称
     */
    fun getClientType(client: String): String {
        // The parameter is non-null, so there is no null guard. Codes "9" and "17" to "20" map to
        // the same text as the default, so they read the same as unknown codes.
        var name = "未知";
        when (client) {
            "1" -> name = "安卓商户APP";
            "2" -> name = "ios商户APP";
            "3" -> name = "PC收银台";
            "4" -> name = "POS机（旧版）";
            "5" -> name = "公众号";
            "6" -> name = "AJAX";
            "7" -> name = "第三方对接";
            "8" -> name = "二维码牌";
            "9" -> name = "未知";
            "10" -> name = "商户公众号";
            "11" -> name = "新大陆POS机";
            "12" -> name = "商米POS机";
            "13" -> name = "联迪POS机";
            "14" -> name = "波普扫码盒子";
            "15" -> name = "小白盒";
            "16" -> name = "动态客显";
            "17" -> name = "未知";
            "18" -> name = "未知";
            "19" -> name = "未知";
            "20" -> name = "未知";
            "21" -> name = "亚博松插件(插件收银台)";
            "22" -> name = "螳螂刷脸设备";
            "23" -> name = "青蛙设备";
            "24" -> name = "意锐插件(插件收银台)";
            "25" -> name = "商米K1";
            "26" -> name = "插件";
        }
        return name;
    }


    /**
     * 转换出款状态
     */
    fun getRemitStateName(state: Int): String {
        // State 0 and any value outside 0 to 4, such as -1, return the dash default.
        var statusName = "-"
        when (state) {
            0 -> statusName = "-"
            1 -> statusName = "打款成功"
            2 -> statusName = "打款失败"
            3 -> statusName = "已打款"
            4 -> statusName = "入账失败"
        }
        return statusName;
    }
}

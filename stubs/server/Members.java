// Stand-in routes for the member screens: the member list with its filters, a member's details and edit,
// recharging a stored-value card and refunding its balance (checked against the cashier's refund password),
// and the member orders those make.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

class Members {
    static final String PAY = "api.paygate.example ", MERCHANT = "api.merchant.example ";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register() {
        StandIn.REST.put(PAY + "/api/alipaymember/getmemberlist", Members::list);
        StandIn.REST.put(PAY + "/api/alipaymember/getalipaymemberinfo", q -> view(member(q.str("cardNo"), 1)));
        StandIn.REST.put(PAY + "/api/wxmember/getweixinmemberinfo", q -> view(member(q.str("cardNo"), 2)));
        StandIn.REST.put(PAY + "/api/alipaymember/editalipaymember", q -> edit(q, 1));
        StandIn.REST.put(PAY + "/api/wxmember/editmemberinfo", q -> edit(q, 2));
        StandIn.REST.put(PAY + "/api/memberstore/recharge", Members::recharge);
        StandIn.REST.put(PAY + "/api/memberstore/refund", Members::refund);
        StandIn.REST.put(MERCHANT + "/api/memberstore/getbytradeno", q -> {
            JsonObject o = StandIn.find("member_orders", "OrderTradeNo", q.str("orderTradeNo"));
            if (o == null || !StandIn.str(o, "UserId").equals(q.str("userId"))) throw new StandIn.Fail("订单不存在");
            return o;
        });
        StandIn.REST.put(MERCHANT + "/api/memberstore/calculaterefundamt", q -> {
            JsonObject m = stored(q.str("userId"), q.str("cardNo"));
            JsonObject r = new JsonObject();
            r.addProperty("Balance", money(balance(m)));
            r.addProperty("RechargeAmt", StandIn.str(m, "principal"));
            r.addProperty("GiveAmt", StandIn.str(m, "gift"));
            return r;
        });
    }

    static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.isBlank() ? "0" : s.trim());
        } catch (NumberFormatException e) {
            throw new StandIn.Fail("金额格式不正确");
        }
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal balance(JsonObject m) {
        return amount(StandIn.str(m, "principal")).add(amount(StandIn.str(m, "gift")));
    }

    /** The member with the card number, of the type (1 Alipay, 2 WeChat) when one is given. */
    static JsonObject member(String cardNo, int type) {
        JsonObject m = StandIn.find("members", "cardNo", cardNo);
        if (m == null || type != 0 && m.get("memberType").getAsInt() != type) throw new StandIn.Fail("会员不存在");
        return m;
    }

    /** The merchant's stored-value member with the card number. */
    static JsonObject stored(String merchantId, String cardNo) {
        JsonObject m = member(cardNo, 0);
        if (!StandIn.str(m, "userId").equals(merchantId)) throw new StandIn.Fail("会员不存在");
        if (m.get("cardType").getAsInt() != 2) throw new StandIn.Fail("该会员卡不是储值卡");
        return m;
    }

    /** ResultMemberDetail / MemberModel: the record with its balance and store name. */
    static JsonObject view(JsonObject m) {
        JsonObject r = m.deepCopy();
        r.remove("principal");
        r.remove("gift");
        r.addProperty("balance", money(balance(m)));
        r.addProperty("storeName", StandIn.str(StandIn.find("stores", "stores_id", StandIn.str(m, "storeId")), "stores_name"));
        return r;
    }

    /** ArgGetMemberlist: keyWord in the name, phone or card number; memberType -1 all; storeIds comma-separated, empty all. */
    static JsonElement list(StandIn.Req q) {
        String key = q.str("keyWord"), type = q.str("memberType");
        List<String> stores = List.of(q.str("storeIds").split(","));
        JsonArray found = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (!(StandIn.str(m, "name") + " " + StandIn.str(m, "phone") + " " + StandIn.str(m, "cardNo")).contains(key)) continue;
            if (!type.equals("-1") && !type.isEmpty() && !StandIn.str(m, "memberType").equals(type)) continue;
            if (!q.str("storeIds").isEmpty() && !stores.contains(StandIn.str(m, "storeId"))) continue;
            found.add(view(m));
        }
        JsonObject r = new JsonObject();
        r.add("list", found);
        r.addProperty("total_count", found.size());
        return r;
    }

    /** ArgEditMember: the fields the edit screen sends. */
    static JsonElement edit(StandIn.Req q, int type) {
        JsonObject m = member(q.str("CardNo"), type);
        if (!StandIn.str(m, "userId").equals(q.str("UserId"))) throw new StandIn.Fail("会员不存在");
        if (!q.str("Phone").matches("1\\d{10}")) throw new StandIn.Fail("手机号格式不正确");
        m.addProperty("name", q.str("Name"));
        m.addProperty("phone", q.str("Phone"));
        m.addProperty("gender", Integer.parseInt(q.str("Gender").isEmpty() ? "0" : q.str("Gender")));
        m.addProperty("address", q.str("Address"));
        m.addProperty("email", q.str("Email"));
        if (q.body.has("Birthday")) m.addProperty("birth", q.str("Birthday"));
        m.addProperty("remark", q.str("Remark"));
        return new JsonPrimitive(true);
    }

    /** Checks the cashier's refund password; the cashier must be the merchant's. */
    static JsonObject cashier(StandIn.Req q) {
        JsonObject c = Personal.cashier(q.str("cashId"));
        if (!StandIn.str(c, "merchant_id").equals(q.str("userId"))) throw new StandIn.Fail("收银员不存在");
        if (!StandIn.str(c, "refund_password").equals(q.str("refundPassWord"))) throw new StandIn.Fail("退款密码错误");
        return c;
    }

    /** A member order (OrderType 1 recharge, 2 consumption, 3 refund) with the balance after it. */
    static JsonObject order(StandIn.Req q, JsonObject m, int type, BigDecimal recharge, BigDecimal give) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject o = new JsonObject();
        o.addProperty("OrderTradeNo", (type == 1 ? "MR" : "MT") + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", StandIn.state.getAsJsonArray("member_orders").size() + 1));
        o.addProperty("UserId", q.str("userId"));
        o.addProperty("CardNo", StandIn.str(m, "cardNo"));
        o.addProperty("CashId", q.str("cashId"));
        o.addProperty("OrderType", type);
        o.addProperty("RechargeAmt", money(recharge));
        o.addProperty("GiveAmt", money(give));
        o.addProperty("Balance", money(balance(m)));
        o.addProperty("OrderTradeTime", now.format(TIME));
        StandIn.state.getAsJsonArray("member_orders").add(o);
        JsonObject r = new JsonObject();
        r.add("OrderTradeNo", o.get("OrderTradeNo"));
        return r;
    }

    static JsonElement recharge(StandIn.Req q) {
        JsonObject m = stored(q.str("userId"), q.str("memberCardNo"));
        cashier(q);
        BigDecimal recharge = amount(q.str("rechargeAmt")), give = amount(q.str("giveAmt"));
        if (recharge.signum() <= 0) throw new StandIn.Fail("充值金额必须大于0");
        if (give.signum() < 0) throw new StandIn.Fail("赠送金额不能小于0");
        m.addProperty("principal", money(amount(StandIn.str(m, "principal")).add(recharge)));
        m.addProperty("gift", money(amount(StandIn.str(m, "gift")).add(give)));
        m.addProperty("rechargeAmt", money(amount(StandIn.str(m, "rechargeAmt")).add(recharge)));
        return order(q, m, 1, recharge, give);
    }

    /** Refunds the whole balance: the recharge principal left and the gift left are cleared. */
    static JsonElement refund(StandIn.Req q) {
        JsonObject m = stored(q.str("userId"), q.str("memberCardNo"));
        cashier(q);
        if (balance(m).signum() <= 0) throw new StandIn.Fail("会员余额为0，无需退款");
        BigDecimal principal = amount(StandIn.str(m, "principal")), gift = amount(StandIn.str(m, "gift"));
        m.addProperty("principal", "0.00");
        m.addProperty("gift", "0.00");
        return order(q, m, 3, principal, gift);
    }
}

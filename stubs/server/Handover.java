// Stand-in routes for the shift handover and its settings, Huabei instalments, and the order detail a new-order
// notice opens. A shift's data is computed from the shared orders (Home.orders()) of the shift's cashier (or of
// all the merchant's cashiers) paid since the last settlement of that scope; settling records the settlement,
// which starts a new shift. Settlements' seeded times may be "today HH:mm:ss" or "today-N HH:mm:ss".

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

class Handover {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register() {
        StandIn.REST.put("api.payservice.example /api/user/gethuabeistate", q -> new JsonPrimitive(flags(q.str("cashierId")).get("HuaBeiState").getAsBoolean()));
        StandIn.REST.put("api.paygate.example /api/user/sethuabeistate", q -> setFlag(q, "HuaBeiState"));
        StandIn.REST.put("api.payments.example /api/user/gethandoverprintdetail", q -> new JsonPrimitive(flags(q.str("cashierId")).get("HandoverPrintDetail").getAsBoolean()));
        StandIn.REST.put("api.paygate.example /api/user/sethandoverprintdetail", q -> setFlag(q, "HandoverPrintDetail"));
        StandIn.GATEWAY.put("api.dailypay.cashiers.openhandoverwork", q -> openHandover(q, true));
        StandIn.GATEWAY.put("api.dailypay.cashiers.closehandoverwork", q -> openHandover(q, false));
        StandIn.GATEWAY.put("api.dailypay.cashiers.gethandoverworkdata", q -> shift(q, q.str("realCashId")));
        StandIn.GATEWAY.put("api.dailypay.cashiers.settlehandoverworkdata", Handover::settle);
        StandIn.GATEWAY.put("api.dailypay.cashiers.patchhandoverworkticket", Handover::lastTicket);
    }

    /** The cashier's switches (Huabei instalments, order details on the handover ticket). */
    static JsonObject flags(String cashId) {
        return StandIn.find("cashier_flags", "cash_id", cashId, "收银员不存在");
    }

    static JsonElement setFlag(StandIn.Req q, String flag) {
        JsonObject f = flags(q.str("CashierId"));
        f.addProperty(flag, q.body.get(flag).getAsBoolean());
        return new JsonPrimitive(true);
    }

    /** Opening starts every shift now; closing also drops the merchant's settlements. Only a boss may. */
    static JsonElement openHandover(StandIn.Req q, boolean open) {
        JsonObject c = Home.cashier(q.str("cashId"));
        if (!StandIn.str(c, "cash_type").equals("6")) throw new StandIn.Fail("仅商户老板可设置交班结算");
        JsonObject m = StandIn.find("merchants", "merchant_id", StandIn.str(c, "merchant_id"));
        m.addProperty("isOpenHandOverWork", open);
        if (open) {
            JsonObject opened = new JsonObject();
            opened.addProperty("merchant_id", StandIn.str(m, "merchant_id"));
            opened.addProperty("time", LocalDateTime.now().format(TIME));
            StandIn.state.getAsJsonArray("handover_opened").add(opened);
            return new JsonPrimitive(true);
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("handovers")) {
            if (!StandIn.str(e.getAsJsonObject(), "merchant_id").equals(StandIn.str(c, "merchant_id"))) kept.add(e);
        }
        StandIn.state.add("handovers", kept);
        return new JsonPrimitive(true);
    }


    /** A shift is a cashier's own ("3001") or, when the request says isAll, all the merchant's cashiers' ("all"). */
    static String scope(StandIn.Req q, String cashId) {
        return q.body.has("isAll") && q.body.get("isAll").getAsBoolean() ? "all" : cashId;
    }

    /** The last entry of the list (settlements, or the times the handover was opened) for the merchant and scope, or null. */
    static JsonObject last(String list, String merchantId, String scope) {
        JsonObject found = null;
        for (JsonElement e : StandIn.state.getAsJsonArray(list)) {
            JsonObject h = e.getAsJsonObject();
            Matcher m = Home.SEEDED_DAY.matcher(StandIn.str(h, "time"));
            if (m.matches()) h.addProperty("time", LocalDate.now().minusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))) + m.group(2));
            if (StandIn.str(h, "merchant_id").equals(merchantId) && (scope == null || StandIn.str(h, "scope").equals(scope))) found = h;
        }
        return found;
    }

    /** ResultHandOverWorkData of the running shift: the scope's paid orders since its last settlement, by pay type. */
    static JsonObject shift(StandIn.Req q, String cashId) {
        JsonObject asker = Home.cashier(q.str("cashId")), c = Home.cashier(scope(q, cashId).equals("all") ? q.str("cashId") : cashId);
        String merchantId = StandIn.str(c, "merchant_id"), scope = scope(q, StandIn.str(c, "cash_id"));
        JsonObject m = StandIn.find("merchants", "merchant_id", merchantId);
        if (!m.get("isOpenHandOverWork").getAsBoolean()) throw new StandIn.Fail("商户未开启交班结算");
        if (!merchantId.equals(StandIn.str(asker, "merchant_id"))) throw new StandIn.Fail("收银员不存在");
        JsonObject last = last("handovers", merchantId, scope), opened = last("handover_opened", merchantId, null);
        String since = StandIn.str(last != null ? last : opened, "time");
        Map<Integer, BigDecimal[]> byType = new TreeMap<>();
        JsonArray orders = new JsonArray();
        for (JsonElement e : Home.orders()) {
            JsonObject o = e.getAsJsonObject();
            if (!Home.PAID.contains(StandIn.str(o, "state")) || StandIn.str(o, "pay_time").compareTo(since) <= 0) continue;
            if (!StandIn.str(o, scope.equals("all") ? "merchant_id" : "cash_id").equals(scope.equals("all") ? merchantId : scope)) continue;
            add(byType.computeIfAbsent(Integer.parseInt(StandIn.str(o, "pay_type")), k -> zero()), o);
            JsonObject d = new JsonObject();
            SignIn.copy(d, o, "out_trade_no", "pay_time", "amount", "state");
            d.addProperty("order_type", StandIn.str(o, "pay_type"));
            orders.add(d);
        }
        JsonArray payDatas = new JsonArray();
        BigDecimal[] sum = zero();
        byType.forEach((type, v) -> {
            payDatas.add(payData(type, v));
            for (int i = 0; i < v.length; i++) sum[i] = sum[i].add(v[i]);
        });
        JsonObject info = new JsonObject();
        info.addProperty("cashId", Integer.parseInt(StandIn.str(c, "cash_id")));
        info.addProperty("cashName", scope.equals("all") ? "全部收银员" : StandIn.str(c, "cash_name"));
        info.addProperty("isOem", m.get("merchant_is_oem").getAsBoolean());
        info.addProperty("storesId", Integer.parseInt(StandIn.str(c, "stores_id")));
        info.addProperty("storesName", StandIn.str(StandIn.find("stores", "stores_id", StandIn.str(c, "stores_id")), "stores_name"));
        info.addProperty("userId", Integer.parseInt(merchantId));
        info.addProperty("userName", StandIn.str(m, "merchant_name"));
        info.addProperty("aliasName", StandIn.str(m, "alias_name"));
        JsonObject r = new JsonObject();
        r.addProperty("id", "");
        r.addProperty("currentHandOverTime", LocalDateTime.now().format(TIME));
        r.addProperty("lastHandOverTime", since);
        r.addProperty("canPatchTicket", last != null && last.has("ticket"));
        r.add("merchantInfo", info);
        r.add("payDatas", payDatas);
        r.add("sumData", payData(0, sum));
        r.add("orders", orders);
        r.addProperty("printTitle", "交班对账单");
        r.add("memberRechargeData", new JsonArray());
        r.addProperty("hasMemberCard", Home.settings(merchantId).get("HasMemberCard").getAsBoolean());
        r.addProperty("printDetail", flags(StandIn.str(c, "cash_id")).get("HandoverPrintDetail").getAsBoolean());
        r.addProperty("printRecharge", false);
        return r;
    }

    /** Sums kept per pay type: total fee, received amount, refunded, count, refund count. */
    static BigDecimal[] zero() {
        return new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
    }

    static void add(BigDecimal[] v, JsonObject o) {
        BigDecimal refund = new BigDecimal(StandIn.str(o, "refundTotalFee"));
        v[0] = v[0].add(new BigDecimal(StandIn.str(o, "total_fee")));
        v[1] = v[1].add(new BigDecimal(StandIn.str(o, "amount")));
        v[2] = v[2].add(refund);
        v[3] = v[3].add(BigDecimal.ONE);
        if (refund.signum() > 0) v[4] = v[4].add(BigDecimal.ONE);
    }

    /** A payDatas row; the member-store fields stay zero (no stored-value orders here). */
    static JsonObject payData(int type, BigDecimal[] v) {
        JsonObject p = new JsonObject();
        p.addProperty("payType", type);
        p.addProperty("totalFee", v[0].setScale(2).toPlainString());
        p.addProperty("discountAmount", v[0].subtract(v[1]).setScale(2).toPlainString());
        p.addProperty("receiptAmount", v[1].setScale(2).toPlainString());
        p.addProperty("refundTotalFee", v[2].setScale(2).toPlainString());
        p.addProperty("refundAmount", v[2].setScale(2).toPlainString());
        p.addProperty("netFee", v[1].subtract(v[2]).setScale(2).toPlainString());
        p.addProperty("totalCount", v[3].intValue());
        p.addProperty("refundTotalCount", v[4].intValue());
        for (String f : new String[]{"storeTotalFee", "storeReceiptFee", "storeDiscountFee", "storeRefundTotalFee", "storeRefundReceiptFee",
                "storeRechargeAmount", "storeGiveAmount", "storeRefundBalanceAmount"}) p.addProperty(f, "0.00");
        for (String f : new String[]{"storeTotalCount", "storeRefundTotalCount", "storeRechargeCount", "storeRefundBalanceCount"}) p.addProperty(f, 0);
        return p;
    }

    /** Settles the shift: it is recorded as the scope's last settlement (its ticket), and a new shift starts. */
    static JsonElement settle(StandIn.Req q) {
        JsonObject data = shift(q, q.str("cashId")), h = new JsonObject();
        JsonArray handovers = StandIn.state.getAsJsonArray("handovers");
        data.addProperty("id", "HO" + (handovers.size() + 1));
        data.addProperty("canPatchTicket", true);
        h.addProperty("id", StandIn.str(data, "id"));
        h.addProperty("merchant_id", data.getAsJsonObject("merchantInfo").get("userId").getAsString());
        h.addProperty("scope", scope(q, q.str("cashId")));
        h.addProperty("time", StandIn.str(data, "currentHandOverTime"));
        h.add("ticket", data);
        handovers.add(h);
        return data;
    }

    /** The ticket of the settlement the request names by id, else of the scope's last one; without one, canPatchTicket is false. */
    static JsonElement lastTicket(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cashId"));
        JsonObject last = last("handovers", StandIn.str(c, "merchant_id"), scope(q, q.str("cashId")));
        if (!q.str("id").isEmpty()) last = StandIn.find("handovers", "id", q.str("id"));
        if (last != null && !StandIn.str(last, "merchant_id").equals(StandIn.str(c, "merchant_id"))) last = null;
        if (last != null && last.has("ticket")) return last.get("ticket");
        JsonObject r = new JsonObject();
        r.addProperty("canPatchTicket", false);
        return r;
    }


}

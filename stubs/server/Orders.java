// Stand-in routes for orders and refunds: an order's detail (a payment order by its number, or a refund by its
// refund number), the refund check and the refund itself, which needs the cashier's refund password and an amount
// no larger than what is left; it raises the order's refundTotalFee, sets its state to 8 (paid with a refund, in part
// or in full) and keeps a refund record. A member's consumption order is refunded through these routes too (Members). The list of
// orders and refunds with its filter, the stores and cashiers to filter by, and an order's discounts (its "discounts").

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

class Orders {
    static void register() {
        StandIn.REST.put("api.paygate.example /api/bankorderv2/getdetail", Orders::detail);
        StandIn.REST.put("api.paygate.example /api/bankorderv2/checkrefund", q -> {
            JsonObject c = Home.cashier(q.str("login_cash_id"));
            if (Members.consumption(q.str("out_trade_no"), c) == null) refundable(order(q.str("out_trade_no")), c);
            else mayRefund(c);
            return new JsonPrimitive(true);
        });
        StandIn.REST.put("api.paygate.example /api/pay/refund", Orders::refund);
        StandIn.REST.put("api.paygate.example /api/bankorderv2/getlist", Orders::list);
        StandIn.REST.put("api.payservice.example /api/bankorderv2/getorderdiscount", q -> {
            JsonObject r = new JsonObject();
            JsonElement d = order(q.str("outTradeNo")).get("discounts");
            r.add("Categories", d == null ? new JsonArray() : d);
            return r;
        });
    }

    /** ResultOrderList: the orders the cashier may see and their refunds (as state 7 rows) that pass the filter, by day, newest first. */
    static JsonElement list(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("login_cashid"));
        String type = StandIn.str(c, "cash_type");
        String field = type.equals("6") ? "merchant_id" : type.equals("3") ? "stores_id" : "cash_id";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : Home.orders()) {
            JsonObject o = e.getAsJsonObject();
            if (!StandIn.str(o, field).equals(StandIn.str(c, field))) continue;
            rows.add(row(o, StandIn.str(o, "out_trade_no"), StandIn.str(o, "cash_id"), StandIn.str(o, "state"),
                    StandIn.str(o, "total_fee"), StandIn.str(o, "amount"), StandIn.str(o, "pay_time")));
            for (JsonElement f : refunds()) {
                JsonObject r = f.getAsJsonObject();
                if (StandIn.str(r, "out_trade_no").equals(StandIn.str(o, "out_trade_no"))) rows.add(row(o, StandIn.str(r, "out_refund_no"),
                        StandIn.str(r, "cash_id"), "7", StandIn.str(r, "origin_refund_fee"), StandIn.str(r, "refund_fee"), StandIn.str(r, "refund_time")));
            }
        }
        String state = q.str("state"), payType = q.str("order_type"), min = q.str("pay_start_money"), max = q.str("pay_end_money");
        rows.removeIf(r -> !(state.isEmpty() || state.equals("0") || state.equals("-1") || state.equals("10") && !refund(r) && Home.PAID.contains(StandIn.str(r, "state"))
                        || state.equals("7") && refund(r) || state.equals("9") && StandIn.str(r, "state").equals("9"))
                || !(payType.isEmpty() || payType.equals("-1") || payType.equals(StandIn.str(r, "order_type")))
                || !(q.str("cash_id").isEmpty() || q.str("cash_id").equals("-1") || q.str("cash_id").equals(StandIn.str(r, "cash_id")))
                || !(q.str("stores_id").isEmpty() || q.str("stores_id").equals("-1") || q.str("stores_id").equals(StandIn.str(r, "stores_id")))
                || !min.isEmpty() && r.get("totalFee").getAsBigDecimal().compareTo(new BigDecimal(min)) < 0
                || !max.isEmpty() && r.get("totalFee").getAsBigDecimal().compareTo(new BigDecimal(max)) > 0
                || !q.str("pay_start_time").isEmpty() && StandIn.str(r, "pay_time").compareTo(q.str("pay_start_time")) < 0
                || !q.str("pay_end_time").isEmpty() && StandIn.str(r, "pay_time").compareTo(q.str("pay_end_time")) > 0);
        rows.sort(Comparator.comparing((JsonObject r) -> StandIn.str(r, "pay_time")).reversed());
        JsonObject result = totals(rows, "");
        JsonArray days = new JsonArray();
        for (JsonObject r : rows) {
            String day = StandIn.str(r, "pay_time").substring(0, 10);
            if (days.size() > 0 && StandIn.str(days.get(days.size() - 1).getAsJsonObject(), "time").equals(day)) continue;
            List<JsonObject> those = new ArrayList<>(rows);
            those.removeIf(o -> !StandIn.str(o, "pay_time").startsWith(day));
            JsonObject d = totals(those, "Child");
            d.addProperty("orderReceipFeeChild", StandIn.str(d, "orderReceiptFeeChild"));
            d.remove("orderReceiptFeeChild");
            d.addProperty("time", day);
            JsonArray children = new JsonArray();
            those.forEach(children::add);
            d.add("orderDataChild", children);
            days.add(d);
        }
        result.add("orderDataFather", days);
        return result;
    }

    static JsonObject row(JsonObject o, String no, String cashId, String state, String totalFee, String amount, String time) {
        JsonObject r = new JsonObject();
        r.addProperty("out_trade_no", no);
        r.addProperty("origin_no", StandIn.str(o, "out_trade_no"));
        r.addProperty("state", state);
        r.addProperty("cash_id", cashId);
        r.addProperty("cash_name", StandIn.str(Home.cashier(cashId), "cash_name"));
        r.addProperty("stores_id", StandIn.str(o, "stores_id"));
        r.addProperty("order_type", StandIn.str(o, "pay_type"));
        r.addProperty("real_pay_type", StandIn.str(o, "pay_type").equals("1") ? "wechat_pay" : "alipay");
        r.addProperty("totalFee", new BigDecimal(totalFee));
        r.addProperty("amount", new BigDecimal(amount));
        r.addProperty("can_refund_amount", canRefund(o).toPlainString());
        r.addProperty("pay_time", time);
        return r;
    }

    static boolean refund(JsonObject row) {
        return !StandIn.str(row, "out_trade_no").equals(StandIn.str(row, "origin_no"));
    }

    /** Receipts (paid orders) and refunds (state 7 rows) with their amounts, and the net of them, named with the suffix. */
    static JsonObject totals(List<JsonObject> rows, String suffix) {
        BigDecimal receipts = BigDecimal.ZERO.setScale(2), refunds = BigDecimal.ZERO.setScale(2);
        int receiptNum = 0, refundNum = 0;
        for (JsonObject r : rows) {
            if (refund(r)) {
                refundNum++;
                refunds = refunds.add(r.get("amount").getAsBigDecimal());
            } else if (Home.PAID.contains(StandIn.str(r, "state"))) {
                receiptNum++;
                receipts = receipts.add(r.get("amount").getAsBigDecimal());
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("orderFee" + suffix, receipts.subtract(refunds).toPlainString());
        t.addProperty("orderNum" + suffix, String.valueOf(receiptNum + refundNum));
        t.addProperty("receiptFee" + suffix, receipts.toPlainString());
        t.addProperty("receiptNum" + suffix, String.valueOf(receiptNum));
        t.addProperty("refundFee" + suffix, refunds.toPlainString());
        t.addProperty("refundNum" + suffix, String.valueOf(refundNum));
        return t;
    }


    /** The refund records, their seeded "today" refund_time made a date as Home.orders() does for orders. */
    static JsonArray refunds() {
        for (JsonElement e : StandIn.state.getAsJsonArray("refunds")) {
            Matcher m = Home.SEEDED_DAY.matcher(StandIn.str(e.getAsJsonObject(), "refund_time"));
            if (m.matches()) e.getAsJsonObject().addProperty("refund_time", LocalDate.now().minusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))) + m.group(2));
        }
        return StandIn.state.getAsJsonArray("refunds");
    }

    /** The order by its number, or a card order by the reference number its terminal reported. */
    static JsonObject order(String no) {
        for (JsonElement e : Home.orders()) {
            JsonObject o = e.getAsJsonObject();
            if (StandIn.str(o, "out_trade_no").equals(no) || !no.isEmpty() && StandIn.str(o, "transaction_id").equals(no)) return o;
        }
        throw new StandIn.Fail("订单不存在，请核实");
    }

    /** What is left to refund, in the order's total_fee: its total less the part of the amount refunded. */
    static BigDecimal canRefund(JsonObject o) {
        BigDecimal amount = new BigDecimal(StandIn.str(o, "amount")), total = new BigDecimal(StandIn.str(o, "total_fee"));
        if (amount.signum() == 0) return BigDecimal.ZERO.setScale(2);
        return amount.subtract(new BigDecimal(StandIn.str(o, "refundTotalFee"))).multiply(total).divide(amount, 2, RoundingMode.HALF_UP);
    }

    static void mayRefund(JsonObject cashier) {
        if (!cashier.get("is_refund").getAsBoolean()) throw new StandIn.Fail("暂无退款权限");
    }

    static void refundable(JsonObject o, JsonObject cashier) {
        mayRefund(cashier);
        if (!StandIn.str(o, "merchant_id").equals(StandIn.str(cashier, "merchant_id"))) throw new StandIn.Fail("订单不存在，请核实");
        if (!StandIn.str(o, "state").equals("10") && !StandIn.str(o, "state").equals("8")) throw new StandIn.Fail("该订单不可退款");
    }

    /** ResultOrderDetail of a payment order, or of a refund (its refund number as out_trade_no, the order's as origin_no), or of a member order. */
    static JsonElement detail(StandIn.Req q) {
        JsonObject m = StandIn.find("member_orders", "orderTradeNo", q.str("out_trade_no"));
        if (m != null && StandIn.str(m, "userId").equals(q.str("merchant_id"))) return Members.bankDetail(m);
        refunds();
        JsonObject f = StandIn.find("refunds", "out_refund_no", q.str("out_trade_no"));
        JsonObject o = f != null ? order(StandIn.str(f, "out_trade_no")) : order(q.str("out_trade_no"));
        if (!StandIn.str(o, "merchant_id").equals(q.str("merchant_id"))) throw new StandIn.Fail("订单不存在，请核实");
        JsonObject c = Home.cashier(StandIn.str(f != null ? f : o, "cash_id"));
        JsonObject r = new JsonObject();
        for (String k : new String[] {"out_trade_no", "stores_id", "pay_type", "total_fee", "amount", "state", "pay_time", "refundTotalFee", "remark", "payment_account"}) {
            r.addProperty(k, StandIn.str(o, k));
        }
        r.addProperty("orderTradeNo", StandIn.str(o, "out_trade_no"));
        r.addProperty("tradeType", StandIn.str(o, "trade_type"));
        r.add("cardData", o.get("cardData"));
        r.addProperty("payType", StandIn.str(o, "pay_type"));
        r.addProperty("real_pay_type_name", StandIn.str(o, "pay_type").equals("1") ? "微信" : "支付宝");
        r.addProperty("stores_name", StandIn.str(StandIn.find("stores", "stores_id", StandIn.str(o, "stores_id")), "stores_name"));
        r.addProperty("cash_id", StandIn.str(c, "cash_id"));
        r.addProperty("cash_name", StandIn.str(c, "cash_name"));
        r.addProperty("client", f != null ? StandIn.str(f, "client") : "1");
        r.addProperty("can_refund_fee", canRefund(o).toPlainString());
        BigDecimal poundage = new BigDecimal(StandIn.str(o, "poundage").isEmpty() ? "0.00" : StandIn.str(o, "poundage"));
        r.addProperty("poundage", poundage.toPlainString());
        r.addProperty("the_amount", new BigDecimal(StandIn.str(o, "amount")).subtract(poundage).toPlainString());
        r.addProperty("discountAmount", new BigDecimal(StandIn.str(o, "total_fee")).subtract(new BigDecimal(StandIn.str(o, "amount"))).toPlainString());
        JsonArray refunds = new JsonArray();
        for (JsonElement e : refunds()) {
            if (!StandIn.str(e.getAsJsonObject(), "out_trade_no").equals(StandIn.str(o, "out_trade_no"))) continue;
            JsonObject x = new JsonObject();
            x.addProperty("refundFee", StandIn.str(e.getAsJsonObject(), "refund_fee"));
            x.addProperty("refundOrderNo", StandIn.str(e.getAsJsonObject(), "out_refund_no"));
            x.addProperty("refundState", "7");
            x.addProperty("refundTime", StandIn.str(e.getAsJsonObject(), "refund_time"));
            refunds.add(x);
        }
        r.add("refundList", refunds);
        if (f != null) {
            r.addProperty("origin_no", StandIn.str(o, "out_trade_no"));
            r.addProperty("out_trade_no", StandIn.str(f, "out_refund_no"));
            r.addProperty("total_fee", StandIn.str(f, "origin_refund_fee"));
            r.addProperty("amount", StandIn.str(f, "refund_fee"));
            r.addProperty("pay_time", StandIn.str(f, "refund_time"));
            r.addProperty("remark", StandIn.str(f, "remark"));
            r.addProperty("state", "7");
        }
        return r;
    }

    /** ResultRefund: refunds refund_fee (in the order's total_fee) with the cashier's refund password; a member's consumption order too. */
    static JsonElement refund(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cash_id")), m = Members.consumption(q.str("out_trade_no"), c);
        if (m != null) return Members.refundConsumption(q, m, c);
        JsonObject o = order(q.str("out_trade_no"));
        if (!StandIn.str(o, "merchant_id").equals(q.str("merchant_no"))) throw new StandIn.Fail("订单不存在，请核实");
        refundable(o, c);
        if (!StandIn.str(c, "refund_password").equals(q.str("refund_password"))) throw new StandIn.Fail("退款密码错误");
        BigDecimal fee = new BigDecimal(q.str("refund_fee")).setScale(2, RoundingMode.HALF_UP);
        if (fee.signum() <= 0 || fee.compareTo(canRefund(o)) > 0) throw new StandIn.Fail("退款金额不能大于可退金额");
        BigDecimal amount = new BigDecimal(StandIn.str(o, "amount")), refunded = new BigDecimal(StandIn.str(o, "refundTotalFee"));
        BigDecimal actual = fee.compareTo(canRefund(o)) == 0 ? amount.subtract(refunded)
                : amount.multiply(fee).divide(new BigDecimal(StandIn.str(o, "total_fee")), 2, RoundingMode.HALF_UP);
        o.addProperty("refundTotalFee", refunded.add(actual).setScale(2).toPlainString());
        o.addProperty("state", "8");
        JsonObject f = new JsonObject();
        f.addProperty("refund_no", String.valueOf(refunds().size() + 1));
        f.addProperty("out_refund_no", "RF" + StandIn.str(o, "out_trade_no") + "-" + f.get("refund_no").getAsString());
        f.addProperty("out_trade_no", StandIn.str(o, "out_trade_no"));
        f.addProperty("cash_id", StandIn.str(c, "cash_id"));
        f.addProperty("cash_name", StandIn.str(c, "cash_name"));
        f.addProperty("merchant_no", q.str("merchant_no"));
        f.addProperty("refund_fee", actual.setScale(2).toPlainString());
        f.addProperty("origin_refund_fee", fee.toPlainString());
        f.addProperty("pay_type", StandIn.str(o, "pay_type"));
        f.addProperty("refund_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        f.addProperty("client", q.str("client"));
        f.addProperty("remark", q.str("remark"));
        refunds().add(f);
        return f;
    }
}

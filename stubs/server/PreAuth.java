// Stand-in routes for pre-authorisation. A scanned customer code freezes an amount: a pre-auth record of its own
// (the "preauth_orders" list: state 1 pre-authorised, 2 cancelled, 3 completed) that the list with its filter and
// the detail show, and that is completed (with an amount no larger than the frozen one) or cancelled (with the
// cashier's refund password). A card pre-auth on a terminal is an order pre-created in Home.orders() (PosPay).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

class PreAuth {
    static void register() {
        StandIn.GATEWAY.put("api.dailypay.preauthorder.preauthscancode", PreAuth::scanCode);
        StandIn.REST.put("api.paygate.example /api/preauthorder/preauthorderlistinfofordragonfly", PreAuth::list);
        StandIn.GATEWAY.put("api.dailypay.preauthorder.getpreauthorderdetail", q -> detail(own(q.str("pay_orderno"), q.str("CasherId"))));
        StandIn.GATEWAY.put("api.dailypay.preauthorder.preauthfinish", q -> settle(q, "3"));
        StandIn.GATEWAY.put("api.dailypay.preauthorder.preauthcancel", q -> settle(q, "2"));
    }

    /** The pre-auth records, their seeded "today" times made dates as Home.orders() does for orders. */
    static JsonArray orders() {
        for (JsonElement e : StandIn.state.getAsJsonArray("preauth_orders")) {
            for (String k : new String[] {"PayDateTime", "PreAuthDateTime"}) {
                Matcher m = Home.SEEDED_DAY.matcher(StandIn.str(e.getAsJsonObject(), k));
                if (m.matches()) e.getAsJsonObject().addProperty(k, LocalDate.now().minusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))) + m.group(2));
            }
        }
        return StandIn.state.getAsJsonArray("preauth_orders");
    }

    /** A pre-auth record of the cashier's merchant by its number. */
    static JsonObject own(String no, String cashId) {
        JsonObject c = Home.cashier(cashId);
        for (JsonElement e : orders()) {
            JsonObject o = e.getAsJsonObject();
            if (StandIn.str(o, "PayFuiouTradeNo").equals(no) && StandIn.str(o, "merchant_id").equals(StandIn.str(c, "merchant_id"))) return o;
        }
        throw new StandIn.Fail("订单不存在");
    }

    /** ResultPrePay: a WeChat or Alipay payment code freezes order_amt (in fen). */
    static JsonElement scanCode(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cash_id")), r = new JsonObject();
        String code = q.str("auth_code"), method = code.matches("1[0-5]\\d{16}") ? "1" : code.matches("(2[5-9]|30)\\d{14,22}") ? "2" : "";
        long fen = q.str("order_amt").matches("\\d{1,10}") ? Long.parseLong(q.str("order_amt")) : 0;
        r.addProperty("result_code", method.isEmpty() || fen <= 0 ? "100001" : "000000");
        r.addProperty("result_msg", method.isEmpty() ? "无效的付款码" : fen <= 0 ? "请输入有效金额" : "预授权成功");
        r.addProperty("pay_orderno", "");
        if (!StandIn.str(r, "result_code").equals("000000")) return r;
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("PayFuiouTradeNo", "71" + now);
        o.addProperty("PayOutTradeNo", "PA" + now + orders().size());
        SignIn.copy(o, c, "merchant_id");
        o.addProperty("StoreId", StandIn.str(c, "stores_id"));
        o.addProperty("CashId", StandIn.str(c, "cash_id"));
        o.addProperty("OrderAmt", BigDecimal.valueOf(fen, 2));
        o.addProperty("FinishAmt", 0);
        o.addProperty("PreAuthPayMethod", method);
        o.addProperty("PreAuthOrderState", "1");
        o.addProperty("PayDateTime", LocalDateTime.now().format(Payments.TIME));
        o.addProperty("PreAuthDateTime", "");
        o.addProperty("PreAuthOutTradeNo", "");
        o.addProperty("TransactionId", (method.equals("1") ? "42" : "20") + now);
        o.addProperty("BuyerId", code.substring(0, 4) + "****" + code.substring(code.length() - 4));
        o.addProperty("ClientType", q.str("client_type"));
        o.addProperty("Note", q.str("goods_desc"));
        orders().add(o);
        r.addProperty("pay_orderno", StandIn.str(o, "PayFuiouTradeNo"));
        return r;
    }

    /** ResultPreOrderDetail: the record with its names, times in the ISO form the app splits at "T". */
    static JsonElement detail(JsonObject o) {
        JsonObject r = o.deepCopy();
        r.addProperty("CashName", StandIn.str(Home.cashier(StandIn.str(o, "CashId")), "cash_name"));
        r.addProperty("StoreName", StandIn.str(StandIn.find("stores", "stores_id", StandIn.str(o, "StoreId")), "stores_name"));
        r.addProperty("UserAliasName", StandIn.str(StandIn.find("merchants", "merchant_id", StandIn.str(o, "merchant_id")), "alias_name"));
        for (String k : new String[] {"PayDateTime", "PreAuthDateTime"}) r.addProperty(k, StandIn.str(o, k).replace(' ', 'T'));
        return r;
    }

    /** ResultPreAuthCancel: completes (state 3, FinishAmt) or cancels (state 2, the refund password) a pre-authorised record. */
    static JsonElement settle(StandIn.Req q, String state) {
        JsonObject o = own(q.str("OrigOrderNo"), q.str("CasherId")), c = Home.cashier(q.str("CasherId")), r = new JsonObject();
        BigDecimal amt = state.equals("3") && q.str("FinishAmt").matches("\\d+(\\.\\d{1,2})?") ? new BigDecimal(q.str("FinishAmt")) : BigDecimal.ZERO;
        String msg = !StandIn.str(o, "PreAuthOrderState").equals("1") ? "该订单不是预授权状态"
                : state.equals("2") && !c.get("is_refund").getAsBoolean() ? "暂无退款权限"
                : state.equals("2") && !StandIn.str(c, "refund_password").equals(q.str("Password")) ? "退款密码错误"
                : state.equals("3") && (amt.signum() <= 0 || amt.compareTo(o.get("OrderAmt").getAsBigDecimal()) > 0) ? "完成金额不能大于原预授权金额" : "";
        r.addProperty("IsSuccess", msg.isEmpty());
        r.addProperty("Msg", msg.isEmpty() ? (state.equals("3") ? "完成预授权成功" : "撤销预授权成功") : msg);
        if (!msg.isEmpty()) return r;
        o.addProperty("PreAuthOrderState", state);
        if (state.equals("3")) {
            o.addProperty("FinishAmt", amt);
            o.addProperty("Note", q.str("Note"));
        }
        o.addProperty("PreAuthOutTradeNo", (state.equals("3") ? "PF" : "PC") + System.currentTimeMillis());
        o.addProperty("PreAuthDateTime", LocalDateTime.now().format(Payments.TIME));
        return r;
    }

    /** ResultPreAuthOrderList: the records the cashier may see that pass the filter, by day, newest first, with counts by state. */
    static JsonElement list(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("LoginCasherId"));
        String type = StandIn.str(c, "cash_type");
        String mine = type.equals("6") ? "merchant_id" : type.equals("3") ? "StoreId" : "CashId";
        String value = StandIn.str(c, type.equals("6") ? "merchant_id" : type.equals("3") ? "stores_id" : "cash_id");
        String state = q.str("PreAuthOrderState"), method = q.str("PreAuthPayMethod"), min = q.str("OrderAmountMin"), max = q.str("OrderAmountMax");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : orders()) {
            JsonObject o = e.getAsJsonObject();
            BigDecimal amount = o.get("OrderAmt").getAsBigDecimal();
            if (!StandIn.str(o, mine).equals(value)
                    || !(state.isEmpty() || state.equals("0") || state.equals(StandIn.str(o, "PreAuthOrderState")))
                    || !(method.isEmpty() || method.equals("0") || method.equals(StandIn.str(o, "PreAuthPayMethod")))
                    || !(q.str("StoresId").isEmpty() || q.str("StoresId").equals(StandIn.str(o, "StoreId")))
                    || !(q.str("CasherId").isEmpty() || q.str("CasherId").equals(StandIn.str(o, "CashId")))
                    || !min.isEmpty() && amount.compareTo(new BigDecimal(min)) < 0
                    || !max.isEmpty() && amount.compareTo(new BigDecimal(max)) > 0
                    || StandIn.str(o, "PayDateTime").compareTo(q.str("StartTime")) < 0
                    || !q.str("EndTime").isEmpty() && StandIn.str(o, "PayDateTime").compareTo(q.str("EndTime")) > 0) continue;
            rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> StandIn.str(o, "PayDateTime")).reversed());
        JsonArray days = new JsonArray();
        JsonArray counts = new JsonArray();
        for (String s : new String[] {"1", "2", "3"}) {
            JsonObject n = new JsonObject();
            n.addProperty("Count", String.valueOf(rows.stream().filter(o -> StandIn.str(o, "PreAuthOrderState").equals(s)).count()));
            n.addProperty("PreAuthOrderState", Integer.parseInt(s));
            counts.add(n);
        }
        for (JsonObject o : rows) {
            String day = StandIn.str(o, "PayDateTime").substring(0, 10);
            if (days.size() == 0 || !StandIn.str(days.get(days.size() - 1).getAsJsonObject(), "GroupData").startsWith(day)) {
                JsonObject d = new JsonObject();
                d.addProperty("GroupData", day + "T00:00:00");
                d.add("PreAuthOrderListOutputModels", new JsonArray());
                days.add(d);
            }
            JsonObject row = new JsonObject();
            SignIn.copy(row, o, "PayFuiouTradeNo", "PayOutTradeNo");
            row.add("OrderAmount", o.get("OrderAmt"));
            row.add("FinishAmount", o.get("FinishAmt"));
            row.addProperty("CasherName", StandIn.str(Home.cashier(StandIn.str(o, "CashId")), "cash_name"));
            row.addProperty("PaymentMethod", Integer.parseInt(StandIn.str(o, "PreAuthPayMethod")));
            row.addProperty("PreAuthDate", StandIn.str(o, "PayDateTime").replace(' ', 'T'));
            row.addProperty("PreAuthOrderState", Integer.parseInt(StandIn.str(o, "PreAuthOrderState")));
            days.get(days.size() - 1).getAsJsonObject().getAsJsonArray("PreAuthOrderListOutputModels").add(row);
        }
        JsonObject r = new JsonObject();
        r.add("OrderListOutputModels", days);
        r.add("TradeStatisticsOutputModels", counts);
        return r;
    }
}

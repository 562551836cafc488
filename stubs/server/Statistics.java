// Stand-in routes for the statistics screens: a day's merchant figures with the seven days up to it, a month's
// takings day by day (the calendar), the per-store and per-cashier summaries for a filter, and the cashier
// drop-down of that filter. All are counted from the recorded orders (Home.orders()) and refunds (Orders.refunds()),
// so a payment or a refund made earlier shows in them.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class Statistics {
    static void register() {
        StandIn.GATEWAY.put("api.dailypay.bankorder.merchantstatisticsforday", Statistics::day);
        StandIn.GATEWAY.put("api.dailypay.bankorder.merchantstatisticsformonthfee", Statistics::month);
        StandIn.REST.put("api.paygate.example /api/bankorderv2/storesummary", q -> summary(q, "store"));
        StandIn.REST.put("api.paygate.example /api/bankorderv2/cashsummary", q -> summary(q, "cash"));
        StandIn.GATEWAY.put("api.dailypay.cashiers.getdropcashier", q -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : cashiersOf(Home.cashier(q.str("login_cashid")))) {
                JsonObject item = new JsonObject();
                item.addProperty("cashid", StandIn.str(c, "cash_id"));
                item.addProperty("cash_name", StandIn.str(c, "cash_name"));
                list.add(item);
            }
            JsonObject r = new JsonObject();
            r.add("cash_data", list);
            return r;
        });
    }

    /** The cashiers a cashier may count: the merchant's for the boss, the store's for its manager, else themselves. */
    static List<JsonObject> cashiersOf(JsonObject me) {
        String type = StandIn.str(me, "cash_type");
        String field = type.equals("6") ? "merchant_id" : type.equals("3") ? "stores_id" : "cash_id";
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : StandIn.state.getAsJsonArray("cashiers")) {
            if (StandIn.str(e.getAsJsonObject(), field).equals(StandIn.str(me, field))) r.add(e.getAsJsonObject());
        }
        return r;
    }

    /** The entries whose time field falls on the day (yyyy-MM-dd). */
    static List<JsonObject> on(List<JsonObject> all, String field, String day) {
        List<JsonObject> r = new ArrayList<>(all);
        r.removeIf(o -> !StandIn.str(o, field).startsWith(day));
        return r;
    }

    static BigDecimal sum(List<JsonObject> all, String field) {
        BigDecimal r = BigDecimal.ZERO.setScale(2);
        for (JsonObject o : all) r = r.add(new BigDecimal(StandIn.str(o, field).isEmpty() ? "0" : StandIn.str(o, field)));
        return r;
    }

    /** ResultMerchantStatisticsForDay: the paid orders of the day the cashier may see, the refunds made on it, and the seven days up to it. */
    static JsonElement day(StandIn.Req q) {
        List<JsonObject> orders = Home.paidOrders(Home.cashier(q.str("cash_id"))), refunds = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        orders.forEach(o -> seen.add(StandIn.str(o, "out_trade_no")));
        for (JsonElement e : Orders.refunds()) {
            if (seen.contains(StandIn.str(e.getAsJsonObject(), "out_trade_no"))) refunds.add(e.getAsJsonObject());
        }
        LocalDate date = LocalDate.parse(q.str("order_date"));
        List<JsonObject> paid = on(orders, "pay_time", date.toString()), back = on(refunds, "refund_time", date.toString());
        List<JsonObject> cash = new ArrayList<>(paid), cashBack = new ArrayList<>(back);
        cash.removeIf(o -> !StandIn.str(o, "pay_type").equals("6"));
        cashBack.removeIf(o -> !StandIn.str(o, "pay_type").equals("6"));
        BigDecimal total = sum(paid, "total_fee"), receipt = sum(paid, "amount"), refunded = sum(back, "refund_fee");
        JsonObject r = new JsonObject();
        r.addProperty("total_fee", total);
        r.addProperty("total_count", paid.size());
        r.addProperty("receipt_amount", receipt);
        r.addProperty("discount_amount", total.subtract(receipt));
        r.addProperty("commission_balance", sum(paid, "poundage"));
        r.addProperty("average_fee", paid.isEmpty() ? BigDecimal.ZERO : receipt.divide(BigDecimal.valueOf(paid.size()), 2, RoundingMode.HALF_UP));
        // no payer is recorded beyond the order: each paid order is one visit
        r.addProperty("people_number", paid.size());
        r.addProperty("refund_count", back.size());
        r.addProperty("refund_fee", sum(back, "origin_refund_fee"));
        r.addProperty("refund_total_fee", refunded);
        r.addProperty("net_money", receipt.subtract(refunded));
        r.addProperty("cash_total_amount", sum(cash, "amount"));
        r.addProperty("cash_refund_amount", sum(cashBack, "refund_fee"));
        JsonArray fees = new JsonArray(), counts = new JsonArray(), people = new JsonArray();
        for (LocalDate d = date.minusDays(6); !d.isAfter(date); d = d.plusDays(1)) {
            List<JsonObject> those = on(orders, "pay_time", d.toString());
            fees.add(entry(d, "total_fee", sum(those, "total_fee")));
            counts.add(entry(d, "total_count", those.size()));
            people.add(entry(d, "order_people_number", those.size()));
        }
        r.add("array_order_fee", fees);
        r.add("array_order_count", counts);
        r.add("array_order_peope_number", people);
        return r;
    }

    static JsonObject entry(LocalDate d, String field, Number value) {
        JsonObject e = new JsonObject();
        e.addProperty("order_date", d.toString());
        e.addProperty(field, value);
        return e;
    }

    /** ResultMerchantMonthFee: the order total of each day of the month (date_month begins yyyy-MM) up to today. */
    static JsonElement month(StandIn.Req q) {
        List<JsonObject> orders = Home.paidOrders(Home.cashier(q.str("cash_id")));
        YearMonth month = YearMonth.parse(q.str("date_month").substring(0, 7));
        JsonArray days = new JsonArray();
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            JsonObject e = new JsonObject();
            e.addProperty("order_date", d.toString());
            e.addProperty("total_fee", sum(on(orders, "pay_time", d.toString()), "total_fee").toPlainString());
            days.add(e);
        }
        JsonObject r = new JsonObject();
        r.add("array_month", days);
        return r;
    }

    /**
     * ResultStoreCountList / ResultCashCountList: the order list's rows for the filter (Orders.list: payments, and
     * refunds as their own rows) by store, or by collecting / refunding cashier, each with its figures, and their total.
     */
    static JsonElement summary(StandIn.Req q, String by) {
        StandIn.Req f = new StandIn.Req();
        String[][] keys = {{"login_cashid", "cash_id"}, {"state", "pay_order_state"}, {"order_type", "pay_order_type"},
                {"stores_id", "search_store_id"}, {"cash_id", "search_cash_id"}, {"pay_start_time", "pay_start_time"}, {"pay_end_time", "pay_end_time"}};
        for (String[] k : keys) f.body.addProperty(k[0], q.str(k[1]));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement d : Orders.list(f).getAsJsonObject().getAsJsonArray("orderDataFather")) {
            d.getAsJsonObject().getAsJsonArray("orderDataChild").forEach(e -> rows.add(e.getAsJsonObject()));
        }
        JsonObject me = Home.cashier(q.str("cash_id"));
        List<JsonObject> groups = new ArrayList<>();
        if (by.equals("store")) Stores.storesOf(me).forEach(s -> groups.add(s.getAsJsonObject()));
        else groups.addAll(cashiersOf(me));
        String id = by.equals("store") ? "stores_id" : "cash_id", wanted = q.str(by.equals("store") ? "search_store_id" : "search_cash_id");
        JsonArray list = new JsonArray();
        List<JsonObject> counted = new ArrayList<>();
        for (JsonObject g : groups) {
            if (!wanted.isEmpty() && !wanted.equals("-1") && !wanted.equals(StandIn.str(g, id))) continue;
            List<JsonObject> own = new ArrayList<>(rows);
            own.removeIf(r -> !StandIn.str(r, id).equals(StandIn.str(g, id)));
            counted.addAll(own);
            JsonObject item = new JsonObject();
            item.addProperty(by.equals("store") ? "storeID" : "cashId", StandIn.str(g, id));
            item.addProperty(by + "Name", StandIn.str(g, by.equals("store") ? "stores_name" : "cash_name"));
            // orderFee -> storeFee / cashFee, receiptNum -> storeReceiptNum / cashReceiptNum, ...
            for (var t : Orders.totals(own, "").entrySet()) {
                String k = t.getKey().startsWith("order") ? t.getKey().substring(5) : Character.toUpperCase(t.getKey().charAt(0)) + t.getKey().substring(1);
                item.add(by + k, t.getValue());
            }
            list.add(item);
        }
        JsonObject r = Orders.totals(counted, "");
        r.add(by.equals("store") ? "storesList" : "cashList", list);
        return r;
    }
}

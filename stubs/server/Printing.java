// Stand-in routes for printing: the order detail a ticket is printed from (ResultOrderDetail, from the
// shared orders with their store's and cashier's names), and the cloud printing of an order off a POS
// terminal (kept in "cloud_prints").

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

class Printing {
    static void register() {
        StandIn.REST.put("api.paygate.example /api/bankorderv2/getdetail", Printing::detail);
        StandIn.REST.put("api.paygate.example /api/bankorderv2/print", q -> {
            order(q);
            if (!StandIn.state.has("cloud_prints")) StandIn.state.add("cloud_prints", new JsonArray());
            StandIn.state.getAsJsonArray("cloud_prints").add(q.body);
            return new JsonPrimitive(true);
        });
    }

    /** The merchant's order of that number. */
    static JsonObject order(StandIn.Req q) {
        for (JsonElement e : Home.orders()) {
            JsonObject o = e.getAsJsonObject();
            if (StandIn.str(o, "out_trade_no").equals(q.str("out_trade_no")) && StandIn.str(o, "merchant_id").equals(q.str("merchant_id"))) return o;
        }
        throw new StandIn.Fail("订单不存在");
    }

    static JsonElement detail(StandIn.Req q) {
        JsonObject d = order(q).deepCopy();
        JsonObject store = StandIn.find("stores", "stores_id", StandIn.str(d, "stores_id"));
        JsonObject cashier = StandIn.find("cashiers", "cash_id", StandIn.str(d, "cash_id"));
        d.addProperty("stores_name", store == null ? "" : StandIn.str(store, "stores_name"));
        d.addProperty("cash_name", cashier == null ? "" : StandIn.str(cashier, "cash_name"));
        BigDecimal discount = new BigDecimal(StandIn.str(d, "total_fee")).subtract(new BigDecimal(StandIn.str(d, "amount")));
        d.addProperty("discountAmount", discount.toPlainString());
        d.addProperty("can_refund_fee", new BigDecimal(StandIn.str(d, "amount")).subtract(new BigDecimal(StandIn.str(d, "refundTotalFee"))).toPlainString());
        d.addProperty("payType", StandIn.str(d, "pay_type"));
        return d;
    }
}

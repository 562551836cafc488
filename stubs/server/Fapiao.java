// Stand-in routes for electronic invoices (fapiao) at payment time: the invoice goods a cashier's merchant has set up,
// and the invoice title a scanned title code names (the "fapiao_titles" the codes stand for). The payment itself,
// with the goods and title the cashier chose, is recorded by Payments' barcodepay on its order.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Fapiao {
    static void register() {
        StandIn.REST.put("api.merchant.example /api/shop/getfapiaogoods", Fapiao::goods);
        StandIn.REST.put("api.invoice-service.example /api/shop/getfapiaotitle", Fapiao::title);
    }

    /** The merchant's invoice goods (FapiaoGoodsModels); none unless it issues invoices. */
    static JsonElement goods(StandIn.Req q) {
        String merchantId = StandIn.str(Home.cashier(q.str("loginCashId")), "merchant_id");
        JsonArray list = new JsonArray();
        if (!StandIn.find("merchants", "merchant_id", merchantId).get("IsOpenFapiao").getAsBoolean()) return list;
        for (JsonElement e : StandIn.state.getAsJsonArray("fapiao_goods")) {
            JsonObject g = e.getAsJsonObject(), r = new JsonObject();
            if (!StandIn.str(g, "merchant_id").equals(merchantId)) continue;
            SignIn.copy(r, g, "Id", "Name", "Price");
            list.add(r);
        }
        return list;
    }

    /** ResultFapiaoTitle of the title the scanned code stands for. */
    static JsonElement title(StandIn.Req q) {
        Home.cashier(q.str("LoginCashId"));
        JsonObject t = StandIn.find("fapiao_titles", "code", q.str("Text"), "无法识别的发票抬头"), r = new JsonObject();
        SignIn.copy(r, t, "BuyerType", "TitleName", "TitleNo");
        return r;
    }
}

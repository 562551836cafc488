// Stand-in routes for the merchant's remittances: a day's remittance settles that day's paid orders (Home.orders(),
// less refunds and each order's poundage) to the merchant's settlement card (bank_cards), and is kept in the
// "remits" list beside the seeded ones, which the history (Home.remits) lists. A day still running is remitted
// (state 3); an earlier day's remittance has reached the card (state 1). seed-remittance.json adds a day remitted twice.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Remittance {
    static void register() {
        StandIn.GATEWAY.put("api.dailypay.bankremit.getinfo", Remittance::info);
    }

    /** Brings the merchant's settled remittances up to date with its paid orders, a remittance per day. */
    static void settle(String merchantId) {
        Map<String, BigDecimal> days = new TreeMap<>();
        for (JsonElement e : Home.orders()) {
            JsonObject o = e.getAsJsonObject();
            if (!Home.PAID.contains(StandIn.str(o, "state")) || !StandIn.str(o, "merchant_id").equals(merchantId)) continue;
            String poundage = StandIn.str(o, "poundage");
            days.merge(StandIn.str(o, "pay_time").substring(0, 10), new BigDecimal(StandIn.str(o, "amount"))
                    .subtract(new BigDecimal(StandIn.str(o, "refundTotalFee"))).subtract(new BigDecimal(poundage.isEmpty() ? "0" : poundage)), BigDecimal::add);
        }
        JsonObject card = StandIn.find("bank_cards", "merchant_id", merchantId);
        if (card == null) return;
        days.forEach((day, net) -> {
            String no = "RM" + day.replace("-", "") + merchantId;
            JsonObject remit = StandIn.find("remits", "order_no", no);
            if (remit == null) {
                remit = new JsonObject();
                remit.addProperty("Id", no);
                remit.addProperty("merchant_id", merchantId);
                remit.addProperty("merchant_name", StandIn.str(StandIn.find("merchants", "merchant_id", merchantId), "merchant_name"));
                remit.addProperty("order_no", no);
                remit.addProperty("remit_date", day + " 23:30:00");
                remit.addProperty("bank_name", StandIn.str(card, "bankcard_name"));
                remit.addProperty("settle_acnt_nm", StandIn.str(card, "profit_man"));
                remit.addProperty("settle_acnt_no", StandIn.str(card, "bank_card_number"));
                remit.addProperty("channel_name", "日结打款");
                remit.addProperty("failed_reason", "");
                remit.addProperty("remark", "");
                StandIn.state.getAsJsonArray("remits").add(remit);
            }
            remit.addProperty("amount", net.setScale(2).toPlainString());
            remit.addProperty("state", day.equals(LocalDate.now().toString()) ? 3 : 1);
        });
    }

    /** A list of ResultMerchantRemitList: the merchant's remittances made on the day asked, in the order they were made. */
    static JsonElement info(StandIn.Req q) {
        String merchantId = q.str("merchant_id"), day = q.str("remit_date");
        if (StandIn.find("merchants", "merchant_id", merchantId) == null) throw new StandIn.Fail("商户不存在");
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) throw new StandIn.Fail("打款日期格式不正确");
        settle(merchantId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandIn.state.getAsJsonArray("remits")) {
            JsonObject remit = e.getAsJsonObject();
            if (StandIn.str(remit, "merchant_id").equals(merchantId) && StandIn.str(remit, "remit_date").startsWith(day)) found.add(remit);
        }
        found.sort(Comparator.comparing((JsonObject remit) -> StandIn.str(remit, "remit_date")));
        JsonArray r = new JsonArray();
        found.forEach(r::add);
        return r;
    }
}

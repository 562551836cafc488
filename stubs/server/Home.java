// Stand-in routes for the main screen's four tabs: the home summary and new-order notices (from the orders),
// banner ads and their clicks, the customer-service URL, the member and pre-auth flags, the marketing
// activities, system notices and remittance notices, and the push registration log.
// Orders (seed-home.json "orders") carry the order beans' field names; their seeded pay_time may be
// "today HH:mm:ss" or "today-N HH:mm:ss", made a date by orders() once per seed: read them through orders().

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Home {
    static final Pattern SEEDED_DAY = Pattern.compile("today(?:-(\\d+))?( .*)");
    /** Order states (TypeConvert.getState) of an order that was paid: paid with a refund (in part or in full), paid. */
    static final List<String> PAID = List.of("8", "10");

    static void register() {
        StandIn.REST.put("api.paygate.example /api/bankorderv2/summary", Home::summary);
        StandIn.REST.put("api.paygate.example /api/customer/getserviceurl", Home::serviceUrl);
        StandIn.REST.put("api.paygate.example /api/member/permission", Home::memberPermission);
        StandIn.GATEWAY.put("api.dailypay.bankorder.getordernoticelist", Home::orderNotices);
        StandIn.GATEWAY.put("api.dailypay.appadvert.getadvert", Home::adverts);
        StandIn.GATEWAY.put("api.dailypay.appadvert.clickadvert", Home::clickAdvert);
        StandIn.GATEWAY.put("api.dailypay.user.preauthbutton", q -> new JsonPrimitive(settings(q.str("UserId")).get("PreAuthButton").getAsBoolean()));
        StandIn.GATEWAY.put("api.dailypay.helpcenter.notices", Home::notices);
        StandIn.GATEWAY.put("api.dailypay.bankremit.getmerchantremitlist", Home::remits);
        StandIn.GATEWAY.put("api.dailypay.user.addjpushregisterlog", q -> {
            StandIn.state.getAsJsonArray("jpush_logs").add(q.body);
            return new JsonPrimitive(true);
        });
    }

    static JsonArray orders() {
        JsonArray orders = StandIn.state.getAsJsonArray("orders");
        for (JsonElement e : orders) {
            Matcher m = SEEDED_DAY.matcher(StandIn.str(e.getAsJsonObject(), "pay_time"));
            if (m.matches()) {
                LocalDate day = LocalDate.now().minusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1)));
                e.getAsJsonObject().addProperty("pay_time", day + m.group(2));
            }
        }
        return orders;
    }

    /** The paid orders a cashier may see, newest first: a boss the merchant's, a store manager the store's, a cashier their own. */
    static List<JsonObject> paidOrders(JsonObject cashier) {
        String type = StandIn.str(cashier, "cash_type");
        String field = type.equals("6") ? "merchant_id" : type.equals("3") ? "stores_id" : "cash_id";
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : orders()) {
            JsonObject o = e.getAsJsonObject();
            if (PAID.contains(StandIn.str(o, "state")) && StandIn.str(o, field).equals(StandIn.str(cashier, field))) r.add(o);
        }
        r.sort(Comparator.comparing((JsonObject o) -> StandIn.str(o, "pay_time")).reversed());
        return r;
    }

    static JsonObject cashier(String cashId) {
        return StandIn.find("cashiers", "cash_id", cashId, "收银员不存在");
    }

    static JsonObject settings(String merchantId) {
        return StandIn.find("merchant_settings", "merchant_id", merchantId, "商户不存在");
    }

    /** ResultPageSummary: today's paid orders and their net takings (received less refunded). */
    static JsonElement summary(StandIn.Req q) {
        int count = 0;
        BigDecimal net = BigDecimal.ZERO;
        for (JsonObject o : paidOrders(cashier(q.str("login_cashid")))) {
            if (!StandIn.str(o, "pay_time").startsWith(LocalDate.now().toString())) continue;
            count++;
            net = net.add(new BigDecimal(StandIn.str(o, "amount"))).subtract(new BigDecimal(StandIn.str(o, "refundTotalFee")));
        }
        JsonObject r = new JsonObject();
        r.addProperty("todayOrderFee", net.setScale(2).toPlainString());
        r.addProperty("todayOrderNum", String.valueOf(count));
        return r;
    }

    /** A list of ResultOrderNoticeList: the cashier's paid orders, newest first, a page at a time. */
    static JsonElement orderNotices(StandIn.Req q) {
        JsonArray r = new JsonArray();
        for (JsonObject o : page(paidOrders(cashier(q.str("login_cashid"))), q.str("page_index"), q.str("page_size"))) {
            JsonObject n = new JsonObject();
            n.addProperty("amount", new BigDecimal(StandIn.str(o, "amount")));
            n.addProperty("merchantId", StandIn.str(o, "merchant_id"));
            n.addProperty("orderNo", StandIn.str(o, "out_trade_no"));
            n.addProperty("payTime", StandIn.str(o, "pay_time"));
            n.addProperty("payType", Integer.parseInt(StandIn.str(o, "pay_type")));
            n.addProperty("state", Integer.parseInt(StandIn.str(o, "state")));
            r.add(n);
        }
        return r;
    }

    /** ResultAdvertList: the banners for the audience asked (showTarget 1 merchants, 2 OEM merchants). */
    static JsonElement adverts(StandIn.Req q) {
        JsonArray list = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("adverts")) {
            if (StandIn.str(e.getAsJsonObject(), "showTarget").equals(q.str("showTarget"))) list.add(e);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.addProperty("total_count", list.size());
        return r;
    }

    /** Each click is kept as the clicking cashier's id under the advert id. */
    static JsonElement clickAdvert(StandIn.Req q) {
        if (StandIn.find("adverts", "id", q.str("advertId")) == null) throw new StandIn.Fail("广告不存在");
        JsonObject clicks = StandIn.state.getAsJsonObject("advert_clicks");
        if (!clicks.has(q.str("advertId"))) clicks.add(q.str("advertId"), new JsonArray());
        clicks.getAsJsonArray(q.str("advertId")).add(q.str("objectId"));
        return new JsonPrimitive(true);
    }

    /** ResultServiceUrl: the customer-service page, told who asks. */
    static JsonElement serviceUrl(StandIn.Req q) {
        JsonObject c = cashier(q.str("CashId"));
        JsonObject r = new JsonObject();
        r.addProperty("ServiceUrl", StandIn.str(StandIn.state.getAsJsonObject("customer_service"), "url")
                + "?merchantid=" + StandIn.str(c, "merchant_id") + "&cashid=" + StandIn.str(c, "cash_id"));
        return r;
    }

    /** ResultAliSet: the member-card flags of the cashier's merchant. */
    static JsonElement memberPermission(StandIn.Req q) {
        JsonObject r = new JsonObject();
        SignIn.copy(r, settings(StandIn.str(cashier(q.str("cash_id")), "merchant_id")), "HasMemberCard", "HasMemberStoreCard", "IsShowMemberStoreOrder");
        return r;
    }


    /** ResultNotice: the system notices for the audience (user_flag 2 merchants, 4 OEM merchants), newest first. */
    static JsonElement notices(StandIn.Req q) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandIn.state.getAsJsonArray("notices")) {
            if (StandIn.str(e.getAsJsonObject(), "user_flag").equals(q.str("user_flag"))) found.add(e.getAsJsonObject());
        }
        found.sort(Comparator.comparing((JsonObject n) -> StandIn.str(n, "ReleaseTime")).reversed());
        JsonArray list = new JsonArray();
        page(found, q.str("page_index"), q.str("page_size")).forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.addProperty("total_count", found.size());
        return r;
    }

    /** A list of ResultMerchantRemitList days (newest first, a page of days at a time), each with its remittances in RemitInfo. */
    static JsonElement remits(StandIn.Req q) {
        Remittance.settle(q.str("UserId"));
        List<JsonObject> days = new ArrayList<>();
        for (JsonElement e : StandIn.state.getAsJsonArray("remits")) {
            JsonObject remit = e.getAsJsonObject();
            if (!StandIn.str(remit, "merchant_id").equals(q.str("UserId"))) continue;
            String day = StandIn.str(remit, "remit_date").substring(0, 10);
            JsonObject group = days.stream().filter(d -> StandIn.str(d, "DayTime").equals(day)).findFirst().orElse(null);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("DayTime", day);
                group.addProperty("TotalAmount", "0.00");
                group.add("RemitInfo", new JsonArray());
                days.add(group);
            }
            group.getAsJsonArray("RemitInfo").add(remit);
            group.addProperty("TransactionCount", group.getAsJsonArray("RemitInfo").size());
            group.addProperty("TotalAmount", new BigDecimal(StandIn.str(group, "TotalAmount")).add(new BigDecimal(StandIn.str(remit, "amount"))).toPlainString());
        }
        days.sort(Comparator.comparing((JsonObject d) -> StandIn.str(d, "DayTime")).reversed());
        JsonArray r = new JsonArray();
        page(days, q.str("PageIndex"), q.str("PageSize")).forEach(r::add);
        return r;
    }

    /** Page index (from 1) of the given size. */
    static List<JsonObject> page(List<JsonObject> all, String index, String size) {
        int n = Integer.parseInt(size), from = Math.min(all.size(), (Integer.parseInt(index) - 1) * n);
        return all.subList(from, Math.min(all.size(), from + n));
    }
}

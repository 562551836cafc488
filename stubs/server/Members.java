// Stand-in routes for the member screens: the member list with its filters, a member's details and edit,
// recharging a stored-value card and refunding its balance (checked against the cashier's refund password),
// the member orders those make (listed by day with their sums, and in detail), the member figures and the cashier's recharge code.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;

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
            JsonObject o = order(q.str("orderTradeNo"), q.str("userId")), r = new JsonObject();
            for (String[] k : new String[][]{{"Balance", "balance"}, {"CardNo", "cardNo"}, {"GiveAmt", "giveAmount"},
                    {"OrderTradeNo", "orderTradeNo"}, {"OrderTradeTime", "tradeTime"}, {"RechargeAmt", "totalAmount"}}) r.add(k[0], o.get(k[1]));
            return r;
        });
        StandIn.REST.put(PAY + "/api/memberstoreorder/getlist", Members::orders);
        StandIn.REST.put(PAY + "/api/alipaycard/getmarketingdata", Members::marketingData);
        StandIn.REST.put("api-service.example /api/memberstore/getcode", Members::rechargeCode);
        StandIn.REST.put(PAY + "/api/memberstoreorder/getorderdetail", Members::orderDetail);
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
        dated(m, "createTime");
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
        JsonObject c = Home.cashier(q.str("cashId"));
        if (!StandIn.str(c, "merchant_id").equals(q.str("userId"))) throw new StandIn.Fail("收银员不存在");
        if (!StandIn.str(c, "refund_password").equals(q.str("refundPassWord"))) throw new StandIn.Fail("退款密码错误");
        return c;
    }

    /** A member order (type 1 recharge, 3 consumption, 4 its refund, 5 the balance refunded) with the balance after it. */
    static JsonObject order(String userId, String cashId, JsonObject m, int type, BigDecimal amount, BigDecimal give) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject o = new JsonObject();
        o.addProperty("orderTradeNo", (type == 1 ? "MR" : "MT") + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", StandIn.state.getAsJsonArray("member_orders").size() + 1));
        o.addProperty("userId", userId);
        o.addProperty("cardNo", StandIn.str(m, "cardNo"));
        o.addProperty("cashId", cashId);
        o.addProperty("storeId", StandIn.str(Home.cashier(cashId), "stores_id"));
        o.addProperty("type", type);
        o.addProperty("totalAmount", money(amount));
        o.addProperty("giveAmount", money(give));
        o.addProperty("receiptAmount", money(amount));
        o.addProperty("discountAmount", "0.00");
        o.addProperty("tradeState", "1");
        o.addProperty("balance", money(balance(m)));
        o.addProperty("tradeTime", now.format(TIME));
        StandIn.state.getAsJsonArray("member_orders").add(o);
        return o;
    }

    /** The answer of a recharge or balance refund: the order's number. */
    static JsonObject tradeNo(JsonObject o) {
        JsonObject r = new JsonObject();
        r.add("OrderTradeNo", o.get("orderTradeNo"));
        return r;
    }

    /** The member orders, the seed's "today[-N] HH:mm:ss" turned into dates. */
    static List<JsonObject> memberOrders() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : StandIn.state.getAsJsonArray("member_orders")) {
            dated(e.getAsJsonObject(), "tradeTime");
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    /** The time in the field, a seeded "today[-N] HH:mm:ss" turned into its date first. */
    static String dated(JsonObject o, String field) {
        Matcher d = Home.SEEDED_DAY.matcher(StandIn.str(o, field));
        if (d.matches()) o.addProperty(field, LocalDate.now().minusDays(d.group(1) == null ? 0 : Long.parseLong(d.group(1))) + d.group(2));
        return StandIn.str(o, field);
    }

    /** ResultMemberData: the merchant's members and balances, the members added yesterday and this month, yesterday's
     *  card payments (amount, members paying), each compared with the day before. */
    static JsonElement marketingData(StandIn.Req q) {
        String id = q.str("userId"), yesterday = LocalDate.now().minusDays(1).toString(), before = LocalDate.now().minusDays(2).toString();
        int total = 0, month = 0, added = 0, addedBefore = 0;
        BigDecimal stored = BigDecimal.ZERO, paid = BigDecimal.ZERO, paidBefore = BigDecimal.ZERO;
        for (JsonElement e : StandIn.state.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (!StandIn.str(m, "userId").equals(id)) continue;
            String created = dated(m, "createTime");
            total++;
            stored = stored.add(balance(m));
            if (created.startsWith(LocalDate.now().toString().substring(0, 7))) month++;
            if (created.startsWith(yesterday)) added++;
            if (created.startsWith(before)) addedBefore++;
        }
        HashSet<String> payers = new HashSet<>(), payersBefore = new HashSet<>();
        for (JsonObject o : memberOrders()) {
            if (!StandIn.str(o, "userId").equals(id) || o.get("type").getAsInt() != 3) continue;
            if (StandIn.str(o, "tradeTime").startsWith(yesterday)) {
                paid = paid.add(amount(StandIn.str(o, "totalAmount")));
                payers.add(StandIn.str(o, "cardNo"));
            } else if (StandIn.str(o, "tradeTime").startsWith(before)) {
                paidBefore = paidBefore.add(amount(StandIn.str(o, "totalAmount")));
                payersBefore.add(StandIn.str(o, "cardNo"));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("memberTotalCount", String.valueOf(total));
        r.addProperty("monthMemberAddedCount", String.valueOf(month));
        r.addProperty("memberAddedCount", String.valueOf(added));
        r.addProperty("preCompareAddedCount", String.valueOf(added - addedBefore));
        r.addProperty("storeAmount", money(stored));
        r.addProperty("tradeTotalAmount", money(paid));
        r.addProperty("preCompareTotalAmount", money(paid.subtract(paidBefore)));
        r.addProperty("tradeTotalCount", String.valueOf(payers.size()));
        r.addProperty("preCompareTotalCount", String.valueOf(payers.size() - payersBefore.size()));
        return r;
    }

    /** ResultGetPaymentCode: the cashier's recharge code, a PNG (data URL) carrying the link a member opens to recharge. */
    static JsonElement rechargeCode(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cashId"));
        if (!Home.settings(StandIn.str(c, "merchant_id")).get("HasMemberStoreCard").getAsBoolean()) throw new StandIn.Fail("未开通储值卡");
        String link = "https://h5.member-portal.example/recharge?userId=" + StandIn.str(c, "merchant_id") + "&storeId=" + StandIn.str(c, "stores_id") + "&cashId=" + StandIn.str(c, "cash_id");
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 600);
        g.setColor(Color.BLACK);
        g.drawString(link, 20, 300);
        g.dispose();
        JsonObject r = new JsonObject();
        r.addProperty("image", "");
        r.addProperty("image2", "");
        r.addProperty("imageUrl", "data:image/png;base64," + StandIn.png(image));
        return r;
    }

    static JsonObject order(String tradeNo, String merchantId) {
        for (JsonObject o : memberOrders()) {
            if (StandIn.str(o, "orderTradeNo").equals(tradeNo) && StandIn.str(o, "userId").equals(merchantId)) return o;
        }
        throw new StandIn.Fail("订单不存在");
    }

    static final String[] KINDS = {"", "recharge", "", "consume", "refund", "refundBalance"};

    /** Adds the order to the sums: amount and count of its kind, and the gift a recharge gave. */
    static void sum(JsonObject sums, JsonObject o, String suffix) {
        String kind = KINDS[o.get("type").getAsInt()];
        sums.addProperty(kind + suffix + "Amount", money(amount(StandIn.str(sums, kind + suffix + "Amount")).add(amount(StandIn.str(o, "totalAmount")))));
        sums.addProperty(kind + suffix + "Count", sums.get(kind + suffix + "Count").getAsInt() + 1);
        if (!kind.equals("recharge") || amount(StandIn.str(o, "giveAmount")).signum() == 0) return;
        sums.addProperty("give" + suffix + "Amount", money(amount(StandIn.str(sums, "give" + suffix + "Amount")).add(amount(StandIn.str(o, "giveAmount")))));
        sums.addProperty("give" + suffix + "Count", sums.get("give" + suffix + "Count").getAsInt() + 1);
    }

    static JsonObject sums(String suffix) {
        JsonObject s = new JsonObject();
        for (String k : List.of("recharge", "consume", "refund", "refundBalance", "give")) {
            s.addProperty(k + suffix + "Amount", "0.00");
            s.addProperty(k + suffix + "Count", 0);
        }
        return s;
    }

    /** ArgMemberList: the merchant's orders in the time range and filters (type "0" all), by day newest first, with the sums of each day and of all. */
    static JsonElement orders(StandIn.Req q) {
        String from = q.str("startTime"), to = q.str("endTime"), type = q.str("type");
        JsonObject r = sums("Total");
        TreeMap<String, JsonObject> days = new TreeMap<>(Comparator.reverseOrder());
        List<JsonObject> found = memberOrders();
        found.sort(Comparator.comparing((JsonObject o) -> StandIn.str(o, "tradeTime")).reversed());
        for (JsonObject o : found) {
            String time = StandIn.str(o, "tradeTime");
            JsonObject m = StandIn.find("members", "cardNo", StandIn.str(o, "cardNo"));
            if (!StandIn.str(o, "userId").equals(q.str("userId")) || time.compareTo(from) < 0 || time.compareTo(to) > 0) continue;
            if (!type.isEmpty() && !type.equals("0") && !StandIn.str(o, "type").equals(type)) continue;
            if (!q.str("cardNo").isEmpty() && !StandIn.str(o, "cardNo").equals(q.str("cardNo"))
                    || !q.str("phone").isEmpty() && !StandIn.str(m, "phone").equals(q.str("phone"))
                    || !q.str("memberType").isEmpty() && !q.str("memberType").equals("0") && !StandIn.str(m, "memberType").equals(q.str("memberType"))
                    || !q.str("storeId").isEmpty() && !q.str("storeId").equals("-1") && !StandIn.str(o, "storeId").equals(q.str("storeId"))
                    || !q.str("cashId").isEmpty() && !StandIn.str(o, "cashId").equals(q.str("cashId"))
                    || !q.str("orderStartAmount").isEmpty() && amount(StandIn.str(o, "totalAmount")).compareTo(amount(q.str("orderStartAmount"))) < 0
                    || !q.str("orderEndAmount").isEmpty() && amount(StandIn.str(o, "totalAmount")).compareTo(amount(q.str("orderEndAmount"))) > 0) continue;
            JsonObject day = days.computeIfAbsent(time.substring(0, 10), d -> {
                JsonObject s = sums("");
                s.addProperty("time", d);
                s.add("storeList", new JsonArray());
                return s;
            });
            JsonObject row = o.deepCopy();
            row.addProperty("cashName", StandIn.str(Home.cashier(StandIn.str(o, "cashId")), "cash_name"));
            day.getAsJsonArray("storeList").add(row);
            sum(day, o, "");
            sum(r, o, "Total");
        }
        JsonArray list = new JsonArray();
        days.values().forEach(list::add);
        r.add("storeDate", list);
        return r;
    }

    /** ResultMemberOrderDetail of the merchant's order. */
    static JsonElement orderDetail(StandIn.Req q) {
        JsonObject o = order(q.str("orderTradeNo"), q.str("userId")), r = o.deepCopy();
        JsonObject m = StandIn.find("members", "cardNo", StandIn.str(o, "cardNo")), c = Home.cashier(StandIn.str(o, "cashId"));
        r.addProperty("cashName", StandIn.str(c, "cash_name"));
        r.addProperty("storeName", StandIn.str(StandIn.find("stores", "stores_id", StandIn.str(o, "storeId")), "stores_name"));
        r.addProperty("memberCardNo", StandIn.str(o, "cardNo"));
        r.addProperty("memberName", StandIn.str(m, "name"));
        r.addProperty("memberType", m.get("memberType").getAsInt());
        r.addProperty("payType", m.get("memberType").getAsInt());
        r.addProperty("type", StandIn.str(o, "type"));
        r.addProperty("deviceName", "");
        r.addProperty("originTradeNo", StandIn.str(o, "originTradeNo"));
        r.addProperty("remark", StandIn.str(o, "remark"));
        JsonArray refunds = new JsonArray();
        for (JsonObject f : refunds(o)) {
            JsonObject x = new JsonObject();
            for (String[] k : new String[][]{{"orderTradeNo", "orderTradeNo"}, {"orderTradeState", "tradeState"}, {"orderTradeTime", "tradeTime"}, {"totalAmount", "totalAmount"}}) x.add(k[0], f.get(k[1]));
            refunds.add(x);
        }
        BigDecimal left = canRefund(o);
        r.addProperty("refundTotalFee", money(amount(StandIn.str(o, "totalAmount")).subtract(left)));
        r.addProperty("canRefundFee", o.get("type").getAsInt() == 3 ? money(left) : "0.00");
        r.add("refundList", refunds);
        return r;
    }

    /** ResultOrderDetail of a member order, as the refund result shows it: a refund (type 4) as a state 7 record of its original. */
    static JsonElement bankDetail(JsonObject o) {
        JsonObject r = new JsonObject();
        for (String[] k : new String[][]{{"out_trade_no", "orderTradeNo"}, {"origin_no", "originTradeNo"}, {"total_fee", "totalAmount"}, {"amount", "receiptAmount"},
                {"pay_time", "tradeTime"}, {"stores_id", "storeId"}, {"cash_id", "cashId"}, {"remark", "remark"}}) r.addProperty(k[0], StandIn.str(o, k[1]));
        r.addProperty("cash_name", StandIn.str(Home.cashier(StandIn.str(o, "cashId")), "cash_name"));
        r.addProperty("stores_name", StandIn.str(StandIn.find("stores", "stores_id", StandIn.str(o, "storeId")), "stores_name"));
        r.addProperty("state", o.get("type").getAsInt() == 4 ? "7" : "10");
        r.addProperty("can_refund_fee", o.get("type").getAsInt() == 3 ? money(canRefund(o)) : "0.00");
        r.addProperty("pay_type", "4");
        r.addProperty("payType", "4");
        return r;
    }

    /** The refund orders (type 4) of a consumption order. */
    static List<JsonObject> refunds(JsonObject o) {
        List<JsonObject> r = memberOrders();
        r.removeIf(f -> !StandIn.str(f, "originTradeNo").equals(StandIn.str(o, "orderTradeNo")));
        return r;
    }

    /** What is left to refund of a consumption order: its amount less its refunds. */
    static BigDecimal canRefund(JsonObject o) {
        BigDecimal left = amount(StandIn.str(o, "totalAmount"));
        for (JsonObject f : refunds(o)) left = left.subtract(amount(StandIn.str(f, "totalAmount")));
        return left;
    }

    /** The merchant's consumption order by its number, or null: a member order is refunded through the orders' routes. */
    static JsonObject consumption(String tradeNo, JsonObject cashier) {
        JsonObject o = StandIn.find("member_orders", "orderTradeNo", tradeNo);
        return o != null && o.get("type").getAsInt() == 3 && StandIn.str(o, "userId").equals(StandIn.str(cashier, "merchant_id")) ? o : null;
    }

    /** ResultRefund: refund_fee of the consumption order goes back to the card's principal as its refund order (type 4). */
    static JsonElement refundConsumption(StandIn.Req q, JsonObject o, JsonObject c) {
        Orders.mayRefund(c);
        if (!StandIn.str(c, "refund_password").equals(q.str("refund_password"))) throw new StandIn.Fail("退款密码错误");
        BigDecimal fee = amount(q.str("refund_fee")).setScale(2, RoundingMode.HALF_UP);
        if (fee.signum() <= 0 || fee.compareTo(canRefund(o)) > 0) throw new StandIn.Fail("退款金额不能大于可退金额");
        JsonObject m = member(StandIn.str(o, "cardNo"), 0);
        m.addProperty("principal", money(amount(StandIn.str(m, "principal")).add(fee)));
        JsonObject f = order(StandIn.str(o, "userId"), StandIn.str(c, "cash_id"), m, 4, fee, BigDecimal.ZERO);
        f.add("originTradeNo", o.get("orderTradeNo"));
        f.addProperty("remark", q.str("remark"));
        JsonObject r = new JsonObject();
        for (String[] k : new String[][]{{"out_refund_no", "orderTradeNo"}, {"out_trade_no", "originTradeNo"}, {"refund_fee", "totalAmount"},
                {"origin_refund_fee", "totalAmount"}, {"refund_time", "tradeTime"}, {"cash_id", "cashId"}}) r.add(k[0], f.get(k[1]));
        r.addProperty("cash_name", StandIn.str(c, "cash_name"));
        r.addProperty("pay_type", "4");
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
        return tradeNo(order(q.str("userId"), q.str("cashId"), m, 1, recharge, give));
    }

    /** Refunds the whole balance: the recharge principal left and the gift left are cleared. */
    static JsonElement refund(StandIn.Req q) {
        JsonObject m = stored(q.str("userId"), q.str("memberCardNo"));
        cashier(q);
        if (balance(m).signum() <= 0) throw new StandIn.Fail("会员余额为0，无需退款");
        BigDecimal principal = amount(StandIn.str(m, "principal")), gift = amount(StandIn.str(m, "gift"));
        m.addProperty("principal", "0.00");
        m.addProperty("gift", "0.00");
        return tradeNo(order(q.str("userId"), q.str("cashId"), m, 5, principal, gift));
    }
}

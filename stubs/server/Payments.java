// Stand-in routes for collecting payments: a customer's payment code scanned by the cashier (a wallet code, or a
// member card number that pays from the member's balance), a dynamic QR code the customer pays (the RAW route
// qrpay.example /pay stands in for the customer's wallet paying it), the state of an order, the tickets
// printed for it (kept: the cloud printer can't be had) and the static payment codes a cashier binds, names and
// shows. Every payment is an order in Home.orders().

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class Payments {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register() {
        StandIn.REST.put("api.paygate.example /api/pay/barcodepay", Payments::barcodePay);
        StandIn.REST.put("api.paygate.example /api/memberstore/search", q -> view(member(Home.cashier(q.str("CashId")), q.str("AuthCode"))));
        StandIn.REST.put("api.paygate.example /api/pay/precreate", Payments::precreate);
        StandIn.REST.put("api.paygate.example /api/pay/query", q -> {
            JsonObject r = new JsonObject();
            SignIn.copy(r, order(q.str("out_trade_no")), "state", "out_trade_no", "pay_type", "pay_time");
            return r;
        });
        StandIn.RAW.put("qrpay.example /pay", Payments::walletPays);
        StandIn.REST.put("api.paygate.example /api/bankorderv2/print", q -> {
            // the cloud printer can't be had: the ticket asked for is kept
            order(q.str("no"));
            StandIn.state.getAsJsonArray("prints").add(q.body);
            return new JsonPrimitive(true);
        });
        StandIn.GATEWAY.put("api.dailypay.qrcode.getlist", Payments::codes);
        StandIn.GATEWAY.put("api.dailypay.qrcode.getcode", Payments::codeImage);
        StandIn.GATEWAY.put("api.dailypay.qrcode.bind", Payments::bindCode);
        StandIn.GATEWAY.put("api.dailypay.qrcode.rename", q -> {
            JsonObject code = ownCode(q);
            if (q.str("qr_code_name").isBlank()) throw new StandIn.Fail("请输入收款码名称");
            code.addProperty("qr_code_name", q.str("qr_code_name"));
            return new JsonPrimitive(true);
        });
    }

    static JsonObject order(String outTradeNo) {
        for (JsonElement e : Home.orders()) {
            if (StandIn.str(e.getAsJsonObject(), "out_trade_no").equals(outTradeNo)) return e.getAsJsonObject();
        }
        throw new StandIn.Fail("订单不存在");
    }

    /** The stored-value card (the members area's record) of the cashier's merchant. */
    static JsonObject member(JsonObject cashier, String cardNo) {
        return Members.stored(StandIn.str(cashier, "merchant_id"), cardNo);
    }

    static JsonObject view(JsonObject m) {
        JsonObject r = new JsonObject();
        for (String[] k : new String[][]{{"BuyerAccount", "phone"}, {"MemberCardNo", "cardNo"}, {"MemberType", "memberType"},
                {"Name", "name"}}) r.add(k[0], m.get(k[1]));
        r.addProperty("Balance", Members.balance(m));
        return r;
    }

    static BigDecimal amount(String text) {
        BigDecimal a = text.matches("\\d+(\\.\\d{1,2})?") ? new BigDecimal(text) : BigDecimal.ZERO;
        if (a.signum() <= 0) throw new StandIn.Fail("请输入有效金额");
        return a.setScale(2);
    }

    /** A new order of the cashier's store, in the given state, paid now when the state is 10. */
    static JsonObject newOrder(JsonObject cashier, String payType, BigDecimal total, BigDecimal paid, String remark, String state) {
        JsonArray orders = Home.orders();
        JsonObject o = new JsonObject();
        o.addProperty("out_trade_no", "DP" + System.currentTimeMillis() + orders.size());
        SignIn.copy(o, cashier, "merchant_id", "stores_id", "cash_id");
        o.addProperty("pay_type", payType);
        o.addProperty("total_fee", total.toPlainString());
        o.addProperty("amount", paid.toPlainString());
        o.addProperty("refundTotalFee", "0.00");
        o.addProperty("state", state);
        o.addProperty("pay_time", state.equals("10") ? LocalDateTime.now().format(TIME) : "");
        o.addProperty("remark", remark);
        orders.add(o);
        return o;
    }

    /** A WeChat code (18 digits from 10 to 15) or an Alipay one (25 to 30) pays in full; a member card from its balance. */
    static JsonElement barcodePay(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cash_id"));
        BigDecimal total = amount(q.str("total_fee"));
        String discount = StandIn.str(StandIn.object(q.str("extendParams")), "manualDiscountAmt");
        BigDecimal paid = discount.isEmpty() ? total : total.subtract(new BigDecimal(discount)).setScale(2);
        if (paid.signum() <= 0) throw new StandIn.Fail("收款金额需大于优惠金额");
        String code = q.str("auth_code"), payType;
        JsonObject m = StandIn.find("members", "cardNo", code);
        if (m != null) {
            m = member(c, code);
            BigDecimal principal = Members.amount(StandIn.str(m, "principal")), fromPrincipal = principal.min(paid);
            if (Members.balance(m).compareTo(paid) < 0) throw new StandIn.Fail("储值卡余额不足");
            // the recharged principal pays first, then the gift
            m.addProperty("principal", Members.money(principal.subtract(fromPrincipal)));
            m.addProperty("gift", Members.money(Members.amount(StandIn.str(m, "gift")).subtract(paid.subtract(fromPrincipal))));
            payType = "4";
        } else if (code.matches("1[0-5]\\d{16}")) {
            payType = "1";
        } else if (code.matches("(2[5-9]|30)\\d{14,22}")) {
            payType = "2";
        } else {
            throw new StandIn.Fail("无效的付款码");
        }
        JsonObject o = newOrder(c, payType, total, paid, q.str("remark"), "10");
        o.addProperty("payment_account", m != null ? StandIn.str(m, "phone") : code.substring(0, 4) + "****" + code.substring(code.length() - 4));
        // an invoice asked for (business 10): its goods and title go with the order
        JsonObject business = StandIn.object(q.str("extendParams")).getAsJsonObject("business");
        if (business != null) o.add("fapiao", business.getAsJsonObject("extend").get("data"));
        JsonObject r = new JsonObject();
        SignIn.copy(r, o, "out_trade_no", "pay_type", "pay_time");
        return r;
    }

    /** An order waiting (state 0) for the customer to pay the code shown for it. */
    static JsonElement precreate(StandIn.Req q) {
        if (!q.str("pay_type").matches("[12]")) throw new StandIn.Fail("不支持的支付方式");
        BigDecimal total = amount(q.str("total_fee"));
        JsonObject o = newOrder(Home.cashier(q.str("cash_id")), q.str("pay_type"), total, total, q.str("remark"), "0");
        JsonObject r = new JsonObject();
        r.addProperty("qr_code_url", "https://qrpay.example/pay?out_trade_no=" + StandIn.str(o, "out_trade_no"));
        r.addProperty("out_trade_no", StandIn.str(o, "out_trade_no"));
        return r;
    }

    static JsonElement walletPays(StandIn.Req q) {
        return StandIn.answer(() -> {
            JsonObject o = order(q.str("out_trade_no"));
            if (!StandIn.str(o, "state").equals("0")) throw new StandIn.Fail("订单已支付");
            o.addProperty("state", "10");
            o.addProperty("pay_time", LocalDateTime.now().format(TIME));
            o.addProperty("payment_account", StandIn.str(o, "pay_type").equals("1") ? "微信用户" : "支付宝用户");
        });
    }

    /** A payment code by the text scanned from it (its URL) or by its number. */
    static JsonObject code(String scanned) {
        JsonObject code = StandIn.find("payment_codes", "qr_code_url", scanned);
        return code != null ? code : StandIn.find("payment_codes", "qr_code_id", scanned);
    }

    /** ResultPaymentCodeCheck for a code that is not a BoPu speaker's: 0 may be bound, 2 refused. */
    static JsonObject check(String scanned) {
        JsonObject code = code(scanned), r = new JsonObject();
        String msg = code == null ? "无效的收款码" : StandIn.str(code, "cash_id").isEmpty() ? "" : "该收款码已被绑定";
        r.addProperty("state", msg.isEmpty() ? "0" : "2");
        r.addProperty("msg", msg);
        return r;
    }

    static JsonElement bindCode(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cash_id"));
        JsonObject r = check(q.str("qr_code_id"));
        if (!StandIn.str(r, "state").equals("0")) return r;
        if (q.str("qr_code_name").isBlank()) throw new StandIn.Fail("请输入收款码名称");
        JsonObject code = code(q.str("qr_code_id"));
        code.addProperty("cash_id", StandIn.str(c, "cash_id"));
        code.addProperty("qr_code_name", q.str("qr_code_name"));
        return r;
    }

    static JsonElement codes(StandIn.Req q) {
        Home.cashier(q.str("cash_id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("payment_codes")) {
            if (!StandIn.str(e.getAsJsonObject(), "cash_id").equals(q.str("cash_id"))) continue;
            JsonObject r = new JsonObject();
            SignIn.copy(r, e.getAsJsonObject(), "qr_code_id", "qr_code_name", "qr_code_url");
            list.add(r);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    static JsonObject ownCode(StandIn.Req q) {
        JsonObject code = StandIn.find("payment_codes", "qr_code_id", q.str("qr_code_id"));
        if (code == null || !StandIn.str(code, "cash_id").equals(q.str("cash_id"))) throw new StandIn.Fail("收款码不存在");
        return code;
    }

    /** ResultGetPaymentCode: the code's picture as a PNG data URL, one module per bit of its number. */
    static JsonElement codeImage(StandIn.Req q) {
        JsonObject code = ownCode(q);
        byte[] bits = StandIn.str(code, "qr_code_url").getBytes();
        BufferedImage img = new BufferedImage(8, bits.length, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bits.length; y++) {
            for (int x = 0; x < 8; x++) img.setRGB(x, y, (bits[y] >> x & 1) == 1 ? 0 : 0xffffff);
        }
        String data = "data:image/png;base64," + StandIn.png(img);
        JsonObject r = new JsonObject();
        r.addProperty("image", data);
        r.addProperty("image2", data);
        r.addProperty("imageUrl", StandIn.str(code, "qr_code_url"));
        return r;
    }
}

// Stand-in routes for card payments on a POS terminal: the order the app pre-creates before the terminal takes the
// card (waiting, state 0) or the number of a card refund (paytype T, kept in "pos_refunds" until reported), and
// the terminal's trade results reported back: Leshua's as the app forwards them (/api/notify/12/pospay), Sxf's as
// the acquirer sends them (/api/notify/10/pospay), and, standing in for the card acquirer of a Newland terminal,
// /api/notify/newland/pospay. A reported payment pays its order in Home.orders() when the
// result says it went through and matches the order; a reported refund refunds its original order (Orders' refunds);
// a card pre-auth's completion sets its order to the completed amount, its cancel makes it no payment.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;

class PosPay {
    static void register() {
        StandIn.REST.put("api.paygate.example /api/bank/pospayprecreate", PosPay::precreate);
        StandIn.RAW.put("pay.backend.example /api/notify/12/pospay", q -> StandIn.answer(() -> {
            // TradeInfo: the amount in fen; a refund names its original order in oriOrderId
            if (!q.str("oriOrderId").isEmpty()) refund(q.str("customOrderId"), q.str("oriOrderId"), new BigDecimal(q.str("amount")).movePointLeft(2));
            else pay(q.str("customOrderId"), new BigDecimal(q.str("amount")).movePointLeft(2), q.str("cardNo"), q.str("traceNo"), true);
        }));
        StandIn.RAW.put("pay.backend.example /api/notify/10/pospay", q -> StandIn.answer(() -> {
            // TransData: transCode 100 approved, 102 declined, others (cancelled, unconfirmed) leave the order waiting.
            // A payment's batch and voucher numbers are kept as the order's cardData; a refund (revoke) names its original by them.
            String code = q.str("transCode");
            if (q.str("tradeKind").equals("revoke")) {
                if (code.equals("100")) refund(q.str("orderId"), original(q.str("batchNumber"), q.str("voucherNumber")), new BigDecimal(q.str("amount")));
            } else if (!q.str("tradeKind").equals("collection")) {
                throw new StandIn.Fail("不支持的交易");
            } else if (code.equals("100") || code.equals("102")) {
                JsonObject card = new JsonObject();
                card.addProperty("batchNo", q.str("batchNumber"));
                card.addProperty("serialNo", q.str("voucherNumber"));
                pay(q.str("orderId"), new BigDecimal(q.str("amount")), q.str("cardNumber"), q.str("referenceNumber"), code.equals("100")).add("cardData", card);
            }
        }));
        // proc_cd 330000 completes a card pre-auth with amt, 400000 cancels it; other reports are payments
        StandIn.RAW.put("pay.backend.example /api/notify/newland/pospay", q -> StandIn.answer(() -> {
            if (q.str("proc_cd").equals("330000") || q.str("proc_cd").equals("400000")) settle(q.str("order_no"), q.str("proc_cd").equals("330000") ? new BigDecimal(q.str("amt")) : null);
            else pay(q.str("order_no"), new BigDecimal(q.str("amt")), q.str("priaccount"), "", true);
        }));
    }

    /** The card order paid with the batch and voucher numbers. */
    static String original(String batch, String voucher) {
        for (JsonElement e : Home.orders()) {
            JsonObject card = e.getAsJsonObject().getAsJsonObject("cardData");
            if (card != null && StandIn.str(card, "batchNo").equals(batch) && StandIn.str(card, "serialNo").equals(voucher)) return StandIn.str(e.getAsJsonObject(), "out_trade_no");
        }
        throw new StandIn.Fail("原交易不存在");
    }

    /** A paid card pre-auth (trade type 5) is completed with the amount, no larger than the frozen one, or cancelled (null): no longer a payment (9). */
    static void settle(String orderNo, BigDecimal completed) {
        JsonObject o = Payments.order(orderNo);
        if (!StandIn.str(o, "trade_type").equals("5") || !StandIn.str(o, "state").equals("10")) throw new StandIn.Fail("该订单不是预授权状态");
        if (completed == null) {
            o.addProperty("state", "9");
            return;
        }
        if (completed.signum() <= 0 || completed.compareTo(new BigDecimal(StandIn.str(o, "amount"))) > 0) throw new StandIn.Fail("完成金额不能大于原预授权金额");
        o.addProperty("total_fee", completed.setScale(2).toPlainString());
        o.addProperty("amount", completed.setScale(2).toPlainString());
    }

    /** ArgPosPayPreCreate: paytype 4 is a card payment, 5 a card pre-auth, taken on a terminal registered to the cashier's merchant. */
    static JsonElement precreate(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cash_id"));
        JsonObject d = StandIn.find("devices", "CSN", q.str("CSN"));
        if (d == null || !StandIn.str(d, "merchant_id").equals(StandIn.str(c, "merchant_id"))) throw new StandIn.Fail("该设备未绑定当前商户");
        BigDecimal total = Payments.amount(q.str("total_amount"));
        JsonObject r = new JsonObject();
        if (q.str("paytype").equals("T")) {
            JsonObject f = new JsonObject();
            f.addProperty("out_refund_no", "RFP" + System.currentTimeMillis());
            f.addProperty("cash_id", StandIn.str(c, "cash_id"));
            f.addProperty("refund_fee", total.toPlainString());
            StandIn.state.getAsJsonArray("pos_refunds").add(f);
            r.add("orderno", f.get("out_refund_no"));
            return r;
        }
        if (!q.str("paytype").matches("[45]")) throw new StandIn.Fail("不支持的交易类型");
        JsonObject o = Payments.newOrder(c, "5", total, total, "", "0");
        o.addProperty("trade_type", q.str("paytype"));
        o.addProperty("CSN", q.str("CSN"));
        r.addProperty("orderno", StandIn.str(o, "out_trade_no"));
        return r;
    }

    /** The waiting order is paid (state 10) or failed (9); the amount taken must be the order's. */
    static JsonObject pay(String orderNo, BigDecimal amount, String card, String reference, boolean paid) {
        JsonObject o = Payments.order(orderNo);
        if (!StandIn.str(o, "state").equals("0")) throw new StandIn.Fail("订单已处理");
        if (amount.compareTo(new BigDecimal(StandIn.str(o, "total_fee"))) != 0) throw new StandIn.Fail("金额与订单不符");
        o.addProperty("state", paid ? "10" : "9");
        o.addProperty("pay_time", paid ? LocalDateTime.now().format(Payments.TIME) : "");
        o.addProperty("payment_account", card);
        o.addProperty("transaction_id", reference);
        return o;
    }

    /** The pre-created refund, of its amount (in the order's total_fee, as Orders refunds), from a paid order with that much left. */
    static void refund(String refundNo, String orderNo, BigDecimal fee) {
        JsonObject p = StandIn.find("pos_refunds", "out_refund_no", refundNo), o = Payments.order(orderNo);
        if (p == null || fee.compareTo(new BigDecimal(StandIn.str(p, "refund_fee"))) != 0) throw new StandIn.Fail("退款单不存在");
        BigDecimal left = Orders.canRefund(o), refunded = new BigDecimal(StandIn.str(o, "refundTotalFee")), amount = new BigDecimal(StandIn.str(o, "amount"));
        if (!Home.PAID.contains(StandIn.str(o, "state")) || fee.compareTo(left) > 0) throw new StandIn.Fail("该订单可退金额不足");
        BigDecimal actual = fee.compareTo(left) == 0 ? amount.subtract(refunded)
                : amount.multiply(fee).divide(new BigDecimal(StandIn.str(o, "total_fee")), 2, RoundingMode.HALF_UP);
        StandIn.state.getAsJsonArray("pos_refunds").remove(p);
        o.addProperty("refundTotalFee", refunded.add(actual).setScale(2).toPlainString());
        o.addProperty("state", "8");
        SignIn.copy(p, o, "out_trade_no", "pay_type");
        SignIn.copy(p, Home.cashier(StandIn.str(p, "cash_id")), "cash_name");
        p.addProperty("refund_no", String.valueOf(Orders.refunds().size() + 1));
        p.addProperty("merchant_no", StandIn.str(o, "merchant_id"));
        p.addProperty("refund_fee", actual.setScale(2).toPlainString());
        p.addProperty("origin_refund_fee", fee.setScale(2).toPlainString());
        p.addProperty("refund_time", LocalDateTime.now().format(Payments.TIME));
        p.addProperty("client", "1");
        p.addProperty("remark", "");
        Orders.refunds().add(p);
    }
}

// Stand-in routes for coupons: the manager's payment switches, authorisation and summaries, creating, listing,
// stopping and showing coupon templates with their QR poster, checking and redeeming the coupons customers
// received (and members' punch cards), and the redemption records with the stores and cashiers to filter them by.
// Seeded times are relative: a voucher was received ReceivedDaysAgo, a seeded record used UsedDaysAgo at At.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Coupon routes, put into StandIn's REST and GATEWAY tables by register. All state is read from
 * and written to StandIn.state lists: coupon_templates, vouchers, voucher_records, cashiers,
 * stores and others. Refusals are thrown as StandIn.Fail, except in add, which answers Success
 * false with an ErrorMsg.
 */
class Coupons {
    /**
     * Host prefix for REST keys. It ends in a space so that API plus a path gives the "host path"
     * form the keys use.
     */
    static final String API = "api.paygate.example ";
    /**
     * DAY is the form of a template's ValidPeriod dates; TIME is the form of use times, both
     * stored and returned. PublishStartTime and PublishEndTime stay in ISO yyyy-MM-dd, since
     * LocalDate.parse reads them without a formatter.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd"), TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Type names indexed by Type number. add refuses any Type that is out of range or whose entry
     * is empty, so 0 and 2 are refused.
     */
    static final List<String> TYPES = List.of("", "代金券", "", "折扣券", "满减券", "换购券");

    static void register() {
        // This route reads userId in lower case; most other routes here read UserId.
        StandIn.REST.put(API + "/api/weixincard/getpayopens", q -> {
            JsonObject s = channels(q.str("userId")), r = new JsonObject();
            r.add("isWeixinOpen", s.get("weixin_open"));
            r.add("isAlipayOpen", s.get("alipay_open"));
            return r;
        });
        // Answers the bare alipay_need_auth value, not wrapped in an object.
        StandIn.REST.put(API + "/api/voucher/isneedauth", q -> channels(q.str("UserId")).get("alipay_need_auth"));
        StandIn.REST.put(API + "/api/voucher/getsummary", Coupons::sendSummary);
        StandIn.REST.put(API + "/api/voucherrecord/getsummary", Coupons::useSummary);
        // channels is called only so that an unknown merchant is refused; the answer lists the
        // merchant's small_apps entries with their AppId and Name.
        StandIn.REST.put("api.example /api/voucher/getsmallapps", q -> {
            channels(q.str("UserId"));
            JsonArray apps = new JsonArray();
            for (JsonObject a : all("small_apps", a -> StandIn.str(a, "merchant_id").equals(q.str("UserId")))) SignIn.copy(add(apps), a, "AppId", "Name");
            return apps;
        });
        StandIn.REST.put(API + "/api/voucher/add", Coupons::add);
        StandIn.REST.put(API + "/api/voucher/getlist", Coupons::list);
        StandIn.REST.put(API + "/api/voucher/stop", Coupons::stop);
        StandIn.REST.put(API + "/api/voucher/get", q -> detail(template(q.str("UserId"), q.str("TemplateId"))));
        StandIn.REST.put(API + "/api/voucher/downloadqrcode", Coupons::qrCode);
        // Checks without redeeming. usable throws on any refusal, so reaching the return means the
        // voucher can be used now, and no record is written.
        StandIn.REST.put(API + "/api/voucherrecord/checkconsume", q -> {
            usable(voucher(q.str("UserId"), q.str("VoucherId")), q.str("OrderAmount"));
            return new JsonPrimitive(true);
        });
        StandIn.REST.put(API + "/api/voucherrecord/getbyvoucherid", q -> usedDetail(voucher(q.str("UserId"), q.str("VoucherId"))));
        StandIn.REST.put(API + "/api/voucherrecord/manualconsume", Coupons::consume);
        StandIn.REST.put(API + "/api/voucherrecord/getlist", Coupons::records);
        StandIn.REST.put(API + "/api/voucherrecord/get", Coupons::record);
        StandIn.REST.put("api.shop.example /api/secondcard/getcard", Coupons::secondCard);
        StandIn.GATEWAY.put("api.dailypay.user.getdropforselect", Coupons::storesAndCashiers);
    }

    /** The merchant's payment channels for coupons; an unknown merchant is refused. */
    static JsonObject channels(String merchantId) {
        return StandIn.find("coupon_channels", "merchant_id", merchantId, "商户不存在");
    }

    /**
     * Rows of the named state list that pass keep, in stored order. Gson's getAsJsonObject hands
     * back the stored objects themselves, so changing a returned row changes state.
     */
    static List<JsonObject> all(String list, Predicate<JsonObject> keep) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandIn.state.getAsJsonArray(list)) {
            if (keep.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        }
        return found;
    }

    /**
     * Appends an empty object and returns it for filling. Because it is added first, a scan of the
     * same list sees it before its fields are set.
     */
    static JsonObject add(JsonArray to) {
        JsonObject o = new JsonObject();
        to.add(o);
        return o;
    }

    /**
     * An empty string counts as 0; any other non-numeric text throws NumberFormatException.
     */
    static int num(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /**
     * One above the largest numeric Id in the list, as a string. For example, Ids 3, 7 and 12 give
     * "13", and an empty list gives "1"; gaps are never reused.
     */
    static String nextId(String list) {
        int max = 0;
        for (JsonObject o : all(list, o -> true)) max = Math.max(max, num(StandIn.str(o, "Id")));
        return String.valueOf(max + 1);
    }

    /** Ended once stopped or past its last publishing day (2), else issuing (1). */
    static int status(JsonObject t) {
        // A template whose PublishEndTime is today is still issuing; it ends from the next day.
        boolean over = LocalDate.parse(StandIn.str(t, "PublishEndTime")).isBefore(LocalDate.now());
        // Parsed as (Stopped || over) ? 2 : 1, because || binds tighter than the conditional.
        return t.get("Stopped").getAsBoolean() || over ? 2 : 1;
    }

    /**
     * A missing template and another merchant's template get the same refusal, so the caller
     * cannot tell them apart.
     */
    static JsonObject template(String merchantId, String templateId) {
        JsonObject t = StandIn.find("coupon_templates", "TemplateId", templateId);
        if (t == null || !StandIn.str(t, "merchant_id").equals(merchantId)) throw new StandIn.Fail("优惠券不存在");
        return t;
    }

    static JsonObject sendSummary(StandIn.Req q) {
        channels(q.str("UserId"));
        List<JsonObject> mine = all("coupon_templates", t -> StandIn.str(t, "merchant_id").equals(q.str("UserId")));
        JsonObject r = new JsonObject();
        // Both counts are sent as strings. Every template falls in exactly one of the two counts,
        // since status gives only 1 or 2.
        r.addProperty("SendCount", String.valueOf(mine.stream().filter(t -> status(t) == 1).count()));
        r.addProperty("EndCount", String.valueOf(mine.stream().filter(t -> status(t) == 2).count()));
        return r;
    }

    /** Received and used counts of the last Day days, and their change from the Day days before. */
    static JsonObject useSummary(StandIn.Req q) {
        channels(q.str("UserId"));
        // A Day that is empty, 0 or negative becomes 1.
        int days = Math.max(1, num(q.str("Day")));
        LocalDate today = LocalDate.now();
        // Index 0 counts the last Day days (0 to Day-1 days ago); index 1 counts the Day days
        // before that.
        int[] received = new int[2], used = new int[2];
        for (JsonObject v : all("vouchers", v -> mine(v, q.str("UserId")))) {
            // A voucher counts as received by its own day and as used by its record's day, so the
            // two can land in different periods.
            count(received, today.toEpochDay() - received(v).toEpochDay(), days);
            JsonObject r = StandIn.find("voucher_records", "VoucherId", StandIn.str(v, "VoucherId"));
            if (r != null) count(used, today.toEpochDay() - usedAt(r).toLocalDate().toEpochDay(), days);
        }
        JsonObject r = new JsonObject();
        r.addProperty("ReceiveCount", String.valueOf(received[0]));
        // The Pre fields hold the change, current minus previous, not the previous count. For
        // example, 5 received now and 8 before gives PreReceiveCount "-3".
        r.addProperty("PreReceiveCount", String.valueOf(received[0] - received[1]));
        r.addProperty("UseCount", String.valueOf(used[0]));
        r.addProperty("PreUseCount", String.valueOf(used[0] - used[1]));
        return r;
    }

    static void count(int[] periods, long daysAgo, int days) {
        // Buckets by whole periods. With days 7, a use 0 to 6 days ago goes to index 0 and one 7
        // to 13 days ago to index 1; older days and future days are dropped.
        if (daysAgo >= 0 && daysAgo < 2L * days) periods[(int) (daysAgo / days)]++;
    }

    static boolean mine(JsonObject voucher, String merchantId) {
        // A voucher belongs to whichever merchant owns its template; a voucher whose template is
        // missing belongs to nobody.
        JsonObject t = StandIn.find("coupon_templates", "TemplateId", StandIn.str(voucher, "TemplateId"));
        return t != null && StandIn.str(t, "merchant_id").equals(merchantId);
    }

    /** ArgAddCoupon; the Alipay entry sends no Type, its merchant coupons being cash coupons. Answers ResultAddCoupon. */
    static JsonObject add(StandIn.Req q) {
        JsonObject s = channels(q.str("UserId"));
        // An empty Type defaults to 1 only on channel 1. Elsewhere num turns it into 0, which is
        // refused below.
        int channel = num(q.str("Channel")), type = q.str("Type").isEmpty() && channel == 1 ? 1 : num(q.str("Type"));
        // Checks run in order and the first failure becomes ErrorMsg. The channel switches are
        // checked before the type, so channel 1 also needs alipay_need_auth false. Amount and
        // FloorAmount compare as decimals, so "10" against "10.00" is equal and refused. Type 5
        // skips the amount check but needs a VoucherName. Publish dates compare as strings, which
        // orders correctly for yyyy-MM-dd text of equal width.
        String refusal = null;
        if (channel == 2 && !s.get("weixin_open").getAsBoolean()) refusal = "商户未开通微信支付，无法创建微信券";
        else if (channel == 1 && (!s.get("alipay_open").getAsBoolean() || s.get("alipay_need_auth").getAsBoolean())) refusal = "请先完成支付宝商家券授权";
        else if (channel != 1 && channel != 2 || type < 1 || type >= TYPES.size() || TYPES.get(type).isEmpty()) refusal = "不支持的券类型";
        else if (num(q.str("Num")) <= 0) refusal = "发券数量须大于0";
        else if (num(q.str("LimitNum")) > num(q.str("Num"))) refusal = "每人限领数量不能大于发券数量";
        else if (type != 5 && new BigDecimal(q.str("FloorAmount")).compareTo(new BigDecimal(q.str("Amount"))) <= 0) refusal = "消费满金额需大于优惠金额";
        else if (type == 5 && q.str("VoucherName").isEmpty()) refusal = "请输入券名称";
        else if (q.str("PublishEndTime").compareTo(q.str("PublishStartTime")) < 0) refusal = "发券结束日期不能早于开始日期";
        JsonObject r = new JsonObject();
        r.addProperty("Success", refusal == null);
        r.addProperty("ErrorMsg", refusal == null ? "" : refusal);
        // A refused request stores nothing.
        if (refusal != null) return r;
        JsonObject t = add(StandIn.state.getAsJsonArray("coupon_templates"));
        t.addProperty("Id", nextId("coupon_templates"));
        // TemplateId is "T" plus the numeric Id; for example, Id 13 gives "T13".
        t.addProperty("TemplateId", "T" + StandIn.str(t, "Id"));
        t.addProperty("merchant_id", q.str("UserId"));
        t.addProperty("Channel", channel);
        t.addProperty("Type", type);
        // Request fields are stored as strings, so Amount, Num and the others stay text in state;
        // num and BigDecimal parse them where they are needed.
        for (String k : List.of("Name", "VoucherName", "Amount", "FloorAmount", "Num", "LimitNum", "PublishStartTime", "PublishEndTime",
                "DurationDay", "AvailableScope", "Remark")) t.addProperty(k, q.str(k));
        // An empty Scene is stored as JSON null.
        t.addProperty("Scene", q.str("Scene").isEmpty() ? null : q.str("Scene"));
        boolean relative = q.str("TimeType").equals("RELATIVE");
        t.addProperty("TimeType", relative ? "RELATIVE" : "ABSOLUTE");
        t.addProperty("ValidPeriodStartTime", LocalDate.parse(q.str("PublishStartTime")).format(DAY));
        // A RELATIVE template's own period ends 89 days after today, which is 90 days counting
        // today; its vouchers use DurationDay from receiving instead (see period). An ABSOLUTE
        // template ends on PublishEndTime. Both dates are turned from ISO into DAY form.
        t.addProperty("ValidPeriodEndTime", (relative ? LocalDate.now().plusDays(89) : LocalDate.parse(q.str("PublishEndTime"))).format(DAY));
        t.addProperty("IsPrivate", q.str("IsPrivate").equals("true"));
        JsonObject app = StandIn.find("small_apps", "AppId", q.str("AppId"));
        // AppName is set only for Scene "2" with a known AppId; otherwise it is null.
        t.addProperty("AppName", q.str("Scene").equals("2") && app != null ? StandIn.str(app, "Name") : null);
        t.addProperty("Stopped", false);
        r.addProperty("TemplateId", StandIn.str(t, "TemplateId"));
        return r;
    }

    /** ArgSendCouponList: 0 in Channel, Type or Status means any; newest first. */
    static JsonObject list(StandIn.Req q) {
        channels(q.str("UserId"));
        // Empty filters become 0 through num, so they also mean any.
        int channel = num(q.str("Channel")), type = num(q.str("Type")), status = num(q.str("Status"));
        List<JsonObject> found = all("coupon_templates", t -> StandIn.str(t, "merchant_id").equals(q.str("UserId"))
                && (channel == 0 || t.get("Channel").getAsInt() == channel) && (type == 0 || t.get("Type").getAsInt() == type)
                && (status == 0 || status(t) == status));
        // Reversed so that the most recently appended templates come first.
        Collections.reverse(found);
        return page(found, q, t -> {
            JsonObject r = new JsonObject();
            SignIn.copy(r, t, "Amount", "Type", "Channel", "FloorAmount", "Id", "PublishEndTime", "PublishStartTime",
                    "ValidPeriodStartTime", "TimeType", "DurationDay", "ValidPeriodEndTime", "TemplateId", "IsPrivate");
            r.addProperty("Name", name(t));
            counts(r, t);
            return r;
        });
    }

    /** One page (Page from 1, Rows long) as {list, total_count}. */
    static JsonObject page(List<JsonObject> found, StandIn.Req q, Function<JsonObject, JsonObject> item) {
        // Empty or 0 Rows defaults to 10, and a Page below 1 counts as 1. For example, Page 3 with
        // Rows 10 gives items 20 to 29. A page past the end gives an empty list but still the full
        // total_count.
        int rows = num(q.str("Rows")) > 0 ? num(q.str("Rows")) : 10, from = (Math.max(1, num(q.str("Page"))) - 1) * rows;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + rows); i++) list.add(item.apply(found.get(i)));
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.addProperty("total_count", found.size());
        return r;
    }

    /**
     * PublishedNum counts every voucher received from the template, SurplusNum is Num minus that,
     * and UsedNum counts those vouchers that have a redemption record.
     */
    static void counts(JsonObject r, JsonObject t) {
        List<JsonObject> taken = all("vouchers", v -> StandIn.str(v, "TemplateId").equals(StandIn.str(t, "TemplateId")));
        r.addProperty("TypeName", TYPES.get(t.get("Type").getAsInt()));
        r.addProperty("PublishedNum", taken.size());
        r.addProperty("SurplusNum", num(StandIn.str(t, "Num")) - taken.size());
        r.addProperty("UsedNum", taken.stream().filter(v -> StandIn.find("voucher_records", "VoucherId", StandIn.str(v, "VoucherId")) != null).count());
        r.addProperty("Status", status(t));
    }

    /**
     * Finds the template by its numeric Id, not by TemplateId, and the request's Channel must
     * equal the stored one. A template already ended, whether stopped or past its date, is
     * refused.
     */
    static JsonElement stop(StandIn.Req q) {
        JsonObject t = StandIn.find("coupon_templates", "Id", q.str("Id"));
        if (t == null || !StandIn.str(t, "merchant_id").equals(q.str("UserId")) || !StandIn.str(t, "Channel").equals(q.str("Channel"))) {
            throw new StandIn.Fail("优惠券不存在");
        }
        if (status(t) == 2) throw new StandIn.Fail("该券已停止发放");
        // Stopping only sets the flag; usable never reads it, so vouchers already received stay
        // usable.
        t.addProperty("Stopped", true);
        return new JsonPrimitive(true);
    }

    /** ResultCouponDetail. */
    static JsonObject detail(JsonObject t) {
        JsonObject r = new JsonObject();
        SignIn.copy(r, t, "Amount", "FloorAmount", "LimitNum", "Name", "VoucherName", "Num", "AvailableScope", "Remark", "DurationDay",
                "TimeType", "PublishEndTime", "PublishStartTime", "ValidPeriodStartTime", "ValidPeriodEndTime", "Id", "TemplateId", "Channel",
                "Scene", "AppName", "IsPrivate");
        r.addProperty("Status", status(t));
        return r;
    }

    /** ResultDownloadBean: the poster is the QR code of the page where customers receive the coupon, on the coupon's colour. */
    static JsonObject qrCode(StandIn.Req q) {
        JsonObject t = template(q.str("UserId"), q.str("TemplateId"));
        // The QR code holds a receive-page address keyed by TemplateId.
        String link = "https://wx.merchant.example/coupon/receive?templateId=" + StandIn.str(t, "TemplateId");
        try {
            // A 280 by 280 code is placed at (40, 100) on a 360 by 480 poster, leaving 40 pixels
            // on each side and 100 above and below.
            BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 280, 280);
            BufferedImage poster = new BufferedImage(360, 480, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 480; y++) {
                for (int x = 0; x < 360; x++) {
                    boolean inCode = x >= 40 && x < 320 && y >= 100 && y < 380;
                    // Outside the code the poster takes the channel colour: blue for channel 1,
                    // green for any other. Inside, a set module is black and an unset one white,
                    // read back from the matrix at the offset.
                    poster.setRGB(x, y, !inCode ? (t.get("Channel").getAsInt() == 1 ? 0x1677FF : 0x07C160) : m.get(x - 40, y - 100) ? 0 : 0xFFFFFF);
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("qrCodeWithBg", StandIn.png(poster));
            return r;
        } catch (Exception e) {
            // Encoding and image errors become unchecked, so the route fails instead of answering
            // without a poster.
            throw new IllegalStateException(e);
        }
    }

    /** The merchant's voucher with that code; another merchant's or an unknown code is refused. */
    static JsonObject voucher(String merchantId, String voucherId) {
        JsonObject v = StandIn.find("vouchers", "VoucherId", voucherId);
        if (v == null || !mine(v, merchantId)) throw new StandIn.Fail("券码不存在");
        return v;
    }

    static JsonObject templateOf(JsonObject v) {
        return StandIn.find("coupon_templates", "TemplateId", StandIn.str(v, "TemplateId"));
    }

    /**
     * Days are counted back from today, so a seeded voucher keeps the same age on whatever day the
     * server runs.
     */
    static LocalDate received(JsonObject v) {
        return LocalDate.now().minusDays(v.get("ReceivedDaysAgo").getAsLong());
    }

    /**
     * A record written by consume has UseTime. A seeded record has UsedDaysAgo and an At time of
     * day; for example, 2 and 09:30 give two days ago at 09:30.
     */
    static LocalDateTime usedAt(JsonObject r) {
        if (r.has("UseTime")) return LocalDateTime.parse(StandIn.str(r, "UseTime"), TIME);
        return LocalDate.now().minusDays(r.get("UsedDaysAgo").getAsLong()).atTime(LocalTime.parse(StandIn.str(r, "At")));
    }

    /** First and last day of use: the template's period, or DurationDay days from receiving for RELATIVE. */
    static LocalDate[] period(JsonObject v) {
        JsonObject t = templateOf(v);
        if (StandIn.str(t, "TimeType").equals("RELATIVE")) {
            // Both ends are inclusive. For example, DurationDay 7 on a voucher received today
            // gives today through six days from now.
            return new LocalDate[]{received(v), received(v).plusDays(num(StandIn.str(t, "DurationDay")) - 1)};
        }
        return new LocalDate[]{LocalDate.parse(StandIn.str(t, "ValidPeriodStartTime"), DAY), LocalDate.parse(StandIn.str(t, "ValidPeriodEndTime"), DAY)};
    }

    /** A voucher is used once, within its period, on an order (when one is given) of at least its floor amount. */
    static void usable(JsonObject v, String orderAmount) {
        JsonObject t = templateOf(v);
        // Any record for the voucher marks it as used. This check comes before the period check,
        // so a voucher that is both used and out of date is reported as used.
        if (StandIn.find("voucher_records", "VoucherId", StandIn.str(v, "VoucherId")) != null) throw new StandIn.Fail("该券已核销，不能重复使用");
        LocalDate[] period = period(v);
        // Both end days of the period are inside it.
        if (LocalDate.now().isBefore(period[0]) || LocalDate.now().isAfter(period[1])) throw new StandIn.Fail("该券不在有效期内");
        // Type 5 and an empty OrderAmount skip the floor test. An order equal to the floor passes;
        // for example, a floor of 50 and an order of 50.00 are allowed.
        if (t.get("Type").getAsInt() != 5 && !orderAmount.isEmpty()
                && new BigDecimal(orderAmount).compareTo(new BigDecimal(StandIn.str(t, "FloorAmount"))) < 0) {
            throw new StandIn.Fail("订单金额未满" + StandIn.str(t, "FloorAmount") + "元，不能使用该券");
        }
    }

    static JsonElement consume(StandIn.Req q) {
        // The voucher must belong to the merchant of the cashier who redeems it, not to a merchant
        // named in the request.
        JsonObject c = Home.cashier(q.str("CashId"));
        JsonObject v = voucher(StandIn.str(c, "merchant_id"), q.str("VoucherId"));
        // usable throws before anything is written, so a refused redemption leaves no record.
        usable(v, q.str("OrderAmount"));
        JsonObject r = add(StandIn.state.getAsJsonArray("voucher_records"));
        r.addProperty("Id", nextId("voucher_records"));
        r.addProperty("VoucherId", StandIn.str(v, "VoucherId"));
        r.addProperty("cash_id", StandIn.str(c, "cash_id"));
        // Stored in TIME form so that usedAt can read it back. OrderNo is empty for a manual
        // redemption.
        r.addProperty("UseTime", LocalDateTime.now().format(TIME));
        r.addProperty("OrderNo", "");
        r.addProperty("OrderAmount", q.str("OrderAmount"));
        return new JsonPrimitive(true);
    }

    /** A coupon's name: an exchange coupon's own (VoucherName), else the merchant's name it goes by. */
    static String name(JsonObject t) {
        return StandIn.str(t, StandIn.str(t, "VoucherName").isEmpty() ? "Name" : "VoucherName");
    }

    /** The fields a voucher and its use (if any) share in ResultCouponUsedDetail and ResultCouponRecordDetail. */
    static JsonObject used(JsonObject v, JsonObject record) {
        JsonObject t = templateOf(v), r = new JsonObject();
        JsonObject c = record == null ? null : StandIn.find("cashiers", "cash_id", StandIn.str(record, "cash_id"));
        JsonObject store = c == null ? null : StandIn.find("stores", "stores_id", StandIn.str(c, "stores_id"));
        LocalDate[] period = period(v);
        r.addProperty("VoucherId", StandIn.str(v, "VoucherId"));
        r.addProperty("Name", name(t));
        r.addProperty("UseStartTime", period[0].format(DAY));
        r.addProperty("UseEndTime", period[1].format(DAY));
        r.addProperty("VoucherChannel", t.get("Channel").getAsInt());
        // VoucherType goes out as the string of the stored Type, while VoucherChannel goes out as
        // a number.
        r.addProperty("VoucherType", StandIn.str(t, "Type"));
        // With no record, OrderNo and UseTime are empty strings.
        r.addProperty("OrderNo", record == null ? "" : StandIn.str(record, "OrderNo"));
        r.addProperty("UseTime", record == null ? "" : usedAt(record).format(TIME));
        r.addProperty("CashName", StandIn.str(c, "cash_name"));
        r.addProperty("StoreName", StandIn.str(store, "stores_name"));
        return r;
    }

    /** ResultCouponUsedDetail. */
    static JsonObject usedDetail(JsonObject v) {
        // Adds the template's amounts, scope, remark and type name to the fields from used.
        JsonObject t = templateOf(v), r = used(v, StandIn.find("voucher_records", "VoucherId", StandIn.str(v, "VoucherId")));
        SignIn.copy(r, t, "Amount", "FloorAmount", "AvailableScope", "Remark");
        r.addProperty("VoucherTypeName", TYPES.get(t.get("Type").getAsInt()));
        return r;
    }

    /**
     * ArgCouponUsedRecordList: CashId and StoreId empty or "0" mean any, VoucherChannel and VoucherType 0 any; the use
     * time within UseStartTime and UseEndTime (yyyy-MM-dd HH:mm) when given. Newest first.
     */
    static JsonObject records(StandIn.Req q) {
        channels(q.str("UserId"));
        // Filter bounds have minute precision, and use times are cut to the minute below. For
        // example, a use at 10:05:40 still falls inside a range ending at 10:05.
        DateTimeFormatter minute = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        String cash = q.str("CashId"), store = q.str("StoreId"), from = q.str("UseStartTime"), to = q.str("UseEndTime");
        int channel = num(q.str("VoucherChannel")), type = num(q.str("VoucherType"));
        List<JsonObject> found = all("voucher_records", r -> {
            JsonObject v = StandIn.find("vouchers", "VoucherId", StandIn.str(r, "VoucherId")), t = templateOf(v);
            // The store filter goes through the cashier who recorded the use, so a store matches
            // the uses its cashiers made.
            JsonObject c = StandIn.find("cashiers", "cash_id", StandIn.str(r, "cash_id"));
            LocalDateTime at = usedAt(r).withSecond(0);
            // Both time bounds are inclusive. Any filter left empty, or set to "0" or 0, lets
            // every record through on that field.
            return mine(v, q.str("UserId")) && (cash.isEmpty() || cash.equals("0") || cash.equals(StandIn.str(r, "cash_id")))
                    && (store.isEmpty() || store.equals("0") || store.equals(StandIn.str(c, "stores_id")))
                    && (channel == 0 || t.get("Channel").getAsInt() == channel) && (type == 0 || t.get("Type").getAsInt() == type)
                    && (from.isEmpty() || !at.isBefore(LocalDateTime.parse(from, minute))) && (to.isEmpty() || !at.isAfter(LocalDateTime.parse(to, minute)));
        });
        // Newest use first, with consumed and seeded records sorted together.
        found.sort((a, b) -> usedAt(b).compareTo(usedAt(a)));
        return page(found, q, r -> {
            JsonObject item = used(StandIn.find("vouchers", "VoucherId", StandIn.str(r, "VoucherId")), r), out = new JsonObject();
            SignIn.copy(out, item, "VoucherId", "UseTime", "Name", "StoreName", "CashName", "VoucherChannel");
            // getDayOfWeek runs from Monday as 1 to Sunday as 7, so subtracting 1 indexes the
            // seven characters in Monday-first order.
            out.addProperty("WeekDay", "星期" + "一二三四五六日".charAt(usedAt(r).getDayOfWeek().getValue() - 1));
            out.addProperty("Id", StandIn.str(r, "Id"));
            return out;
        });
    }

    /** ResultCouponRecordDetail. */
    static JsonObject record(StandIn.Req q) {
        // A missing Id, a missing voucher and another merchant's voucher all get the same refusal.
        JsonObject r = StandIn.find("voucher_records", "Id", q.str("Id"));
        JsonObject v = r == null ? null : StandIn.find("vouchers", "VoucherId", StandIn.str(r, "VoucherId"));
        if (v == null || !mine(v, q.str("UserId"))) throw new StandIn.Fail("核销记录不存在");
        return used(v, r);
    }

    /** ArgSecondCard: the merchant's punch card with that number. */
    static JsonObject secondCard(StandIn.Req q) {
        // Reads cardNo and userId in lower case. Another merchant's card is refused the same way
        // as an unknown number.
        JsonObject card = StandIn.find("second_cards", "CardNo", q.str("cardNo"));
        if (card == null || !StandIn.str(card, "merchant_id").equals(q.str("userId"))) throw new StandIn.Fail("次卡不存在");
        JsonObject r = new JsonObject();
        SignIn.copy(r, card, "CardNo", "MemberCardNo", "EnableCount", "UseCount", "RemainCount");
        return r;
    }

    /** ResultDropStoreAndCash list: the merchant's stores, each with its cashiers. */
    static JsonArray storesAndCashiers(StandIn.Req q) {
        // Checks the merchants list, not coupon_channels, so it answers for merchants that have no
        // coupon settings.
        if (StandIn.find("merchants", "merchant_id", q.str("userId")) == null) throw new StandIn.Fail("商户不存在");
        JsonArray stores = new JsonArray();
        for (JsonObject s : all("stores", s -> StandIn.str(s, "merchant_id").equals(q.str("userId")))) {
            JsonObject item = add(stores);
            item.addProperty("storeId", StandIn.str(s, "stores_id"));
            item.addProperty("storeName", StandIn.str(s, "stores_name"));
            JsonArray cashList = new JsonArray();
            // Cashiers are grouped by stores_id; a store with no cashiers gets an empty cashList.
            for (JsonObject c : all("cashiers", c -> StandIn.str(c, "stores_id").equals(StandIn.str(s, "stores_id")))) {
                JsonObject cash = add(cashList);
                cash.addProperty("cashId", StandIn.str(c, "cash_id"));
                cash.addProperty("cashName", StandIn.str(c, "cash_name"));
            }
            item.add("cashList", cashList);
        }
        return stores;
    }
}

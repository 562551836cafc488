// Stand-in routes for the member marketing screens: marketing activities (permission, list, add, details, close),
// the member card (user info, details, set), the member-mall image (entry, get, set, delete) and the image upload,
// the card-claim settings of the face devices and the applet, the promotional poster and the card-claim links.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class MemberActivities {
    static final String PAY = "api.paygate.example ";
    static final String[] WAYS = {"", "支付前领卡", "支付后领卡"};

    static void register() {
        StandIn.REST.put(PAY + "/api/marketingactivity/judgepermission", MemberActivities::permission);
        StandIn.REST.put("app-api.example /api/marketingactivity/getlist", MemberActivities::list);
        StandIn.REST.put("api.merchant.example /api/marketingactivity/getlist", MemberActivities::list);
        StandIn.REST.put(PAY + "/api/marketingactivity/add", MemberActivities::add);
        StandIn.REST.put("api.merchant.example /api/marketingactivity/getdetails", q -> view(activity(q.str("activityId"))));
        StandIn.REST.put(PAY + "/api/marketingactivity/close", MemberActivities::close);
        for (String host : List.of("api.merchant.example", "api.merchant-pay.example", "api.example")) {
            StandIn.REST.put(host + " /api/membercustom/judgeshowentrance", q -> {
                JsonObject r = new JsonObject();
                r.addProperty("IsShow", mall(q).get("IsShow").getAsBoolean());
                return r;
            });
        }
        StandIn.REST.put("api.example /api/membercard/getuserinfo", MemberActivities::userInfo);
        StandIn.REST.put("api.example /api/membercard/getdetails", q -> {
            JsonObject r = card(q).deepCopy();
            r.addProperty("AgentPhone", agentPhone(merchant(q)));
            return r;
        });
        StandIn.REST.put(PAY + "/api/membercard/set", MemberActivities::setCard);
        StandIn.REST.put("api.example /api/membercustom/get", q -> {
            JsonObject r = new JsonObject();
            r.add("MallCodeUrl", mall(q).get("MallCodeUrl"));
            return r;
        });
        StandIn.REST.put(PAY + "/api/membercustom/set", MemberActivities::setMallImage);
        StandIn.REST.put(PAY + "/api/membercustom/delete", q -> {
            JsonObject m = mall(q);
            if (StandIn.str(m, "MallCodeUrl").isEmpty()) throw new StandIn.Fail("没有可删除的图片");
            m.addProperty("MallCodeUrl", "");
            return new JsonPrimitive(true);
        });
        StandIn.REST.put("api.example /api/memberextend/getmemberreceivecardsetting", MemberActivities::receiveSettings);
        StandIn.REST.put("api.service.example /api/memberextend/getmemberreceivecardsetting", MemberActivities::receiveSettings);
        StandIn.REST.put(PAY + "/api/memberextend/setmemberreceivecardsetting", MemberActivities::setReceiveSetting);
        StandIn.REST.put("api-service.example /api/membercard/generateposter", MemberActivities::poster);
        StandIn.REST.put("api.merchant.example /api/membercard/getreceiveurl", q -> {
            String base = receiveUrl(card(q));
            JsonObject r = new JsonObject();
            r.addProperty("WeixinUrl", base + "&channel=weixin");
            r.addProperty("AlipayUrl", base + "&channel=alipay");
            return r;
        });
    }

    /** The merchant named by UserId (userId in a query). */
    static JsonObject merchant(StandIn.Req q) {
        String id = q.str("UserId").isEmpty() ? q.str("userId") : q.str("UserId");
        return StandIn.find("merchants", "merchant_id", id, "商户不存在");
    }

    static JsonObject cardOf(JsonObject merchant) {
        return StandIn.find("member_cards", "UserId", StandIn.str(merchant, "merchant_id"));
    }

    static JsonObject card(StandIn.Req q) {
        JsonObject c = cardOf(merchant(q));
        if (c == null) throw new StandIn.Fail("请先创建会员卡");
        return c;
    }

    static String agentPhone(JsonObject merchant) {
        return StandIn.str(StandIn.find("agents", "agent_id", StandIn.str(merchant, "agent_id")), "PhoneNumber");
    }

    /** The merchant's member-mall record: whether the entry shows and the image it holds. */
    static JsonObject mall(StandIn.Req q) {
        String id = StandIn.str(merchant(q), "merchant_id");
        JsonObject m = StandIn.find("member_malls", "UserId", id);
        if (m == null) {
            m = new JsonObject();
            m.addProperty("UserId", id);
            m.addProperty("IsShow", false);
            m.addProperty("MallCodeUrl", "");
            StandIn.state.getAsJsonArray("member_malls").add(m);
        }
        return m;
    }

    /** Not ended: closed or past its end date. */
    static boolean open(JsonObject a) {
        return !a.get("Closed").getAsBoolean() && !LocalDate.parse(StandIn.str(a, "EndTime")).isBefore(LocalDate.now());
    }

    /** ResultMemberActivityList: Status 1 while not ended (StatusName 未开始 or 进行中), 2 once ended. */
    static JsonObject view(JsonObject a) {
        JsonObject r = a.deepCopy();
        r.remove("UserId");
        r.remove("Closed");
        boolean started = !LocalDate.parse(StandIn.str(a, "StartTime")).isAfter(LocalDate.now());
        r.addProperty("Status", open(a) ? 1 : 2);
        r.addProperty("StatusName", !open(a) ? "已结束" : started ? "进行中" : "未开始");
        return r;
    }

    static JsonObject activity(String id) {
        return StandIn.find("marketing_activities", "Id", id, "活动不存在");
    }

    /** The merchant's unfinished activity of the benefit type, or null. */
    static JsonObject ongoing(String merchantId, String benefitType) {
        for (JsonElement e : StandIn.state.getAsJsonArray("marketing_activities")) {
            JsonObject a = e.getAsJsonObject();
            if (StandIn.str(a, "UserId").equals(merchantId) && StandIn.str(a, "BenefitType").equals(benefitType) && open(a)) return a;
        }
        return null;
    }

    /** ResultAddActivity: whether the merchant has a member card and an unfinished activity of the type. */
    static JsonElement permission(StandIn.Req q) {
        JsonObject m = merchant(q);
        JsonObject a = ongoing(StandIn.str(m, "merchant_id"), q.str("BenefitType"));
        JsonObject r = new JsonObject();
        r.addProperty("ActivityId", a == null ? 0 : a.get("Id").getAsInt());
        r.addProperty("HasMemberCard", cardOf(m) != null);
        r.addProperty("HasOngoingActivity", a != null);
        return r;
    }

    /** SearchType 1 not started, 2 in progress, 3 ended, other all; newest first, a page of Rows. */
    static JsonElement list(StandIn.Req q) {
        String id = StandIn.str(merchant(q), "merchant_id"), search = q.str("SearchType");
        List<String> types = List.of(q.str("BenefitTypes").split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandIn.state.getAsJsonArray("marketing_activities")) {
            JsonObject a = e.getAsJsonObject();
            if (!StandIn.str(a, "UserId").equals(id) || !types.contains(StandIn.str(a, "BenefitType"))) continue;
            String status = StandIn.str(view(a), "StatusName");
            if (search.equals("1") && !status.equals("未开始") || search.equals("2") && !status.equals("进行中")
                    || search.equals("3") && !status.equals("已结束")) continue;
            found.add(0, view(a));
        }
        int rows = Integer.parseInt(q.str("Rows")), from = (Integer.parseInt(q.str("Page")) - 1) * rows;
        JsonArray r = new JsonArray();
        found.subList(Math.min(from, found.size()), Math.min(from + rows, found.size())).forEach(r::add);
        return r;
    }

    /** ArgAddMemberActivity: a discount (BenefitType 1, Benefit a discount between 0 and 10) or recharge rules (2, Benefit the rows as JSON). */
    static JsonElement add(StandIn.Req q) {
        JsonObject m = merchant(q);
        String id = StandIn.str(m, "merchant_id"), type = q.str("BenefitType");
        if (cardOf(m) == null) throw new StandIn.Fail("请先创建会员卡");
        if (q.str("Name").isBlank()) throw new StandIn.Fail("活动名称不能为空");
        if (LocalDate.parse(q.str("EndTime")).isBefore(LocalDate.parse(q.str("StartTime")))) throw new StandIn.Fail("结束时间不能早于开始时间");
        if (ongoing(id, type) != null) throw new StandIn.Fail("您还有未结束的活动，需结束后才能创建新活动");
        if (type.equals("1")) {
            double discount = number(q.str("Benefit"));
            if (discount <= 0 || discount >= 10) throw new StandIn.Fail("折扣需大于0且小于10");
            for (String amount : List.of(q.str("FloorAmount"), q.str("CellingAmount"))) {
                if (!amount.isEmpty() && number(amount) < 0) throw new StandIn.Fail("金额格式不正确");
            }
        } else if (type.equals("2")) {
            HashSet<Double> keys = new HashSet<>();
            for (JsonElement e : JsonParser.parseString(q.str("Benefit")).getAsJsonArray()) {
                double key = number(StandIn.str(e.getAsJsonObject(), "Key"));
                if (key < 1 || key > 100000) throw new StandIn.Fail("充值金额需在1-100000之间");
                if (!keys.add(key)) throw new StandIn.Fail("该充值金额已存在");
                if (number(StandIn.str(e.getAsJsonObject(), "Value")) < 0) throw new StandIn.Fail("赠送金额格式不正确");
            }
        } else {
            throw new StandIn.Fail("不支持的活动类型");
        }
        JsonObject a = new JsonObject();
        a.addProperty("Id", StandIn.state.getAsJsonArray("marketing_activities").size() + 1);
        a.addProperty("UserId", id);
        a.addProperty("BenefitType", Integer.parseInt(type));
        for (String k : List.of("Name", "Benefit", "FloorAmount", "CellingAmount", "StartTime", "EndTime")) {
            a.addProperty(k, q.str(k));
        }
        a.addProperty("Closed", false);
        StandIn.state.getAsJsonArray("marketing_activities").add(a);
        return new JsonPrimitive(true);
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new StandIn.Fail("金额格式不正确");
        }
    }

    static JsonElement close(StandIn.Req q) {
        JsonObject a = activity(q.str("ActivityId"));
        if (!StandIn.str(a, "UserId").equals(StandIn.str(merchant(q), "merchant_id"))) throw new StandIn.Fail("活动不存在");
        if (!open(a)) throw new StandIn.Fail("活动已结束");
        a.addProperty("Closed", true);
        return new JsonPrimitive(true);
    }

    /** ResultMemberSetting as the card would start: the merchant's name, the boss's phone, the agent's phone. */
    static JsonElement userInfo(StandIn.Req q) {
        JsonObject m = merchant(q), r = new JsonObject();
        r.addProperty("StoreName", StandIn.str(m, "merchant_name"));
        for (JsonElement e : StandIn.state.getAsJsonArray("cashiers")) {
            JsonObject c = e.getAsJsonObject();
            if (StandIn.str(c, "merchant_id").equals(StandIn.str(m, "merchant_id")) && StandIn.str(c, "cash_type").equals("6")) {
                r.addProperty("Phone", StandIn.str(c, "phone"));
            }
        }
        r.addProperty("AgentPhone", agentPhone(m));
        return r;
    }

    /** Creates the member card, or changes it. */
    static JsonElement setCard(StandIn.Req q) {
        JsonObject m = merchant(q);
        for (String k : List.of("StoreName", "CardName", "Phone")) {
            if (q.str(k).isBlank()) throw new StandIn.Fail("请填写完整的会员卡信息");
        }
        if (!q.str("Phone").matches("[0-9-]{7,20}")) throw new StandIn.Fail("客服电话格式不正确");
        JsonObject c = cardOf(m);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("UserId", StandIn.str(m, "merchant_id"));
            StandIn.state.getAsJsonArray("member_cards").add(c);
        }
        for (String k : List.of("StoreName", "CardName", "Phone")) c.addProperty(k, q.str(k));
        return new JsonPrimitive(true);
    }

    /** The mall image must be one the merchant uploaded. */
    static JsonElement setMallImage(StandIn.Req q) {
        JsonObject m = mall(q), image = StandIn.find("images", "url", q.str("MallCodeUrl"));
        if (!m.get("IsShow").getAsBoolean()) throw new StandIn.Fail("未开通会员商城");
        if (image == null || !StandIn.str(image, "merchant_id").equals(StandIn.str(m, "UserId"))) throw new StandIn.Fail("图片不存在，请重新上传");
        m.addProperty("MallCodeUrl", q.str("MallCodeUrl"));
        return new JsonPrimitive(true);
    }

    /** ResultMemberFaceCardSetting of each device the merchant can claim cards on. */
    static JsonElement receiveSettings(StandIn.Req q) {
        String id = StandIn.str(merchant(q), "merchant_id");
        JsonArray r = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("receive_card_settings")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (!StandIn.str(s, "UserId").equals(id)) continue;
            s.remove("UserId");
            s.addProperty("ReceiveWayName", WAYS[s.get("ReceiveWay").getAsInt()]);
            r.add(s);
        }
        return r;
    }

    static JsonElement setReceiveSetting(StandIn.Req q) {
        card(q);
        JsonObject s = null;
        for (JsonElement e : StandIn.state.getAsJsonArray("receive_card_settings")) {
            JsonObject o = e.getAsJsonObject();
            if (StandIn.str(o, "UserId").equals(q.str("UserId")) && StandIn.str(o, "ReceiveClient").equals(q.str("ReceiveClient"))) s = o;
        }
        if (s == null) throw new StandIn.Fail("不支持的领卡终端");
        if (q.body.has("ReceiveWay")) {
            if (!q.str("ReceiveWay").equals("1") && !q.str("ReceiveWay").equals("2")) throw new StandIn.Fail("请选择领卡方式");
            s.addProperty("ReceiveWay", q.body.get("ReceiveWay").getAsInt());
        }
        s.addProperty("IsOpen", q.body.get("IsOpen").getAsBoolean());
        return new JsonPrimitive(true);
    }

    static String receiveUrl(JsonObject card) {
        return "https://h5.member-portal.example/card/receive?userId=" + StandIn.str(card, "UserId");
    }

    /** ResultDownloadBean: the poster, a PNG in base64 with the card's name and its claim link. */
    static JsonElement poster(StandIn.Req q) {
        JsonObject c = card(q);
        BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2, 0x5B, 0x3A));
        g.fillRect(0, 0, 600, 800);
        g.setColor(Color.WHITE);
        g.drawString(StandIn.str(c, "CardName"), 40, 120);
        g.drawString(receiveUrl(c), 40, 700);
        g.dispose();
        JsonObject r = new JsonObject();
        r.addProperty("poster", StandIn.png(image));
        return r;
    }
}

// Stand-in routes for signing in: password and SMS login, the start-up checks (OEM colours, app version, CSN,
// login check, log-out), SMS codes, password reset and phone update, and the calls the main screen makes as it
// starts (guide tip, push click count, merchant-loan switch, POS log).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;

/**
 * register files each handler in one of StandIn's route tables, keyed by host and path or by
 * gateway method name, and the handlers read and may change the shared StandIn.state, refusing a
 * request by throwing StandIn.Fail. Both logins end in signedIn, which adds the cashier's cash_id
 * to the sessions list once and builds the reply from the cashier, merchant, store, agent and home
 * records; check demands that entry and logOut drops it. Each SMS code sent is appended to the sms
 * list with its time and day; useCode accepts only the latest entry for the mobile, and only
 * consuming callers mark it used.
 */
class SignIn {
    static final SecureRandom RANDOM = new SecureRandom();
    static final long CODE_INTERVAL_MS = 60_000, CODE_LIFETIME_MS = 5 * 60_000;
    static final int CODES_PER_DAY = 5;

    static void register() {
        StandIn.REST.put("api.paygate.example /api/user/loginnew", SignIn::loginNew);
        StandIn.REST.put("api.paygate.example /api/user/smslogin", SignIn::smsLogin);
        StandIn.REST.put("api.paygate.example /api/user/loginout", SignIn::logOut);
        StandIn.REST.put("api.merchant.example /api/user/check", SignIn::check);
        StandIn.REST.put("api.paygate.example /api/agents/getoemappconfig", SignIn::oemConfig);
        StandIn.REST.put("api.example /api/cashiers/getbymobile", SignIn::cashierByMobile);
        StandIn.REST.put("api.paygate.example /api/cashiers/checksmssendcount", SignIn::smsSendCount);
        StandIn.REST.put("api.paygate.example /api/cashiers/resetpassword", SignIn::resetPassword);
        StandIn.REST.put("api.cashier.example /api/appfronttip/judgeshow", SignIn::tipShown);
        StandIn.REST.put("api.paygate.example /api/appfronttip/setshow", SignIn::setTipShown);
        StandIn.REST.put("api.paygate.example /api/merchantloan/switch", SignIn::merchantLoanSwitch);
        StandIn.RAW.put("app-api.example /api/oem/getappversion", SignIn::appVersion);
        StandIn.RAW.put("log.paygate.example /api/logs", SignIn::postLog);
        StandIn.GATEWAY.put("api.dailypay.user.checkcsnbind", SignIn::checkCsnBind);
        StandIn.GATEWAY.put("api.dailypay.cashiers.sendsmscode", SignIn::sendSmsCode);
        StandIn.GATEWAY.put("api.dailypay.cashiers.vaildsmscode", q -> {
            useCode(q, false);
            return new JsonPrimitive(true);
        });
        StandIn.GATEWAY.put("api.dailypay.user.updatephone", SignIn::updatePhone);
        StandIn.GATEWAY.put("api.dailypay.pushmessage.updatejpushmessageclickcount", SignIn::pushClick);
    }

    /** username is the login name or the bound phone; the password is compared as the app sends it (plain). */
    static JsonElement loginNew(StandIn.Req q) {
        String name = q.str("username");
        JsonObject c = StandIn.find("cashiers", "login_name", name);
        if (c == null) c = StandIn.find("cashiers", "phone", name);
        if (c == null || !StandIn.str(c, "password").equals(q.str("user_password"))) throw new StandIn.Fail("账号或密码错误");
        return signedIn(c);
    }

    static JsonElement smsLogin(StandIn.Req q) {
        JsonObject c = boundCashier(q);
        useCode(q, true);
        return signedIn(c);
    }

    /** Opens a session for the cashier and answers ResultLogin. */
    static JsonObject signedIn(JsonObject c) {
        JsonArray sessions = StandIn.state.getAsJsonArray("sessions");
        JsonPrimitive id = new JsonPrimitive(StandIn.str(c, "cash_id"));
        if (!sessions.contains(id)) sessions.add(id);
        JsonObject m = StandIn.find("merchants", "merchant_id", StandIn.str(c, "merchant_id"));
        JsonObject r = new JsonObject();
        copy(r, c, "cash_id", "cash_name", "cash_profile_picture", "cash_type", "deveice_id", "is_receivables_send_msg",
                "is_refund", "merchant_id", "phone", "stores_id");
        copy(r, m, "merchant_name", "merchant_is_oem", "is_bonus", "isOpenHandOverWork", "signType", "CustomerName",
                "alias_name", "AppletsUrl", "IsAppletsMenus", "MarketingPermission", "IsFitness", "IsOpenFapiao");
        copy(r, StandIn.find("stores", "stores_id", StandIn.str(c, "stores_id")), "stores_name");
        copy(r, StandIn.find("agents", "agent_id", StandIn.str(m, "agent_id")), "AgentName", "TopAgentName");
        copy(r, StandIn.state.getAsJsonObject("home"), "banner_img", "banner_url", "SkipType", "H5Page", "AndroidPage",
                "ImgUrl", "MessageId");
        return r;
    }

    /** Fails unless the cashier is of that merchant and has a session (opened by a login, closed by log-out). */
    static JsonElement check(StandIn.Req q) {
        JsonObject c = StandIn.find("cashiers", "cash_id", q.str("cashId"));
        if (c == null || !StandIn.str(c, "merchant_id").equals(q.str("userId"))) throw new StandIn.Fail("账号信息有误，请重新登录");
        if (!StandIn.state.getAsJsonArray("sessions").contains(new JsonPrimitive(q.str("cashId")))) throw new StandIn.Fail("登录已失效，请重新登录");
        return new JsonPrimitive(true);
    }

    static JsonElement logOut(StandIn.Req q) {
        StandIn.state.getAsJsonArray("sessions").remove(new JsonPrimitive(q.str("CashID")));
        return new JsonPrimitive(true);
    }

    static JsonElement oemConfig(StandIn.Req q) {
        JsonObject a = StandIn.find("agents", "agent_id", q.str("AgentId"), "未找到代理商配置");
        JsonObject r = new JsonObject();
        copy(r, a, "ColorType", "PhoneNumber");
        return r;
    }

    /** UpdataBean, not wrapped in an envelope. */
    static JsonElement appVersion(StandIn.Req q) {
        JsonObject a = StandIn.find("agents", "agent_id", q.str("AgentID"));
        JsonObject r = new JsonObject(), data = new JsonObject();
        copy(data, StandIn.state.getAsJsonObject("app_version"), "description", "url", "version");
        r.addProperty("code", a == null ? 404 : 200);
        r.add("data", data);
        r.addProperty("message", a == null ? "未找到代理商" : "成功");
        r.addProperty("success", a != null);
        return r;
    }

    /** cash_id is the cashier's id, or the login name as typed on the login screen. */
    static JsonElement checkCsnBind(StandIn.Req q) {
        String who = q.str("cash_id");
        JsonObject c = StandIn.find("cashiers", "cash_id", who);
        if (c == null) c = StandIn.find("cashiers", "login_name", who);
        if (c == null) c = StandIn.find("cashiers", "phone", who);
        if (c == null) throw new StandIn.Fail("账号不存在");
        JsonObject d = StandIn.find("devices", "CSN", q.str("CSN"), "该设备未登记，请核对CSN");
        if (!StandIn.str(d, "merchant_id").equals(StandIn.str(c, "merchant_id"))) throw new StandIn.Fail("该设备未绑定当前商户");
        d.addProperty("DeviceId", q.str("device_id"));
        c.addProperty("deveice_id", q.str("device_id"));
        JsonObject r = new JsonObject();
        copy(r, d, "CNCode", "DeviceId", "ActivationCode", "TerminalNo", "BankId");
        return r;
    }

    static JsonElement cashierByMobile(StandIn.Req q) {
        JsonObject c = StandIn.find("cashiers", "phone", q.str("mobile"), "该手机号未绑定账号");
        JsonObject r = new JsonObject();
        r.addProperty("cashID", StandIn.str(c, "cash_id"));
        r.addProperty("realName", StandIn.str(c, "cash_name"));
        return r;
    }

    /** The number of codes sent to the mobile today, as a bare number. */
    static JsonElement smsSendCount(StandIn.Req q) {
        return new JsonPrimitive(sentToday(q.str("mobile")));
    }

    static int sentToday(String mobile) {
        int n = 0;
        for (JsonElement e : StandIn.state.getAsJsonArray("sms")) {
            JsonObject s = e.getAsJsonObject();
            if (StandIn.str(s, "mobile").equals(mobile) && StandIn.str(s, "day").equals(LocalDate.now().toString())) n++;
        }
        return n;
    }

    /** No SMS gateway can be had: the code goes to the state and the log. */
    static JsonElement sendSmsCode(StandIn.Req q) {
        String cashId = q.str("login_cash_id"), mobile = q.str("mobile");
        Home.cashier(cashId);
        if (!mobile.matches("1\\d{10}")) throw new StandIn.Fail("手机号格式不正确");
        JsonObject last = lastCode(mobile);
        long now = System.currentTimeMillis();
        if (last != null && now - last.get("time").getAsLong() < CODE_INTERVAL_MS) throw new StandIn.Fail("验证码发送过于频繁，请稍后再试");
        if (sentToday(mobile) > CODES_PER_DAY) throw new StandIn.Fail("今日验证码发送次数已超出限制");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        JsonObject s = new JsonObject();
        s.addProperty("mobile", mobile);
        s.addProperty("cash_id", cashId);
        s.addProperty("code", code);
        s.addProperty("time", now);
        s.addProperty("day", LocalDate.now().toString());
        s.addProperty("used", false);
        StandIn.state.getAsJsonArray("sms").add(s);
        System.out.println("SMS to " + mobile + " for cashier " + cashId + ": code " + code);
        return new JsonPrimitive(true);
    }

    static JsonObject lastCode(String mobile) {
        JsonObject last = null;
        for (JsonElement e : StandIn.state.getAsJsonArray("sms")) {
            if (StandIn.str(e.getAsJsonObject(), "mobile").equals(mobile)) last = e.getAsJsonObject();
        }
        return last;
    }

    /** The code must be the last one sent to the mobile for the cashier, unused and fresh; checking alone leaves it usable. */
    static void useCode(StandIn.Req q, boolean consume) {
        JsonObject s = lastCode(q.str("mobile"));
        if (s == null || !StandIn.str(s, "cash_id").equals(q.str("login_cash_id")) || !StandIn.str(s, "code").equals(q.str("code"))) {
            throw new StandIn.Fail("验证码错误");
        }
        if (s.get("used").getAsBoolean() || System.currentTimeMillis() - s.get("time").getAsLong() > CODE_LIFETIME_MS) {
            throw new StandIn.Fail("验证码已失效，请重新获取");
        }
        if (consume) s.addProperty("used", true);
    }

    /** The cashier named by login_cash_id, whose bound phone must be the mobile. */
    static JsonObject boundCashier(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("login_cash_id"));
        if (!StandIn.str(c, "phone").equals(q.str("mobile"))) throw new StandIn.Fail("手机号与账号不匹配");
        return c;
    }

    static JsonElement resetPassword(StandIn.Req q) {
        JsonObject c = boundCashier(q);
        if (q.str("password").length() < 6) throw new StandIn.Fail("密码长度不能少于6位");
        useCode(q, true);
        c.addProperty("password", q.str("password"));
        return new JsonPrimitive(true);
    }

    /** The code was sent to the new mobile; answers ResultUpdatePhone. */
    static JsonElement updatePhone(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("login_cash_id"));
        JsonObject holder = StandIn.find("cashiers", "phone", q.str("mobile"));
        if (holder != null && holder != c) throw new StandIn.Fail("该手机号已绑定其他账号");
        useCode(q, true);
        c.addProperty("phone", q.str("mobile"));
        JsonObject r = new JsonObject();
        r.addProperty("phone", q.str("mobile"));
        return r;
    }

    /** ResultGuidShow: whether the cashier has seen the tip of that type. */
    static JsonElement tipShown(StandIn.Req q) {
        Home.cashier(q.str("cashId"));
        JsonArray seen = StandIn.state.getAsJsonObject("tips_shown").getAsJsonArray(q.str("cashId"));
        JsonObject r = new JsonObject();
        r.addProperty("IsShowed", seen != null && seen.contains(new JsonPrimitive(q.str("type"))));
        return r;
    }

    static JsonElement setTipShown(StandIn.Req q) {
        Home.cashier(q.str("cashId"));
        JsonObject tips = StandIn.state.getAsJsonObject("tips_shown");
        if (!tips.has(q.str("cashId"))) tips.add(q.str("cashId"), new JsonArray());
        JsonPrimitive type = new JsonPrimitive(q.str("type"));
        if (!tips.getAsJsonArray(q.str("cashId")).contains(type)) tips.getAsJsonArray(q.str("cashId")).add(type);
        return new JsonPrimitive(true);
    }

    /** Each click is kept as the clicking cashier's id under the message id. */
    static JsonElement pushClick(StandIn.Req q) {
        if (q.str("messageId").isEmpty()) throw new StandIn.Fail("messageId不能为空");
        JsonObject clicks = StandIn.state.getAsJsonObject("push_clicks");
        if (!clicks.has(q.str("messageId"))) clicks.add(q.str("messageId"), new JsonArray());
        clicks.getAsJsonArray(q.str("messageId")).add(q.str("objectId"));
        return new JsonPrimitive(true);
    }

    /** ArgMerchantLoanSwitch: the switch as seeded for the app type. */
    static JsonElement merchantLoanSwitch(StandIn.Req q) {
        JsonElement open = StandIn.state.getAsJsonObject("merchant_loan_switch").get(q.str("appType"));
        JsonObject r = new JsonObject();
        r.addProperty("isOpen", open != null && open.getAsBoolean());
        return r;
    }

    /** The POS's fire-and-forget log lines, kept in the state. */
    static JsonElement postLog(StandIn.Req q) {
        StandIn.state.getAsJsonArray("logs").add(q.body);
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    static void copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) {
            if (from != null && from.has(k)) to.add(k, from.get(k));
        }
    }
}

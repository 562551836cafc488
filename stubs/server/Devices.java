// Stand-in routes for the "Mine" settings of this area: the devices (Dragonfly and BoPu) bound to cashiers, their
// cash mode, the voice broadcast test push and who is voiced, the Alipay M4 upgrade, and the ticket items a
// printer may print. The app counts cashiers and stores by number: the digits of the seeded ids ("3001" is 3001).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Each handler answers one route key that register puts into StandIn's GATEWAY, REST or RAW table,
 * and reads and changes the shared StandIn.state lists in place, so a binding, voice choice or M4
 * batch made by one call is what later calls see. Cashiers and stores are matched by their digits
 * through num and byNum, while terminals and M4 records and batches are matched on exact field
 * values through StandIn.find. A refusal is thrown as StandIn.Fail; bindBoPu catches it and
 * returns it as IsSuccess false. A batch from m4AuthCode stays at 2 until m4Authorize sets it to 1
 * and upgrades the merchant.
 */
class Devices {
    static final String BOPU_TYPE = "9";

    static void register() {
        StandIn.GATEWAY.put("api.dailypay.bank.getdragonflylist", Devices::list);
        StandIn.GATEWAY.put("api.dailypay.bank.binddevice", Devices::bind);
        StandIn.GATEWAY.put("api.dailypay.bank.getdropcasher", Devices::dropCashiers);
        StandIn.GATEWAY.put("api.dailypay.qrcode.checkbind", Devices::checkQrCode);
        StandIn.REST.put("api.paygate.example /api/bank/getsncodebyqrcode", Devices::snByQrCode);
        StandIn.REST.put("api.paygate.example /api/bank/bopubindingcasherornot", Devices::bindBoPu);
        StandIn.REST.put("api.paygate.example /api/bank/searchcashierinfo", Devices::info);
        StandIn.REST.put("api.paygate.example /api/bank/devicesetpara", Devices::setPara);
        StandIn.REST.put("api.paygate.example /api/cashiers/sendtestjpushmsg", Devices::testPush);
        StandIn.REST.put("api.example /api/broadcastsetting/get", Devices::voiceSetting);
        StandIn.REST.put("api.paygate.example /api/broadcastsetting/set", Devices::setVoiceSetting);
        StandIn.REST.put("api.paygate.example /api/mchm4/check", Devices::m4);
        StandIn.REST.put("api.paygate.example /api/mchm4/createauthcode", Devices::m4AuthCode);
        StandIn.REST.put("api.paygate.example /api/mchm4/queryauthstate", Devices::m4AuthState);
        StandIn.RAW.put("h5.merchant.example /m4/authorize", Devices::m4Authorize);
        StandIn.REST.put("printapi.example /api/printer/getticketitem", q -> StandIn.state.get("ticket_items"));
    }

    static String num(String id) {
        return id.replaceAll("\\D", "");
    }

    /** The first entry of a state list whose id has the same number as the given one. */
    static JsonObject byNum(String list, String field, String id) {
        for (JsonElement e : StandIn.state.getAsJsonArray(list)) {
            if (!num(id).isEmpty() && num(id).equals(num(StandIn.str(e.getAsJsonObject(), field)))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject cashier(String id) {
        JsonObject c = byNum("cashiers", "cash_id", id);
        if (c == null) throw new StandIn.Fail("收银员不存在");
        return c;
    }

    /** A device by its SN code or, for BoPu devices, its QR code. */
    static JsonObject terminal(String code) {
        JsonObject t = StandIn.find("terminals", "SNCode", code);
        if (t == null) t = StandIn.find("terminals", "QRCode", code);
        if (t == null) throw new StandIn.Fail("设备不存在，请核对设备码");
        return t;
    }

    /** The boss sees every device bound in the merchant; anyone else the ones bound to them. */
    static JsonElement list(StandIn.Req q) {
        JsonObject me = cashier(q.str("CashID"));
        JsonArray out = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("terminals")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject c = StandIn.find("cashiers", "cash_id", StandIn.str(t, "cash_id"));
            if (c == null || !StandIn.str(c, "merchant_id").equals(StandIn.str(me, "merchant_id"))) continue;
            if (!StandIn.str(me, "cash_type").equals("6") && c != me) continue;
            JsonObject r = new JsonObject();
            SignIn.copy(r, t, "SNCode", "QRCode", "DeviceName", "DeviceType", "ImgUrl");
            r.addProperty("CashID", num(StandIn.str(c, "cash_id")));
            r.addProperty("CashName", StandIn.str(c, "cash_name"));
            out.add(r);
        }
        JsonObject r = new JsonObject();
        r.add("DragonflyList", out);
        return r;
    }

    /** Binds a free device to a cashier, or frees a device of the caller's merchant. */
    static JsonElement bind(StandIn.Req q) {
        return bind(q.str("SnCode"), q.str("CashID"), q.str("IsBind").equals("true"));
    }

    static JsonElement bind(String code, String cashId, boolean binding) {
        JsonObject t = terminal(code);
        if (binding) {
            JsonObject c = cashier(cashId);
            if (!StandIn.str(t, "cash_id").isEmpty()) throw new StandIn.Fail("该设备已被绑定");
            t.addProperty("cash_id", StandIn.str(c, "cash_id"));
            t.addProperty("merchant_id", StandIn.str(c, "merchant_id"));
        } else {
            if (StandIn.str(t, "cash_id").isEmpty() || !num(StandIn.str(t, "cash_id")).equals(num(cashId))) throw new StandIn.Fail("该设备未绑定此收银员");
            t.addProperty("cash_id", "");
            t.addProperty("merchant_id", "");
        }
        return new JsonPrimitive(true);
    }

    /** The BoPu speaker is bound by its QR code; the answer carries its own success flag. */
    static JsonElement bindBoPu(StandIn.Req q) {
        JsonObject r = new JsonObject();
        try {
            bind(q.str("QRCode"), q.str("CashierId"), q.str("IsBinding").equals("true"));
            r.addProperty("IsSuccess", true);
            r.addProperty("Message", "成功");
        } catch (StandIn.Fail f) {
            r.addProperty("IsSuccess", false);
            r.addProperty("Message", f.getMessage());
        }
        return r;
    }

    static JsonElement snByQrCode(StandIn.Req q) {
        JsonObject t = StandIn.find("terminals", "QRCode", q.str("qrCode"), "未找到该二维码对应的设备");
        JsonObject r = new JsonObject();
        SignIn.copy(r, t, "QRCode", "SNCode");
        return r;
    }

    static JsonElement info(StandIn.Req q) {
        JsonObject t = terminal(q.str("snCode"));
        JsonObject c = StandIn.find("cashiers", "cash_id", StandIn.str(t, "cash_id"));
        if (c == null) return new JsonPrimitive("");
        JsonObject s = StandIn.find("stores", "stores_id", StandIn.str(c, "stores_id"));
        JsonObject r = new JsonObject();
        r.addProperty("CashID", Integer.parseInt(num(StandIn.str(c, "cash_id"))));
        r.addProperty("CashType", StandIn.str(c, "cash_type"));
        r.addProperty("LoginName", StandIn.str(c, "login_name"));
        r.addProperty("RealName", StandIn.str(c, "cash_name"));
        r.addProperty("StoresId", num(StandIn.str(c, "stores_id")));
        r.addProperty("StoresName", StandIn.str(s, "stores_name"));
        SignIn.copy(r, t, "DeviceType", "ParaJson");
        return r;
    }

    /** The cash mode of a device, set by the cashier it is bound to; a fixed price must be above 0. */
    static JsonElement setPara(StandIn.Req q) {
        JsonObject t = terminal(q.str("SnCode"));
        if (!num(StandIn.str(t, "cash_id")).equals(num(q.str("CashID")))) throw new StandIn.Fail("该设备未绑定此收银员");
        JsonObject para = StandIn.object(q.str("ParaJson"));
        String price = StandIn.str(para, "UnitPrice");
        if (StandIn.str(para, "CashMode").equals("2") && !(price.matches("\\d+(\\.\\d+)?") && Double.parseDouble(price) > 0)) throw new StandIn.Fail("单份价格不能为0");
        t.addProperty("ParaJson", q.str("ParaJson"));
        return new JsonPrimitive(true);
    }

    /** A code of a BoPu speaker belongs in the device list (state 1); any other is checked as a payment code. */
    static JsonElement checkQrCode(StandIn.Req q) {
        cashier(q.str("cash_id"));
        JsonObject t = StandIn.find("terminals", "QRCode", q.str("qr_code_id"));
        if (t == null || !StandIn.str(t, "DeviceType").equals(BOPU_TYPE)) return Payments.check(q.str("qr_code_id"));
        JsonObject r = new JsonObject();
        r.addProperty("state", "1");
        r.addProperty("msg", "该二维码为薄璞播报设备，请在设备管理中绑定");
        return r;
    }

    static JsonElement dropCashiers(StandIn.Req q) {
        JsonObject me = cashier(q.str("login_cashid"));
        JsonObject store = byNum("stores", "stores_id", q.str("StoresID"));
        if (store == null || !StandIn.str(store, "merchant_id").equals(StandIn.str(me, "merchant_id"))) throw new StandIn.Fail("门店不存在");
        JsonArray out = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("cashiers")) {
            JsonObject c = e.getAsJsonObject();
            if (!StandIn.str(c, "stores_id").equals(StandIn.str(store, "stores_id"))) continue;
            JsonObject r = new JsonObject();
            r.addProperty("CasherID", num(StandIn.str(c, "cash_id")));
            r.addProperty("CasherName", StandIn.str(c, "cash_name"));
            out.add(r);
        }
        JsonObject r = new JsonObject();
        r.add("CasherList", out);
        return r;
    }

    /** No push service can be reached: the push to the cashier's alias is kept, as a collected payment of 0.01. */
    static JsonElement testPush(StandIn.Req q) {
        JsonObject c = cashier(q.str("login_cash_id"));
        JsonArray pushes = StandIn.state.getAsJsonArray("pushes");
        JsonObject p = new JsonObject();
        p.addProperty("alias", StandIn.str(c, "cash_id"));
        p.addProperty("kind", "message");
        p.addProperty("message", "1|0.01|TEST" + System.currentTimeMillis() + pushes.size() + "|测试推送");
        pushes.add(p);
        System.out.println("push to " + StandIn.str(c, "cash_id") + ": " + StandIn.str(p, "message"));
        return new JsonPrimitive(true);
    }

    /** Whose payments are voiced to the cashier: the merchant's stores with their cashiers, checked when included. */
    static JsonElement voiceSetting(StandIn.Req q) {
        JsonObject me = cashier(q.str("cashId"));
        JsonArray chosen = StandIn.state.getAsJsonObject("voice_settings").getAsJsonArray(StandIn.str(me, "cash_id"));
        JsonArray stores = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (!StandIn.str(s, "merchant_id").equals(StandIn.str(me, "merchant_id"))) continue;
            JsonArray items = new JsonArray();
            boolean all = true;
            for (JsonElement ce : StandIn.state.getAsJsonArray("cashiers")) {
                JsonObject c = ce.getAsJsonObject();
                if (!StandIn.str(c, "stores_id").equals(StandIn.str(s, "stores_id"))) continue;
                boolean on = chosen != null && chosen.contains(c.get("cash_id"));
                all &= on;
                JsonObject item = new JsonObject();
                item.addProperty("CashId", Integer.parseInt(num(StandIn.str(c, "cash_id"))));
                item.addProperty("CashName", StandIn.str(c, "cash_name"));
                item.addProperty("IsChecked", on);
                items.add(item);
            }
            JsonObject store = new JsonObject();
            store.addProperty("IsChecked", all && items.size() > 0);
            store.addProperty("StoreName", StandIn.str(s, "stores_name"));
            store.add("CashItems", items);
            stores.add(store);
        }
        JsonObject r = new JsonObject();
        r.add("StoreItems", stores);
        return r;
    }

    /** Only a boss or a store manager chooses, among the merchant's cashiers. */
    static JsonElement setVoiceSetting(StandIn.Req q) {
        JsonObject me = cashier(q.str("cashid"));
        if (!StandIn.str(me, "cash_type").equals("6") && !StandIn.str(me, "cash_type").equals("3")) throw new StandIn.Fail("暂无权限");
        JsonArray ids = new JsonArray();
        JsonElement asked = q.body.get("includeCashIds");
        for (JsonElement id : asked == null || asked.isJsonNull() ? new JsonArray() : asked.getAsJsonArray()) {
            JsonObject c = cashier(id.getAsString());
            if (!StandIn.str(c, "merchant_id").equals(StandIn.str(me, "merchant_id"))) throw new StandIn.Fail("收银员不存在");
            ids.add(c.get("cash_id"));
        }
        StandIn.state.getAsJsonObject("voice_settings").add(StandIn.str(me, "cash_id"), ids);
        return new JsonPrimitive(true);
    }

    static JsonObject m4Record(StandIn.Req q) {
        return StandIn.find("m4", "merchant_id", q.str("UserId"), "商户不存在");
    }

    static JsonElement m4(StandIn.Req q) {
        JsonObject r = new JsonObject();
        SignIn.copy(r, m4Record(q), "AlipayAccount", "LegalPerson", "IsM4Level");
        return r;
    }

    /** A new authorisation batch for the Alipay account (a phone number or an e-mail), waiting (2) until authorised. */
    static JsonElement m4AuthCode(StandIn.Req q) {
        m4Record(q);
        String account = q.str("AlipayAccount");
        if (!account.matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StandIn.Fail("支付宝账号格式不正确");
        JsonArray auths = StandIn.state.getAsJsonArray("m4_auths");
        JsonObject a = new JsonObject();
        a.addProperty("BatchNo", "M4" + System.currentTimeMillis() + auths.size());
        a.addProperty("UserId", q.str("UserId"));
        a.addProperty("AlipayAccount", account);
        a.addProperty("HandleStatus", 2);
        auths.add(a);
        JsonObject r = new JsonObject();
        r.addProperty("BatchNo", StandIn.str(a, "BatchNo"));
        r.addProperty("QrcodeUrl", "https://h5.merchant.example/m4/qrcode.png?batchNo=" + StandIn.str(a, "BatchNo"));
        return r;
    }

    static JsonObject batch(String batchNo, String userId) {
        JsonObject a = StandIn.find("m4_auths", "BatchNo", batchNo);
        if (a == null || !StandIn.str(a, "UserId").equals(userId)) throw new StandIn.Fail("授权批次不存在");
        return a;
    }

    static JsonElement m4AuthState(StandIn.Req q) {
        JsonObject r = new JsonObject();
        r.add("HandleStatus", batch(q.str("BatchNo"), q.str("UserId")).get("HandleStatus"));
        return r;
    }

    /** Stands in for the legal person scanning the code with Alipay and agreeing: the merchant is upgraded. */
    static JsonElement m4Authorize(StandIn.Req q) {
        return StandIn.answer(() -> {
            JsonObject a = StandIn.find("m4_auths", "BatchNo", q.str("batchNo"), "授权批次不存在");
            a.addProperty("HandleStatus", 1);
            JsonObject m = StandIn.find("m4", "merchant_id", StandIn.str(a, "UserId"));
            m.addProperty("AlipayAccount", StandIn.str(a, "AlipayAccount"));
            m.addProperty("IsM4Level", true);
        });
    }
}

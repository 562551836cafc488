// Stand-in routes for the profile and settings: the bound phone, the profile picture, the login and refund
// passwords, deregistering the account, feedback, the APK download, and the picture upload they share.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;


class Personal {
    static void register() {
        StandIn.GATEWAY.put("api.dailypay.user.getconfigdata", q -> {
            JsonObject r = new JsonObject();
            r.addProperty("phone", StandIn.str(Home.cashier(q.str("cashid")), "phone"));
            return r;
        });
        StandIn.GATEWAY.put("api.dailypay.user.verifypassword", q -> {
            JsonObject r = new JsonObject();
            r.addProperty("is_correct", StandIn.str(Home.cashier(q.str("cash_id")), "password").equals(q.str("password")));
            return r;
        });
        StandIn.GATEWAY.put("api.dailypay.user.changepassword", q -> change(q, "password", "原登录密码错误"));
        StandIn.GATEWAY.put("api.dailypay.user.verifyrefundpassword", q -> {
            if (!StandIn.str(Home.cashier(q.str("cash_id")), "refund_password").equals(q.str("password"))) throw new StandIn.Fail("退款密码错误");
            return new JsonPrimitive(true);
        });
        StandIn.GATEWAY.put("api.dailypay.user.changerefundpassword", q -> change(q, "refund_password", "原退款密码错误"));
        StandIn.GATEWAY.put("api.dailypay.usercenter.submitfeedback", Personal::feedback);
        StandIn.REST.put("api.paygate.example /api/cashiers/resetheadimageurl", q -> {
            JsonObject c = Home.cashier(q.str("CashId"));
            if (StandIn.find("images", "url", q.str("ImageUrl")) == null) throw new StandIn.Fail("图片不存在，请重新上传");
            c.addProperty("cash_profile_picture", q.str("ImageUrl"));
            return new JsonPrimitive(true);
        });
        StandIn.REST.put("api.paygate.example /api/user/revert", q -> {
            StandIn.state.getAsJsonArray("cashiers").remove(Home.cashier(q.str("CashID")));
            StandIn.state.getAsJsonArray("sessions").remove(new JsonPrimitive(q.str("CashID")));
            return new JsonPrimitive(true);
        });
        // In this stub a request for the APK gets back only a small JSON object with a fixed
        // package name and the version kept in the stored app_version record, not an installable
        // package file.
        StandIn.RAW.put("app-api.example /download/app.apk", q -> {
            JsonObject r = new JsonObject();
            r.addProperty("package", "com.alvavo.dailypay");
            r.addProperty("version", StandIn.str(StandIn.state.getAsJsonObject("app_version"), "version"));
            return r;
        });
    }

    /** The old password must be the cashier's; the new one is 6 to 18 letters or digits. */
    static JsonElement change(StandIn.Req q, String field, String wrongOld) {
        JsonObject c = Home.cashier(q.str("cash_id"));
        if (!StandIn.str(c, field).equals(q.str("password_old"))) throw new StandIn.Fail(wrongOld);
        if (!q.str("password_new").matches("[0-9A-Za-z]{6,18}")) throw new StandIn.Fail("密码只能为6-18位数字或英文字母");
        c.addProperty(field, q.str("password_new"));
        return new JsonPrimitive(true);
    }

    /** img_urls is the uploaded pictures' URLs, each followed by "###". */
    static JsonElement feedback(StandIn.Req q) {
        Home.cashier(q.str("cash_id"));
        if (q.str("description").isEmpty()) throw new StandIn.Fail("请输入详细描述");
        JsonObject f = new JsonObject();
        for (String k : new String[] {"cash_id", "type", "description", "phone"}) f.addProperty(k, q.str(k));
        JsonArray images = new JsonArray();
        for (String url : q.str("img_urls").split("###")) {
            if (url.isEmpty()) continue;
            if (StandIn.find("images", "url", url) == null) throw new StandIn.Fail("图片不存在，请重新上传");
            images.add(url);
        }
        f.add("images", images);
        StandIn.state.getAsJsonArray("feedback").add(f);
        return new JsonPrimitive(true);
    }
}

// Stand-in routes for stores and cashiers: the store list, detail and save (add or edit), the store drop-down, the
// cashier list, detail, add and edit, the boss's edit of their own account, the area tree and an area's names
// (basicdata hosts), and image upload (the decoded picture's kind and size kept in the state, its URL answered).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Stores {
    static final Pattern DATA_URI = Pattern.compile("data:(image/[\\w.+-]+);base64,(.*)", Pattern.DOTALL);

    static void register() {
        StandIn.GATEWAY.put("api.dailypay.storesinfo.paystoreslist", Stores::storeList);
        StandIn.GATEWAY.put("api.dailypay.storesinfo.getstoresdetial", Stores::storeDetail);
        StandIn.GATEWAY.put("api.dailypay.storesinfo.addpaystores", Stores::saveStore);
        StandIn.GATEWAY.put("api.dailypay.storesinfo.getdropstore", Stores::dropStore);
        StandIn.GATEWAY.put("api.dailypay.cashiers.getcashierslist", Stores::cashierList);
        StandIn.GATEWAY.put("api.dailypay.cashiers.getcashierdetail", Stores::cashierDetail);
        StandIn.GATEWAY.put("api.dailypay.cashiers.addcashier", q -> saveCashier(q, true));
        StandIn.GATEWAY.put("api.dailypay.cashiers.editcashier", q -> saveCashier(q, false));
        StandIn.GATEWAY.put("api.dailypay.cashiers.editbosscashier", Stores::editBoss);
        StandIn.REST.put("api.paygate.example /api/image/upload", Stores::upload);
        StandIn.RAW.put("basicdata.example /api/address/tree", q -> tree(0));
        // The code is a path segment: one route for each seeded area.
        for (JsonElement a : StandIn.state.getAsJsonArray("areas")) {
            String code = StandIn.str(a.getAsJsonObject(), "areaCode");
            StandIn.RAW.put("basicdata.payservice.example /api/address/" + code + "/recursion", q -> recursion(code));
        }
    }

    static boolean boss(JsonObject c) {
        return StandIn.str(c, "cash_type").equals("6");
    }

    /** The stores the cashier may see: all of the merchant's for the boss, else their own. */
    static JsonArray storesOf(JsonObject c) {
        JsonArray r = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (StandIn.str(s, "merchant_id").equals(StandIn.str(c, "merchant_id"))
                    && (boss(c) || StandIn.str(s, "stores_id").equals(StandIn.str(c, "stores_id")))) r.add(s);
        }
        return r;
    }

    /** A page (page_index from 1) of the list, as {total_count, list}. */
    static JsonObject page(StandIn.Req q, JsonArray all) {
        int index = Math.max(1, Integer.parseInt("0" + q.str("page_index"))), size = Integer.parseInt("0" + q.str("page_size"));
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) list.add(all.get(i));
        JsonObject r = new JsonObject();
        r.addProperty("total_count", String.valueOf(all.size()));
        r.add("list", list);
        return r;
    }

    static JsonElement storeList(StandIn.Req q) {
        JsonArray all = new JsonArray();
        for (JsonElement s : storesOf(Home.cashier(q.str("cash_id")))) {
            JsonObject item = new JsonObject();
            SignIn.copy(item, s.getAsJsonObject(), "stores_id", "stores_name", "contact_name", "contact_phone", "stores_logo");
            all.add(item);
        }
        return page(q, all);
    }

    static JsonObject store(String storesId) {
        return StandIn.find("stores", "stores_id", storesId, "门店不存在");
    }

    static JsonElement storeDetail(StandIn.Req q) {
        JsonObject r = new JsonObject();
        SignIn.copy(r, store(q.str("stores_id")), "stores_name", "contact_name", "contact_phone", "region_code", "address", "stores_logo");
        return r;
    }

    /** An empty stores_id adds a store (the boss only), else edits one the cashier may see. */
    static JsonElement saveStore(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cash_id")), s;
        boolean add = q.str("stores_id").isEmpty();
        if (add) {
            if (!boss(c)) throw new StandIn.Fail("暂无权限新增门店");
            s = new JsonObject();
            s.addProperty("stores_id", nextId("stores", "stores_id"));
            s.addProperty("merchant_id", StandIn.str(c, "merchant_id"));
        } else {
            s = store(q.str("stores_id"));
            if (!storesOf(c).contains(s)) throw new StandIn.Fail("暂无权限编辑该门店");
        }
        if (q.str("stores_name").isEmpty()) throw new StandIn.Fail("门店名称不能为空");
        if (StandIn.find("areas", "areaCode", q.str("region_code")) == null) throw new StandIn.Fail("所在地区不存在");
        for (JsonElement e : StandIn.state.getAsJsonArray("stores")) {
            JsonObject o = e.getAsJsonObject();
            if (o != s && StandIn.str(o, "merchant_id").equals(StandIn.str(s, "merchant_id"))
                    && StandIn.str(o, "stores_name").equals(q.str("stores_name"))) throw new StandIn.Fail("门店名称已存在");
        }
        for (String k : new String[]{"stores_name", "contact_name", "contact_phone", "region_code", "address", "stores_logo"}) s.addProperty(k, q.str(k));
        if (add) StandIn.state.getAsJsonArray("stores").add(s);
        return new JsonPrimitive(true);
    }

    /** ResultDropStore: the stores the signed-in cashier may choose. */
    static JsonElement dropStore(StandIn.Req q) {
        JsonArray list = new JsonArray();
        for (JsonElement s : storesOf(Home.cashier(q.str("login_cashid")))) {
            JsonObject item = new JsonObject();
            item.addProperty("storeid", StandIn.str(s.getAsJsonObject(), "stores_id"));
            item.addProperty("store_name", StandIn.str(s.getAsJsonObject(), "stores_name"));
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("store_data", list);
        return r;
    }

    /** The merchant's cashiers of the store asked for. */
    static JsonElement cashierList(StandIn.Req q) {
        if (!StandIn.str(Home.cashier(q.str("login_cash_id")), "merchant_id").equals(q.str("merchant_id"))) throw new StandIn.Fail("暂无权限");
        JsonArray all = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("cashiers")) {
            JsonObject c = e.getAsJsonObject();
            if (!StandIn.str(c, "merchant_id").equals(q.str("merchant_id")) || !StandIn.str(c, "stores_id").equals(q.str("stores_id"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("cashier_id", StandIn.str(c, "cash_id"));
            item.addProperty("real_name", StandIn.str(c, "cash_name"));
            item.addProperty("cash_type", StandIn.str(c, "cash_type"));
            item.addProperty("head_img", StandIn.str(c, "cash_profile_picture"));
            all.add(item);
        }
        return page(q, all);
    }

    /** ResultCashDetail; the head image is the cashier's profile picture. */
    static JsonElement cashierDetail(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cash_id")), r = new JsonObject();
        SignIn.copy(r, c, "cash_id", "cash_name", "merchant_id", "product_name", "phone", "password", "state", "refund_password",
                "cash_type", "stores_id", "login_name", "is_refund");
        r.add("head_img", c.get("cash_profile_picture"));
        SignIn.copy(r, StandIn.find("stores", "stores_id", StandIn.str(c, "stores_id")), "stores_name");
        return r;
    }

    /** The boss adds or edits any of the merchant's cashiers, a store manager the cashiers of their store. */
    static JsonElement saveCashier(StandIn.Req q, boolean add) {
        JsonObject by = Home.cashier(q.str("login_cash_id")), s = store(q.str("stores_id")), c;
        String type = q.str("cash_type");
        boolean manager = StandIn.str(by, "cash_type").equals("3");
        if (!boss(by) && !manager || !StandIn.str(s, "merchant_id").equals(StandIn.str(by, "merchant_id"))
                || manager && (!type.equals("1") || !storesOf(by).contains(s))) throw new StandIn.Fail("暂无权限");
        if (add) {
            if (type.equals("6")) throw new StandIn.Fail("暂无权限");
            String phone = q.str("phone");
            c = new JsonObject();
            c.addProperty("cash_id", nextId("cashiers", "cash_id"));
            c.addProperty("login_name", phone.isEmpty() ? StandIn.str(c, "cash_id") : phone);
            c.addProperty("merchant_id", StandIn.str(by, "merchant_id"));
            c.addProperty("phone", phone);
            c.addProperty("deveice_id", "");
            c.addProperty("is_receivables_send_msg", false);
            if (!phone.isEmpty()) {
                if (StandIn.find("cashiers", "phone", phone) != null) throw new StandIn.Fail("该手机号已绑定其他账号");
                StandIn.Req sms = new StandIn.Req();
                sms.body.addProperty("mobile", phone);
                sms.body.addProperty("login_cash_id", q.str("login_cash_id"));
                sms.body.addProperty("code", q.str("code"));
                SignIn.useCode(sms, true);
            }
        } else {
            c = Home.cashier(q.str("cash_id"));
            if (!StandIn.str(c, "merchant_id").equals(StandIn.str(by, "merchant_id")) || boss(c) != type.equals("6")
                    || manager && !StandIn.str(c, "cash_type").equals("1")) throw new StandIn.Fail("暂无权限");
        }
        if (q.str("cash_name").isEmpty()) throw new StandIn.Fail("收银员姓名不能为空");
        c.addProperty("cash_name", q.str("cash_name"));
        c.addProperty("cash_type", type);
        c.addProperty("stores_id", q.str("stores_id"));
        c.addProperty("state", Integer.parseInt(q.str("state")));
        account(q, c);
        if (add) StandIn.state.getAsJsonArray("cashiers").add(c);
        return new JsonPrimitive(true);
    }

    /** The boss edits their own picture, product name, password and refund right. */
    static JsonElement editBoss(StandIn.Req q) {
        JsonObject c = Home.cashier(q.str("cash_id"));
        if (!boss(c) || !q.str("login_cash_id").equals(q.str("cash_id"))) throw new StandIn.Fail("只能修改本人信息");
        account(q, c);
        return new JsonPrimitive(true);
    }

    /** The fields both edits set: password, refund right and password, product name, head image. */
    static void account(StandIn.Req q, JsonObject c) {
        boolean refund = q.str("is_refund").equals("true");
        if (!q.str("password").matches("[0-9A-Za-z]{6,18}")) throw new StandIn.Fail("登录密码只能为6-18位数字或英文字母");
        if (refund && !q.str("refund_password").matches("\\d{6}")) throw new StandIn.Fail("退款密码只能为6位数字");
        c.addProperty("password", q.str("password"));
        c.addProperty("is_refund", refund);
        c.addProperty("refund_password", refund ? q.str("refund_password") : "");
        c.addProperty("product_name", q.str("productName"));
        c.addProperty("cash_profile_picture", q.str("head_img"));
    }

    /** Ids are numbers, as the app parses them: the largest one's next. */
    static String nextId(String list, String field) {
        int max = 0;
        for (JsonElement e : StandIn.state.getAsJsonArray(list)) {
            max = Math.max(max, Integer.parseInt(StandIn.str(e.getAsJsonObject(), field)));
        }
        return String.valueOf(max + 1);
    }

    /** The areas under the parent, each with its own (non-empty) children: ResultAdreeTree, unwrapped. */
    static JsonArray tree(int parentId) {
        JsonArray r = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if (a.get("parentId").getAsInt() != parentId) continue;
            JsonArray children = tree(a.get("id").getAsInt());
            if (!children.isEmpty()) a.add("children", children);
            r.add(a);
        }
        return r;
    }

    /** The area and its parents up to the province: ResultGetAdreeName, unwrapped. */
    static JsonArray recursion(String code) {
        JsonArray r = new JsonArray();
        for (JsonObject a = StandIn.find("areas", "areaCode", code); a != null; a = StandIn.find("areas", "id", StandIn.str(a, "parentId"))) r.add(a);
        return r;
    }

    /** Decodes the data URI the app sends; keeps the picture's kind and size and answers its URL. */
    static JsonElement upload(StandIn.Req q) {
        Matcher m = DATA_URI.matcher(q.str("base64_img"));
        if (!m.matches()) throw new StandIn.Fail("图片格式不正确");
        if (StandIn.find("merchants", "merchant_id", q.str("merchant_id")) == null) throw new StandIn.Fail("商户不存在");
        byte[] bytes = Base64.getMimeDecoder().decode(m.group(2));
        JsonObject image = new JsonObject();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) throw new StandIn.Fail("图片格式不正确");
            ImageReader reader = readers.next();
            reader.setInput(in);
            String kind = reader.getFormatName().toLowerCase();
            JsonArray images = StandIn.state.getAsJsonArray("images");
            image.addProperty("url", "https://api.paygate.example/images/" + (images.size() + 1) + "." + (kind.equals("jpeg") ? "jpg" : kind));
            image.addProperty("merchant_id", q.str("merchant_id"));
            image.addProperty("img_type", q.str("img_type"));
            image.addProperty("declared", m.group(1));
            image.addProperty("kind", kind);
            image.addProperty("bytes", bytes.length);
            image.addProperty("width", reader.getWidth(0));
            image.addProperty("height", reader.getHeight(0));
            images.add(image);
        } catch (IOException e) {
            throw new StandIn.Fail("图片无法读取");
        }
        return image.get("url");
    }
}

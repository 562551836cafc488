// Stand-in routes for the boss's settlement bank card (view, WeChat-business check, change application, bank
// branch search) and the contract with its rates.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class BankCard {
    static void register() {
        StandIn.GATEWAY.put("api.dailypay.usercenter.bankcardinfo", BankCard::cardInfo);
        StandIn.GATEWAY.put("api.dailypay.usercenter.updatecardinfo", BankCard::updateCard);
        StandIn.REST.put("api.paygate.example /api/usercenter/isopenwechatbussiness", BankCard::wxBusiness);
        StandIn.REST.put("api.paygate.example /api/contractinfo/getcontractdetial", BankCard::contract);
        StandIn.RAW.put("basicdata.vendor.example /api/bankbranch", BankCard::branches);
    }

    /** The merchant's boss named by the request; only the boss sees or changes the settlement card. */
    static JsonObject card(String cashId, String merchantId) {
        JsonObject c = StandIn.find("cashiers", "cash_id", cashId);
        if (c == null || !StandIn.str(c, "merchant_id").equals(merchantId)) throw new StandIn.Fail("账号信息有误，请重新登录");
        if (!StandIn.str(c, "cash_type").equals("6")) throw new StandIn.Fail("仅老板可查看结算卡");
        return StandIn.find("bank_cards", "merchant_id", merchantId, "未找到结算卡信息");
    }

    /** ResultBankCardInfo: the card in force, with the status of the last change application. */
    static JsonElement cardInfo(StandIn.Req q) {
        JsonObject r = new JsonObject();
        SignIn.copy(r, card(q.str("cashier_id"), q.str("merchant_id")), "bank_card_number", "account_type", "bankcard_name",
                "apply_msg", "profit_man", "status");
        return r;
    }

    /** Keeps the application and puts the card under review; the card in force changes only when it is approved. */
    static JsonElement updateCard(StandIn.Req q) {
        JsonObject card = card(q.str("cashier_id"), q.str("merchant_id"));
        if (StandIn.str(card, "status").equals("1")) throw new StandIn.Fail("结算卡变更申请审核中，请勿重复提交");
        if (!StandIn.str(card, "bank_card_number").equals(q.str("old_bankcard_number"))) throw new StandIn.Fail("原结算卡信息已变更，请刷新后重试");
        String number = q.str("bankcard_number");
        if (!number.matches("\\d{12,19}")) throw new StandIn.Fail("银行卡号格式不正确");
        if (number.equals(StandIn.str(card, "bank_card_number"))) throw new StandIn.Fail("新卡号与原卡号相同");
        if (StandIn.find("bank_branches", "branchName", q.str("bankcard_orign")) == null) throw new StandIn.Fail("开户支行不存在");
        String type = StandIn.str(card, "account_type");
        for (String photo : type.equals("1") ? new String[]{"account_photo_url"} : type.equals("2")
                ? new String[]{"bank_positive_url"} : new String[]{"bank_positive_url", "back_identity_url"}) {
            if (StandIn.find("images", "url", q.str(photo)) == null) throw new StandIn.Fail("请上传完整的证件照片");
        }
        JsonObject application = q.body.deepCopy();
        application.addProperty("status", "1");
        StandIn.state.getAsJsonArray("card_applications").add(application);
        card.addProperty("status", 1);
        card.addProperty("apply_msg", "");
        JsonObject r = new JsonObject();
        r.addProperty("succes", "true");
        r.addProperty("status", "1");
        r.addProperty("apply_msg", "");
        return r;
    }

    static JsonObject contractOf(String merchantId) {
        return StandIn.find("contracts", "merchant_id", merchantId, "未找到签约信息");
    }

    /** ResultIsOpenWxBussiness, from the merchant's contract. */
    static JsonElement wxBusiness(StandIn.Req q) {
        JsonObject r = new JsonObject();
        r.addProperty("isOpenWechatBussiness", contractOf(q.str("UserId")).get("isOpenWeChatBussiness").getAsBoolean());
        return r;
    }

    /** ResultContractDetial: the merchant's contract as signed. */
    static JsonElement contract(StandIn.Req q) {
        JsonObject r = contractOf(q.str("merchant_id")).deepCopy();
        r.remove("merchant_id");
        return r;
    }

    /** ResultBankBranch, not wrapped: the branches whose name holds the key, one page of them (NoPaging: all). */
    static JsonElement branches(StandIn.Req q) {
        JsonArray found = new JsonArray(), items = new JsonArray();
        for (JsonElement e : StandIn.state.getAsJsonArray("bank_branches")) {
            if (StandIn.str(e.getAsJsonObject(), "branchName").contains(q.str("SearchKey").trim())) found.add(e);
        }
        boolean all = q.str("NoPaging").equals("true");
        int page = all ? 1 : Math.max(1, Integer.parseInt(q.str("Page"))), size = all ? found.size() : Integer.parseInt(q.str("Size"));
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) items.add(found.get(i));
        JsonObject r = new JsonObject();
        r.add("items", items);
        r.addProperty("page", page);
        r.addProperty("size", items.size());
        r.addProperty("total", found.size());
        return r;
    }
}

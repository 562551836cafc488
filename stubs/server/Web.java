// Stand-in routes behind the web pages: a system notice's detail and the merchant-loan page's address.
// The pages themselves are the plain ones StandIn serves on its WEB_HOSTS.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Web {
    static void register() {
        StandIn.GATEWAY.put("api.dailypay.helpcenter.noticedetail", Web::noticeDetail);
        StandIn.REST.put("api.paygate.example /api/merchantloan/getmerchantloansurl", Web::loanUrl);
    }

    /** ResultNoticeDetail of a notice in the "notices" list. */
    static JsonElement noticeDetail(StandIn.Req q) {
        JsonObject n = StandIn.find("notices", "notice_id", q.str("notice_id"), "公告不存在");
        JsonObject r = new JsonObject();
        SignIn.copy(r, n, "notice_title", "notice_content");
        return r;
    }

    /**
     * The merchant's loan page, once the merchant has agreed to share a location (agreeGrantLoans "1" with the
     * location in extendData, kept on the loan record); until then needAuth. A merchant with no loan record gets
     * no address.
     */
    static JsonElement loanUrl(StandIn.Req q) {
        JsonObject loan = StandIn.find("merchant_loans", "merchant_id", q.str("userId"));
        if (loan != null && !loan.has("location") && q.str("agreeGrantLoans").equals("1")) {
            loan.add("location", StandIn.object(q.str("extendData")));
        }
        boolean open = loan != null && loan.has("location");
        JsonObject r = new JsonObject();
        r.addProperty("redirectUrl", open ? StandIn.str(loan, "url") + "?merchantid=" + q.str("userId") : "");
        r.addProperty("requestEvery", open && loan.get("requestEvery").getAsBoolean());
        r.addProperty("needAuth", loan != null && !open);
        return r;
    }
}

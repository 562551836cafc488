// Stand-in for the Leshua "shouyintong" SDK's SwipeCardRefund (card refund) action.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseReq;
import com.yeahka.shouyintong.sdk.action.base.BaseResp;
import com.yeahka.shouyintong.sdk.info.TradeInfo;

public class SwipeCardRefund {
    public static class Req extends BaseReq {
        public String oriOrderId;
        public int amount;
        public String customOrderId;

        @Override
        public BaseResp respond() {
            Resp resp = new Resp();
            // In this stub the request answers itself at once, with no card read.
            resp.tradeInfo = new TradeInfo(amount, customOrderId, oriOrderId);
            return resp;
        }
    }

    public static class Resp extends BaseResp {
        public TradeInfo tradeInfo;
    }
}

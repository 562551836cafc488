// Stand-in for the Leshua "shouyintong" SDK's SwipeCardTrans (card payment) action.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseReq;
import com.yeahka.shouyintong.sdk.action.base.BaseResp;
import com.yeahka.shouyintong.sdk.info.TradeInfo;

public class SwipeCardTrans {
    public static class Req extends BaseReq {
        public int amount;
        public String customOrderId;

        @Override
        public BaseResp respond() {
            Resp resp = new Resp();
            // In this stub the request answers itself at once, with no card read.
            resp.tradeInfo = new TradeInfo(amount, customOrderId, null);
            return resp;
        }
    }

    public static class Resp extends BaseResp {
        public TradeInfo tradeInfo;
    }
}

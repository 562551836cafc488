// Stand-in for the Leshua "shouyintong" SDK's QrPayCScanBWx action: its response, with the trade.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;
import com.yeahka.shouyintong.sdk.info.TradeInfo;

public class QrPayCScanBWx {
    public static class Resp extends BaseResp {
        public TradeInfo tradeInfo;
    }
}

// Stand-in for the Leshua "shouyintong" SDK's PosActivate (terminal activation) action.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseReq;
import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class PosActivate {
    public static class Req extends BaseReq {
        public String authorizeCode;

        @Override
        public BaseResp respond() {
            return new Resp();
        }
    }

    public static class Resp extends BaseResp {
    }
}

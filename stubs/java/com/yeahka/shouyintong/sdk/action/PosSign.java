// Stand-in for the Leshua "shouyintong" SDK's PosSign (terminal sign-in) action.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseReq;
import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class PosSign {
    public static class Req extends BaseReq {
        @Override
        public BaseResp respond() {
            return new Resp();
        }
    }

    public static class Resp extends BaseResp {
    }
}

// Stand-in for the Leshua "shouyintong" SDK's QueryDeviceSn action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class QueryDeviceSn {
    public static class Resp extends BaseResp {
        public String deviceSn;
    }
}

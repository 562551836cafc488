// Stand-in for the Leshua "shouyintong" SDK's QrPayRefund action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class QrPayRefund {
    public static class Resp extends BaseResp {
    }
}

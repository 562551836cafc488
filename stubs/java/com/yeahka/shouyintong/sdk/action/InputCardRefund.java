// Stand-in for the Leshua "shouyintong" SDK's InputCardRefund action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class InputCardRefund {
    public static class Resp extends BaseResp {
    }
}

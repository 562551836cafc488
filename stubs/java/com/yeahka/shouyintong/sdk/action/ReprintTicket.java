// Stand-in for the Leshua "shouyintong" SDK's ReprintTicket action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class ReprintTicket {
    public static class Resp extends BaseResp {
    }
}

// Stand-in for the Leshua "shouyintong" SDK's PrinterTicket action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class PrinterTicket {
    public static class Resp extends BaseResp {
    }
}

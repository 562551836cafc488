// Stand-in for the Leshua "shouyintong" SDK's SetPrintCashier action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class SetPrintCashier {
    public static class Resp extends BaseResp {
    }
}

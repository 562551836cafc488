// Stand-in for the Leshua "shouyintong" SDK's SetPrintStoreName action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class SetPrintStoreName {
    public static class Resp extends BaseResp {
    }
}

// Stand-in for the Leshua "shouyintong" SDK's SetTmkRegionInfo action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class SetTmkRegionInfo {
    public static class Resp extends BaseResp {
    }
}

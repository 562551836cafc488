// Stand-in for the Leshua "shouyintong" SDK's LockPos action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class LockPos {
    public static class Resp extends BaseResp {
    }
}

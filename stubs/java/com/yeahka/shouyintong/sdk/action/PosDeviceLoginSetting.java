// Stand-in for the Leshua "shouyintong" SDK's PosDeviceLoginSetting action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class PosDeviceLoginSetting {
    public static class Resp extends BaseResp {
    }
}

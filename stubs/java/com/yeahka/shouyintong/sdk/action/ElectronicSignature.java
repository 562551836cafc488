// Stand-in for the Leshua "shouyintong" SDK's ElectronicSignature action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class ElectronicSignature {
    public static class Resp extends BaseResp {
    }
}

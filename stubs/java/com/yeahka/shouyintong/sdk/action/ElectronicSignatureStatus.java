// Stand-in for the Leshua "shouyintong" SDK's ElectronicSignatureStatus action: its response.
package com.yeahka.shouyintong.sdk.action;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public class ElectronicSignatureStatus {
    public static class Resp extends BaseResp {
    }
}

// Stand-in for the Leshua "shouyintong" SDK's request base.
package com.yeahka.shouyintong.sdk.action.base;

public abstract class BaseReq {
    /** The terminal's answer to this request. */
    public abstract BaseResp respond();
}

// Stand-in for the Leshua "shouyintong" SDK's result handler.
package com.yeahka.shouyintong.sdk;

import com.yeahka.shouyintong.sdk.action.base.BaseResp;

public interface ISytEventHandler {
    void onResponse(BaseResp resp);
}

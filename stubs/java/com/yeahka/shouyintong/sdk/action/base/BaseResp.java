// Stand-in for the Leshua "shouyintong" SDK's response base: code 0 is success, else msg says why.
package com.yeahka.shouyintong.sdk.action.base;

import java.io.Serializable;

public class BaseResp implements Serializable {
    public int code;
    public String msg;

    public boolean isSuccessful() {
        return code == 0;
    }
}

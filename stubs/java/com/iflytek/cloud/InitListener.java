// Stand-in for the iFlytek MSC InitListener: hears the engine's init result code.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

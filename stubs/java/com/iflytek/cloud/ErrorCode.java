// Stand-in for the iFlytek MSC ErrorCode constants.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}

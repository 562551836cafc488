// Stand-in for the JPush SDK's JPushMessage: the result of an alias operation.
package cn.jpush.android.api;

import java.io.Serializable;

public class JPushMessage implements Serializable {
    public String alias;
    public int sequence;
    public int errorCode;
}

// Stand-in for the JPush SDK's CustomMessage: a pushed message the app handles itself.
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String message;
}

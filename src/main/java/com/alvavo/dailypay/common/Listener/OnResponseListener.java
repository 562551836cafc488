package com.alvavo.dailypay.common.Listener;

import java.text.ParseException;

// Java, so that its String parameters are platform types: callers override them as String or String?.
public abstract class OnResponseListener {
    /**
     * Implementations may throw ParseException while parsing, so callers must catch it.
     */
    public abstract void onResponse(String serverRetData) throws ParseException;
    public abstract void onFail(String errMsg);
}

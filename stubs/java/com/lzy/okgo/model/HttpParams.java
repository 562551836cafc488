// Stand-in for OkGo 3.x HttpParams: key/value parameters, sent as the query of a GET or the form of a POST.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {
    /** Parameters in the order put; a null value is not kept. */
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (value != null) urlParamsMap.put(key, value);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }
}

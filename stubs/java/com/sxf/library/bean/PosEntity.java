// Stand-in for the Sxf POS service's message: a request key and a bundle of data.
package com.sxf.library.bean;

import android.os.Bundle;

public class PosEntity {
    private String transType;
    private final Bundle data = new Bundle();

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public Bundle getData() {
        return data;
    }
}

// Stand-in for the LANDI terminal SDK's QR code: the content and error-correction level to print.
package com.landicorp.android.eptapi.utils;

public class QrCode {
    public static final int ECLEVEL_M = 1;

    public final String content;
    public final int ecLevel;

    public QrCode(String content, int ecLevel) {
        this.content = content;
        this.ecLevel = ecLevel;
    }
}


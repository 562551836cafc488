// Stand-in for BGAQRCode 1.3.x BarcodeType: the kinds of code the scanning view looks for.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /** Every format zxing reads. */
    ALL
}

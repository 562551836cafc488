// Stand-in for the Newland cloudpos printer constants the app passes.
package com.nld.cloudpos.data;

public class PrinterConstant {
    public static class FontScale {
        public static final int FONTSCALE_W_H = 0;
        public static final int FONTSCALE_W_DH = 1;
        public static final int FONTSCALE_DW_DH = 2;
    }

    public static class FontType {
        public static final int FONTTYPE_N = 0;
        public static final int FONTTYPE_S = 1;
    }

    public static class Align {
        public static final int ALIGN_CENTER = 1;
    }
}

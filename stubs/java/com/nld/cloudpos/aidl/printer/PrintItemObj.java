// Stand-in for the Newland cloudpos printer's print item: a line of text with its font and alignment.
package com.nld.cloudpos.aidl.printer;

import com.nld.cloudpos.data.PrinterConstant;

public class PrintItemObj extends PrintItemObject {
    public enum ALIGN { LEFT, CENTER }

    public final int fontScale;
    public final int fontType;
    public final ALIGN align;
    public final boolean bold;
    public final int lineSpace;

    public PrintItemObj(String text) {
        this(text, PrinterConstant.FontScale.FONTSCALE_W_H, PrinterConstant.FontType.FONTTYPE_N, ALIGN.LEFT);
    }

    public PrintItemObj(String text, int fontScale, int fontType, ALIGN align) {
        this(text, fontScale, fontType, align, false, 0);
    }

    public PrintItemObj(String text, int fontScale, int fontType, ALIGN align, boolean bold, int lineSpace) {
        super(text);
        this.fontScale = fontScale;
        this.fontType = fontType;
        this.align = align;
        this.bold = bold;
        this.lineSpace = lineSpace;
    }
}

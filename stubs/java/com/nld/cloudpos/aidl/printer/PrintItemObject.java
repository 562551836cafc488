// Stand-in for the Newland cloudpos printer's base print item: a line of text.
package com.nld.cloudpos.aidl.printer;

public class PrintItemObject {
    private final String text;

    public PrintItemObject(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

// Stand-in for the LANDI terminal SDK's printer: a job's output goes to PRINTED, one entry per text
// line, "" per fed line, and "[QR]" plus the content per QR code.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.utils.QrCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    public static final int ERROR_NONE = 0;
    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    private final Format format = new Format();
    private boolean autoTrunc = true;

    private Printer() {
    }

    public enum Alignment { LEFT, CENTER }

    public static class Format {
        public static final int HZ_SC1x1 = 0;
        public static final int HZ_SC2x2 = 1;
        public static final int HZ_DOT24x24 = 24;
        public static final int ASC_SC1x1 = 0;
        public static final int ASC_SC2x2 = 1;

        private int hzScale = HZ_SC1x1;
        private int hzSize = HZ_DOT24x24;
        private int ascScale = ASC_SC1x1;

        public int getHzScale() {
            return hzScale;
        }

        public void setHzScale(int hzScale) {
            this.hzScale = hzScale;
        }

        public int getHzSize() {
            return hzSize;
        }

        public void setHzSize(int hzSize) {
            this.hzSize = hzSize;
        }

        public int getAscScale() {
            return ascScale;
        }

        public void setAscScale(int ascScale) {
            this.ascScale = ascScale;
        }
    }

    /** A print job: start() hands doPrint a printer, then reports onFinish, or onCrash if doPrint threw. */
    public abstract static class Progress {
        public abstract void doPrint(Printer printer);

        public abstract void onFinish(int error);

        public abstract void onCrash();

        public void start() {
            try {
                doPrint(new Printer());
            } catch (RuntimeException e) {
                onCrash();
                return;
            }
            onFinish(ERROR_NONE);
        }
    }

    public void setAutoTrunc(boolean autoTrunc) {
        this.autoTrunc = autoTrunc;
    }

    /** Copies the format, so later changes to the caller's object need another setFormat. */
    public void setFormat(Format format) {
        this.format.hzScale = format.hzScale;
        this.format.hzSize = format.hzSize;
        this.format.ascScale = format.ascScale;
    }

    public void printText(String text) {
        printText(Alignment.LEFT, text);
    }

    public void printText(Alignment alignment, String text) {
        PRINTED.add(text);
    }

    public void printQrCode(Alignment alignment, QrCode qrCode, int size) {
        PRINTED.add("[QR]" + qrCode.content);
    }

    public void feedLine(int lines) {
        for (int i = 0; i < lines; i++) PRINTED.add("");
    }
}

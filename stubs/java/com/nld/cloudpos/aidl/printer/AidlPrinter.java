// Stand-in for the Newland cloudpos printer (AIDL): Stub is the local printer. Everything sent goes
// to PRINTED: one entry per item text, "[QR]" plus the content per QR code, "" per skipped line.
package com.nld.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface AidlPrinter {
    void open() throws RemoteException;

    void printText(List<? extends PrintItemObject> items) throws RemoteException;

    void printQrCode(int align, int size, String content) throws RemoteException;

    void paperSkip(int lines) throws RemoteException;

    void start(AidlPrinterListener listener) throws RemoteException;

    class Stub extends Binder implements AidlPrinter {
        public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

        public static AidlPrinter asInterface(IBinder binder) {
            if (binder == null) return null;
            return binder instanceof AidlPrinter ? (AidlPrinter) binder : new Stub();
        }

        /** The local printer is always ready. */
        @Override
        public void open() {
        }

        @Override
        public void printText(List<? extends PrintItemObject> items) {
            for (PrintItemObject item : items) PRINTED.add(item.getText());
        }

        @Override
        public void printQrCode(int align, int size, String content) {
            PRINTED.add("[QR]" + content);
        }

        @Override
        public void paperSkip(int lines) {
            for (int i = 0; i < lines; i++) PRINTED.add("");
        }

        /** The items went to paper as they were sent; this reports the job done. */
        @Override
        public void start(AidlPrinterListener listener) throws RemoteException {
            listener.onPrintFinish();
        }
    }
}

// Stand-in for the Newland cloudpos device service (AIDL): Stub is a local device whose printer
// keeps what it is sent.
package com.nld.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.nld.cloudpos.aidl.printer.AidlPrinter;

public interface AidlDeviceService {
    IBinder getPrinter() throws RemoteException;

    class Stub extends Binder implements AidlDeviceService {
        private final AidlPrinter.Stub printer = new AidlPrinter.Stub();

        /** Any binder that is not itself a device service is served by a new local device. */
        public static AidlDeviceService asInterface(IBinder binder) {
            if (binder == null) return null;
            return binder instanceof AidlDeviceService ? (AidlDeviceService) binder : new Stub();
        }

        @Override
        public IBinder getPrinter() {
            return printer;
        }
    }
}

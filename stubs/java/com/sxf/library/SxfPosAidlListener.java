// Stand-in for the Sxf POS service's result listener (AIDL).
package com.sxf.library;

import android.os.Binder;
import android.os.RemoteException;

import com.sxf.library.bean.PosEntity;

public interface SxfPosAidlListener {
    int callback(PosEntity posEntity) throws RemoteException;

    abstract class Stub extends Binder implements SxfPosAidlListener {
    }
}

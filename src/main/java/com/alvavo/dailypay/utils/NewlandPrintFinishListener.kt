/*
 * Newland printer callback that skips two units of paper on finish, then emits an empty string so
 * the subscribed consumer runs; errors emit nothing.
 */
package com.alvavo.dailypay.utils

import android.util.Log
import com.nld.cloudpos.aidl.printer.AidlPrinterListener
import io.reactivex.ObservableEmitter

class NewlandPrintFinishListener(private val emitter: ObservableEmitter<String>): AidlPrinterListener.Stub() {
    override fun onPrintFinish() {
        PrinterUtil.aidlPrinter!!.paperSkip(2)
        Log.i("test", "onPrintFinish")
        emitter.onNext("")
    }

    override fun onError(errorCode: Int) {
    }
}

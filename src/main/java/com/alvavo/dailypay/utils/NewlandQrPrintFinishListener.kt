/*
 * Signals the end of a Newland QR print: it skips two units of paper, logs, then emits an empty
 * string to the emitter; errors emit nothing.
 */
package com.alvavo.dailypay.utils

import android.util.Log
import com.nld.cloudpos.aidl.printer.AidlPrinterListener
import io.reactivex.ObservableEmitter

class NewlandQrPrintFinishListener(private val emitter: ObservableEmitter<String>): AidlPrinterListener.Stub() {
    override fun onPrintFinish() {
        PrinterUtil.aidlPrinter!!.paperSkip(2)
        Log.i("test", "onPrintFinish")
        emitter.onNext("")
    }

    override fun onError(errorCode: Int) {
    }
}

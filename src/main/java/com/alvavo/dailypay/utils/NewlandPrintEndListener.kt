/*
 * Newland printer callback that skips two units of paper when a job finishes.
 */
package com.alvavo.dailypay.utils

import com.nld.cloudpos.aidl.printer.AidlPrinterListener

class NewlandPrintEndListener: AidlPrinterListener.Stub() {
    override fun onPrintFinish() {
        PrinterUtil.aidlPrinter!!.paperSkip(2)
    }

    override fun onError(errorCode: Int) {
    }
}

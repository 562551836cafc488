/*
 * Prints one centred QR code of the given content at 1x1 scale with 24-dot glyphs, then a blank
 * line and three feed lines; both callbacks do nothing.
 */
package com.alvavo.dailypay.utils

import com.landicorp.android.eptapi.device.Printer
import com.landicorp.android.eptapi.utils.QrCode

class QrCodePrintProgress(private val content: String) :Printer.Progress(){

    override fun onFinish(error: Int) {}

    override fun onCrash() {}

    override fun doPrint(printer: Printer) {
        printer.setAutoTrunc(false)
        val format = Printer.Format()
        format.setHzScale(Printer.Format.HZ_SC1x1)
        format.setHzSize(Printer.Format.HZ_DOT24x24)
        printer.setFormat(format)
        // The arguments 2 and 400 go straight to the library's QrCode and printQrCode.
        printer.printQrCode(Printer.Alignment.CENTER, QrCode(content, 2), 400)
        printer.printText(Printer.Alignment.LEFT, "  \n")
        printer.feedLine(3)
    }
}

/*
 * Follows the same open, queue and start sequence as the receipt subscriber. The QR code of
 * qcodeStr at size 200 is always printed between the two text blocks, and
 * NewlandQrPrintFinishListener signals completion.
 */
package com.alvavo.dailypay.utils

import android.os.RemoteException
import com.nld.cloudpos.aidl.printer.PrintItemObject
import com.nld.cloudpos.data.PrinterConstant
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

//打印Q码
class NewlandQrPrintSubscriber(private val data: java.util.ArrayList<PrintItemObject>,private val qcodeStr:String,private val data2: java.util.ArrayList<PrintItemObject>): ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {
            PrinterUtil.aidlPrinter!!.open()
            PrinterUtil.aidlPrinter!!.printText(data)

            PrinterUtil.aidlPrinter!!
                .printQrCode(PrinterConstant.Align.ALIGN_CENTER, 200, qcodeStr)

            PrinterUtil.aidlPrinter!!.printText(data2)
            PrinterUtil.aidlPrinter!!.start(NewlandQrPrintFinishListener(emitter))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
}

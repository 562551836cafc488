/*
 * Sends one Newland receipt as an RxJava source. It opens the printer, queues the first text
 * block, an optional QR code and the second text block, then starts the job.
 * NewlandPrintFinishListener emits when printing ends.
 */
package com.alvavo.dailypay.utils

import android.os.RemoteException
import com.nld.cloudpos.aidl.printer.PrintItemObject
import com.nld.cloudpos.data.PrinterConstant
import com.alvavo.dailypay.bean.enum_.EnumPrinterTicketItem
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.dialog.PrintDialog
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

//打印Q码
class NewlandPrintSubscriber(private val data: java.util.ArrayList<PrintItemObject>,private val printDialog: PrintDialog,private val resultOrderDetail: ResultOrderDetail,private val data2: java.util.ArrayList<PrintItemObject>): ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {
            PrinterUtil.aidlPrinter!!.open()
            PrinterUtil.aidlPrinter!!.printText(data)
            // The QR code, sized 200 and encoding out_trade_no, is queued only when the dialog
            // settings enable the QrCode ticket item.
            if (printDialog.isPrintData(EnumPrinterTicketItem.QrCode)) {
                PrinterUtil.aidlPrinter!!.printQrCode(
                    PrinterConstant.Align.ALIGN_CENTER,
                    200,
                    resultOrderDetail.out_trade_no
                )
            }
            PrinterUtil.aidlPrinter!!.printText(data2)
            // start prints the queued items in the order they were added. A RemoteException is
            // only printed, so nothing is emitted and downstream consumers never run.
            PrinterUtil.aidlPrinter!!.start(NewlandPrintFinishListener(emitter))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
}

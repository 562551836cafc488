/*
 * Prints a pre-collection slip for a ResultPreOrderDetail on a Landi printer and, once it
 * finishes, may chain a second copy. doPrint picks the title, amount, order-number, time and QR
 * text from preAuthOrderState, then lays out a large centred title, the body lines, a QR code and
 * a footer. onFinish runs after the printer reports back. On success for copy 1 of a non-reprint,
 * it calls PrinterUtil.printTextByLANDI with copy 2, either after a delay or from a confirmation
 * dialog kept in PrinterUtil.dialog. Copy 2 never meets the chaining condition, so the chain stops
 * after two slips.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import android.os.Handler
import android.util.Log
import com.blankj.utilcode.util.TimeUtils
import com.landicorp.android.eptapi.device.Printer
import com.landicorp.android.eptapi.utils.QrCode
import com.alvavo.dailypay.bean.json.ResultPreOrderDetail
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.PrintDialog

/**
 * number 1 marks the first copy, and onFinish passes 2 for the follow-up. isBD adds a reprint
 * marker and blocks chaining. printDialog supplies the auto-print and ask settings.
 */
class LandiPrintProgress(private val detail: ResultPreOrderDetail, private val isBD: Boolean, private val number: Int, private val printDialog: PrintDialog, private val mContext: Context) : Printer.Progress(){
    override fun doPrint(printer: Printer) {
        // Every label starts as the unknown-state placeholder and qcode starts empty, so an
        // unrecognised state still prints a slip with placeholder lines and an empty QR payload.
        var type = "未知状态"
        var totalMoney = "未知状态"
        var totalNo = "未知状态"
        var qcode = ""
        var payDateTime = "未知状态"
        var preAuthOutTradeNo = ""
        // State 1 is a collection, 2 a cancellation and 3 a completion. States 2 and 3 also print
        // the original payOutTradeNo, and state 3 shows finishAmt instead of orderAmt.
        when(detail.preAuthOrderState){
            "1"->{
                type = "预收款凭证"
                totalMoney = "收款金额：${detail.orderAmt}元"
                totalNo = "商户单号：${detail.payOutTradeNo}"
                qcode = detail.payFuiouTradeNo
                // The time string has T replaced by a space and everything from the first dot
                // dropped, so "xxT12:00:05.250" prints as "xx 12:00:05".
                payDateTime = "预收时间：${detail.payDateTime.replace("T", " ").split(".").get(0)}"
            }
            "2"->{
                type = "预收款撤销凭证"
                totalMoney = "撤销金额：${detail.orderAmt}元"
                totalNo = "撤销单号：${detail.preAuthOutTradeNo}"
                qcode = detail.preAuthOutTradeNo
                payDateTime = "撤销时间：${detail.preAuthDateTime.replace("T", " ").split(".").get(0)}"
                preAuthOutTradeNo = "原商户单号：${detail.payOutTradeNo}"
            }
            "3"->{
                type = "预收款完成凭证"
                totalMoney = "完成金额：${detail.finishAmt}元"
                totalNo = "商户单号：${detail.preAuthOutTradeNo}"
                qcode = detail.preAuthOutTradeNo
                payDateTime = "完成时间：${detail.preAuthDateTime.replace("T", " ").split(".").get(0)}"
                preAuthOutTradeNo = "原商户单号：${detail.payOutTradeNo}"
            }
            else->{
                preAuthOutTradeNo = "未知状态"
            }
        }
        printer.setAutoTrunc(false)
        // One Format object is changed and re-applied with setFormat: double scale for the title,
        // then single scale at the same 24-dot size for the body.
        var format = Printer.Format()
        format.hzScale = Printer.Format.HZ_SC2x2
        format.hzSize = Printer.Format.HZ_DOT24x24
        printer.setFormat(format)
        printer.printText(Printer.Alignment.CENTER, "$type\n")

        format.hzScale = Printer.Format.HZ_SC1x1
        format.hzSize = Printer.Format.HZ_DOT24x24
        printer.setFormat(format)
        printer.feedLine(2)
        printer.printText(Printer.Alignment.LEFT, "收银信息：${detail.cashName}\n")
        printer.printText(Printer.Alignment.LEFT, "打印时间：${TimeUtils.getNowString()}\n")
        printer.printText(Printer.Alignment.LEFT, "-------------------------------\n")
        printer.printText(Printer.Alignment.LEFT, "商户名称：${detail.userAliasName}\n")
        printer.printText(Printer.Alignment.LEFT, "$totalMoney\n")
        // The pay method code is turned into display text by TypeConvert.getPayType.
        printer.printText(Printer.Alignment.LEFT, "支付方式：${TypeConvert.getPayType(detail.preAuthPayMethod)}\n")
        printer.printText(Printer.Alignment.LEFT, "$totalNo\n")
        printer.printText(Printer.Alignment.LEFT, "$payDateTime\n")
        printer.printText(Printer.Alignment.LEFT, "$preAuthOutTradeNo\n")
        printer.feedLine(1)
        // The QR encodes the qcode chosen above: payFuiouTradeNo for state 1, preAuthOutTradeNo
        // for states 2 and 3.
        printer
            .printQrCode(
                Printer.Alignment.CENTER,
                QrCode(
                    qcode,
                    2
                ),
                400
            )
        printer.feedLine(1)
        printer.printText(Printer.Alignment.LEFT, "-------------------------------\n")
        // Only a reprint gets this marker line, which is printed before the CSN footer.
        if (isBD){
            printer.printText(Printer.Alignment.LEFT,"【补打小票】\n")
        }
        printer.printText(Printer.Alignment.LEFT, "${UserProperties.getInstance().csn}\n")
        // Blank lines plus three feeds leave space after the footer.
        printer.printText(Printer.Alignment.LEFT,"  \n")
        printer.printText(Printer.Alignment.LEFT,"  \n")
        printer.printText(Printer.Alignment.LEFT,"  \n")
        printer.feedLine(3)
    }

    override fun onFinish(error: Int) {
        // Zero means success; any other code is shown in a toast and nothing is chained.
        if (error == 0) {
            //打印顾客联
            if (number==1&&!isBD) {

                //判断是否开启了自动打印副联
                if (printDialog.isAutoPrint()) {

                    // Auto mode waits 1000 ms on a Handler bound to the calling thread's Looper
                    // before printing copy 2 with the same detail and isBD.
                    Handler().postDelayed({
                        PrinterUtil.printTextByLANDI(mContext, detail,2, isBD)
                    }, 1000)
                } else if(printDialog.isAsk()){
                    // Ask mode builds a dialog whose OK prints copy 2; it is stored in
                    // PrinterUtil.dialog and cannot be dismissed by touching outside. If neither
                    // mode is on, nothing more prints.
                    PrinterUtil.dialog =
                        PrintDialog(
                            mContext,
                            "继续打印",
                            "是否打印顾客联",
                            object : PrintDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    PrinterUtil.printTextByLANDI(
                                        mContext,
                                        detail,
                                        2,
                                        isBD
                                    )

                                }
                            })

                    PrinterUtil.dialog!!.setCanceledOnTouchOutside(false)
                    PrinterUtil.dialog!!.show()
                }
            }
        } else {
            ToastUtil.showToast("打印失败 ${error}")
        }
    }

    override fun onCrash() {
        // A printer crash is only logged; no toast or retry follows.
        Log.i("printerutil", "333333333333")
    }

}

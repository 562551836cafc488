/*
 * Prints a payment or refund receipt for one order and then drives the follow-up flow. doPrint
 * writes a title chosen by the order state, then each field the PrintDialog enables. It switches
 * one shared Format between 1x1 and 2x2 scale around the amount lines. When the job ends, onFinish
 * may start copy 2 for a first, non-reprint job, either by auto print after one second or through
 * a confirm dialog. It then always calls the release and print steps of PrinterUtil's push order
 * queue.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import android.os.Handler
import android.util.Log

import com.landicorp.android.eptapi.device.Printer
import com.landicorp.android.eptapi.utils.QrCode
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.enum_.EnumPrinterTicketItem
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.PrintDialog

/**
 * number is the copy index: only 1 leads to the customer-copy offer. isBD marks a reprint, which
 * adds the [补打] tag and also skips the offer. resultOrderDetail is dereferenced with !! in doPrint
 * and in the follow-up, so a null order throws.
 */
class TicketPrintProgress(private val resultOrderDetail: ResultOrderDetail?, private val printDialog: PrintDialog,
                          private val isBD: Boolean, private val mContext: Context,private val number :Int) : Printer.Progress() {
    override fun onFinish(error: Int) {
        Log.i("printerutil", "2222222222222222 - $error");
        // The offer runs only for a finish with error 0 on copy 1 of a non-reprint; any error code
        // shows a toast instead.
        if (error == 0) {
            if (number == 1 && !isBD) {
                if (printDialog.isAutoPrint()) {
                    // Handler() posts to the calling thread's looper, so the second job starts
                    // 1000 ms after this callback.
                    Handler().postDelayed(Runnable {
                        PrinterUtil.printTextByLANDI(mContext, resultOrderDetail!!, 2, isBD)
                    }, 1000)

                } else if (printDialog.isAsk()) {
                    // The dialog is kept in PrinterUtil.dialog, and only its OK button starts copy
                    // 2 with the same order and isBD.
                    PrinterUtil.dialog = PrintDialog(mContext, "继续打印", "是否打印顾客联", object : PrintDialog.OnOkClickListener {
                        override fun onOkClick() {
                            PrinterUtil.printTextByLANDI(mContext, resultOrderDetail!!, 2, isBD)
                        }

                    })
                    // Touching outside cannot dismiss the dialog, so the user has to answer it.
                    PrinterUtil.dialog!!.setCanceledOnTouchOutside(false)
                    PrinterUtil.dialog!!.show()
                }
            }

        } else {
            ToastUtil.showToast("打印失败 $error");
        }

        // These two calls run after every finish, whether it succeeded or failed and whether copy
        // 2 was scheduled or not; the release comes before the queue is printed.
        PrinterUtil.releasePushOrderQueue();
        PrinterUtil.printPushOrderQueue(mContext);
    }

    override fun onCrash() {
        Log.i("printerutil", "333333333333");
    }

    override fun doPrint(printer: Printer) {
        printer.setAutoTrunc(false);
        var format = Printer.Format();
        format.setHzScale(Printer.Format.HZ_SC2x2);
        format.setHzSize(Printer.Format.HZ_DOT24x24);
        printer.setFormat(format);
        //打印标题
        printer.printText(Printer.Alignment.CENTER, (if (resultOrderDetail!!.state == "7") "退款" else "收款") + "凭证\n");
        format.setHzScale(Printer.Format.HZ_SC1x1);
        format.setHzSize(Printer.Format.HZ_DOT24x24);
        printer.setFormat(format);
        printer.feedLine(2);

        // DataNo is one switch shared by the merchant, store and cashier lines. When it is on,
        // each of those lines appends /id after the name, e.g. 门店信息：name/12.
        if (printDialog.isPrintData(EnumPrinterTicketItem.UserData)) {
            if (printDialog.isPrintData(EnumPrinterTicketItem.DataNo)) {
                printer.printText(Printer.Alignment.LEFT, "商户信息：" +
                        UserProperties.getInstance().alias_name + "/" +
                        UserProperties.getInstance().merchantId + "\n");
            } else {
                printer.printText(Printer.Alignment.LEFT, "商户信息：" +
                        UserProperties.getInstance().alias_name + "\n");
            }
        }
        //门店信息
        if (printDialog.isPrintData(EnumPrinterTicketItem.StoreData)) {
            if (printDialog.isPrintData(EnumPrinterTicketItem.DataNo)) {
                val stores_name = resultOrderDetail.stores_name
                printer.printText(Printer.Alignment.LEFT,
                        "门店信息：" + stores_name + "/" + resultOrderDetail.stores_id + "\n");
            } else {
                printer.printText(Printer.Alignment.LEFT,
                        "门店信息：" + resultOrderDetail.stores_name + "\n");
            }
        }
        //收银员信息
        if (printDialog.isPrintData(EnumPrinterTicketItem.CashData)) {
            if (printDialog.isPrintData(EnumPrinterTicketItem.DataNo)) {
                val cash_name = resultOrderDetail.cash_name
                printer.printText(Printer.Alignment.LEFT,
                        "收银信息：" + cash_name + "/" + resultOrderDetail.cash_id + "\n");
            } else {
                printer.printText(Printer.Alignment.LEFT,
                        "收银信息：" + resultOrderDetail.cash_name + "\n");
            }
        }
        if (printDialog.isPrintData(EnumPrinterTicketItem.MchNo)) {
            printer.printText(Printer.Alignment.LEFT,
                    "商户单号：" + resultOrderDetail.orderTradeNo + "\n");
        }
        if (printDialog.isPrintData(EnumPrinterTicketItem.OrderNo)) {
            printer.printText(Printer.Alignment.LEFT,
                    "支付单号：" + resultOrderDetail.out_trade_no + "\n");
        }
        if (printDialog.isPrintData(EnumPrinterTicketItem.OrderTime)) {
            printer.printText(Printer.Alignment.LEFT,
                    "交易时间：" + resultOrderDetail.pay_time + "\n");
        }
        // Bold mode scales both Chinese and ASCII glyphs 2x2 for the amount lines only; apply
        // mutates the same format object and then returns it.
        if (printDialog.isPrintFontbold()) {
            printer.setFormat(format.apply {
                setHzScale(Printer.Format.HZ_SC2x2)
                setAscScale(Printer.Format.ASC_SC2x2)
            });
        }
        //订单金额
        if (printDialog.isPrintData(EnumPrinterTicketItem.OrderAmount)) {
            printer.printText(Printer.Alignment.LEFT,
                    "订单金额：" + resultOrderDetail.total_fee + "元" + "\n");
        }
        //优惠金额
        if (printDialog.isPrintData(EnumPrinterTicketItem.DiscountAmount)) {
            printer.printText(Printer.Alignment.LEFT,
                    "优惠金额：" + resultOrderDetail.discountAmount + "元" + "\n");
        }
        // The label reads 实退金额 for state 7 and 实收金额 otherwise.
        if (printDialog.isPrintData(EnumPrinterTicketItem.ReceiptAmount)) {
            printer.printText(Printer.Alignment.LEFT,
                    "实" + (if (resultOrderDetail.state == "7") "退" else "收") + "金额：" + resultOrderDetail.amount + "元" + "\n");
        }
        // This reset to 1x1 runs unconditionally, so later lines print at normal size whether or
        // not bold was on.
        printer.setFormat(format.apply {
            setHzScale(Printer.Format.HZ_SC1x1)
            setAscScale(Printer.Format.ASC_SC1x1)
        });
        //支付方式
        if (printDialog.isPrintData(EnumPrinterTicketItem.PayType)) {
            printer.printText(Printer.Alignment.LEFT,
                    "支付方式：" + TypeConvert.getPayType(resultOrderDetail.payType) + "\n");
        }
        //订单状态
        if (printDialog.isPrintData(EnumPrinterTicketItem.OrderState)) {
            printer.printText(Printer.Alignment.LEFT,
                    "订单状态：" + TypeConvert.getState(resultOrderDetail.state) + "\n");
        }
        val memberData = resultOrderDetail.memberData
        // The member block, including its two feed lines, prints only when a card number is
        // present, and each of its three lines still needs its own switch.
        if (memberData != null && !memberData.cardNo.isNullOrEmpty()) {
            //打印会员卡相关信息
            printer.feedLine(1);
            if (printDialog.isPrintData(EnumPrinterTicketItem.MemberCardNo)) {
                printer.printText(Printer.Alignment.LEFT,
                        "会员卡号：" + resultOrderDetail.memberData?.cardNo + "\n");
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.MemberName)) {
                printer.printText(Printer.Alignment.LEFT,
                        "会员名称：" + resultOrderDetail.memberData?.name + "\n");
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.MemberBalance)) {
                printer.printText(Printer.Alignment.LEFT,
                        "交易后余额：" + resultOrderDetail.memberData?.balance + "元" + "\n");
            }
            printer.feedLine(1);
        }
        //打印二维码
        if (printDialog.isPrintData(EnumPrinterTicketItem.QrCode)) {
            // The QR code encodes out_trade_no, the same value printed on the 支付单号 line.
            printer.printQrCode(Printer.Alignment.CENTER, QrCode(resultOrderDetail.out_trade_no, 2), 400)
        }
        //打印备注
        printer.feedLine(1);
        // With Remark off, a reprint still prints [补打], so every reprint carries the tag.
        if (printDialog.isPrintData(EnumPrinterTicketItem.Remark)) {
            if (isBD) {
                printer.printText(Printer.Alignment.LEFT, "备注[补打]:" + resultOrderDetail.remark + "\n");
            } else {
                printer.printText(Printer.Alignment.LEFT, "备注: " + resultOrderDetail.remark + "\n");
            }
        } else {
            if (isBD) {
                printer.printText(Printer.Alignment.LEFT, "[补打]\n");
            }
        }
        //技术支持
        if (printDialog.isPrintData(EnumPrinterTicketItem.TechSupport)) {
            printer.printText(Printer.Alignment.LEFT,
                    "技术支持：" + mContext.getString(R.string.app_name) + "\n");
        }
        //免费热线
        if (printDialog.isPrintData(EnumPrinterTicketItem.TechPhone)) {
            printer.printText(Printer.Alignment.LEFT,
                    "免费热线：" + mContext.getString(R.string.kefu) + "\n");
        }
        //打印时间
        if (printDialog.isPrintData(EnumPrinterTicketItem.PrintTime)) {
            // This is the device's current time when the receipt prints, not the order's pay_time.
            printer.printText(Printer.Alignment.LEFT,
                    "打印时间：" + com.blankj.utilcode.util.TimeUtils.getNowString() + "\n");
        }
        //设备号
        printer.printText(Printer.Alignment.LEFT, UserProperties.getInstance().csn + "\n");
        printer.printText(Printer.Alignment.LEFT, "  \n");
        printer.printText(Printer.Alignment.LEFT, "  \n");
        printer.printText(Printer.Alignment.LEFT, "  \n");
        printer.feedLine(3);
    }
}

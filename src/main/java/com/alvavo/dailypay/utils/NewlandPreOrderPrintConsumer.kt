/*
 * Runs when a Newland print job for a ResultPreOrderDetail emits its finish signal, and decides
 * whether to print copy 2 via PrinterUtil.printTextByNewland. Only copy 1 of a non-reprint chains,
 * so copy 2 ends the chain.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.alvavo.dailypay.bean.json.ResultPreOrderDetail
import com.alvavo.dailypay.common.dialog.PrintDialog
import io.reactivex.functions.Consumer

class NewlandPreOrderPrintConsumer(private val number: Int,private val isBD: Boolean,private val printDialog: PrintDialog,private val mContext:Context,private val detail: ResultPreOrderDetail): Consumer<String>
{
    override fun accept(it: String) {
        //打印顾客联
        if (number==1&&!isBD) {

            //判断是否开启了自动打印副联
            if (printDialog.isAutoPrint()) {
                // Auto mode prints copy 2 at once, without a delay.
                PrinterUtil.printTextByNewland(mContext,detail,2,isBD)
            } else if(printDialog.isAsk()){
                // Any earlier dialog is replaced so its listener and detail match this order.
                PrinterUtil.dialog?.dismiss()
                PrinterUtil.dialog = null
                if (PrinterUtil.dialog==null) {
                    // The dialog is attached to the current top activity rather than mContext,
                    // while its OK action still prints with mContext and this detail.
                    PrinterUtil.dialog =
                        PrintDialog(
                            ActivityUtils.getTopActivity(),
                            "继续打印",
                            "是否打印下一页",
                            object : PrintDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    PrinterUtil.printTextByNewland(mContext, detail,2,isBD)

                                }
                            })

                    PrinterUtil.dialog!!.setCanceledOnTouchOutside(false)
                }
                PrinterUtil.dialog!!.show()

            }
        }
    }
}

/*
 * Handles the finish signal of a Newland print of a ResultOrderDetail. Copy 1 of a non-reprint
 * chains copy 2, either directly or through a confirmation dialog stored in PrinterUtil.dialog.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.dialog.PrintDialog
import io.reactivex.functions.Consumer

class NewlandPrintConsumer(private val number: Int,private val isBD: Boolean,private val printDialog: PrintDialog,private val mContext:Context,private val resultOrderDetail: ResultOrderDetail): Consumer<String>
{
    override fun accept(it: String) {
        //打印顾客联
        if (number==1&&!isBD) {

            //判断是否开启了自动打印副联
            if (printDialog.isAutoPrint()) {
                PrinterUtil.printTextByNewland(mContext,resultOrderDetail,2,isBD)
            } else if(printDialog.isAsk()){
                // The dialog uses mContext and cannot be dismissed by an outside touch; OK prints
                // copy 2 with the same order and isBD.
                PrinterUtil.dialog =
                    PrintDialog(
                        mContext,
                        "继续打印",
                        "是否打印顾客联",
                        object : PrintDialog.OnOkClickListener {
                            override fun onOkClick() {
                                PrinterUtil.printTextByNewland(mContext,resultOrderDetail,2,isBD)

                            }
                        })

                PrinterUtil.dialog!!.setCanceledOnTouchOutside(false)
                PrinterUtil.dialog!!.show()
            }
        }
        // These run after every finished job, whatever the copy number or dialog settings:
        // releasePushOrderQueue is called first, then printPushOrderQueue with mContext.
        PrinterUtil.releasePushOrderQueue()
        PrinterUtil.printPushOrderQueue(mContext)
    }
}

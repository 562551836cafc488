/*
 * Prints a hand-over settlement slip. The title comes from mData.printTitle and is centred at
 * double scale. Then each string PrinterUtil.getPrintText builds from mData and isBD prints
 * left-aligned at normal size, followed by blank lines and a feed. onFinish reports the outcome by
 * toast, and onCrash does nothing.
 */
package com.alvavo.dailypay.utils

import com.landicorp.android.eptapi.device.Printer
import com.alvavo.dailypay.bean.json.ResultHandOverWorkData

class TextPrintProgress(private val mData: ResultHandOverWorkData, private val isBD: Boolean) : Printer.Progress() {
    override fun onFinish(error: Int) {
        // Only error 0 counts as success; any other code is shown in the toast, e.g. 打印失败 5.
        if (error == 0) {
            ToastUtil.showToast("打印成功");
        } else {
            ToastUtil.showToast("打印失败 " + error);
        }
    }

    override fun onCrash() {

    }

    override fun doPrint(printer: Printer) {
        printer.setAutoTrunc(false);
        var format = Printer.Format();
        format.setHzScale(Printer.Format.HZ_SC2x2);
        format.setHzSize(Printer.Format.HZ_DOT24x24);
        printer.setFormat(format);
        printer.printText(Printer.Alignment.CENTER, mData.printTitle + "交班结算凭证\n");

        // The same Format object is reset to 1x1, so the body lines print at normal size after the
        // large title.
        format.setHzScale(Printer.Format.HZ_SC1x1);
        format.setHzSize(Printer.Format.HZ_DOT24x24);
        printer.setFormat(format);
        printer.feedLine(2);

        val printText = PrinterUtil.getPrintText(mData, isBD);
        // Each string gets its own newline, so an entry that already ends in \n leaves an extra
        // empty line.
        for (s in printText) {
            printer.printText(Printer.Alignment.LEFT, s + "\n");
        }

        printer.printText(Printer.Alignment.LEFT, "  \n");
        printer.printText(Printer.Alignment.LEFT, "  \n");
        printer.printText(Printer.Alignment.LEFT, "  \n");
        printer.feedLine(3);
    }
}

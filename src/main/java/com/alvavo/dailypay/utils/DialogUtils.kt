package com.alvavo.dailypay.utils

import android.app.AlertDialog
import android.content.Context

object DialogUtils {

    /**
     * 提示框: an AlertDialog with the message and a positive and (when showNegative) a negative
     * button. Both buttons report to callback with their DialogInterface.BUTTON_* value (-1
     * positive, -2 negative) and then close the dialog. An empty title shows no title bar.
     */
    fun customDialog(
        context: Context,
        title: String?,
        positive: String?,
        negative: String?,
        message: String?,
        callback: DialogCallback,
        cancelable: Boolean,
        showNegative: Boolean
    ) {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positive) { _, which -> callback.PositiveButton(which) }
        if (showNegative) {
            builder.setNegativeButton(negative) { _, which -> callback.PositiveButton(which) }
        }
        builder.show()
    }

    interface DialogCallback {
        fun PositiveButton(which: Int)
    }
}

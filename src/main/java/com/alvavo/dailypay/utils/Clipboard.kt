/*
 * Puts the given text on the system clipboard as plain text with the label "text" as soon as the
 * object is constructed.
 */
package com.alvavo.dailypay.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * 复制文字到剪贴板：Clipboard(context, text)
 */
class Clipboard(context: Context, text: String?) {
    init {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}

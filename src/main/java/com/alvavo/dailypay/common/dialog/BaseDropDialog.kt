package com.alvavo.dailypay.common.dialog

import android.app.AlertDialog
import android.content.Context
import com.contrarywind.interfaces.IPickerViewData

/**
 * 下拉选择框: lists the items with the current one checked; tapping an item closes the dialog and
 * reports its position. Items are the picker beans (shown by getPickerViewText) or plain strings.
 */
class BaseDropDialog(
    context: Context,
    title: String?,
    list: List<*>?,
    selected: Int,
    listener: OnItemSelectListener
) {
    private val dialog: AlertDialog

    init {
        val items = (list ?: emptyList<Any>()).map {
            if (it is IPickerViewData) it.pickerViewText else it.toString()
        }.toTypedArray<CharSequence?>()
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(items, selected) { d, which ->
                d.dismiss()
                listener.itemSelected(which)
            }
            .create()
    }

    fun show() {
        dialog.show()
    }

    interface OnItemSelectListener {
        fun itemSelected(position: Int)
    }
}

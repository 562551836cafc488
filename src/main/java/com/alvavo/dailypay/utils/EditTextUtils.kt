/*
 * Attaches a watcher that keeps an EditText's text in the form of a money amount as the user
 * types.
 */
package com.alvavo.dailypay.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 金额输入框工具类
 */
object EditTextUtils {

    /**
     * 金额输入：最多 digits 位小数（默认2位），只允许一个小数点，".5" 补成 "0.5"，"05" 去掉开头的0
     */
    fun setPriceEditText(editText: EditText, digits: Int = 2) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit below fires this watcher again, and the next pass checks the new text.
            override fun afterTextChanged(s: Editable) {
                val str = s.toString()
                val dot = str.indexOf('.')
                // A leading dot, as in ".5", becomes "0.5".
                if (dot == 0) {
                    s.insert(0, "0")
                } else if (dot > 0 && str.indexOf('.', dot + 1) > 0) {
                    s.delete(str.lastIndexOf('.'), str.lastIndexOf('.') + 1)
                } else if (dot > 0 && str.length - dot - 1 > digits) {
                    s.delete(dot + digits + 1, s.length)
                } else if (str.length > 1 && str[0] == '0' && str[1] != '.') {
                    s.delete(0, 1)
                }
            }
        })
    }
}

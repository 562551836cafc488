/*
 * A white panel built entirely in code with a back label, six PIN boxes and a 4×3 keypad. Key
 * presses change the StringBuilder. Every accepted change repaints all six boxes from its length,
 * showing a dot for each entered digit. When a digit fills the sixth place, the full string goes
 * to passwordLitener.
 */
package com.alvavo.dailypay.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 6位支付密码输入面板：6个密码框 + 数字键盘，输满6位回调 onResult，点"返回"回调 ivBack
 */
class PayPasswordView(context: Context) : LinearLayout(context) {
    // MemberRefundActivity assigns these as fields and the other callers use the setters, so they
    // are plain fields (no generated setters to clash with setPasswordLitener/setIvBackLitener).
    @JvmField
    var passwordLitener: PasswordLitener? = null
    @JvmField
    var ivBackLitener: IvBackLitener? = null

    /**
     * Holds the digits entered so far, never more than six.
     */
    private val password = StringBuilder()
    private val boxes = ArrayList<TextView>()
    /**
     * Pixels per dp; the sizes below are dp values multiplied by this factor.
     */
    private val dp = context.resources.displayMetrics.density

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)

        val top = LinearLayout(context)
        val back = text("返回", 15f)
        back.setOnClickListener { ivBackLitener?.ivBack() }
        top.addView(back, LayoutParams((60 * dp).toInt(), (48 * dp).toInt()))
        top.addView(text("请输入密码", 17f), LayoutParams(0, (48 * dp).toInt(), 1f))
        // An empty view as wide as the back label keeps the title centred in the top bar.
        top.addView(TextView(context), LayoutParams((60 * dp).toInt(), 0))
        addView(top)

        val boxRow = LinearLayout(context)
        boxRow.setPadding((20 * dp).toInt(), (10 * dp).toInt(), (20 * dp).toInt(), (20 * dp).toInt())
        for (i in 0 until 6) {
            val box = text("", 20f)
            val border = GradientDrawable()
            border.setStroke(dp.toInt(), Color.LTGRAY)
            box.background = border
            boxes.add(box)
            boxRow.addView(box, LayoutParams(0, (46 * dp).toInt(), 1f))
        }
        addView(boxRow)

        // 键盘：1-9，空，0，删除
        for (row in listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("", "0", "删除"))) {
            val keyRow = LinearLayout(context)
            for (key in row) {
                val keyView = text(key, 20f)
                // Digit keys are white, and the blank key and the delete key are grey.
                keyView.setBackgroundColor(if (key.length == 1) Color.WHITE else Color.rgb(0xEE, 0xEE, 0xEE))
                // The blank key gets no listener, so tapping it does nothing.
                if (key.isNotEmpty()) keyView.setOnClickListener { onKey(key) }
                val lp = LayoutParams(0, (54 * dp).toInt(), 1f)
                // The 1px margins let the grey row background show between keys as grid lines.
                lp.setMargins(1, 1, 1, 1)
                keyRow.addView(keyView, lp)
            }
            keyRow.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD))
            addView(keyRow)
        }
    }

    private fun text(str: String, sizeSp: Float): TextView {
        val tv = TextView(context)
        tv.text = str
        tv.textSize = sizeSp
        tv.setTextColor(Color.BLACK)
        tv.gravity = Gravity.CENTER
        return tv
    }

    private fun onKey(key: String) {
        // Delete on an empty buffer changes nothing, but the boxes are still repainted.
        if (key == "删除") {
            if (password.isNotEmpty()) password.deleteCharAt(password.length - 1)
        } else if (password.length < 6) {
            password.append(key)
        } else {
            // A digit pressed when six are already entered is ignored and does not call onResult
            // again.
            return
        }
        for (i in 0 until 6) boxes[i].text = if (i < password.length) "●" else ""
        // onResult fires only on the digit that fills the sixth place; deleting one digit and
        // typing another fires it again with the new string.
        if (key != "删除" && password.length == 6) {
            passwordLitener?.onResult(password.toString())
        }
    }

    fun setPasswordLitener(listener: PasswordLitener) {
        passwordLitener = listener
    }

    fun setIvBackLitener(listener: IvBackLitener) {
        ivBackLitener = listener
    }

    interface PasswordLitener {
        fun onResult(pwd: String)
    }

    interface IvBackLitener {
        fun ivBack()
    }
}

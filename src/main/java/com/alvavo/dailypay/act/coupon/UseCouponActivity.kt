/*
 * Collects the order amount for a coupon check and opens ScanCouponActivity with that amount as
 * the money extra. A text watcher enlarges the typed text and enables the pay button only for a
 * non-zero amount. A skip link opens the scanner with no amount once the user confirms a dialog.
 * dispatchTouchEvent hides the keyboard on touch-down and pads the amount to two decimals when the
 * field loses focus.
 */
package com.alvavo.dailypay.act.coupon

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.utils.EditTextUtils
import com.alvavo.dailypay.utils.NoFastClickUtils

class UseCouponActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_use_coupon, null);
        setHeaderTitleText("输入订单金额")
        findViewById<EditText>(R.id.et_paymoney).setFocusableInTouchMode(true)
        findViewById<EditText>(R.id.et_paymoney).requestFocus()
        EditTextUtils.setPriceEditText(findViewById<EditText>(R.id.et_paymoney))
        findViewById<EditText>(R.id.et_paymoney).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                // An empty field shows the hint at 14sp with bottom padding; a typed amount
                // switches to 34sp with no padding.
                if (text.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.et_paymoney).setPadding(0, 0, 0, 10)
                    findViewById<EditText>(R.id.et_paymoney).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        14f
                    )

                } else {
                    findViewById<EditText>(R.id.et_paymoney).setPadding(0, 0, 0, 0)
                    findViewById<EditText>(R.id.et_paymoney).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        34f
                    )

                }
                // Enablement is worked out again on every change, including the setText calls made
                // by the padding in dispatchTouchEvent; "0.00" leaves the button disabled, while
                // "12.5" enables it.
                findViewById<Button>(R.id.bt_gopay).isEnabled =
                    !text.isNullOrEmpty() && findViewById<EditText>(R.id.et_paymoney).text.toString().toDouble() != 0.0

            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

        })
        findViewById<Button>(R.id.bt_gopay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (NoFastClickUtils.isAllowClick()){
                val intent = Intent(this@UseCouponActivity, ScanCouponActivity::class.java)
                intent.putExtra("money", findViewById<EditText>(R.id.et_paymoney).text.toString())
                startActivity(intent)
                }
            }
        })
        // A span gives the hint its own absolute size of 14 dip, apart from the text size that the
        // watcher sets.
        val ss: SpannableString =
            SpannableString(findViewById<EditText>(R.id.et_paymoney).hint)
        val ass = AbsoluteSizeSpan(14, true)
        ss.setSpan(ass, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.et_paymoney).setHint(ss)
        findViewById<TextView>(R.id.tv_skip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Confirming opens the scanner with no money extra, so the later check runs
                // without an entered amount; cancelling brings the soft keyboard back on the
                // amount field.
                val dialog = BaseDialog(this@UseCouponActivity,null,"跳过后，订单金额是否满足优惠券的使用门槛需自行判断",null,null,object:
                    BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        startActivity(Intent(this@UseCouponActivity, ScanCouponActivity::class.java))
                    }
                },object : BaseDialog.OnCancelClickListener{
                    override fun onCancelClick() {
                        KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_paymoney))
                    }
                })
                dialog.show()
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 0 is MotionEvent.ACTION_DOWN, so only a touch-down can hide the keyboard and trigger the
        // decimal padding.
        if (ev.action == 0) {
            val v = this.currentFocus
            // When isShouldHideInput accepts the focused view and the touch, the keyboard is
            // hidden and focus is cleared before the amount is padded.
            if (isShouldHideInput(v, ev)) {
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v?.windowToken, 0)
                v?.clearFocus()
                val et_paymoney = findViewById<EditText>(R.id.et_paymoney)
                if (et_paymoney.text.toString() != null) {
                    val price = et_paymoney.text.toString()
                    // pad the amount to two decimal places once the field loses focus
                    if (price!!.contains(".")) {
                        // Worked cases: "12." becomes "12.00", "12.5" becomes "12.50" and "12"
                        // becomes "12.00". "0", "0." and "0.0" stay as they are, and an empty
                        // field stays empty.
                        if (price.endsWith(".") && price != "0.") {
                            et_paymoney.setText(price + "00")
                        }
                        val pricePoint = price.split(".")[1].length == 1
                        if (pricePoint && price != "0.0") {
                            et_paymoney.setText(price + "0")
                        }
                    } else {
                        if (price != "0" && price.length > 0) {
                            et_paymoney.setText(price + ".00")
                        }
                    }
                }

            }

            return super.dispatchTouchEvent(ev)
        }else {
            // Other events take the same path as Activity's default dispatch: the window's view
            // hierarchy gets them first, then onTouchEvent if nothing consumed them.
            return if (this.window.superDispatchTouchEvent(ev)) {
                true
            } else {
                this.onTouchEvent(ev)
            }
        }
    }
}

/*
 * Recharges a member card with an amount and an optional bonus amount, after the user enters a
 * payment password in a bottom sheet. initView sets the hint size, builds the tip text and applies
 * price rules to both fields. It enables the save button only for a non-zero recharge amount. The
 * save button opens PayPasswordView in a BottomSheetDialog; the view's onResult triggers recharge
 * and closes the sheet, while ivBack only closes it. recharge builds and signs the request and, on
 * success, opens MemberRechargeSucessActivity. onActivityResult relays that screen's outcome to
 * the caller.
 */
package com.alvavo.dailypay.act.member

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import com.blankj.utilcode.util.EncryptUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultRecharge
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.EditTextUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.view.PayPasswordView
import com.alvavo.dailypay.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_member_recharge.*

class MemberRechargeActivity : BaseActivity(),
    PayPasswordView.PasswordLitener, PayPasswordView.IvBackLitener {
    // Assigned only in openPayPasswordDialog; onResult and ivBack read it, and both are callbacks
    // of the view shown in that sheet.
    private lateinit var bottomSheetDialog: BottomSheetDialog

    override fun initView() {
        setContentView(this, R.layout.activity_member_recharge, null)
        setHeaderTitleText("会员卡充值")
        settips()

        val s = SpannableString(et_recharge.hint)
        // The true flag makes the size 14 dip, so the hint text is smaller than typed text without
        // changing the field's own text size.
        val ass = AbsoluteSizeSpan(14, true)
        s.setSpan(ass, 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        et_recharge.hint = s
        val s2 = SpannableString(et_give.hint)
        val ass2 = AbsoluteSizeSpan(14, true)
        s2.setSpan(ass2, 0, s2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        et_give.hint = s2

        EditTextUtils.setPriceEditText(et_give)
        EditTextUtils.setPriceEditText(et_recharge)

        et_recharge.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only if the text parses to a non-zero value, so "0" and
                // "0.00" keep it disabled.
                btnSaves.isEnabled = !s.isNullOrEmpty() && s.toString().toDouble() != 0.0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        btnSaves.setOnClickListener {
            openPayPasswordDialog()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every returning result sets 40 for this activity's caller, but the activity finishes
        // only when the child also returned 40.
        setResult(40)
        if (resultCode == 40) finish()

    }

    /**
     * 打开支付密码输入框
     */
    private fun openPayPasswordDialog() {
        // Each tap builds a fresh view and dialog, overwriting bottomSheetDialog.
        val payPasswordView = PayPasswordView(this)
        payPasswordView.setPasswordLitener(this)
        payPasswordView.setIvBackLitener(this)
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(payPasswordView)
        bottomSheetDialog.show()
    }

    // value is the password entered in PayPasswordView, passed on as refundPassWord.
    override fun onResult(value: String) {
        recharge(value)
        bottomSheetDialog.dismiss()
    }

    private fun recharge(s: String) {
        showLoading()
        val map = mutableMapOf<String, String?>()
        // Only the first part of the millisecond clock is kept: dropping the last three digits
        // turns milliseconds into whole seconds, e.g. 12345678 becomes 12345.
        val stamp = System.currentTimeMillis().toString()
        map["cashId"] = UserProperties.getInstance().cashId
        // An empty bonus field is sent as "0" rather than an empty string.
        if (et_give.text == null || et_give.text.isEmpty()) map["giveAmt"] = "0"
        else map["giveAmt"] = et_give.text.toString().trim()
        map["memberCardNo"] = intent.getStringExtra("cardNum")
        map["rechargeAmt"] = et_recharge.text.toString().trim()
        map["refundPassWord"] = s
        map["timeStamp"] = stamp.substring(0, stamp.length - 3)
        map["userId"] = UserProperties.getInstance().merchantId
        // The signed string lists the keys in alphabetical order, then appends the key, and the
        // MD5 hex is lowercased. It reads values back from map, so the signature covers exactly
        // what is sent. The sign entry itself is excluded because it is added last.
        map["sign"] = EncryptUtils.encryptMD5ToString(
            "cashId=${map["cashId"]}&giveAmt=${map["giveAmt"]}" +
                    "&memberCardNo=${map["memberCardNo"]}" +
                    "&rechargeAmt=${map["rechargeAmt"]}&refundPassWord=${map["refundPassWord"]}" +
                    "&timeStamp=${map["timeStamp"]}" +
                    "&userId=${map["userId"]}&key=YOUR_SIGN_KEY"
        ).toLowerCase()


        // The whole map, sign included, goes out as one JSON body.
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map),
            "/api/memberstore/recharge", object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    val intent =
                        Intent(
                            this@MemberRechargeActivity,
                            MemberRechargeSucessActivity::class.java
                        )
                    intent.putExtra(
                        "OrderTradeNo",
                        Gson().fromJson(serverRetData, ResultRecharge::class.java).orderTradeNo
                    )
                    intent.putExtra("action", "recharge")
                    // The amounts shown on the success screen are re-read from the fields, so an
                    // empty bonus is passed there as "" even though the request sent "0".
                    intent.putExtra("rechargeAmount", et_recharge.text.toString().trim())
                    intent.putExtra("giveAmount", et_give.text.toString().trim())
                    // Request code 30; the child's result code then decides in onActivityResult
                    // whether this screen closes.
                    startActivityForResult(intent, 30)
                }

                override fun onFail(errMsg: String) {
                    dismissLoading()
                    ToastUtil.showToast(errMsg)
                }
            })
    }

    private fun settips() {
        val name = intent.getStringExtra("name")
        val cardNum = intent.getStringExtra("cardNum")
        // The prefix before the name is 7 characters, and the text between the name and the card
        // number is 14, giving the offsets 7 and 21 + name length used below.
        val ss = SpannableString("您正在为会员“$name”充值余额\n请核对会员卡号:$cardNum")
        val colorOne = ForegroundColorSpan(
            CommonUtil.headerColor(this)
        )
        val colorTwo = ForegroundColorSpan(
            CommonUtil.headerColor(this)
        )
        // Both intent extras must be present, since !! throws otherwise. For a 3-character name,
        // the name spans 7 to 10 and the card number starts at 24.
        ss.setSpan(colorOne, 7, name!!.length + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            colorTwo, 21 + name.length,
            21 + name.length + cardNum!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_tips.text = ss
    }

    /**
     * 点击空白处自动隐藏键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Keyboard hiding and amount padding happen only on ACTION_DOWN.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            // Runs only when isShouldHideInput accepts the focused view and this touch; the field
            // then loses focus and both amounts are padded to two decimals.
            if (isShouldHideInput(v, ev)) {
                val im: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                im.hideSoftInputFromWindow(v?.windowToken, 0)
                v?.clearFocus()
                // Padding examples: "5" becomes "5.00", "5." becomes "5.00" and "5.5" becomes
                // "5.50", while "0", "0." and "0.0" are left as typed.
                val s = et_give.text.toString()
                if (s.contains(".")) {
                    if (s.endsWith(".") && s != "0.") et_give.setText(s + "00")
                    // s is the text captured before the first rewrite; for "5." its part after the
                    // dot is empty, so only the first rewrite applies.
                    if (s.split(".")[1].length == 1 && s != "0.0") et_give.setText(s + "0")
                } else if (s != "0" && s.isNotEmpty()) et_give.setText(s + ".00")
                val s1 = et_recharge.text.toString()
                if (s1.contains(".")) {
                    if (s1.endsWith(".") && s1 != "0.") et_recharge.setText(s1 + "00")
                    if (s1.split(".")[1].length == 1 && s1 != "0.0") et_recharge.setText(s1 + "0")
                } else if (s1 != "0" && s1.isNotEmpty()) et_recharge.setText(s1 + ".00")

            }
            return super.dispatchTouchEvent(ev)
        }
        // Other events go to the window first and fall back to onTouchEvent when the window does
        // not consume them.
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    override fun ivBack() {
        // The password view's back arrow closes the sheet without recharging.
        bottomSheetDialog.dismiss()
    }
}

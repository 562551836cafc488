/*
 * Refunds a member card's balance. It fetches the refundable amounts for the card number passed in
 * the intent, asks for a refund password in a bottom sheet, posts a signed refund request and
 * opens the result screen. initView highlights the member name and card number, wires the button
 * to the password sheet and starts the amount lookup. The lookup stores the principal and gift
 * amounts in fields, and the refund response later forwards them to the result screen. When that
 * screen returns, with any result code, this screen sets result 40 and closes.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.TextView


import com.blankj.utilcode.util.EncryptUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultRecharge
import com.alvavo.dailypay.bean.json.ResultRefundform
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.view.PayPasswordView
import com.alvavo.dailypay.utils.CommonUtil

import java.util.LinkedHashMap

class MemberRefundActivity : BaseActivity(),PayPasswordView.PasswordLitener,
    PayPasswordView.IvBackLitener {
    /**
     * A new sheet is created on each password prompt; onResult and ivBack dismiss the most recent
     * one.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Set only when the amount lookup succeeds, and read in the refund response to pass on to the
     * result screen.
     */
    private lateinit var mRechargeAmt : String
    private lateinit var mGiveAmt : String

    override fun initView() {
        setContentView(this, R.layout.activity_member_refund, null)
        setHeaderTitleText("会员卡退款")
        settips()
        findViewById<Button>(R.id.btnSaves).setOnClickListener {
            openPayPasswordDialog()
        }
        getRefundform(intent.getStringExtra("cardNum"))
    }

    private fun getRefundform(cardNum : String?){
        showLoading()
        OkGoUtils.getInstance().getNoGateWay(this,"https://api.merchant.example/api/memberstore/calculaterefundamt?userId=" + UserProperties.getInstance().merchantId + "&cardNo=" + cardNum ,
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    val data = Gson().fromJson(serverRetData, ResultRefundform::class.java)
                    findViewById<TextView>(R.id.tv_balance).text = data.balance
                    mRechargeAmt = data.rechargeAmt
                    mGiveAmt = data.giveAmt
                    findViewById<TextView>(R.id.tv_amount_from).text = "余额组成\n充值本金剩余" + data.rechargeAmt + "元，充值赠送剩余" + data.giveAmt + "元"
                    // This code enables the button only after both amounts above are stored, and
                    // only for a balance above zero. A balance of "0.00" leaves the button as the
                    // layout defines it.
                    if (data.balance.toDouble() > 0){
                        findViewById<Button>(R.id.btnSaves).isEnabled = true
                    }
                }

                override fun onFail(err_msg: String?) {
                    dismissLoading()
                    ToastUtil.showToast(err_msg)
                }
            }
        )
    }
    /**
     * Both codes are ignored: any return from the result screen (request 30) ends this screen with
     * result 40.
     */
    override fun onActivityResult( requestCode: Int,  resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(40)
        finish()
    }
    private fun openPayPasswordDialog(){
        val dialogView = PayPasswordView(this)
        dialogView.passwordLitener = this
        dialogView.ivBackLitener = this
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(dialogView)
        bottomSheetDialog.show()
    }

    /**
     * Called by the password view with the entered password. The refund request starts before the
     * sheet is dismissed.
     */
    override fun onResult(psw: String) {
        recharge(psw)
        bottomSheetDialog.dismiss()

    }

    private fun recharge(psw : String){
        showLoading()
        // Keys are inserted in ascending name order, matching the order used in the signed string
        // below.
        val params: MutableMap<String, String?> = LinkedHashMap()
        var ms: String = System.currentTimeMillis().toString()
        params["cashId"] = UserProperties.getInstance().cashId
        params["memberCardNo"] = intent.getStringExtra("cardNum")
        params["refundPassWord"] = psw
        // Dropping the last three digits turns milliseconds into seconds, e.g. "12345678" becomes
        // "12345".
        params["timeStamp"] = ms.substring(0, ms.length - 3)
        params["userId"] = UserProperties.getInstance().merchantId


        //拼接排序后的字符串
        var paramString = "cashId=" + params["cashId"] + "&memberCardNo=" + params["memberCardNo"] +
                "&refundPassWord=" + params["refundPassWord"] + "&timeStamp=" + params["timeStamp"] +
                "&userId=" + params["userId"]

        //加上商家秘钥
        paramString += "&key=YOUR_SIGN_KEY"
        // The MD5 of the sorted string plus the merchant key, as lowercase hex, goes into the JSON
        // body as "sign" alongside the plain fields it covers.
        val sign = EncryptUtils.encryptMD5ToString(paramString).lowercase()
        params["sign"] = sign
        // Posts the whole map, password included, as JSON to the refund path.
        OkGoUtils.getInstance().postNoGateWay(this,Gson().toJson(params), "/api/memberstore/Refund",object : OnResponseListener(){
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                val mIntent = Intent(this@MemberRefundActivity, MemberRechargeSucessActivity::class.java)
                val data = Gson().fromJson(serverRetData, ResultRecharge::class.java)
                // The server's trade number becomes the result screen's lookup key, and the
                // "refund" action selects its refund labels.
                mIntent.putExtra("OrderTradeNo",data.orderTradeNo)
                mIntent.putExtra("action","refund")
                mIntent.putExtra("rechargeAmount",mRechargeAmt)
                mIntent.putExtra("giveAmount",mGiveAmt)
                // Request code 30; onActivityResult then closes this screen.
                startActivityForResult(mIntent,30)
            }

            override fun onFail(err_msg: String?) {
                dismissLoading()
                ToastUtil.showToast(err_msg)
            }
        })
    }

    private fun settips(){
        val name = intent.getStringExtra("name")
        val cardNum = intent.getStringExtra("cardNum")
        val span: Spannable = SpannableString("您正在为会员“$name”进行余额退款\n请核对会员卡号:$cardNum")
        // Spans colored with the theme's header color
        val headerColor = CommonUtil.headerColor(this)
        val span1: ForegroundColorSpan = ForegroundColorSpan(headerColor)
        // Index 7 is right after the six characters and the opening quote that come before the
        // name. For a name "AB" (length 2), the name span covers 7 to 9 and the card span starts
        // at 23 + 2 = 25.
        val span2: ForegroundColorSpan = ForegroundColorSpan(headerColor)
        // Highlight the member name
        span.setSpan(span1, 7, 7 + name!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Highlight the card number, which follows the name and 16 fixed characters
        span.setSpan(span2, 23 + name.length, 23 + name.length + cardNum!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_tips).text = span
    }

    /**
     * The back arrow on the password view closes the sheet without sending anything.
     */
    override fun ivBack() {
        bottomSheetDialog.dismiss()
    }

}

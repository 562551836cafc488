/*
 * Takes a merchant order number typed by the user and asks the server for that order's detail. It
 * then opens RefundActivity with the order's amounts, or RefundResultActivity with a failure
 * reason. initView wires a text watcher and the confirm button, and a click runs getOrderDetail.
 * Its response handler runs a fixed chain of checks, and the first one that fails decides the
 * message passed through startToErrAct.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ObjectUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class RefundInputActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_scan_input, null)
        setHeaderTitleText("手动输入退款商户单号")
        val mEtContent = findViewById<EditText>(R.id.et_input)
        mEtContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Re-evaluated after every edit, so clearing the field disables confirm again.
                findViewById<Button>(R.id.bt_confirm).isEnabled = !(s == null || s.isEmpty())
            }
        })

        findViewById<Button>(R.id.bt_confirm).setOnClickListener { getOrderDetail(mEtContent.text.toString()) }
    }

    /**
     * 订单详细
     *
     * @param merchantNo
     */
    private fun getOrderDetail(merchantNo: String) {
        showLoading()
        val argOrderDetail = HashMap<String, Any?>()
        // The same typed string fills both out_trade_no and merchant_no, while merchant_id comes
        // from the stored user properties.
        argOrderDetail["out_trade_no"] = merchantNo
        argOrderDetail["merchant_no"] = merchantNo
        argOrderDetail["merchant_id"] = UserProperties.getInstance().merchantId
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(argOrderDetail), "/api/bankorderv2/getdetail", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                // Loading is dismissed before any branching, so every path below (including early
                // returns) leaves no spinner.
                dismissLoading()
                val mOrderDetail = Gson().fromJson(serverRetData, ResultOrderDetail::class.java)

                // Only states "10" and "8" count as paid orders here; any other state, including
                // null, goes to the "not a payment order" error.
                if (mOrderDetail.state == "10" || mOrderDetail.state == "8") {
                    //支付成功订单

                    if (0.0 == mOrderDetail.can_refund_fee!!.toDouble()) {
                        startToErrAct("该订单已完成全额退款")
                        return
                    }
                    if (ObjectUtils.equals(mOrderDetail.payType, "4")) {
                        startToErrAct("该笔为储值卡充值账单，暂不支持退款")
                        return
                    }

                    if (ObjectUtils.equals(mOrderDetail.tradeType, "7")) {
                        startToErrAct("该笔为预授权账单，暂不支持退款")
                        return
                    }
                    // The permission check comes after the order checks, so order-level problems
                    // are reported even to users without refund rights.
                    if (!UserProperties.getInstance().isRefound) {
                        startToErrAct("暂无退款权限")
                        return
                    }
                    if (ObjectUtils.equals(mOrderDetail.orderType, "5")) {
                        startToErrAct("暂不支持对会员卡充值的订单进行退款")
                        return
                    }


                    val intent = Intent(this@RefundInputActivity, RefundActivity::class.java)
                    intent.putExtra("OutTradeNo", mOrderDetail.out_trade_no)
                    intent.putExtra("totalFee", mOrderDetail.total_fee)
                    intent.putExtra("Amount", mOrderDetail.amount)
                    intent.putExtra("CanRefund", mOrderDetail.can_refund_fee)
                    // The PayType extra carries tradeType, not payType.
                    intent.putExtra("PayType", mOrderDetail.tradeType)
                    startActivity(intent)

                } else {
                    startToErrAct("该订单不是支付订单，请核实")

                }
            }

            // Failures only show a toast; the user stays on this screen to edit and retry.
            override fun onFail(errMsg: String) {
                dismissLoading()
                ToastUtil.showToast("  $errMsg")
            }
        })
    }

    private fun startToErrAct(error: String) {
        // State 0 tells RefundResultActivity to show its failure layout with errMsg.
        val intent = Intent(this@RefundInputActivity, RefundResultActivity::class.java)
        intent.putExtra("state", 0)
        intent.putExtra("errMsg", error)
        startActivity(intent)
    }
}

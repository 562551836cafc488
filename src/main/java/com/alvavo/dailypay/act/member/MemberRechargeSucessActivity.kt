/*
 * Shows the outcome of a member-card recharge or refund after looking the order up on the server
 * by its trade number. initView loads the layout and starts initData. The lookup's response fills
 * in the trade time and balance, the amounts come from the intent extras, and the "action" extra
 * picks the labels for each case. The result code tells the caller how the screen ended: 50 once
 * the order has loaded, 40 when the confirm button is pressed.
 */
package com.alvavo.dailypay.act.member

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultMemberRechargeOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class MemberRechargeSucessActivity : BaseActivity() {


    override fun initView() {
        setContentView(this, R.layout.act_member_recharge_success, null)
        setHeaderTitleText("充值结果")
        initData(intent.getStringExtra("OrderTradeNo"))
        findViewById<Button>(R.id.btnSaves).setOnClickListener{
            // Pressing confirm replaces any 50 set after loading with 40.
            setResult(40)
            finish()
        }
    }

    private fun initData(OrderTradeNo: String?){
        showLoading()
        // Queries by trade number and the merchant id from UserProperties; the loading indicator
        // stays up until one of the two callbacks dismisses it.
        OkGoUtils.getInstance().getNoGateWay(this,"https://api.merchant.example/api/memberstore/getByTradeNo?orderTradeNo=$OrderTradeNo&userId=" + UserProperties.getInstance().merchantId,
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    try {
                        val data = Gson().fromJson(serverRetData, ResultMemberRechargeOrderDetail::class.java)
                        // Only a response that parses enables the confirm button here; if Gson
                        // throws, the button keeps whatever state the layout gives it.
                        findViewById<Button>(R.id.btnSaves).isEnabled = true
                        // Result 50 marks a loaded order, so leaving with Back reports 50 while
                        // the confirm button reports 40.
                        setResult(50)
                        // The amounts shown come from the caller's extras, not the server; the
                        // refund screen passes its remaining principal and gift amounts under
                        // these keys.
                        findViewById<TextView>(R.id.tv_recharge).text = intent.getStringExtra("rechargeAmount") + "元"
                        findViewById<TextView>(R.id.tv_give).text = intent.getStringExtra("giveAmount") + "元"
                        findViewById<TextView>(R.id.tv_time).text = data.orderTradeTime
                        findViewById<TextView>(R.id.tv_ordernum).text = OrderTradeNo
                        // Any other action value, or none, leaves the state text, titles, pay-type
                        // rows and balance as the layout defines them.
                        when(intent.getStringExtra("action")){
                            "recharge" -> {
                                findViewById<TextView>(R.id.tv_state).text = "充值成功"
                                findViewById<TextView>(R.id.tv_recharge_title).text = "充值金额"
                                findViewById<TextView>(R.id.tv_give_title).text = "赠送金额"
                                findViewById<TextView>(R.id.tv_ordernum_title).text = "商户单号"
                                findViewById<TextView>(R.id.tv_paytype).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_paytype_title).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_member_money).text = data.balance + "元"
                            }
                            "refund" -> {
                                findViewById<TextView>(R.id.tv_state).text = "退款成功"
                                findViewById<TextView>(R.id.tv_recharge_title).text = "本金清除"
                                findViewById<TextView>(R.id.tv_give_title).text = "赠送金额清除"
                                findViewById<TextView>(R.id.tv_ordernum_title).text = "交易单号"
                                findViewById<TextView>(R.id.tv_paytype).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_paytype_title).visibility = View.GONE
                                // After a refund the card balance is shown as zero rather than
                                // read from the response.
                                findViewById<TextView>(R.id.tv_member_money).text = "0元"
                            }
                        }
                    }catch (E : Exception){
                        E.printStackTrace()
                        ToastUtil.showToast("解析异常：$E")
                    }
                }

                override fun onFail(err_msg: String?) {
                    dismissLoading()
                    ToastUtil.showToast(err_msg)
                }
            }
        )
    }
}

/*
 * Shows one member-card order in detail: the trade number and type from the launching Intent are
 * posted with the merchant id to the member order detail endpoint, and the parsed
 * ResultMemberOrderDetail goes to updateUi. updateUi copies the fields into a ResultOrderDetail
 * used for ticket printing and fills the shared text views. It then switches labels, sections and
 * header actions on the order's type string. Consumption orders also get a collapsible list of
 * their refunds and, while money is still refundable, a header refund action. Refund rows and the
 * original-order link reopen this same activity for another trade number, and onDestroy cancels
 * OkGo requests tagged with this activity.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.shouye.RefundActivity
import com.alvavo.dailypay.adapter.MemberRefundAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.MemberDataBean
import com.alvavo.dailypay.bean.json.RefundList
import com.alvavo.dailypay.bean.json.ResultMemberOrderDetail
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.TypeConvert

/**
 *@Description 会员消费详情
 */
class MemberOrderDetailActivity :BaseActivity(){

    /**
     * Print model for PrinterUtil. It starts empty and is filled only in updateUi, and the print
     * button's listener is attached in that same call, so printing only happens after a successful
     * response.
     */
    private  var resultOrderDetail = ResultOrderDetail()
    /**
     * Sets the layout and header title before initData, so every view the response callback writes
     * into already exists.
     */
    override fun initView() {
        setContentView(this,R.layout.act_member_order_detail,null)
        setHeaderTitleText("订单详情")
        initData()
    }

    private fun initData(){
        showLoading()
        // Request body: orderTradeNo comes from the "OutTradeNo" extra and type from the "payType"
        // extra, the same two extras that the refund-row and original-order launches in this file
        // put on their Intents.
        val hashMap = HashMap<String, String?>()
        hashMap["orderTradeNo"] = intent.getStringExtra("OutTradeNo")
        hashMap["userId"] = UserProperties.getInstance().merchantId.toString()
        hashMap["type"] = intent.getStringExtra("payType")
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(hashMap), "/api/memberstoreorder/getorderdetail",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    // The raw reply is parsed directly into ResultMemberOrderDetail. Only this
                    // success path reaches updateUi; onFail just hides the loading state and
                    // toasts the message, leaving the layout as inflated.
                    val result = Gson().fromJson(serverRetData, ResultMemberOrderDetail::class.java)
                    updateUi(result)
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    ToastUtil.showToast("error:$errMsg")
                }
            })
    }

    /**
     * The print button is made visible and enabled first. The recharge ("1") and return ("5")
     * branches below hide it again, so it stays available only for the other types.
     */
    private fun updateUi(result:ResultMemberOrderDetail){
        findViewById<Button>(R.id.btnSave).visibility= View.VISIBLE
        findViewById<Button>(R.id.btnSave).isEnabled=true

        // Maps member-order names onto the field names the printer model uses: receiptAmount
        // becomes amount, tradeState becomes state, the card number, name and balance are bundled
        // into MemberDataBean, and payType is converted to a string.
        resultOrderDetail.cash_id= result.cashId
        resultOrderDetail.cash_name= result.cashName
        resultOrderDetail.stores_id= result.storeId
        resultOrderDetail.stores_name= result.storeName
        resultOrderDetail.out_trade_no= result.orderTradeNo
        resultOrderDetail.pay_time= result.tradeTime
        resultOrderDetail.total_fee=result.totalAmount
        resultOrderDetail.discountAmount=result.discountAmount
        resultOrderDetail.amount=result.receiptAmount
        resultOrderDetail.payType= result.payType.toString()
        resultOrderDetail.remark=result.remark
        resultOrderDetail.state= result.tradeState
        resultOrderDetail.memberData= MemberDataBean(result.memberCardNo,result.memberName,result.balance)
        // The click reads resultOrderDetail at tap time, after the copy above has completed.
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            PrinterUtil.printTicket(this, resultOrderDetail,true)
        }

        // Amounts arrive as strings and are shown with the yuan suffix appended, so "10.00"
        // displays as "10.00元".
        findViewById<TextView>(R.id.tv_order_money).text= result.totalAmount+"元"
        findViewById<TextView>(R.id.tv_type).text= TypeConvert.getMemberOrderType(result.type)
        findViewById<TextView>(R.id.tv_pay_type).text= TypeConvert.getMemberPayType(result.memberType)
        findViewById<TextView>(R.id.tv_time).text= result.tradeTime
        findViewById<TextView>(R.id.tv_order_no).text= result.orderTradeNo
        // An empty or null member name is shown as "-". Every other field is shown exactly as
        // received.
        findViewById<TextView>(R.id.tv_member_name).text=if (result.memberName.isNullOrEmpty()) "-" else result.memberName
        findViewById<TextView>(R.id.tv_member_card_no).text=result.memberCardNo
        findViewById<TextView>(R.id.tv_store_name).text=result.storeName
        // The cashier is shown as name and id joined by a slash.
        findViewById<TextView>(R.id.tv_cash_name).text= result.cashName+"/"+result.cashId
        findViewById<TextView>(R.id.tv_device_name).text=result.deviceName
        findViewById<TextView>(R.id.tv_refund_money).text=result.refundTotalFee +"元"
        findViewById<TextView>(R.id.tv_can_refund_money).text=result.canRefundFee+"元"
        findViewById<TextView>(R.id.tv_remark).text=result.remark

        // Only "1", "3", "4" and "5" are handled. Any other value keeps the shared fields filled
        // but leaves the sections at their layout defaults and adds no header action.
        when(result.type){
            "1"->{  //充值
                findViewById<TextView>(R.id.tv_top_state).text="充值成功"
                findViewById<TextView>(R.id.tv_tips).visibility=View.GONE
                findViewById<TextView>(R.id.tv_order_salemoney).visibility= View.VISIBLE
                findViewById<TextView>(R.id.tv_order_salemoney_title).visibility=View.VISIBLE

                findViewById<TextView>(R.id.tv_order_money_title).text= "充值金额"
                findViewById<TextView>(R.id.tv_order_salemoney_title).text= "赠送金额"
                findViewById<TextView>(R.id.tv_order_salemoney).text=result.giveAmount+"元"

                findViewById<TextView>(R.id.tv_device_name_title).visibility=View.GONE
                findViewById<TextView>(R.id.tv_device_name).visibility=View.GONE

                findViewById<ConstraintLayout>(R.id.cl_refund).visibility=View.GONE
                findViewById<ConstraintLayout>(R.id.cl_can_refund).visibility=View.GONE
                findViewById<ConstraintLayout>(R.id.cl_remarke).visibility=View.GONE

                // For recharges the header action gets empty text but still receives a listener,
                // which shows a dialog saying refunds of recharge orders are not supported.
                setHeaderMoreText("")
                setOnMoreClickListener {
                    MessageDialog(ActivityUtils.getTopActivity(),"提示",
                        "暂不支持对会员卡充值的订单进行退款",null).show()
                }
                findViewById<Button>(R.id.btnSave).visibility=View.GONE
            }
            "3"->{  //消费
                findViewById<TextView>(R.id.tv_top_state).text="收款成功"
                findViewById<TextView>(R.id.tv_tips).text="温馨提示：此订单为储值卡交易，不会计入交易流水中，交易金额也不会结算至商户账户"
                findViewById<TextView>(R.id.tv_tips).visibility=View.VISIBLE

                findViewById<TextView>(R.id.tv_order_money_title).text= "消费金额"
                findViewById<TextView>(R.id.tv_order_salemoney_title).text= "优惠金额"
                findViewById<TextView>(R.id.tv_order_salemoney).text=result.discountAmount+"元"

                findViewById<TextView>(R.id.tv_order_receipt_title).text="实收金额"
                findViewById<TextView>(R.id.tv_order_receipt_money).text=result.receiptAmount+"元"

                findViewById<TextView>(R.id.tv_order_receipt_title).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_order_receipt_money).visibility=View.VISIBLE

                findViewById<TextView>(R.id.tv_device_name_title).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_device_name).visibility=View.VISIBLE

                findViewById<ConstraintLayout>(R.id.cl_refund).visibility=View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_can_refund).visibility=View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_remarke).visibility=View.VISIBLE
                // The refund list is built before setRefund, which may then add the header refund
                // action for this consumption order.
                updataRefundList(result)
                setRefund(result)
            }
            "4"->{  //退款
                findViewById<TextView>(R.id.tv_top_state).text="退款成功"
                findViewById<TextView>(R.id.tv_tips).text="温馨提示：此订单为储值卡交易，不会计入交易流水中，退款将退回至储值卡账户余额"
                findViewById<TextView>(R.id.tv_tips).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_order_money_title).text= "退款金额"
                findViewById<TextView>(R.id.tv_device_name_title).text= "退款设备"
                findViewById<TextView>(R.id.tv_order_salemoney_title).text= "优惠金额"
                findViewById<TextView>(R.id.tv_order_salemoney).text=result.discountAmount+"元"

                findViewById<TextView>(R.id.tv_order_receipt_title).text="实退金额"
                findViewById<TextView>(R.id.tv_order_receipt_money).text=result.receiptAmount+"元"

                findViewById<TextView>(R.id.tv_order_receipt_title).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_order_receipt_money).visibility=View.VISIBLE

                findViewById<TextView>(R.id.tv_device_name_title).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_device_name).visibility=View.VISIBLE

                findViewById<ConstraintLayout>(R.id.cl_refund).visibility=View.GONE
                findViewById<ConstraintLayout>(R.id.cl_can_refund).visibility=View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_remarke).visibility=View.VISIBLE

                // Refund orders reuse the can-refund row to show the original order number.
                // Tapping it opens this activity for that order with payType "3", the consumption
                // branch.
                findViewById<TextView>(R.id.tv_can_refund_money_title).text="原订单号"
                findViewById<TextView>(R.id.tv_can_refund_money).text=result.originTradeNo
                findViewById<ImageView>(R.id.iv_refund_arrow).visibility=View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_can_refund).setOnClickListener {
                    val intent = Intent(this,MemberOrderDetailActivity::class.java)
                    intent.putExtra("OutTradeNo",result.originTradeNo)
                    intent.putExtra("payType","3")
                    startActivity(intent)
                }
            }
            "5"->{  //退还
                findViewById<TextView>(R.id.tv_top_state).text="退还成功"
                findViewById<TextView>(R.id.tv_tips).text="温馨提示：此订单为退储值卡余额，不会计入交易流水，退余额后顾客储值卡余额将减少相应金额"
                findViewById<TextView>(R.id.tv_tips).visibility=View.VISIBLE

                // Return orders hide the discount row and all three lower sections, and the print
                // button is hidden at the end of this branch.
                findViewById<TextView>(R.id.tv_order_salemoney).visibility=View.GONE
                findViewById<TextView>(R.id.tv_order_salemoney_title).visibility=View.GONE

                findViewById<TextView>(R.id.tv_order_money_title).text= "退还金额"
                findViewById<TextView>(R.id.tv_device_name_title).text= "退款设备"
                findViewById<TextView>(R.id.tv_device_name_title).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_device_name).visibility=View.VISIBLE

                findViewById<ConstraintLayout>(R.id.cl_refund).visibility=View.GONE
                findViewById<ConstraintLayout>(R.id.cl_can_refund).visibility=View.GONE
                findViewById<ConstraintLayout>(R.id.cl_remarke).visibility=View.GONE
                findViewById<Button>(R.id.btnSave).visibility=View.GONE
            }
        }
    }

    /**
     * Returns without adding a header action when canRefundFee parses to exactly zero; for example
     * "0.00" becomes 0.0. Otherwise the header shows a refund action whose tap is gated by the
     * user's isRefound flag.
     */
    private fun setRefund(result:ResultMemberOrderDetail){
        if(result.canRefundFee.toDouble()==0.0){
            return
        }
        setHeaderMoreText("退款")
        setOnMoreClickListener{
            if(UserProperties.getInstance().isRefound){
                val intent = Intent(this, RefundActivity::class.java)
                intent.putExtra("OutTradeNo", result.orderTradeNo)
                // totalAmount is sent as both totalFee and Amount. CanRefund carries the remaining
                // refundable fee, and "Activity" marks this launch as MemberRefund.
                intent.putExtra("totalFee", result.totalAmount)
                intent.putExtra("Amount", result.totalAmount)
                intent.putExtra("CanRefund", result.canRefundFee)
                intent.putExtra("Activity","MemberRefund")
                startActivity(intent)
            }
            else
                ToastUtil.showToast("暂无退款权限")
        }
    }

    /**
     * Wires the refund RecyclerView and the cl_refund row that expands or collapses it. The list
     * data and the row clicks both read result.refundList.
     */
    private fun updataRefundList(result:ResultMemberOrderDetail) {
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        val adapter = MemberRefundAdapter(R.layout.item_member_refund)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        adapter.setList(result.refundList)
        // Each row reopens this activity for that refund's trade number, passing the row's
        // orderTradeState as payType, so the next detail request's type comes from the row.
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent= Intent(this,MemberOrderDetailActivity::class.java)
            intent.putExtra("OutTradeNo", result.refundList[position].orderTradeNo)
            intent.putExtra("payType", result.refundList[position].orderTradeState)
            startActivity(intent)
        }
        // The arrow is hidden when the refunded total parses to zero. The row's click handler is
        // still attached but returns early when the list is null or empty.
        if(result.refundTotalFee.toDouble()==0.0)
            findViewById<ImageView>(R.id.iv_refund_bt).visibility=View.GONE
        findViewById<ConstraintLayout>(R.id.cl_refund).setOnClickListener {
            if(result.refundList.isNullOrEmpty())
                return@setOnClickListener
            // Toggles the list: if it is visible, it is hidden and the arrow points up; otherwise
            // it is shown and the arrow points down. The first tap's effect depends on the
            // RecyclerView's initial visibility in the layout.
            if(findViewById<RecyclerView>(R.id.recyclerview).visibility== View.VISIBLE) {
                findViewById<ImageView>(R.id.iv_refund_bt).setImageResource(R.drawable.arrows_gray_top)
                findViewById<RecyclerView>(R.id.recyclerview).visibility=View.GONE }
            else {
                findViewById<ImageView>(R.id.iv_refund_bt).setImageResource(R.drawable.arrows_gray_bottom)
                findViewById<RecyclerView>(R.id.recyclerview).visibility=View.VISIBLE}
        }
    }

    /**
     * Cancels OkGo requests tagged with this activity when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        OkGo.getInstance().cancelTag(this)
    }
}

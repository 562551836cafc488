/*
 * Shows the details of a refunded order. On start it posts the order type, trade number, merchant
 * id and time from the launching intent to the order-detail endpoint, then fills the screen from
 * the parsed reply. The reply is kept in resultOrderDetail, which the save button and the later
 * tap handlers read, so a tap before the reply arrives sees an empty ResultOrderDetail. Parse
 * errors and request failures are shown in a dialog on the top activity, and requests tagged with
 * this activity are cancelled in onDestroy.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgOrderDetail
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.TypeConvert

/**
 * 退款成功
 */
class RefundSuccesActivity : BaseActivity() {
    /**
     * Starts empty and is replaced only when a reply parses; the print button and the click
     * handlers read whatever value is current when tapped.
     */
    private var resultOrderDetail = ResultOrderDetail()
    override fun initView() {
        setContentView(this, R.layout.activity_refund_succes, null)
        // The payType extra is sent as order_type and RefundTime as pay_time; any missing extra
        // arrives here as null.
        initData(intent.getStringExtra("payType"), intent.getStringExtra("OutTradeNo"),intent.getStringExtra("RefundTime"))
        setHeaderTitleText("订单详情")
        findViewById<Button>(R.id.btnSave).setOnClickListener { //保存小票
            // Prints from the detail loaded at tap time, which is the empty initial object if the
            // request has not returned yet.
            PrinterUtil.printTicket(this, resultOrderDetail, true)
        }
    }

    /**
     * 初始化数据
     */
    private fun initData(OrderType: String?, OutTradeNo: String?, PayTime: String?) {
        // The loading indicator stays up until either onResponse or onFail dismisses it.
        showLoading()
        val orderDetail = ArgOrderDetail().apply {
            order_type = OrderType
            out_trade_no = OutTradeNo
            merchant_id = UserProperties.getInstance().merchantId
            pay_time = PayTime
        }

        // The same Gson instance serialises this request and later parses the reply.
        val gson = Gson()
        val json = gson.toJson(orderDetail)

        OkGoUtils.getInstance().postNoGateWay(
                this,
                json,
                "/api/bankorderv2/getdetail",
                object : OnResponseListener() {
                    override fun onResponse(result: String) {
                        dismissLoading()
                        try {
                            // fromJson throws before the assignment, so on malformed JSON the
                            // field keeps its previous value and none of the views below are
                            // filled.
                            resultOrderDetail = gson.fromJson(result, ResultOrderDetail::class.java)
                            findViewById<TextView>(R.id.tv_refund_money).text = resultOrderDetail.total_fee + "元"
                            findViewById<TextView>(R.id.tv_pay_type).text = resultOrderDetail.real_pay_type_name
                            findViewById<TextView>(R.id.tv_refund_time).text = resultOrderDetail.pay_time
                            findViewById<TextView>(R.id.tv_refund_num).text = resultOrderDetail.out_trade_no
                            findViewById<TextView>(R.id.tv_cashid).text = "${resultOrderDetail.cash_name}/${resultOrderDetail.cash_id}"
                            findViewById<TextView>(R.id.tv_refund_actual).text = resultOrderDetail.amount + "元"
                            findViewById<TextView>(R.id.tv_refund_count).text = if (ObjectUtils.isEmpty(resultOrderDetail.payment_account)) "-" else resultOrderDetail.payment_account
                            findViewById<TextView>(R.id.tv_store_name).text = resultOrderDetail.stores_name
                            findViewById<TextView>(R.id.tv_trade_no).text = resultOrderDetail.origin_no
                            // The reply must carry client, because !! throws on null and only
                            // JsonSyntaxException is caught below.
                            findViewById<TextView>(R.id.tv_refund_type).text = TypeConvert.getClientType(resultOrderDetail.client!!)
                            findViewById<TextView>(R.id.tv_remark).text = resultOrderDetail.remark
                            // A null or empty remark replaces the text just set with "-", so the
                            // row never shows blank.
                            if (resultOrderDetail.remark.isNullOrEmpty())
                                findViewById<TextView>(R.id.tv_remark).text = "-"

                            findViewById<TextView>(R.id.tv_refund_rate).text = resultOrderDetail.poundage + "元"
                            findViewById<TextView>(R.id.tv_discountAmount).text = resultOrderDetail.discountAmount + "元"
                            // Opens the original payment's detail: origin_no is passed as
                            // OutTradeNo, together with the current merchant id, the order type
                            // and the pay time.
                            findViewById<RelativeLayout>(R.id.rl_order_num).setOnClickListener { v ->
                                //跳到支付订单
                                val payIntent = Intent(this@RefundSuccesActivity, OrderDetailActivity::class.java)
                                payIntent.putExtra(
                                        "OutTradeNo",
                                        resultOrderDetail.origin_no
                                )
                                payIntent.putExtra(
                                        "MerchantId",
                                        UserProperties.getInstance().merchantId
                                )
                                payIntent.putExtra(
                                        "OrderType",
                                        resultOrderDetail.order_type
                                )
                                payIntent.putExtra("PayTime", resultOrderDetail.pay_time)
                                startActivity(payIntent)
                            }

                            // This is a plain string comparison, not a numeric one. "0.50" shows
                            // the discount link, and so does "0.000", because it matches none of
                            // the three listed zero spellings. Null, empty, "0", "0.0" and "0.00"
                            // hide it.
                            if (!resultOrderDetail.discountAmount.isNullOrEmpty()
                                    && !resultOrderDetail.discountAmount.equals("0")
                                    && !resultOrderDetail.discountAmount.equals("0.0")
                                    && !resultOrderDetail.discountAmount.equals("0.00")) {
                                findViewById<TextView>(R.id.tv_discountAmountclick).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_discountAmountclick).setOnClickListener {
                                    val intent = Intent(this@RefundSuccesActivity, DiscountActivity::class.java)
                                    intent.putExtra("out_trade_no", resultOrderDetail.out_trade_no)
                                    startActivity(intent)
                                }
                            } else {
                                findViewById<TextView>(R.id.tv_discountAmountclick).visibility = View.GONE
                            }

                            // Only payType "3" reveals the card-type row; for any other value the
                            // row keeps its layout-defined visibility.
                            if (resultOrderDetail.payType.equals("3")) {
                                findViewById<LinearLayout>(R.id.rl_card_type).visibility = View.VISIBLE
                                val crdFlg = resultOrderDetail.crdFlg
                                findViewById<TextView>(R.id.tv_card_type).text = TypeConvert.getCradType(
                                        crdFlg
                                )
                            }
                            findViewById<TextView>(R.id.tv_bank_ordernum).text = resultOrderDetail.orderTradeNo
                            findViewById<TextView>(R.id.tv_type_ordernum).text =
                                    if (ObjectUtils.isEmpty(resultOrderDetail.channelNo)) "-" else resultOrderDetail.channelNo
                            // Expands or collapses the order-number rows, judged by rl_type_order.
                            // If it is hidden, it is shown, the bank row is also shown for
                            // non-official orders, and the arrow points down. Otherwise both rows
                            // are hidden and the arrow points up.
                            findViewById<ImageView>(R.id.iv_order_pic).setOnClickListener {
                                if (findViewById<RelativeLayout>(R.id.rl_type_order).visibility == View.GONE) {

                                    findViewById<RelativeLayout>(R.id.rl_type_order).visibility = View.VISIBLE
                                    if (!resultOrderDetail.isOfficial) {
                                        findViewById<RelativeLayout>(R.id.rl_bank_order).visibility = View.VISIBLE
                                    }
                                    findViewById<ImageView>(R.id.iv_order_pic).setImageResource(R.drawable.arrows_gray_bottom)
                                } else {
                                    findViewById<RelativeLayout>(R.id.rl_type_order).visibility = View.GONE
                                    findViewById<RelativeLayout>(R.id.rl_bank_order).visibility = View.GONE
                                    findViewById<ImageView>(R.id.iv_order_pic).setImageResource(R.drawable.arrows_gray_top)
                                }
                            }
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            // The dialog is attached to the current top activity rather than this
                            // one, which may already have been left.
                            val activity = ActivityUtils.getTopActivity()
                            MessageDialog(activity, "提示", "解析Json字符串失败", null).show()
                        }

                    }

                    override fun onFail(errMsg: String) {
                        dismissLoading()
                        val activity = ActivityUtils.getTopActivity()
                        MessageDialog(activity, "提示", errMsg, null).show()
                    }
                }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending OkGo requests tagged with this activity so their callbacks do not touch a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this)
    }
}

/*
 * Shows one order's details fetched from the server and lets the user expand sections, view refund
 * history, print a ticket and start a refund. initView reads the order keys from the launching
 * Intent, wires the toggle and back listeners, then calls initData. initData posts those keys as
 * JSON and, on a response, stores the parsed ResultOrderDetail in a field that the print button,
 * the refund header action, getRateShowName and the refund list all read. Leaving through the back
 * arrow or the back key starts MainActivity first when ActivitysManager reports it absent, and
 * onDestroy cancels OkGo requests tagged with this activity.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.adapter.OrderRefundAdapter
import com.alvavo.dailypay.base.ActivitysManager
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ArgOrderDetail
import com.alvavo.dailypay.bean.json.RefundListBean
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.TypeConvert

import kotlinx.android.synthetic.main.activity_orderdetail.*
import kotlinx.android.synthetic.main.activity_base_title.ivBack

class OrderDetailActivity : BaseActivity() {
    /**
     * The next four fields come from Intent extras in initView and are sent unchanged as the
     * request arguments in initData.
     */
    private var outTradeNo: String? = null
    private var MerchantId: String? = null
    private var orderType: String? = null
    private var PayTime: String? = null
    /**
     * Name of the launching screen; when it equals "StoreCountActivity" the refund header action
     * is never set up.
     */
    internal var activity: String? = null
    /**
     * Stays null until a response is parsed, so every reader below uses ?. or !! on it.
     */
    internal var resultOrderDetail: ResultOrderDetail? = null

    override fun initView() {
        setContentView(this, R.layout.activity_orderdetail, null)
        outTradeNo = intent.getStringExtra("OutTradeNo")
        MerchantId = intent.getStringExtra("MerchantId")
        orderType = intent.getStringExtra("OrderType")
        PayTime = intent.getStringExtra("PayTime")
        activity = intent.getStringExtra("Activity")
        // Uses !! on the loaded detail; initData makes this button visible and enabled only after
        // parsing a response and only when a device flag in Constant is set.
        btnSave.setOnClickListener { PrinterUtil.printTicket(this@OrderDetailActivity, resultOrderDetail!!, true) }
        setHeaderTitleText("订单详情")
        ivBack.setOnClickListener {
            // MainActivity is started before finishing when it is not already open, so leaving
            // this screen still lands on the main screen.
            if (!ActivitysManager.getInstance().isExsitMianActivity(MainActivity::class.java)) {
                startActivity(Intent(this@OrderDetailActivity, MainActivity::class.java))
            }
            finish()
        }
        // Runs after setContentView and after the extras are read, because the request needs the
        // order keys and the callback writes to the views.
        initData()
        ll_merchant_ordernum.setOnClickListener {
            // The current visibility of ll_transaction_id is the toggle state. ll_orderTradeNo
            // opens only when isOfficial is exactly false, so a null flag keeps it hidden;
            // collapsing hides both rows.
            if (ll_transaction_id.visibility == View.GONE) {
                ll_transaction_id.visibility = View.VISIBLE
                if (resultOrderDetail?.isOfficial == false) {
                    ll_orderTradeNo.visibility = View.VISIBLE
                }
                iv_mechant_ordernum.setImageResource(R.drawable.arrows_gray_bottom)
            } else {
                ll_orderTradeNo.visibility = View.GONE
                ll_transaction_id.visibility = View.GONE
                iv_mechant_ordernum.setImageResource(R.drawable.arrows_gray_top)
            }
        }

        ll_accept_money.setOnClickListener {
            // Same toggle pattern: ll_rate's visibility decides whether the rate, fee and divider
            // rows open or close together.
            if (ll_rate.visibility == View.GONE) {
                ll_rate.visibility = View.VISIBLE
                ll_poundage.visibility = View.VISIBLE
                view_rate.visibility = View.VISIBLE
                iv_order_arrivemoney.setImageResource(R.drawable.arrows_gray_bottom)
            } else {
                ll_rate.visibility = View.GONE
                ll_poundage.visibility = View.GONE
                iv_order_arrivemoney.setImageResource(R.drawable.arrows_gray_top)
                view_rate.visibility = View.GONE
            }
        }
    }

    private fun initData() {
        // Paired with dismissLoading in both onResponse and onFail, so the indicator clears on
        // success and on failure.
        showLoading()
        val arg = ArgOrderDetail()
        arg.order_type = orderType
        arg.out_trade_no = outTradeNo
        arg.merchant_id = MerchantId
        arg.pay_time = PayTime

        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(arg), "/api/bankorderv2/getdetail", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    resultOrderDetail = Gson().fromJson(serverRetData, ResultOrderDetail::class.java)
                    // The print button is shown for any of the three device types; the Newland
                    // flag is checked twice with the same effect.
                    if (Constant.isSunMi || Constant.isNEWLAND) {
                        btnSave.visibility = View.VISIBLE
                        btnSave.isEnabled = true
                    }
                    if (Constant.isNEWLAND) {
                        btnSave.visibility = View.VISIBLE
                        btnSave.isEnabled = true
                    }
                    if (Constant.isLANDI) {
                        btnSave.visibility = View.VISIBLE
                        btnSave.isEnabled = true
                    }

                    tv_discountAmount.text = resultOrderDetail?.discountAmount + "元"

                    // Checks run left to right: null, empty, then numeric zero. For example "0.00"
                    // gives 0.0 and hides the discount link, while a non-numeric value throws into
                    // the catch.
                    if (resultOrderDetail?.discountAmount == null || resultOrderDetail?.discountAmount?.length == 0 || resultOrderDetail?.discountAmount?.toDouble() == 0.0) {
                        tv_discountAmountclick.visibility = View.GONE
                    } else {
                        tv_discountAmountclick.visibility = View.VISIBLE
                        tv_discountAmountclick.setOnClickListener(View.OnClickListener {
                            val intent = Intent(this@OrderDetailActivity, DiscountActivity::class.java)
                            intent.putExtra("out_trade_no", resultOrderDetail?.out_trade_no)
                            startActivity(intent)
                        })
                    }
                    // Only a numeric zero hides the refund icon; a null refundTotalFee makes the
                    // comparison false, so the icon is shown and the list is bound.
                    if (resultOrderDetail?.refundTotalFee?.toDouble() == 0.0) {
                        iv_refund_list.visibility = View.GONE
                    } else {
                        iv_refund_list.visibility = View.VISIBLE
                        updataRefundList(resultOrderDetail?.refundList)
                    }
                    tv_canrefund.text = resultOrderDetail?.can_refund_fee + "元"
                    tv_fund.text = resultOrderDetail?.refundTotalFee + "元"
                    tv_total_fee.text = resultOrderDetail?.total_fee + "元"
                    tv_amount.text = resultOrderDetail?.amount + "元"
                    tv_order_type.text = resultOrderDetail?.real_pay_type_name
                    tv_pay_time.text = resultOrderDetail?.pay_time
                    tv_out_trade_no.text = resultOrderDetail?.out_trade_no
                    // ObjectUtils.isEmpty treats null and empty alike, and both show "-".
                    tv_transaction_id.text = if (ObjectUtils.isEmpty(resultOrderDetail?.channelNo)) "-" else resultOrderDetail?.channelNo
                    tv_remind_transaction_id.text = resultOrderDetail?.real_pay_type_name + "单号"
                    tv_orderTradeNo.text = resultOrderDetail?.orderTradeNo
                    tv_rate.text = getRateShowName()
                    // The !! here throws into the catch if no detail was parsed. For orderType "5"
                    // the order type row is shown and the refunded and refundable texts set above
                    // are replaced with "-".
                    if (resultOrderDetail!!.orderType == "5") {
                        ll_order_type.visibility = View.VISIBLE
                        tv_detail_type.text = resultOrderDetail?.real_order_type_name
                        tv_fund.text = "-"
                        tv_canrefund.text = "-"
                    } else {
                        ll_order_type.visibility = View.GONE
                    }
                    // A null poundage or the_amount throws here, and the remaining fields stay
                    // unbound.
                    tv_poundage.text = resultOrderDetail?.poundage!! + "元"
                    tv_the_amount.text = resultOrderDetail?.the_amount!! + "元"
                    tv_store_name.text = resultOrderDetail?.stores_name
                    tv_cashid.text = resultOrderDetail?.cash_name + "/" + resultOrderDetail?.cash_id
                    tv_device_name.text = resultOrderDetail?.real_client_type_name
                    tv_pay_type.text = resultOrderDetail?.real_trade_type_name
                    // The bank row is hidden when fieldData or its bankName is null or empty.
                    if (resultOrderDetail?.fieldData?.bankName == null || resultOrderDetail?.fieldData?.bankName?.length == 0) {
                        ll_payment_bank.visibility = View.GONE
                    } else {
                        ll_payment_bank.visibility = View.VISIBLE
                        tv_payment_bank.text = resultOrderDetail?.fieldData?.bankName
                    }
                    tv_payment_account.text = if (ObjectUtils.isEmpty(resultOrderDetail?.payment_account)) "-" else resultOrderDetail?.payment_account
                    // The card type row is only ever made visible here, so for other pay types it
                    // keeps whatever visibility the layout gives it.
                    if (resultOrderDetail?.payType == "3") {
                        ll_card_type.visibility = View.VISIBLE
                        tv_card_type.text = TypeConvert.getCradType(resultOrderDetail?.crdFlg)
                    }
                    tv_remark.text = resultOrderDetail?.remark
                    // Replaces the remark set just above with "-" when it is null or empty.
                    if (resultOrderDetail?.remark == null || resultOrderDetail?.remark?.length == 0)
                        tv_remark.text = "-"
                    tv_success.text = TypeConvert.getState(resultOrderDetail?.state)
                    // For state "7" the screen is relabelled for a refund: the titles change,
                    // total_fee loses its unit suffix, and the transaction, received amount, fee,
                    // amount, rate and reminder rows are hidden.
                    if ("7" == resultOrderDetail?.state) {
                        tv_refound.text = "退款金额"
                        tv_total_fee.text = resultOrderDetail?.total_fee
                        ll_transaction_id.visibility = View.GONE
                        ll_accept_money.visibility = View.GONE
                        ll_poundage.visibility = View.GONE
                        ll_amount.visibility = View.GONE
                        ll_rate.visibility = View.GONE
                        tv_reminder.visibility = View.GONE
                        tv_out_trade_no_titel.text = "退款单号"
                        tv_pay_time_title.text = "退款时间"
                    }
                    val state = resultOrderDetail?.state
                    // The header refund action is added only when all of these hold: state "10" or
                    // "8", the caller is not StoreCountActivity, can_refund_fee is not zero, and
                    // tradeType is not "7". A null can_refund_fee throws into the catch.
                    if ("10" == state || "8" == state) {
                        if (!ObjectUtils.equals("StoreCountActivity", activity)) {
                            if (resultOrderDetail?.can_refund_fee!!.toDouble() != 0.0) {
                                if (!ObjectUtils.equals(resultOrderDetail?.tradeType, "7")) {
                                    setHeaderMoreText("退款")
                                    setOnMoreClickListener(View.OnClickListener {
                                        // At click time the refund permission is checked first,
                                        // then the member top-up case; only the last branch opens
                                        // RefundActivity.
                                        if (!UserProperties.getInstance().isRefound) {
                                            ToastUtil.showToast("暂无退款权限")
                                        } else if (resultOrderDetail?.orderType == "5") {
                                            // Member card top-up orders cannot be refunded
                                            MessageDialog(ActivityUtils.getTopActivity(), "提示", "暂不支持对会员卡充值的订单进行退款", null).show()
                                        } else {
                                            // RefundActivity receives the order number, amounts,
                                            // tradeType under "PayType" and the refundable fee,
                                            // all taken from the loaded detail.
                                            val intent = Intent(this@OrderDetailActivity, RefundActivity::class.java)
                                            intent.putExtra("OutTradeNo", resultOrderDetail?.out_trade_no)
                                            intent.putExtra("totalFee", resultOrderDetail?.total_fee)
                                            intent.putExtra("Amount", resultOrderDetail?.amount)
                                            intent.putExtra("PayType", resultOrderDetail?.tradeType)
                                            intent.putExtra("CanRefund", resultOrderDetail?.can_refund_fee)
                                            startActivity(intent)
                                        }
                                    })
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The dialog is attached to the top activity from ActivityUtils rather than to
                    // this instance.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                // Shows the error message passed to onFail as is.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    /**
     * 获取显示的费率
     */
    internal fun getRateShowName(): String {
        // Builds the rate text step by step. Example: rate "0.60", crdFlg "1", maxPoundage "20.00"
        // gives "0.60%，封顶20.00元", and a positive bankFqRate then appends bankFqRateName. An empty
        // rate or exactly "0.00" leaves "-".
        var stringRate = "-"
        if (!ObjectUtils.isEmpty(resultOrderDetail?.rate) && resultOrderDetail?.rate != "0.00") {
            stringRate = StringBuilder().append(resultOrderDetail?.rate!!).append('%').toString()
            // maxPoundage is compared as a string, so only the exact text "0.00" suppresses the
            // cap suffix.
            if (resultOrderDetail?.crdFlg == "1" && resultOrderDetail?.maxPoundage != "0.00") {
                stringRate = StringBuilder().append(stringRate).append("，封顶").append(resultOrderDetail?.maxPoundage).append('元').toString()
            }
            // A null fieldData or bankFqRate adds no instalment rate.
            if (resultOrderDetail?.fieldData?.bankFqRate?.let { it > 0 } == true)
                stringRate = StringBuilder().append(stringRate).append(" + 分期费率").append(resultOrderDetail?.fieldData?.bankFqRateName).toString()
        }
        return stringRate
    }

    /**
     * 退款列表
     */
    internal fun updataRefundList(result: ArrayList<RefundListBean>?) {
        // A new layout manager and adapter are installed on every call, and the list is set from
        // the response's refundList.
        recyclerview.layoutManager = LinearLayoutManager(this@OrderDetailActivity)
        val adapter = OrderRefundAdapter(R.layout.item_member_refund)
        recyclerview.adapter = adapter
        adapter.setList(result)
        // Clicks can only come from items in result, so the !! holds. Each click opens
        // RefundSuccesActivity with that refund's number, its refundState under the key "payType",
        // and its time.
        adapter.setOnItemClickListener { baseAdapter, view1, position ->
            val intent = Intent(this@OrderDetailActivity, RefundSuccesActivity::class.java)
            intent.putExtra("OutTradeNo", result!![position].refundOrderNo)
            intent.putExtra("payType", result[position].refundState)
            intent.putExtra("RefundTime", result[position].refundTime)
            startActivity(intent)
        }
        // The RecyclerView's own visibility is the toggle state, and the arrow image follows it.
        iv_refund_list.setOnClickListener {
            if (recyclerview.visibility == View.VISIBLE) {
                iv_refund_list.setImageResource(R.drawable.arrows_gray_top)
                recyclerview.visibility = View.GONE
            } else {
                iv_refund_list.setImageResource(R.drawable.arrows_gray_bottom)
                recyclerview.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Mirrors the back arrow: MainActivity is started if it is not already open, then the screen
     * finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!ActivitysManager.getInstance().isExsitMianActivity(MainActivity::class.java)) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels OkGo requests tagged with this activity when it is destroyed.
        OkGo.getInstance().cancelTag(this)
    }
}

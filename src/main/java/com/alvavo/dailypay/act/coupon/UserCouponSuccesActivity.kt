/*
 * Shows the result of a coupon redemption. It reads an order amount and a coupon number from the
 * launching intent, then posts the coupon number with the merchant id to the voucher-record
 * endpoint. The parsed response fills the coupon labels. When an order amount was passed, it also
 * shows what is left to pay after the coupon, along with pay buttons that open SaoMaActivity with
 * that amount. Otherwise that section stays hidden. If the request fails, the screen closes.
 */
package com.alvavo.dailypay.act.coupon

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.act.shouye.SaoMaActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ResultCouponUsedDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.TypeConvert
import kotlinx.android.synthetic.main.activity_couponuse_success.*

class UserCouponSuccesActivity : BaseActivity() {

    // Read once in initView before the request, so the response callback can both subtract the
    // coupon from it and decide whether the pay section is shown; null or empty hides that
    // section.
    private var mOrderAmount: String? = null //订单金额
    override fun initView() {

        setContentView(this, R.layout.activity_couponuse_success, null)
        setHeaderTitleText("核销成功")

        bt_confirm.setEnabled(true)
        bt_confirm.setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) return@setOnClickListener
            // 进入扫一扫付款页面进行付款
            var mIntent = Intent(this, SaoMaActivity::class.java)
            // The label holds "￥" plus the amount, so stripping the symbol passes only the number,
            // e.g. "￥70" becomes "70".
            mIntent.putExtra("paymoney", tv_paymoney.text.toString().replace("￥", ""))
            mIntent.putExtra("Activity", "ScanActivity")
            startActivity(mIntent)
        }

        bt_memberpay_confirm.setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) return@setOnClickListener
            // 进入扫一扫付款页面进行付款
            var mIntent = Intent(this, SaoMaActivity::class.java)
            mIntent.putExtra("paymoney", tv_paymoney.text.toString().replace("￥", ""))
            mIntent.putExtra("Activity", "ScanActivity")
            // The only difference from the plain pay button is this flag.
            mIntent.putExtra("isMemberCard", true)
            startActivity(mIntent)
        }


        bt_tohome.setOnClickListener {
            // Blankj's finishToActivity with false closes the activities above MainActivity and
            // leaves MainActivity itself open.
            ActivityUtils.finishToActivity(MainActivity::class.java, false)
        }

        mOrderAmount = intent.getStringExtra("OrderAmount")
        getCouponUsedDetail(
            intent.getStringExtra("couponNum")
        )
    }

    // 根据卡券编号，获取卡券详情
    private fun getCouponUsedDetail(voucherId: String?) {
        // With no coupon number, no request is sent and the screen stays with its layout defaults.
        if (voucherId.isNullOrEmpty()) {
            ToastUtil.showToast("扫码内容为空")
            return
        }
        val map = HashMap<String, Any?>()
        // Request body: the merchant id from UserProperties sent as UserId, plus the coupon
        // number.
        map["UserId"] = UserProperties.getInstance().merchantId
        map["VoucherId"] = voucherId!!
        val mJsonReqJsonString = Gson().toJson(map).toString()
        OkGoUtils.getInstance()!!.postNoGateWay(
            this,
            mJsonReqJsonString,
            "/api/voucherrecord/getbyvoucherid",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    val couponDetails =
                        Gson().fromJson(serverRetData, ResultCouponUsedDetail::class.java)
                    // Gson returns null for a null response body, in which case no label is
                    // filled.
                    couponDetails?.let {
                        // 金额
                        tv_money.setText(it.amount)
                        // 满足金额
                        tv_total_fee.setText("满" + it.floorAmount + "元可用")
                        tv_cardid.setText("卡券ID：" + it.voucherId)
                        tv_valid_time.setText("可用时间：" + it!!.useStartTime + "~" + it!!.useEndTime)

                        // 券渠道
                        if (1 == it.voucherChannel) {
                            iv_channel.setImageResource(R.drawable.ali_coupon)
                        } else if (2 == it.voucherChannel) {
                            iv_channel.setImageResource(R.drawable.wx_coupon)
                        }

                        tv_card_type.setText(
                            TypeConvert.getCouponType(
                                it.voucherType!!
                            )
                        )
                        tv_cash_name.setText("核销收银员：" + it.cashName)
                        tv_store_name.setText("核销门店：" + it.storeName)
                        tv_time.setText("核销时间：" + it.useTime)


                        mOrderAmount?.let {
                            tv_paymoney.setText(
                                "￥" + TypeConvert.todoublelite(
                                    it.toDouble() - couponDetails!!.amount.toDouble()
                                )
                            )
                        }

                        // These four views share the same test, so the divider, title, amount and
                        // pay buttons appear or hide together.
                        iv_hline_2.visibility = if (mOrderAmount.isNullOrEmpty()) View.GONE else View.VISIBLE
                        tv_money_title.visibility = if (mOrderAmount.isNullOrEmpty()) View.GONE else View.VISIBLE
                        tv_paymoney.visibility = if (mOrderAmount.isNullOrEmpty()) View.GONE else View.VISIBLE
                        ll_paychoose.visibility =
                            if (mOrderAmount.isNullOrEmpty()) View.GONE else View.VISIBLE

                        // 是否显示会员支付
                        bt_memberpay_confirm.visibility = if (Constant.hasMemberStoreCard) View.VISIBLE else View.GONE
                    }
                }

                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast("  $errMsg")
                    // A failed lookup toasts the message and leaves the screen, since nothing can
                    // be shown.
                    finish()
                }
            }
        )
    }
}

/*
 * Shows the details of one voucher redemption record. It takes the "Id" extra, posts it together
 * with the merchant id to /api/voucherrecord/get, parses the reply into ResultCouponRecordDetail
 * and fills the text views. When the record carries an order number, the header's "more" action
 * opens OrderDetailActivity for that order. A parse error or a failed request hides the loading
 * indicator and shows a message dialog on the top activity.
 */
package com.alvavo.dailypay.act.personal.coupon

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.shouye.OrderDetailActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultCouponRecordDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.TypeConvert

class CouponRecordDetailActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_couponrecorde_detail, null)
        setHeaderTitleText("核销详情")
        // This is null when the caller supplied no "Id" extra, and it is passed on unchanged.
        val id = intent.getStringExtra("Id")
        initData(id)
    }

    private fun initData(Id:String?) {
        showLoading()
        val params: MutableMap<String, String?> = HashMap()
        params["UserId"] = UserProperties.getInstance().merchantId
        params["Id"] = Id
        OkGoUtils.getInstance().postNoGateWay(this,Gson().toJson(params),"/api/voucherrecord/get",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    // Only JsonSyntaxException is caught here, so other exceptions thrown while
                    // parsing or updating the views are not handled in this block.
                    try {
                        val result = Gson().fromJson(serverRetData, ResultCouponRecordDetail::class.java)
                        updateUi(result)
                        val orderNo = result.OrderNo
                        // The header "对应订单" action is installed only when the record has a
                        // non-empty order number, so records without one get no link to an order.
                        if (!orderNo.isNullOrEmpty()) {
                            setHeaderMoreText("对应订单")
                            setOnMoreClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    val intent = Intent(this@CouponRecordDetailActivity, OrderDetailActivity::class.java)
                                    // The record's OrderNo is passed as the "OutTradeNo" extra
                                    // that the order detail screen reads.
                                    intent.putExtra("OutTradeNo",result.OrderNo)
                                    startActivity(intent)
                                }

                            })
                        }
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()


                    }

                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()

                }
            })

    }



    fun updateUi(result: ResultCouponRecordDetail?){
        findViewById<TextView>(R.id.tv_coupon_name).text = result?.Name
        findViewById<TextView>(R.id.tv_couponid).text = result?.VoucherId
        findViewById<TextView>(R.id.tv_time).text = "${result?.UseStartTime}  至  ${result?.UseEndTime}"
        // Only VoucherChannel 1 shows "支付宝". Any other value, including null, shows "微信".
        findViewById<TextView>(R.id.tv_paytype).text = if (result?.VoucherChannel==1){"支付宝"}else {"微信"}
        findViewById<TextView>(R.id.tv_coupontype).text = TypeConvert.getCouponType(result?.VoucherType)
        findViewById<TextView>(R.id.tv_usedtime).text = result?.UseTime
        findViewById<TextView>(R.id.tv_storename).text = result?.StoreName
        findViewById<TextView>(R.id.tv_cashname).text = result?.CashName
    }

    }

/*
 * Shows a coupon summary for a day count given at creation: newInstance stores the Int in the
 * arguments, initView reads it back and hands it to setView. setView posts the merchant id and
 * that count as a JSON body, and when the reply arrives it fills in the received and used totals
 * and their differences from the earlier period. The captions of the two comparison rows are set
 * right after the request is issued, so they appear before any reply does.
 */
package com.alvavo.dailypay.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.bean.json.ResultCouponSummary
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class CouponTabFragment : BaseFragment() {
    companion object {
        private const val KEY = "MoneyInfo"
        fun newInstance(data: Int): CouponTabFragment {
            val fragment = CouponTabFragment()
            val bundle = Bundle()
            // The Int is boxed and stored as a Serializable, which is why initView casts
            // getSerializable back to Int rather than reading it with getInt.
            bundle.putSerializable(KEY, data)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.coupon_tabfragment
    }

    override fun initView() {
        val data = arguments!!.getSerializable(KEY) as Int
        setView(data)
    }

    override fun lazyLoad() {
    }

    private fun setView(data: Int) {
        val map = HashMap<String, Any>()
        map["UserId"] = UserProperties.getInstance().merchantId
        // Day is sent as a string; the same value decides the comparison captions set at the end
        // of this method.
        map["Day"] = data.toString()
        OkGoUtils.getInstance().postNoGateWay(activity, Gson().toJson(map), "/api/voucherrecord/getsummary", object : OnResponseListener() {
                    @SuppressLint("SetTextI18n")
                    override fun onResponse(serverRetData: String) {
                        try {
                            // Only JsonSyntaxException is caught, so on a parse failure a toast is
                            // shown and the TextViews keep whatever they held before.
                            val item = Gson().fromJson(serverRetData, ResultCouponSummary::class.java)
                            requireView().findViewById<TextView>(R.id.tv_coupon_num).text = item.receiveCount
                            // The difference arrives as text and its sign decides the styling:
                            // "-2" is shown as is in one color, while "3" becomes "+3" in the
                            // other; any string without a minus, including "0", gets the plus
                            // sign.
                            if (item.preReceiveCount.contains("-")) {
                                requireView().findViewById<TextView>(R.id.tv_coupon_num_compared_preday).text = item.preReceiveCount
                                requireView().findViewById<TextView>(R.id.tv_coupon_num_compared_preday).setTextColor(Color.parseColor("#FF4A6D"))
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_coupon_num_compared_preday).text = "+${item.preReceiveCount}"
                                requireView().findViewById<TextView>(R.id.tv_coupon_num_compared_preday).setTextColor(Color.parseColor("#00FFCC"))
                            }

                            requireView().findViewById<TextView>(R.id.tv_coupon_used_num).text = item.useCount
                            // The used-count difference follows the same sign rule as the
                            // received-count difference.
                            if (item.preUseCount.contains("-")) {
                                requireView().findViewById<TextView>(R.id.tv_coupon_used_compared_preday).text = item.preUseCount
                                requireView().findViewById<TextView>(R.id.tv_coupon_used_compared_preday).setTextColor(Color.parseColor("#FF4A6D"))
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_coupon_used_compared_preday).text = "+${item.preUseCount}"
                                requireView().findViewById<TextView>(R.id.tv_coupon_used_compared_preday).setTextColor(Color.parseColor("#00FFCC"))
                            }
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            ToastUtil.showToast("解析Json字符串失败")
                        }
                    }

                    override fun onFail(errMsg: String) {
                        ToastUtil.showToast("请求失败$errMsg")
                    }
                })

        // Any value other than 1 is treated as a multi-day period, so both captions compare with
        // the previous period; exactly 1 compares with the previous day.
        if (data != 1) {
            requireView().findViewById<TextView>(R.id.tv_cycle_title).text = "较上周期"
            requireView().findViewById<TextView>(R.id.tv_usecycle_title).text = "较上周期"
        } else {
            requireView().findViewById<TextView>(R.id.tv_cycle_title).text = "较上一日"
            requireView().findViewById<TextView>(R.id.tv_usecycle_title).text = "较上一日"
        }
    }
}

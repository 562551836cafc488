/*
 * Shows the merchant's coupon management screen, with counts of sending and stopped coupons, three
 * time-range tabs, and a grid of coupon types to create. initView wires the click handlers and
 * tabs, then calls getPayOpen once, and that response decides which creation entries appear in the
 * grid. getData reloads the summary counts on every onResume. Choosing the Alipay entry goes
 * through getIsFirstSet, which asks the server whether authorization is needed before picking the
 * next screen. All three requests send the merchant id from UserProperties and show failures in a
 * MessageDialog.
 */
package com.alvavo.dailypay.act.personal.coupon

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.coupon.CouponExchangeAddActivity
import com.alvavo.dailypay.adapter.AddCouponAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.MainJsonBean
import com.alvavo.dailypay.bean.json.ResultPayOpen
import com.alvavo.dailypay.bean.json.ResultSendCouponSummary
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.fragment.CouponTabFragment
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.activity_coupon_manager.*

/**
 * 优惠券管理
 */
class CouponManagerActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_coupon_manager, null)
        setHeaderTitleText("优惠券管理")

        // Opens the coupon list with no State extra; the click is dropped whenever
        // NoFastClickUtils.isAllowClick returns false.
        cl_coupon_detail.setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            } else {
                val intent = Intent(this, MyCouponListActivity::class.java)
                startActivity(intent)
            }
        }
        tv_stopping.setOnClickListener {
            if(!NoFastClickUtils.isAllowClick()){
                return@setOnClickListener
            }else{
                // Opens the same list screen as the detail area, but passes State 2; this label
                // also displays the endCount loaded by getData.
                val intent=Intent(this, MyCouponListActivity::class.java)
                intent.putExtra("State",2)
                startActivity(intent)
            }
        }
        val fragments = ArrayList<Fragment>()

        // The day spans 1, 7 and 30 are matched to the tab titles by index, so reordering one list
        // means reordering the other.
        fragments.add(CouponTabFragment.newInstance(1))
        fragments.add(CouponTabFragment.newInstance(7))
        fragments.add(CouponTabFragment.newInstance(30))

        tablayout.setViewPager(viewpager, arrayOf("今日", "近7日", "近30日"), this, fragments)
        getPayOpen()
    }


    /**
     * 获取微信和支付宝开通信息
     */
    private fun getPayOpen() {
        val map = HashMap<String, Any>()
        map["userId"] = UserProperties.getInstance().merchantId
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map), "/api/weixincard/getpayopens", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                val resultPayOpen = Gson().fromJson(serverRetData, ResultPayOpen::class.java)
                /**
                 * 根据开通情况初始化item数据：微信满减券，支付宝代金券，微信换购券，更多优惠券
                 */
                val dataList = ArrayList<MainJsonBean>()
                // The grid is built in a fixed order: WeChat discount, Alipay voucher (only when
                // signType is "1"), WeChat exchange, then the "more" entry, which is always added;
                // for example, with WeChat open and Alipay closed the ids are 4, 5, 3.
                if (resultPayOpen.isWeixinOpen) {
                    dataList.add(MainJsonBean(4, R.drawable.common_4dp_e3effd_shape, "微信满减券"))
                }
                if (UserProperties.getInstance().signType == "1" && resultPayOpen.isAlipayOpen) {
                    dataList.add(MainJsonBean(1, R.drawable.common_4dp_fffef1e1_shape, "支付宝代金券"))
                }
                /**
                 * 微信开通换购，新增微信换购券入口
                 */
                if (resultPayOpen.isWeixinOpen) {
                    dataList.add(MainJsonBean(5, R.drawable.common_4dp_fff8e1_shape, "微信换购券"))
                }
                dataList.add(MainJsonBean(3, R.drawable.common_4dp_fff2f2f2_shape, "更多优惠券"))
                val addCouponAdapter = AddCouponAdapter(R.layout.item_add_coupon, dataList)

                // Two columns, so four entries fill a 2x2 grid, while three entries leave the
                // "more" entry alone in the second row.
                recyclerview.layoutManager = GridLayoutManager(this@CouponManagerActivity, 2)
                recyclerview.adapter = addCouponAdapter
                addCouponAdapter.setOnItemClickListener { adapter, view, position ->
                    if (!NoFastClickUtils.isAllowClick()) {
                        return@setOnItemClickListener
                    } else {
                        // The entry's id picks the target, not its position, because positions
                        // shift with the open flags: with WeChat closed and Alipay open, position
                        // 0 holds id 1.
                        when (dataList[position].id) {
                            1 -> {
                                // Alipay vouchers check authorization first instead of opening the
                                // creation page directly.
                                getIsFirstSet()
                            }
                            2 -> {
                                val intent = Intent(this@CouponManagerActivity, CouponAddActivity::class.java)
                                intent.putExtra("Channel", "2")
                                intent.putExtra("Type", "1")
                                startActivity(intent)
                            }
                            4 -> {
                                // WeChat discount coupons pass Channel "2" and Type "4", which is
                                // the same number as the entry's id.
                                val intent = Intent(this@CouponManagerActivity, CouponAddActivity::class.java)
                                intent.putExtra("Channel", "2")
                                intent.putExtra("Type", "4")
                                startActivity(intent)
                            }
                            5 -> {
                                // Exchange coupons open a separate creation activity, with Type
                                // "5".
                                val intent = Intent(this@CouponManagerActivity, CouponExchangeAddActivity::class.java)
                                intent.putExtra("Channel", "2")
                                intent.putExtra("Type", "5")
                                startActivity(intent)
                            }
                        }
                    }
                }
            }

            override fun onFail(errMsg: String?) {
                // The dialog is attached to whichever activity is on top at that moment.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so counts changed on the list or creation pages are reloaded when
        // the user comes back.
        getData()
    }

    /**
     * 查询是否需要授权：需要则进入首次设置页面，否则直接进入创建优惠券页面
     */

    internal fun getIsFirstSet() {
        showLoading()
        val map = HashMap<String, Any>()
        map["UserId"] = UserProperties.getInstance().merchantId
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map), "/api/voucher/isneedauth", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                // Only a body exactly equal to "true" opens the first-setting page; any other
                // body, including null, opens voucher creation with Channel "1".
                if ("true" == serverRetData) {
                    startActivity(Intent(this@CouponManagerActivity, CouponIsFirstSettingActivity::class.java))
                } else {
                    val intent = Intent(this@CouponManagerActivity, CouponAddActivity::class.java)
                    intent.putExtra("Channel", "1")
                    startActivity(intent)
                }
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    private fun getData() {
        showLoading()
        val map = HashMap<String, Any>()
        map["UserId"] = UserProperties.getInstance().merchantId
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map), "/api/voucher/getsummary", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                // Loading is dismissed before parsing, so it closes even when parsing fails.
                dismissLoading()
                try {
                    val resultSendCouponSummary = Gson().fromJson(serverRetData, ResultSendCouponSummary::class.java)
                    // sendCount goes to the sending label and endCount to the stopped label; a
                    // malformed body leaves the previous counts in place and shows a parse-error
                    // dialog.
                    tv_sending.text = resultSendCouponSummary.sendCount
                    tv_stopping.text = resultSendCouponSummary.endCount
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }
}

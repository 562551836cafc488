/*
 * Builds the member-center screen. When the view is created, it shows or hides entries based on
 * the stored cash type and sign type, and gives each entry a click target: a web page, a native
 * activity or an action sheet. Most web entries open BoseWebActivity with a URL built from
 * UserProperties (merchant id, cash id, sometimes cash type) plus the agentId string resource, and
 * a fragment route after "#". Three entries first fetch at most one activity record and open
 * either a configuration page or a view page, depending on whether the list came back empty. On
 * lazy load, a permission request decides the header image and whether tapping it opens member
 * settings.
 */
package com.alvavo.dailypay.fragment.main

import android.content.Intent
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.BarUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.coupon.ScanCouponActivity
import com.alvavo.dailypay.act.coupon.UseCouponActivity
import com.alvavo.dailypay.act.member.MemberOrderListActivity
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.base.BaseWebOriginActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.bean.json.ResultAddActivity
import com.alvavo.dailypay.bean.json.ResultMemberActivityList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.ActionSheetUtil
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import java.util.Calendar

/**
 * Holds no fields of its own. Every click reads merchant id, cash id and cash type from
 * UserProperties at the moment of the tap, so changes to those values show up without rebuilding
 * the fragment.
 */
class MemberCenterFragment : BaseFragment() {
    companion object{
        /**
         * Returns a new fragment on every call and puts nothing into an arguments bundle, so the
         * fragment depends only on global user state.
         */
        fun getInstance(): MemberCenterFragment {
            return MemberCenterFragment()
        }
    }

    /**
     * Supplies the layout that BaseFragment inflates. Every view id looked up with requireView
     * below must exist in it, or findViewById returns null and the following call throws.
     */
    override fun getLayoutId() = R.layout.fragment_member

    /**
     * Runs in three stages: it resizes the status spacer, then toggles visibility by cash type,
     * then attaches listeners. Listeners are attached to every entry whatever its visibility, and
     * a view set to GONE simply never receives the tap.
     */
    override fun initView() {
        // Sets the spacer to the system status bar height so the page content starts below the
        // bar. Assigning layoutParams back on the view requests a new layout; changing the height
        // alone would leave the old size in place.
        var layoutParams = requireView().findViewById<View>(R.id.view_status).layoutParams
        layoutParams.height = BarUtils.getStatusBarHeight()
        requireView().findViewById<View>(R.id.view_status).layoutParams = layoutParams
        // The literal is on the left of ==, so a null cashType compares as unequal and takes the
        // else branch instead of throwing.
        if("6" == UserProperties.getInstance().cashType){
            requireView().findViewById<TextView>(R.id.tv_member_activity).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_member_setting).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_member_grade).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_member_order_4cash).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_member_activity2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_coupon_manage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_secondcard_manage).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_coupon2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.member_douyin).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.member_subtract).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.member_pointmall).visibility = View.VISIBLE
            // The cast to LinearLayout.LayoutParams only holds while ll_discount sits directly
            // inside a LinearLayout; moving it into another parent type in the layout would throw
            // ClassCastException here. The bottom margin is cleared at the same time ll_discount2
            // is shown.
            var layoutParams = requireView().findViewById<LinearLayout>(R.id.ll_discount).layoutParams as LinearLayout.LayoutParams
            layoutParams.bottomMargin = 0
            requireView().findViewById<LinearLayout>(R.id.ll_discount).layoutParams = layoutParams
            requireView().findViewById<LinearLayout>(R.id.ll_discount2).visibility = View.VISIBLE
            // The string comparison keeps member_flowcoin and tv_ph_5_1 mutually exclusive. "0"
            // shows the flow-coin entry and hides tv_ph_5_1; any other value, null included, does
            // the reverse.
            if("0" == UserProperties.getInstance().signType){
                requireView().findViewById<TextView>(R.id.member_flowcoin).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_ph_5_1).visibility = View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.member_flowcoin).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_ph_5_1).visibility = View.VISIBLE
            }
        }else{
            // This branch only turns views on. Entries that the type "6" branch shows, such as
            // tv_member_activity or member_subtract, keep whatever visibility the layout declares,
            // so hiding them for other cash types has to happen in the layout.
            requireView().findViewById<TextView>(R.id.tv_member_order_4cash).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ph_1_1).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ph_1_2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ph_3_1).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ph_3_2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ph_4_1).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ph_4_2).visibility = View.VISIBLE
        }
        // The settings and grade entries delegate to shared helpers and, unlike most entries
        // below, have no NoFastClickUtils guard, so a quick double tap can open two pages.
        requireView().findViewById<TextView>(R.id.tv_member_setting).setOnClickListener{
            goMemberSetting()
        }
        requireView().findViewById<TextView>(R.id.tv_member_grade).setOnClickListener{
            goMemberGrade()
        }
        requireView().findViewById<TextView>(R.id.tv_member_activity).setOnClickListener{
            // The query string carries merchantid, cashid and agentid, and the route after "#"
            // picks the page inside the web app. The "title" extra is passed next to "url" for the
            // receiving activity.
            var intent = Intent(activity, BoseWebActivity::class.java)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}#/MemberActivity")
            intent.putExtra("title","会员活动")
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.tv_member_manager).setOnClickListener{
            var intent = Intent(activity, BoseWebActivity::class.java)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}#/MemberManage")
            intent.putExtra("title","会员管理")
            startActivity(intent)
        }
        // tv_member_order and tv_member_order_4cash open the same MemberOrderListActivity with no
        // extras. The cash-type branch above decides which of them is visible.
        requireView().findViewById<TextView>(R.id.tv_member_order).setOnClickListener{
            startActivity(Intent(activity, MemberOrderListActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_member_order_4cash).setOnClickListener{
            startActivity(Intent(activity, MemberOrderListActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_member_point).setOnClickListener{
            // isAllowClick returns false for a tap that follows too soon after the previous one.
            // return@setOnClickListener leaves only this lambda, so no request starts for the
            // repeated tap.
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            getMemberPointActivity()
        }
        requireView().findViewById<TextView>(R.id.tv_member_partner).setOnClickListener{
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            getMemberPartnerActivity()
        }
        //优惠券管理
        requireView().findViewById<TextView>(R.id.tv_coupon_manage).setOnClickListener {
            // Adds cashtype and a t parameter to the URL, unlike the member activity entry. t is
            // the current epoch milliseconds, so two opens a moment apart, for example at 1000 ms
            // and 1001 ms, produce different URLs.
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BoseWebActivity::class.java)
            var agentid = UserProperties.getInstance().merchantId
            var cashid = UserProperties.getInstance().cashId
            var type = UserProperties.getInstance().cashType
            var agentid2 = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$agentid&cashid=$cashid&cashtype=$type&agentid=$agentid2&t=${Calendar.getInstance().timeInMillis}#/CouponManagement")
            intent.putExtra("title","优惠券管理")
            startActivity(intent)
        }
        //会员次卡管理
        requireView().findViewById<TextView>(R.id.tv_secondcard_manage).setOnClickListener {
            // Follows the same URL pattern as coupon management and differs only in the route and
            // the title. Its visibility is set only in the cash type "6" branch.
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BoseWebActivity::class.java)
            val merchantid = UserProperties.getInstance().merchantId
            val cashid = UserProperties.getInstance().cashId
            val cashType = UserProperties.getInstance().cashType
            val agentid = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$merchantid&cashid=$cashid&cashtype=$cashType&agentid=$agentid&t=${Calendar.getInstance().timeInMillis}#/SecondCardTemplate")
            intent.putExtra("title","会员次卡")
            startActivity(intent)
        }
        //优惠券/次卡核销
        requireView().findViewById<TextView>(R.id.tv_use_coupon).setOnClickListener {
            // Opens an action sheet instead of a page. Outside taps cancel it, because
            // setCancelableOnTouchOutside is true.
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            val dm = DisplayMetrics()
            val activity: FragmentActivity = requireActivity()
            val wm = activity.windowManager
            wm.defaultDisplay.getMetrics(dm)
            // The !! asserts that createBuilder returned a builder. A null result throws
            // NullPointerException here, before any button titles are set.
            val builder = ActionSheetUtil.createBuilder(activity)!!
            builder.setCancelButtonTitle("取消")
                .setOtherButtonTitles("优惠券核销", "次卡核销")
                .setCancelableOnTouchOutside(true).setListener(object : ActionSheetUtil.ActionSheetListener {
                    // The index follows the order of setOtherButtonTitles: 0 is coupon write-off
                    // and opens UseCouponActivity, 1 is card write-off and opens
                    // ScanCouponActivity. No other index matches the when, so such an index does
                    // nothing.
                    override fun onOtherButtonClick(index: Int) {
                        when (index) {
                            0 -> {
                                // The this@MemberCenterFragment qualifier selects the fragment's
                                // activity property rather than the local val named activity in
                                // the enclosing lambda.
                                startActivity(Intent(this@MemberCenterFragment.activity,UseCouponActivity::class.java))
                            }
                            1 -> {
                                var intent = Intent(this@MemberCenterFragment.activity,ScanCouponActivity::class.java)
                                // cardType "1" is the only extra given to ScanCouponActivity here;
                                // the coupon branch passes none to UseCouponActivity.
                                intent.putExtra("cardType","1")
                                startActivity(intent)
                            }
                        }
                    }
                }).show()
        }
        //核销记录
        requireView().findViewById<TextView>(R.id.tv_coupon_record).setOnClickListener {
            // Uses the same URL recipe as the other timestamped web entries: merchant id, cash id,
            // cash type and agent id, then t, then the route.
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BoseWebActivity::class.java)
            val merchantid = UserProperties.getInstance().merchantId
            val cashid = UserProperties.getInstance().cashId
            val cashType = UserProperties.getInstance().cashType
            val agentid = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$merchantid&cashid=$cashid&cashtype=$cashType&agentid=$agentid&t=${Calendar.getInstance().timeInMillis}#/WriteOffRecord")
            intent.putExtra("title","核销记录")
            startActivity(intent)
        }
        //支付有礼
        requireView().findViewById<TextView>(R.id.tv_coupon_paygift).setOnClickListener {
            // Opens the web route listed after "#" with the current timestamp. It has the same
            // guard and URL shape as write-off records.
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BoseWebActivity::class.java)
            val merchantid = UserProperties.getInstance().merchantId
            val cashid = UserProperties.getInstance().cashId
            val cashType = UserProperties.getInstance().cashType
            val agentid = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$merchantid&cashid=$cashid&cashtype=$cashType&agentid=$agentid&t=${Calendar.getInstance().timeInMillis}#/CourtesayPayList")
            intent.putExtra("title","支付有礼")
            startActivity(intent)
        }
        // member_douyin is hidden in the cash type "6" branch, but its listener is still attached.
        // For other cash types, its visibility comes from the layout.
        requireView().findViewById<TextView>(R.id.member_douyin).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BoseWebActivity::class.java)
            val merchantid = UserProperties.getInstance().merchantId
            val cashid = UserProperties.getInstance().cashId
            val cashType = UserProperties.getInstance().cashType
            val agentid = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$merchantid&cashid=$cashid&cashtype=$cashType&agentid=$agentid&t=${Calendar.getInstance().timeInMillis}#/DouyinIndex")
            intent.putExtra("title","慧推")
            startActivity(intent)
        }
        // Does not open a page directly. getMemberActivity first queries the server and then
        // chooses between an edit route and a list route.
        requireView().findViewById<TextView>(R.id.member_subtract).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            getMemberActivity()
        }
        // The point-mall product, write-off, order and ad entries below all build the same
        // timestamped URL and differ only in route and title.
        requireView().findViewById<TextView>(R.id.member_pointmall).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BoseWebActivity::class.java)
            val merchantid = UserProperties.getInstance().merchantId
            val cashid = UserProperties.getInstance().cashId
            val cashType = UserProperties.getInstance().cashType
            val agentid = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$merchantid&cashid=$cashid&cashtype=$cashType&agentid=$agentid&t=${Calendar.getInstance().timeInMillis}#/pointmall/product")
            intent.putExtra("title","积分商城")
            startActivity(intent)
        }
        // The route contains slashes after "#", so the nested path is passed unencoded inside the
        // "url" extra.
        requireView().findViewById<TextView>(R.id.member_pointmallwriteoff).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BoseWebActivity::class.java)
            val merchantid = UserProperties.getInstance().merchantId
            val cashid = UserProperties.getInstance().cashId
            val cashType = UserProperties.getInstance().cashType
            val agentid = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$merchantid&cashid=$cashid&cashtype=$cashType&agentid=$agentid&t=${Calendar.getInstance().timeInMillis}#/pointmall/order/writeoff")
            intent.putExtra("title","兑换核销")
            startActivity(intent)
        }
        // Like the other point-mall entries, it builds the same query string and only the route
        // segment changes.
        requireView().findViewById<TextView>(R.id.member_pointmallorder).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BoseWebActivity::class.java)
            val merchantid = UserProperties.getInstance().merchantId
            val cashid = UserProperties.getInstance().cashId
            val cashType = UserProperties.getInstance().cashType
            val agentid = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$merchantid&cashid=$cashid&cashtype=$cashType&agentid=$agentid&t=${Calendar.getInstance().timeInMillis}#/pointmall/order")
            intent.putExtra("title","兑换订单")
            startActivity(intent)
        }
        // The URL is built like the point-mall ones; only the route and the title differ.
        requireView().findViewById<TextView>(R.id.member_ad).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BoseWebActivity::class.java)
            val merchantid = UserProperties.getInstance().merchantId
            val cashid = UserProperties.getInstance().cashId
            val cashType = UserProperties.getInstance().cashType
            val agentid = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$merchantid&cashid=$cashid&cashtype=$cashType&agentid=$agentid&t=${Calendar.getInstance().timeInMillis}#/usermarketing")
            intent.putExtra("title","支付广告")
            startActivity(intent)
        }
        // Starts BaseWebOriginActivity instead of BoseWebActivity while keeping the same extras
        // and URL pattern. It can only be tapped when signType is "0" in the cash type "6" branch,
        // unless the layout shows it otherwise.
        requireView().findViewById<TextView>(R.id.member_flowcoin).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnClickListener
            }
            var intent = Intent(activity, BaseWebOriginActivity::class.java)
            val merchantid = UserProperties.getInstance().merchantId
            val cashid = UserProperties.getInstance().cashId
            val cashType = UserProperties.getInstance().cashType
            val agentid = getString(R.string.agentId)
            intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=$merchantid&cashid=$cashid&cashtype=$cashType&agentid=$agentid&t=${Calendar.getInstance().timeInMillis}#/flowcoin")
            intent.putExtra("title","流量币")
            startActivity(intent)
        }
    }

    /**
     * The lazy-load hook from BaseFragment triggers only the permission check. The click targets
     * are already wired in initView.
     */
    override fun lazyLoad() {
        getMemberIsOpen()
    }

    /**
     * POSTs a JSON body built by Gson from a map: UserId is the merchant id and BenefitType is
     * "1". The body goes to a relative path through postNoGateWay, and the response is parsed into
     * ResultAddActivity.
     */
    private fun getMemberIsOpen() {
        OkGoUtils.getInstance().postNoGateWay(activity,
            Gson().toJson(hashMapOf(
                "UserId" to UserProperties.getInstance().merchantId,
                "BenefitType" to "1"
            )),"/api/MarketingActivity/JudgePermission",object : OnResponseListener(){
                override fun onResponse(serverRetData: String) {
                    // The response can arrive after the view is destroyed. Without this check,
                    // requireView below would throw IllegalStateException.
                    if (this@MemberCenterFragment.view == null) return
                    val result = Gson().fromJson(serverRetData,ResultAddActivity::class.java)
                    // When hasMemberCard is true, it shows membernot_center_bg and adds no click
                    // handler. When false, it shows member_center_bg and makes the image open
                    // member settings. No listener is cleared in the true case.
                    if(result.hasMemberCard){
                        requireView().findViewById<ImageView>(R.id.iv_member_bg).setImageResource(R.drawable.membernot_center_bg)
                    }else{
                        requireView().findViewById<ImageView>(R.id.iv_member_bg).setImageResource(R.drawable.member_center_bg)
                        requireView().findViewById<ImageView>(R.id.iv_member_bg).setOnClickListener {
                            goMemberSetting()
                        }
                    }
                }

                // Failures only show a toast with the message; the header keeps whatever image the
                // layout gives it.
                override fun onFail(errMsg: String) {
                    ToastUtil.showToast(errMsg)
                }
            })
    }

    //消费立减
    private fun getMemberActivity() {
        // Sends Page 1 and Rows 1 because the answer only needs to know whether any matching
        // record exists. BenefitTypes "3" and SearchType "4" select the records; the point and
        // partner helpers send the same query with "4" and "5".
        val params = HttpParams()
        params.put("UserId", UserProperties.getInstance().merchantId)
        params.put("Page", 1)
        params.put("Rows", 1)
        params.put("BenefitTypes", "3")
        params.put("SearchType", "4")
        OkGoUtils.getInstance().getNoGateWay(activity, "https://api.merchant.example/api/MarketingActivity/GetList", object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    // The anonymous TypeToken subclass keeps the generic element type at runtime.
                    // Gson then builds ResultMemberActivityList objects instead of untyped maps.
                    val listType = object : TypeToken<ArrayList<ResultMemberActivityList>>() {}.type
                    val result = Gson().fromJson<ArrayList<ResultMemberActivityList>>(serverRetData, listType)
                    val intent = Intent(this@MemberCenterFragment.activity,BoseWebActivity::class.java)
                    // An empty list routes to FullReductionEdit with the configuration title. A
                    // list with at least one entry routes to FullReduction.
                    if(result.isEmpty()){
                        intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}#/FullReductionEdit")
                        intent.putExtra("title","消费立减配置")
                    }else{
                        intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}#/FullReduction")
                        intent.putExtra("title","消费立减")
                    }
                    startActivity(intent)
                }

                override fun onFail(errMsg: String) {
                    ToastUtil.showToast(errMsg)
                }
            }, params)
    }

    //积分规则
    private fun getMemberPointActivity() {
        // Same request as getMemberActivity, but with BenefitTypes "4". The result chooses between
        // the integral edit route and the integral view route.
        val params = HttpParams()
        params.put("UserId", UserProperties.getInstance().merchantId)
        params.put("Page", 1)
        params.put("Rows", 1)
        params.put("BenefitTypes", "4")
        params.put("SearchType", "4")
        OkGoUtils.getInstance().getNoGateWay(activity, "https://api.merchant.example/api/MarketingActivity/GetList", object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    val listType = object : TypeToken<ArrayList<ResultMemberActivityList>>() {}.type
                    val result = Gson().fromJson<ArrayList<ResultMemberActivityList>>(serverRetData, listType)
                    val intent = Intent(this@MemberCenterFragment.activity,BoseWebActivity::class.java)
                    // Empty selects MemberIntegralEdit and its configuration title; one or more
                    // records select MemberIntegral.
                    if(result.isEmpty()){
                        intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}#/MemberIntegralEdit")
                        intent.putExtra("title","会员积分配置")
                    }else{
                        intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}#/MemberIntegral")
                        intent.putExtra("title","会员积分")
                    }
                    startActivity(intent)
                }

                override fun onFail(errMsg: String) {
                    ToastUtil.showToast(errMsg)
                }
            }, params)
    }

    //合伙人规则
    private fun getMemberPartnerActivity() {
        // Same one-row query with BenefitTypes "5". This variant alone reads a field from the
        // returned record.
        val params = HttpParams()
        params.put("UserId", UserProperties.getInstance().merchantId)
        params.put("Page", 1)
        params.put("Rows", 1)
        params.put("BenefitTypes", "5")
        params.put("SearchType", "4")
        OkGoUtils.getInstance().getNoGateWay(activity, "https://api.merchant.example/api/MarketingActivity/GetList", object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    val listType = object : TypeToken<ArrayList<ResultMemberActivityList>>() {}.type
                    val result = Gson().fromJson<ArrayList<ResultMemberActivityList>>(serverRetData, listType)
                    val intent = Intent(this@MemberCenterFragment.activity,BoseWebActivity::class.java)
                    // Empty opens CommissionActivity with activityType=5 to create one. Otherwise
                    // it passes the first record's id and a timestamp: a first record with id 12
                    // gives a URL ending "#/CommissionActivity?id=12".
                    if(result.isEmpty()){
                        intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}#/CommissionActivity?activityType=5")
                        intent.putExtra("title","共享合伙人配置")
                    }else{
                        intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}&t=${Calendar.getInstance().timeInMillis}#/CommissionActivity?id=${result[0].id}")
                        intent.putExtra("title","共享合伙人")
                    }
                    startActivity(intent)
                }

                override fun onFail(errMsg: String) {
                    ToastUtil.showToast(errMsg)
                }
            }, params)
    }

    //会员配置
    fun goMemberSetting(){
        // Public, unlike the other helpers. It is called from the settings entry and from the
        // header image listener that getMemberIsOpen sets when no member card exists.
        var intent = Intent(activity, BoseWebActivity::class.java)
        intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}#/MemberCard")
        intent.putExtra("title","会员配置")
        startActivity(intent)
    }

    //等级设置
    private fun goMemberGrade(){
        // Opens the grade page with the same merchant, cash and agent parameters as member
        // settings, and no cash type or timestamp.
        var intent = Intent(activity, BoseWebActivity::class.java)
        intent.putExtra("url","https://wx.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&agentid=${getString(R.string.agentId)}#/MemberGrade")
        intent.putExtra("title","等级设置")
        startActivity(intent)
    }
}

/*
 * Builds a cashier home screen with four parts: a grid of feature entries picked from the user's
 * cash type and flags, today's order totals, the newest order notice, and an advert banner. Each
 * part is filled by its own network request. initView builds the grid, wires every click and fires
 * all the requests. Pull-to-refresh, onResume and FirstEvent re-run some of them. isInit is set in
 * initView and cleared in onDestroyView, and the summary and notice callbacks check it, so they
 * skip binding once the view is gone. The merchant-loan entry goes through getGrantLoansUrl, which
 * can ask for location permission and then call itself again with coordinates.
 */
package com.alvavo.dailypay.fragment.main

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.act.shouye.PayMoneyActivity
import com.alvavo.dailypay.act.shouye.PaymentCodeActivity
import com.alvavo.dailypay.act.shouye.PrePosPayActivity
import com.alvavo.dailypay.act.shouye.RefundResultActivity
import com.alvavo.dailypay.act.shouye.RefundScanActivity
import com.alvavo.dailypay.act.shouye.RemittanceTypeOptionActivity
import com.alvavo.dailypay.act.shouye.ScanTpyeChoseActivity
import com.alvavo.dailypay.act.shouye.TransactionDetailsActivity
import com.alvavo.dailypay.adapter.MainAdapter
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.base.BaseWebOriginActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.MainJsonBean
import com.alvavo.dailypay.bean.json.AdvertList
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ArgOrderNoticeList
import com.alvavo.dailypay.bean.json.ResultAdvertList
import com.alvavo.dailypay.bean.json.ResultAliSet
import com.alvavo.dailypay.bean.json.ResultOrderNoticeList
import com.alvavo.dailypay.bean.json.ResultPageSummary
import com.alvavo.dailypay.bean.json.ResultServiceUrl
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageTopDialog
import com.alvavo.dailypay.common.event.CashierFragmentClientEvent
import com.alvavo.dailypay.common.event.FirstEvent
import com.alvavo.dailypay.utils.AppUtil
import com.alvavo.dailypay.utils.LocationUtils
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PreferenceUtil
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.TypeConvert

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every view lookup goes through requireView(), so any method here that touches views depends on
 * running while the fragment's view exists.
 */
class CashierPlatformFragment : BaseFragment() {
    /**
     * Explains why the camera is needed before the refund-scan permission request. Both permission
     * callbacks dismiss it.
     */
    var messageTopDialog: MessageTopDialog? = null

    companion object {
        /**
         * Passed to ActivityCompat.requestPermissions for the two location permissions. With an
         * activity target, the result reaches that activity's permission callback carrying this
         * code.
         */
        const val requestCode = 1111
        fun getInstance(): CashierPlatformFragment {
            return CashierPlatformFragment()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_cashier_platform

    }

    /**
     * Left empty because all loading starts from initView.
     */
    override fun lazyLoad() {
    }

    private var eventBus: EventBus? = null
    private var mainAdapter: MainAdapter? = null
    var userProperties = UserProperties.getInstance()
    var intent: Intent? = null
    /**
     * Backs the grid and is shared with MainAdapter. The click handler reads entries by position
     * but routes by id. getPreAuth can append an entry after the adapter is created.
     */
    var beanList = ArrayList<MainJsonBean>()
    /**
     * True from initView until onDestroyView. It stops a second EventBus registration and lets
     * response handlers skip binding to a destroyed view.
     */
    private var isInit = false
    /**
     * Set by a FirstEvent. If the host is not MainActivity the flag stays set, so the next
     * onResume re-fetches the summary.
     */
    private var isMessage = false
    /**
     * Kept in a field so the dialog's own button handlers can dismiss it and clear the reference.
     */
    var dialog: AlertDialog? = null
    override fun initView() {
        // The summary request goes out before any views are wired. Its handler looks up views only
        // when the response arrives.
        getPageSummary()
        // onDestroyView unregisters and resets isInit, so a recreated view registers again here
        // and never twice.
        if (!isInit) {
            eventBus = EventBus.getDefault();
            eventBus?.register(this);
        }
        isInit = true

        // A non-empty channel hides the customer-service block. The click listener on
        // home_customes repeats the same check.
        val channel = AppUtil.getChannel(activity!!)
        if (!channel.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.home_cus).setVisibility(View.GONE)
        }


        // Cleared first so that running initView again rebuilds the list instead of appending
        // duplicate entries.
        beanList.clear()


        // The grid order follows these checks. With cashType "6" and signType "0" the list starts
        // 10004, 10001, 10002, 10003. With cashType "1" it starts at 10001, skips 10002 and 10003,
        // and still ends with 10017.
        if (ObjectUtils.equals("6", userProperties.cashType) && userProperties.signType.equals("0")) {
            beanList.add(MainJsonBean(10004, Constant.payMent, "打款统计"))
        }
        beanList.add(MainJsonBean(10001, Constant.payMentCode, "收款码"))
        if (ObjectUtils.equals("6", userProperties.cashType)) {
            beanList.add(MainJsonBean(10002, Constant.shop, "门店管理"))
        }
        if (!ObjectUtils.equals("1", userProperties.cashType)) {
            beanList.add(MainJsonBean(10003, Constant.checker, "收银员管理"))
        }
        if(userProperties.isOpenHandOverWork){
            beanList.add(MainJsonBean(10008, Constant.transfer, "交班结算"))
        }

        // Both terminal flags add id 10006. The click handler sends that id to PayMoneyActivity in
        // POS mode. Only the NEWLAND branch also adds the pre-authorization entry 10007.
        if (Constant.isNEWLAND) {
            beanList.add(MainJsonBean(10006, Constant.suaka, "刷卡支付"))
            beanList.add(MainJsonBean(10007, Constant.yusouquan, "刷卡预授权"))
        }
        if (Constant.isLANDI) {
            beanList.add(MainJsonBean(10006, Constant.suaka, "刷卡支付"))
        }

        if (userProperties.isAppletsMenus) {
            beanList.add(MainJsonBean(10016, Constant.witstore, "智慧门店"))
        }
        // The isFitness entry is left out for this one cash id, whatever the flag says.
        if (!("100317094" == userProperties.cashId)) {
            if (userProperties.isFitness)
                beanList.add(MainJsonBean(10018, Constant.homefitness, "安心付"))
        }
        if (ObjectUtils.equals("6", userProperties.cashType)) {
            beanList.add(MainJsonBean(10014, Constant.homehuabei, "花呗分期"))
        }

        beanList.add(MainJsonBean(10017, Constant.homeRefund, "扫码退款"))

        // The grid uses four columns. The adapter holds beanList itself, so later changes to the
        // list need a notify call to appear.
        mainAdapter = MainAdapter(R.layout.item_main, beanList)
        requireView().findViewById<RecyclerView>(R.id.goods_recyclerview)
            .setLayoutManager(GridLayoutManager(activity, 4))
        requireView().findViewById<RecyclerView>(R.id.goods_recyclerview).setAdapter(mainAdapter)
        // NoFastClickUtils throttles repeated taps. Routing compares the entry id, not the
        // position, so reordering beanList does not change where a tap goes.
        mainAdapter?.setOnItemClickListener { adapter, view, position ->
            if ((!NoFastClickUtils.isAllowClick())) return@setOnItemClickListener
            //收款码
            if (ObjectUtils.equals(beanList.get(position).id, 10001)) {
                startActivity(
                    Intent(
                        activity,
                        PaymentCodeActivity::class.java
                    )
                )
            } else if (ObjectUtils.equals(beanList.get(position).id, 10002)) {
                //门店管理
                if (ObjectUtils.equals(userProperties.cashType, "6")) {
                    // Every web entry builds the same query string (merchantid, cashid, cashtype,
                    // agentid) and adds the current time as t, so each launch gets a distinct URL.
                    // The part after # picks the page.
                    val intent = Intent(activity, BoseWebActivity::class.java)
                    var url =
                        "https://h5.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}" +
                                "&cashid=${UserProperties.getInstance().cashId}" +
                                "&cashtype=${UserProperties.getInstance().cashType}" +
                                "&agentid=${getString(R.string.agentId)}" + "&t=${System.currentTimeMillis()}#/ShopManage"

                    // The web activity reads the page address from the "url" extra and the header
                    // text from "title".
                    intent.putExtra("url", url)
                    intent.putExtra("title", "门店管理")
                    startActivity(intent)
                } else {
                    // The entry is only added for cashType "6", which is the same condition this
                    // branch checks.
                    ToastUtil.showToast("暂无权限")
                }
            } else if (ObjectUtils.equals(beanList.get(position).id, 10003)) {
                //收银员管理
                if (ObjectUtils.equals(userProperties.cashType, "6")
                    || ObjectUtils.equals(userProperties.cashType, "3")
                ) {
                    // The entry is shown for every cashType except "1". Only "6" and "3" get
                    // through here, and the others see a toast.
                    val intent = Intent(activity, BoseWebActivity::class.java)
                    var url =
                        "https://h5.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}" +
                                "&cashid=${UserProperties.getInstance().cashId}" +
                                "&cashtype=${UserProperties.getInstance().cashType}" +
                                "&agentid=${getString(R.string.agentId)}" + "&t=${System.currentTimeMillis()}#/CashierManage"

                    intent.putExtra("url", url)
                    intent.putExtra("title", "收银员管理")
                    startActivity(intent)
                } else {
                    ToastUtil.showToast("暂无权限")
                }
            } else if (ObjectUtils.equals(beanList.get(position).id, 10004)) {
                //查看打款记录
                if (ObjectUtils.equals("6", userProperties.cashType)) {
                    startActivity(
                        Intent(
                            activity,
                            RemittanceTypeOptionActivity::class.java
                        )
                    )
                } else {
                    ToastUtil.showToast("暂无权限")
                }
            } else if (ObjectUtils.equals(beanList.get(position).id, 10005)) {
                //商户贷
                if(grantLoansUrl.isNullOrEmpty()){
                    getGrantLoansUrl()
                }else{
                    intent = Intent(activity, BoseWebActivity::class.java)
                    intent?.putExtra("url", grantLoansUrl)
                    intent?.putExtra("title", "商户贷")
                    startActivity(intent)
                }
            } else if (ObjectUtils.equals(beanList.get(position).id, 10006)) {
                // POS card payment uses the same PayMoneyActivity as the scan button. The
                // "Activity" extra picks the mode: "POSActivity" here, "ScanActivity" for the scan
                // button.
                intent = Intent(activity, PayMoneyActivity::class.java)
                intent?.putExtra("Activity", "POSActivity")
                startActivity(intent)
            } else if (ObjectUtils.equals(beanList.get(position).id, 10016)) {
                val appletsUrl = userProperties.appletsUrl
                // A null appletsUrl makes the tap do nothing.
                if (appletsUrl != null) {
                    intent = Intent(activity, BoseWebActivity::class.java)
                    intent?.putExtra("url", appletsUrl)
                    startActivity(intent)
                }
            } else if (ObjectUtils.equals(beanList.get(position).id, 10018)) {
                val appletsUrl = userProperties.appletsUrl
                if (appletsUrl != null) {
                    // The page parameter is joined with "&" when the URL already has a query and
                    // with "?" when it does not. For example "x?a=1" becomes "x?a=1&page=...",
                    // while "x" becomes "x?page=...".
                    val url = if (appletsUrl.indexOf("?") > -1)
                        appletsUrl + "&page=/packages/fitness/index&source=app";
                    else
                        appletsUrl + "?page=/packages/fitness/index&source=app";
                    intent = Intent(activity, BoseWebActivity::class.java)
                    intent?.putExtra("url", url)
                    startActivity(intent)
                }
            } else if(ObjectUtils.equals(beanList.get(position).id, 10007)){
                startActivity(Intent(activity,
                    PrePosPayActivity::class.java))
            }else if(ObjectUtils.equals(beanList.get(position).id, 10008)){
                //交班结算
                val intent = Intent(activity, BoseWebActivity::class.java)
                val url =
                    "https://h5.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}" +
                            "&cashid=${UserProperties.getInstance().cashId}" +
                            "&cashtype=${UserProperties.getInstance().cashType}" +
                            "&agentid=${getString(R.string.agentId)}" + "&t=${System.currentTimeMillis()}#/handover"

                intent.putExtra("url", url)
                intent.putExtra("title", "交班结算")
                startActivity(intent)
            } else if(ObjectUtils.equals(beanList.get(position).id, 10009)){
                // Id 10009 is only present after getPreAuth gets a "true" response.
                startActivity(Intent(activity,
                    ScanTpyeChoseActivity::class.java))
            }else if (ObjectUtils.equals(beanList.get(position).id, 10014)) {
                val intent = Intent(activity, BoseWebActivity::class.java)
                var url =
                    "https://h5.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}" +
                            "&cashid=${UserProperties.getInstance().cashId}" +
                            "&cashtype=${UserProperties.getInstance().cashType}" +
                            "&agentid=${getString(R.string.agentId)}" + "&t=${System.currentTimeMillis()}#/hbfq"

                intent.putExtra("url", url)
                intent.putExtra("title", "花呗分期")
                startActivity(intent)
            } else if(beanList.get(position).id == 10017){
                //扫码退款
                if (UserProperties.getInstance().isRefound) {
                    // The explanation dialog is shown only while the camera is not yet granted.
                    // The permission request below runs either way, and its callbacks dismiss the
                    // dialog.
                    if (ContextCompat.checkSelfPermission(
                            activity!!,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        messageTopDialog =
                            MessageTopDialog(
                                activity!!, "相机权限说明：\r\n"
                                        + "用于扫描二维码、拍照、录制视频等场景"
                            )
                        messageTopDialog?.show()
                    }
                    PermissionUtils.permission("CAMERA")
                        .callback(object : PermissionUtils.FullCallback {
                            // The scanner opens only after the grant. A denial dismisses the
                            // dialog and shows a toast.
                            override fun onGranted(permissionsGranted: List<String>) {
                                messageTopDialog?.dismiss()
                                startActivity(
                                    Intent(
                                        activity,
                                        RefundScanActivity::class.java
                                    )
                                )
                            }

                            override fun onDenied(
                                permissionsDeniedForever: List<String>,
                                permissionsDenied: List<String>
                            ) {
                                messageTopDialog?.dismiss()
                                ToastUtil.showToast("请检查权限")
                            }
                        })
                        .request()
                } else {
                    val intent = Intent(
                        activity,
                        RefundResultActivity::class.java
                    )
                    intent.putExtra("state", 0)
                    intent.putExtra("errMsg", "当前账号无退款权限")
                    startActivity(intent)
                }

            }

        }
        // The tap does nothing until getCustomerServiceUrl has stored a non-empty URL, and it also
        // does nothing when a channel is set.
        requireView().findViewById<LinearLayout>(R.id.home_customes).setOnClickListener {
            var channel = AppUtil.getChannel(activity!!)
            if (channel.isNullOrEmpty() && !mCustomarUrl.isNullOrEmpty()) {
                intent = Intent(activity, BoseWebActivity::class.java)
                intent?.putExtra("url", mCustomarUrl)
                intent?.putExtra("title", "在线客服")
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.home_deal).setOnClickListener {
            intent = Intent(activity, TransactionDetailsActivity::class.java)
            startActivity(intent)
        }
        //刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.main_refresh).setOnRefreshListener {
            getPageSummary()
            getBanner()
            updateMessage()
            issetalipayuser()
        }

        // getPreAuth runs after mainAdapter is assigned, so its notifyDataSetChanged reaches the
        // live adapter.
        initMoneyShowHide()
        onClick()
        updateMessage()
        getBanner()
        getCustomerServiceUrl()
        getPreAuth()
        issetalipayuser()
        // Each banner item is an AdvertList. Every backslash in resourcesUrl is replaced with "//"
        // before Glide loads it, so "a\b" becomes "a//b".
        requireView().findViewById<BGABanner>(R.id.banner_bga).setAdapter { banner, itemView, model, position ->
            var view = itemView?.findViewById<ImageView>(R.id.iv_banner)
            //模型数据要用自己的
            val resourcesUrl = "${((model as AdvertList).resourcesUrl).replace("\\","//")}"
            Glide.with(activity!!).load(resourcesUrl).into(view!!);
        }
        // jumpType "2" is an in-app target and "1" is a web link. Both report the click through
        // clickAdvert before navigating. Any other jumpType does nothing and reports nothing.
        requireView().findViewById<BGABanner>(R.id.banner_bga).setDelegate { banner, itemView, model, position -> //模型数据要用自己的
            if((model as AdvertList).jumpType.equals("2")){
                clickAdvert(model.id)
                // "MerchantLoan" is posted as a CashierFragmentClientEvent, which this fragment's
                // own subscriber picks up. Any other androidLink is used as a class name inside
                // this app's package and started in a new task.
                if(model.androidLink.equals("MerchantLoan")){
                    val events: EventBus = EventBus.getDefault()
                    events.post(CashierFragmentClientEvent(model?.androidLink!!))
                }else {
                    intent = Intent()
                    intent?.setClassName("com.alvavo.dailypay", model.androidLink)
                    intent?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }else if(model.jumpType.equals("1")){
                clickAdvert(model.id)
                intent = Intent(activity, BoseWebActivity::class.java)
                intent?.putExtra("url", model.h5Link)
                // Falls back to a fixed title when the advert has none.
                intent?.putExtra("title", if(model.title.isNullOrEmpty()) "通知消息" else  model.title )
                startActivity(intent)
            }
        }
    }

    /**
     * Starts empty and is filled by getCustomerServiceUrl. It stays empty if that request fails or
     * returns null.
     */
    private var mCustomarUrl: String? = ""


    /**
     * Posts the cash id. A parsed response replaces mCustomarUrl, while failures are ignored and
     * the previous value stays.
     */
    private fun getCustomerServiceUrl() {
        val mTypeJsonBeanMap = HashMap<String, String?>()
        mTypeJsonBeanMap["CashId"] = userProperties.cashId
        OkGoUtils.getInstance().postNoGateWay(
            activity!!, Gson().toJson(mTypeJsonBeanMap),
            "/api/customer/getserviceurl",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    val customerServiceResult: ResultServiceUrl? =
                        Gson().fromJson(serverRetData, ResultServiceUrl::class.java)
                    if (customerServiceResult != null) {
                        mCustomarUrl = customerServiceResult.serviceUrl
                    }
                }

                override fun onFail(errMsg: String?) {
                }
            }
        )

    }

    /**
     * Stores three member flags from the response into static fields on Constant, so they are
     * shared app-wide. The call runs on init and on every refresh, and a failed request leaves the
     * old values.
     */
    private fun issetalipayuser() {
        val mTypeJsonBeanMap = HashMap<String, String?>()
        mTypeJsonBeanMap["cash_id"] = userProperties.cashId
        OkGoUtils.getInstance().postNoGateWay(
            activity!!, Gson().toJson(mTypeJsonBeanMap),
            "/api/member/permission",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    var aliSetInfo =
                        Gson().fromJson<ResultAliSet>(serverRetData, ResultAliSet::class.java)
                    if (aliSetInfo != null) {
                        Constant.hasMemberCard = aliSetInfo.hasMemberCard
                        Constant.hasMemberStoreCard = aliSetInfo.hasMemberStoreCard
                        Constant.isShowMemberStoreOrder = aliSetInfo.isShowMemberStoreOrder
                    }
                }

                override fun onFail(errMsg: String?) {

                }
            }
        )
    }

    // 查询是否显示扫码预授权入口
    private fun getPreAuth() {
        val mTypeJsonBeanMap = HashMap<String, String?>()
        mTypeJsonBeanMap["UserId"] = userProperties.merchantId.toString()
        OkGoUtils.getInstance().post(
            activity!!,
            Gson().toJson(mTypeJsonBeanMap),
            "api.dailypay.user.preauthbutton",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    if("true" == serverRetData){
                        // getPreAuth is called from initView after beanList is cleared, so each
                        // initView adds this entry at most once. Refresh does not call getPreAuth.
                        beanList.add(MainJsonBean(10009,R.drawable.home_scan_pre,"扫码预授权"))
                        mainAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(if (errMsg.isNullOrEmpty()) "网络请求失败" else errMsg)
                }
            }
        )
    }

    /**
     * Null until the first fetch. Both the grid entry and CashierFragmentClientEvent reuse it. It
     * is reset to "" when the server asks for a new request each time.
     */
    private var grantLoansUrl: String? = null
/**
 * The defaults send empty agreement data. The location path calls this again with "1" and a JSON
 * object of coordinates.
 */
private fun getGrantLoansUrl(agreeGrantLoans: String ="",extendData:String=""){
    val mTypeJsonBeanMap = HashMap<String, String?>()
    mTypeJsonBeanMap["userId"] = userProperties.merchantId.toString()
    mTypeJsonBeanMap["agreeGrantLoans"] = agreeGrantLoans
    mTypeJsonBeanMap["extendData"] = extendData
    OkGoUtils.getInstance().postNoGateWay(
        activity!!,
        Gson().toJson(mTypeJsonBeanMap),
        "/api/MerchantLoan/GetMerchantLoansURL",
        object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                // The body is parsed into an untyped map and each value is read with toString. A
                // JSON boolean true therefore compares equal to "true".
                var map = Gson().fromJson(serverRetData, HashMap::class.java)
                grantLoansUrl = map["redirectUrl"].toString()
                val requestEvery = map["requestEvery"].toString()
                if(!grantLoansUrl.isNullOrEmpty()){
                    // A freshly fetched URL opens in BaseWebOriginActivity, while the cached-URL
                    // paths use BoseWebActivity.
                    intent = Intent(activity, BaseWebOriginActivity::class.java)
                    intent?.putExtra("url", grantLoansUrl)
                    intent?.putExtra("title", "商户贷")
                    startActivity(intent)
                    // With requestEvery "true" the cache is cleared right after launching, so the
                    // next tap fetches again.
                    if ("true" == requestEvery) {
                        grantLoansUrl = ""
                    }
                }else if ("true" == map["needAuth"].toString()) {
                    //弹定位权限
                    getLocationPermissionAndRerequest(false)
                }else{
                    // Neither a URL nor an auth request came back, so the user sees a toast.
                    ToastUtil.showToast("您的贷款资质不足，过段时间再来哦")
                }

            }

            override fun onFail(errMsg: String?) {
                ToastUtil.showToast(if (errMsg.isNullOrEmpty()) "网络请求失败" else errMsg)
            }
        }
    )
}
    //各种事件处理方法区
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(events: FirstEvent) {
        // On a MainActivity host the notice and summary refresh at once and the flag is cleared.
        // Otherwise the flag waits for onResume.
        isMessage = true
        if (activity is MainActivity) {
            updateMessage()
            isMessage = false
            getPageSummary()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(events: CashierFragmentClientEvent) {
        // The banner delegate posts "MerchantLoan". This handler follows the same cache-or-fetch
        // steps as grid entry 10005.
        val clientComdId = events.key
        if (clientComdId.equals("MerchantLoan")) {
            if(grantLoansUrl.isNullOrEmpty()){
                getGrantLoansUrl()
            }else{
                intent = Intent(activity, BoseWebActivity::class.java)
                intent?.putExtra("url", grantLoansUrl)
                intent?.putExtra("title", "商户贷")
                startActivity(intent)
            }
        }
    }

    /**
     * Asks for the first page of ten order notices but shows only the newest one. An empty list
     * leaves the previous text.
     */
    private fun updateMessage() {
        val mTypeJsonBeanMap = ArgOrderNoticeList()
        mTypeJsonBeanMap.loginCashid = UserProperties.getInstance().cashId
        mTypeJsonBeanMap.pageIndex = 1
        mTypeJsonBeanMap.pageSize = 10
        OkGoUtils.getInstance().post(
            activity,
            Gson().toJson(mTypeJsonBeanMap),
            "api.dailypay.bankorder.getordernoticelist",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    if (!isInit) {
                        return
                    }
                    val listResult = Gson().fromJson<ArrayList<ResultOrderNoticeList>>(serverRetData,object:TypeToken<ArrayList<ResultOrderNoticeList>>(){}.getType() );
                    if(!listResult.isEmpty()){
                        // The payment type name comes from TypeConvert. The text is that name,
                        // then "收款", the amount, and "元".
                        requireView().findViewById<TextView>(R.id.tvMessage).text = "${TypeConvert.getPayType(listResult[0].payType.toString())}收款${listResult[0].amount}元"
                        // Only the part after the first space is shown. A payTime of "d 12:30:05"
                        // displays "12:30:05".
                        requireView().findViewById<TextView>(R.id.tvTime).text = listResult[0].payTime.split(" ")[1]
                    }

                }

                override fun onFail(errMsg: String?) {}
            })
    }

    override fun onResume() {
        super.onResume()
        Log.i("test","CashierPlatformFragment:onResume")
        // The notice refreshes on every resume. The summary refreshes only when a FirstEvent
        // arrived while the host was not MainActivity.
        updateMessage()
        if (isMessage) {
            isMessage = false
            getPageSummary()
        }
    }

    /**
     * The saved preference picks which of two view pairs is visible: the real amount and count, or
     * their hidden placeholders. The eye icon follows the same choice.
     */
    private fun initMoneyShowHide() {
        if (PreferenceUtil.getIsMoneyShow(activity!!)) {
            requireView().findViewById<ImageView>(R.id.iv_toggle_today_money).setImageResource(R.drawable.pwd_show)
            requireView().findViewById<TextView>(R.id.tv_today_money).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_today_money_hide).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tv_totay_count).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_totay_count_hide).setVisibility(View.GONE)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_toggle_today_money).setImageResource(R.drawable.pwd_hide)
            requireView().findViewById<TextView>(R.id.tv_today_money).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tv_today_money_hide).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_totay_count).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tv_totay_count_hide).setVisibility(View.VISIBLE)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_money).setOnClickListener {
            // The new state is the inverse of the stored one. The views are switched first and
            // then it is saved, so a later initView restores it.
            val isMoneySHow = !PreferenceUtil.getIsMoneyShow(activity!!)
            if (isMoneySHow) {
                requireView().findViewById<ImageView>(R.id.iv_toggle_today_money).setImageResource(R.drawable.pwd_show)
                requireView().findViewById<TextView>(R.id.tv_today_money).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_today_money_hide).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_totay_count).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_totay_count_hide).setVisibility(View.GONE)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_toggle_today_money).setImageResource(R.drawable.pwd_hide)
                requireView().findViewById<TextView>(R.id.tv_today_money).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_today_money_hide).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_totay_count).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_totay_count_hide).setVisibility(View.VISIBLE)
            }
            PreferenceUtil.setIsMoneyShow(activity!!, isMoneySHow)
        }
    }

    private fun onClick() {
        // Opens PayMoneyActivity in "ScanActivity" mode, the same activity the POS entry opens in
        // "POSActivity" mode.
        requireView().findViewById<TextView>(R.id.main_reach_scan).setOnClickListener {
            intent = Intent(activity,
                PayMoneyActivity::class.java)
            intent?.putExtra("Activity","ScanActivity")
            startActivity(intent)

        }
        // Opens transaction details, the same screen as home_deal.
        requireView().findViewById<TextView>(R.id.main_payment_code).setOnClickListener {
            intent = Intent(activity, TransactionDetailsActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.tv_reports).setOnClickListener {

            var intent = Intent(activity, BoseWebActivity::class.java)
            val url = "https://h5.merchant.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}" +
                    "&cashid=${UserProperties.getInstance().cashId}" +
                    "&cashtype=${UserProperties.getInstance().cashType}" +
                    "&agentid=${getString(R.string.agentId)}&t=${System.currentTimeMillis()}#/StatisticsForm"

            intent?.putExtra("url", url)
            intent?.putExtra("title", "统计报表")
            // Only the reports page sends ignorePermission "1"; no other web launch here does.
            intent?.putExtra("ignorePermission", "1")
            startActivity(intent)
        }

    }

    /**
     * Posts the login cash id. The parsed order count and fee are then bound, for example a
     * todayOrderNum of 3 reads "今日交易3笔，净收款(元)".
     */
    private fun getPageSummary() {
        val mTypeJsonBeanMap = ArgCommom()
        mTypeJsonBeanMap.login_cashid = userProperties.cashId
        OkGoUtils.getInstance().postNoGateWay(
            activity,
            Gson().toJson(mTypeJsonBeanMap),
            "/api/bankorderv2/summary",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    try {
                        // Returns without finishing the refresh animation when the view has
                        // already been torn down.
                        if (!isInit) {
                            return
                        }
                        val resultBean: ResultPageSummary = Gson().fromJson<ResultPageSummary>(
                            serverRetData,
                            ResultPageSummary::class.java
                        ) //主要数据内容
                        requireView().findViewById<TextView>(R.id.tv_totay_count).text =
                            "今日交易" + resultBean.todayOrderNum + "笔，净收款(元)"
                        requireView().findViewById<TextView>(R.id.tv_today_money).text =
                            resultBean.todayOrderFee
                        // The refresh indicator is finished here after parsing and binding, and
                        // also on the failure paths below.
                        requireView().findViewById<SmartRefreshLayout>(R.id.main_refresh)
                            .finishRefresh(true)
                    } catch (e: Exception) {
                        // A parse failure or missing view lands here. The nullable view lookup
                        // keeps this path from throwing again after the view is gone.
                        e.printStackTrace()
                        ToastUtil.showToast("网络请求失败")
                        view?.findViewById<SmartRefreshLayout>(R.id.main_refresh)?.finishRefresh(false)
                    }
                }

                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(if (errMsg.isNullOrEmpty()) "网络请求失败" else errMsg)
                    view?.findViewById<SmartRefreshLayout>(R.id.main_refresh)?.finishRefresh(false)
                }
            }
        )

    }


    /**
     * showTarget is "2" for OEM merchants and "1" for everyone else.
     */
    private fun getBanner() {
        val mTypeJsonBeanMap = HashMap<String, String?>()
        mTypeJsonBeanMap["showTarget"] = if (UserProperties.getInstance().isOemMerchant) "2" else "1"
        OkGoUtils.getInstance().post(
            activity,
            Gson().toJson(mTypeJsonBeanMap),
            "api.dailypay.appadvert.getadvert",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    try {
                        val resultBean = Gson().fromJson<ResultAdvertList>(
                            serverRetData,
                            ResultAdvertList::class.java
                        ) //主要数据内容
                        // The banner is shown only for a non-empty list. An empty or null list
                        // leaves its visibility as it was. This handler does not check isInit, and
                        // errors are caught below.
                        if (resultBean.list?.isNotEmpty() == true) {
                            requireView().findViewById<BGABanner>(R.id.banner_bga).visibility =
                                View.VISIBLE
                            requireView().findViewById<BGABanner>(R.id.banner_bga).setData(
                                R.layout.item_fresco, resultBean.list, null
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtil.showToast("网络请求失败")
                    }
                }

                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(if (errMsg.isNullOrEmpty()) "网络请求失败" else errMsg)
                }
            }
        )
    }

    /**
     * Reports which advert was tapped, tied to the current cash id. The response body is ignored
     * and only a failure shows a toast.
     */
    private fun clickAdvert(advertId: String) {
        val mTypeJsonBeanMap = HashMap<String, String?>()
        mTypeJsonBeanMap["advertId"] = advertId
        mTypeJsonBeanMap["objectId"] = UserProperties.getInstance().cashId
        OkGoUtils.getInstance().post(
            activity,
            Gson().toJson(mTypeJsonBeanMap),
            "api.dailypay.appadvert.clickadvert",
            object : OnResponseListener() {
                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(if (errMsg.isNullOrEmpty()) "网络请求失败" else errMsg)
                }

                override fun onResponse(serverRetData: String?) {
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // isInit is cleared here, so summary and notice responses that arrive late return before
        // touching views.
        isInit = false
        eventBus?.unregister(this)
    }

    /**
     * When both location permissions are granted, the current location is sent as JSON with
     * agreeGrantLoans "1". A null location sends "{}". Otherwise repeat=true shows the settings
     * dialog and repeat=false asks the system. This file only calls it with false.
     */
    fun getLocationPermissionAndRerequest(repeat: Boolean) {
        val hasCoarsePermission: Int = ContextCompat.checkSelfPermission(
            context!!,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (hasCoarsePermission == PackageManager.PERMISSION_GRANTED) {
            val hasFinePermission: Int = ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            if (hasFinePermission == PackageManager.PERMISSION_GRANTED) {
                val location = LocationUtils.getInstance(context!!).showLocation()
                val fitnessInfo = HashMap<String, String?>()
                if (location != null) {
                    fitnessInfo["latitude"] = location.latitude.toString()
                    fitnessInfo["longitude"] = location.longitude.toString()
                }
                val jsonStr = Gson().toJson(fitnessInfo)
                // Calls the loan request again with the coordinates. The early return skips the
                // permission prompt below.
                getGrantLoansUrl("1",jsonStr)
                return
            }
        }
        if (repeat) {
            showWarningDialog()
            return
        }
        ActivityCompat.requestPermissions(
            activity!!,
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            requestCode
        )
    }


    /**
     * The dialog cannot be cancelled, so the user must choose a button. Both buttons dismiss it
     * and clear the field. The confirm button also opens the app's settings when the fragment is
     * still attached.
     */
    private fun showWarningDialog() {
        dialog = AlertDialog.Builder(context)
            .setTitle("权限申请提示")
            .setMessage("请前往设置->应用->权限中打开相关定位权限，否则您无法申请相关额度哦~")
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialogInterface: DialogInterface,
                    i: Int
                ) {
                    if (dialog?.isShowing == true) {
                        dialog?.dismiss()
                    }
                    dialog = null
                    if (activity != null) {
                        AppUtil.enterSettingActivity(0, activity!!)
                    }
                }
            })
            .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialogInterface: DialogInterface,
                    i: Int
                ) {
                    if (dialog?.isShowing == true) {
                        dialog?.dismiss()
                    }
                    dialog = null
                }
            })
            .setCancelable(false)
            .show()
    }
}

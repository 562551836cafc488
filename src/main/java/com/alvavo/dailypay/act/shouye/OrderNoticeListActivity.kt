/*
 * Shows a paged list of payment notices for the logged-in cashier and opens a detail screen when
 * one is tapped. refresh() resets to page 1 and calls initData(), which posts the page number and
 * size. On reply it either replaces the list (page 1) or appends to it, then advances
 * mNextRequestPage. Pull-to-refresh, the adapter's load-more trigger and a FirstEvent from
 * EventBus all enter through this pair. The event subscription registered in initView is dropped
 * in onDestroy, along with pending requests.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.blankj.utilcode.util.ActivityUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.member.MemberOrderDetailActivity
import com.alvavo.dailypay.adapter.OrderNoticeAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgOrderNoticeList
import com.alvavo.dailypay.bean.json.ResultOrderNoticeList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.event.FirstEvent
import com.alvavo.dailypay.utils.OkGoUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderNoticeListActivity : BaseActivity(){
    private var myAdapter: OrderNoticeAdapter? = null
    private var loadMoreModule: BaseLoadMoreModule? = null


    /**
     * 下次网络请求的页数
     */
    private var mNextRequestPage = 1

    /**
     * 每一页请求数量
     */
    private val mPageSize = 10

    /** Counts list requests; only the reply to the latest one is processed. */
    private var mRequestSeq = 0
    override fun initView() {
        setContentView(this,R.layout.activity_remittance_record)
        setHeaderTitleText("收款通知")
        showLoading()
        EventBus.getDefault().register(this)
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)

        myAdapter = OrderNoticeAdapter(R.layout.item_order_notice)
        myAdapter!!.animationEnable = true
        // Notices with payType 4 open the member order screen with a fixed payType of "3"; all
        // others open the general order detail with merchant, type and pay time.
        myAdapter!!.setOnItemClickListener { adapter, _, i ->
            val bean = adapter.data[i] as ResultOrderNoticeList
            if(bean.payType==4){
                val intent = Intent(this, MemberOrderDetailActivity::class.java)
                intent.putExtra("OutTradeNo", bean.orderNo)
                intent.putExtra("payType","3")
                startActivity(intent)
            }else {
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("OutTradeNo", bean.orderNo)
                intent.putExtra("MerchantId", bean.merchantId)
                intent.putExtra("OrderType", bean.payType.toString())
                intent.putExtra("PayTime", bean.payTime)
                startActivity(intent)
            }
        }
        loadMoreModule = myAdapter!!.loadMoreModule
        // Each load-more call uses the current mNextRequestPage, so it fetches the page after the
        // last one received.
        loadMoreModule?.setOnLoadMoreListener {initData() }
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener { refresh() }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        refresh()
    }
    private fun refresh() {
        // Load-more is switched off while page 1 reloads, and both response paths turn it back on.
        loadMoreModule?.isEnableLoadMore = false
        mNextRequestPage = 1
        initData()
    }
    private fun initData() {
        val ipmodel = ArgOrderNoticeList()
        ipmodel.loginCashid = UserProperties.getInstance().cashId
        ipmodel.pageIndex = mNextRequestPage
        ipmodel.pageSize = mPageSize
        // Taking the number before posting lets both callbacks tell whether a newer request has
        // started since; for example, a pull-to-refresh during a load-more makes the load-more
        // reply return early.
        val seq = ++mRequestSeq
        OkGoUtils.getInstance().post(this, Gson().toJson(ipmodel), "api.dailypay.bankorder.getordernoticelist", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                if (seq != mRequestSeq) return
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
                loadMoreModule?.isEnableLoadMore = true
                val list = Gson().fromJson<ArrayList<ResultOrderNoticeList>>(serverRetData, object : TypeToken<ArrayList<ResultOrderNoticeList>>() {

                }.type)
                // An empty page 1 clears the list and shows the empty view; an empty later page
                // just marks the end, and the page counter is left as it is.
                if (null == list || list.isEmpty()) {
                    if (mNextRequestPage == 1) {
                        myAdapter?.setList(list)
                        myAdapter?.setEmptyView(R.layout.empty_normal)
                    }
                    loadMoreModule?.loadMoreEnd()
                } else {
                    if (mNextRequestPage == 1) {
                        myAdapter?.setList(list)
                    } else {
                        myAdapter?.addData(list)
                    }
                    // With a page size of 10, a full page of 10 leaves load-more active, while a
                    // page of, say, 4 is appended and marks the list as finished.
                    if (list.size < mPageSize) {
                        loadMoreModule?.loadMoreEnd()
                    } else {
                        loadMoreModule?.loadMoreComplete()
                    }
                    mNextRequestPage++
                }
            }

            override fun onFail(errMsg: String) {
                if (seq != mRequestSeq) return
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                loadMoreModule?.isEnableLoadMore = true
                loadMoreModule?.loadMoreFail()
                // The dialog is shown on whatever activity is on top, and confirming it closes
                // this list screen.
                MessageDialog(ActivityUtils.getTopActivity(), "查询失败", errMsg, object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        finish()
                    }
                }).show()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgsEvent(events: FirstEvent) {
        // refresh() resets the page too, so any FirstEvent simply reloads from page 1 on the main
        // thread.
        mNextRequestPage = 1
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancels any OkGo requests still running under this activity's tag.
        OkGo.getInstance().cancelTag(this)

    }
    }

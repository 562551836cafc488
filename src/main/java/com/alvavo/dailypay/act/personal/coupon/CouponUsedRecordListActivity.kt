/*
 * Shows a paged, filterable list of voucher redemption records. initView connects pull-to-refresh
 * to refresh() and load-more to getData(). refresh() resets to page 1, starts a new request
 * generation and calls getData(), which builds the request from the current filter and page
 * number. The response handler ignores replies from older generations, replaces or appends rows,
 * sets the load-more state and advances the page. The filter screen is opened with request code
 * 20; a result code of 30 brings back a new ScreeModel and reloads the list.
 */
package com.alvavo.dailypay.act.personal.coupon

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.CouponUsedRecordListAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.ScreeModel
import com.alvavo.dailypay.bean.json.ArgCouponUsedRecordList
import com.alvavo.dailypay.bean.json.ResultCouponUsedRecordList
import com.alvavo.dailypay.bean.json.ResultCouponUsedRecordListBean
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils

/**
 * 核销记录
 */
class CouponUsedRecordListActivity : BaseActivity() {
    private var myAdapter: CouponUsedRecordListAdapter? = null
    private var loadMoreModule: BaseLoadMoreModule? = null
    /**
     * This is the 1-based page that getData() will request next. It advances only after a page
     * with at least one row arrives.
     */
    private var mNextRequestPage: Int = 1
    private val mPageSize = 10
    /**
     * Each refresh() increments this counter. A response whose captured value no longer matches is
     * dropped, so a slow reply from before a refresh cannot append rows to the reset list.
     */
    private var mRequestGeneration = 0
    private var screeModel = ScreeModel()

    override fun initView() {
        setContentView(this, R.layout.activity_coupon_used_record, null)
        setHeaderTitleText("核销记录")
        showLoading()
        setHeaderMoreText("筛选")
        setOnMoreClickListener{
            val intent = Intent(this@CouponUsedRecordListActivity, CouponRecordScreenActivity::class.java)
            intent.putExtra("screeData",screeModel)
            startActivityForResult(intent, 20)

        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)
        myAdapter = CouponUsedRecordListAdapter(R.layout.item_cooupon_usedrecord)
        myAdapter?.setOnItemClickListener { adapter, _, position ->
            val intent = Intent(this, CouponRecordDetailActivity::class.java)
            // The clicked row's id is sent as the "Id" extra that CouponRecordDetailActivity
            // reads.
            intent.putExtra("Id", (adapter.getItem(position) as ResultCouponUsedRecordListBean).id)
            startActivity(intent)
        }
        if(myAdapter !=null){
            myAdapter?.animationEnable=true
        }
        loadMoreModule = myAdapter?.loadMoreModule
        val swipeLayout = findViewById<SmartRefreshLayout>(R.id.swipeLayout)
        swipeLayout.setOnRefreshListener(OnRefreshListener { refresh() })
        loadMoreModule?.setOnLoadMoreListener(OnLoadMoreListener { getData() })
        val recycler = findViewById<RecyclerView>(R.id.recyclerview)
        recycler.adapter = myAdapter
        refresh()
    }

    private fun refresh() {
        // Load-more is switched off while page 1 is being fetched, so it cannot request a later
        // page at the same time. Both response callbacks switch it back on.
        loadMoreModule?.isEnableLoadMore = false
        mRequestGeneration++
        mNextRequestPage = 1
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode==30&&requestCode==20){
            // The returned filter replaces the current one, and the list reloads from page 1 with
            // it.
            screeModel = data?.getSerializableExtra("screeData")as ScreeModel
            refresh()
        }
    }


    private fun getData() {
        val params = ArgCouponUsedRecordList()
        params.userId= UserProperties.getInstance().merchantId
        params.loginCashId = UserProperties.getInstance().cashId
        // A filter value of "-1" is sent as "0". For example, cashId "-1" becomes "0", while "5"
        // stays "5". storeId on the next line is mapped the same way.
        params.cashId = if (screeModel.cashId=="-1") "0" else screeModel.cashId
        params.storeId = if (screeModel.storeId!="-1") screeModel.storeId else "0"
        params.useStartTime = screeModel.startTime
        params.useEndTime = screeModel.endTime
        params.voucherChannel = screeModel.voucherChannel
        params.voucherType = screeModel.voucherType
        params.page = mNextRequestPage
        params.rows = mPageSize
        // The generation is captured now and compared when the reply arrives.
        val generation = mRequestGeneration

        OkGoUtils.getInstance().postNoGateWay(this,
            Gson().toJson(params),
            "/api/voucherrecord/getlist",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    // Stale replies return before touching the refresh layout, the loading
                    // indicator or the list.
                    if (generation != mRequestGeneration) return
                    val swipeLayout = findViewById<SmartRefreshLayout>(R.id.swipeLayout)
                    swipeLayout.finishRefresh(true)
                    dismissLoading()
                    val result =
                        Gson().fromJson<ResultCouponUsedRecordList>(serverRetData, ResultCouponUsedRecordList::class.java)
                    loadMoreModule?.isEnableLoadMore = true
                    // An empty page 1 clears the list and shows the empty layout. An empty later
                    // page only marks the end. In both cases the page number is not advanced.
                    if (result.list.isNullOrEmpty()) {
                        if (mNextRequestPage == 1) {
                            myAdapter?.setList(result.list)
                            myAdapter?.setEmptyView(R.layout.empty_normal)
                        }
                        loadMoreModule?.loadMoreEnd(false)
                    } else {
                        if (mNextRequestPage == 1) {
                            myAdapter?.setList(result.list)
                        } else {
                            myAdapter?.addData(result.list)
                        }
                        // This uses rows = 10. A page of 7 rows marks the end of the data. A page
                        // of exactly 10 completes the load, so the next load-more requests the
                        // following page, which may turn out empty and then ends the list.
                        if (result.list.size < mPageSize) {
                            //如果不够一页,显示没有更多数据布局
                            loadMoreModule?.loadMoreEnd(false)
                        } else {
                            loadMoreModule?.loadMoreComplete()
                        }
                        mNextRequestPage++
                    }
                }

                // This callback does not compare generations. It always resets the refresh layout
                // and the load-more state before showing the error.
                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                    loadMoreModule?.isEnableLoadMore = true
                    loadMoreModule?.loadMoreFail()
                        // Pressing OK in the error dialog finishes this activity, so a failed
                        // query closes the screen.
                        MessageDialog(ActivityUtils.getTopActivity(),"查询失败",errMsg,object : BaseDialog.OnOkClickListener{
                            override fun onOkClick() {
                                finish()
                            }
                        }).show()

                }
            })

    }
}

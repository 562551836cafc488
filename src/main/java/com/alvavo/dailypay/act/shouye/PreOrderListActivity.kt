/*
 * Loads pre-authorization orders from the server and shows them as one flat, typed row list in a
 * RecyclerView, with a title above it that changes as the list scrolls. initView wires the header,
 * the filter button, pull-to-refresh, item clicks and the scroll listener, then runs the first
 * initData. The filter screen returns a ScreeModel through onActivityResult, which reruns
 * initData. initData builds the request from that filter, or from today's date when there is none.
 * On success it rebuilds mData as a summary row, then each group's header row, that group's order
 * rows and the dividers between them.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.PreOrderListAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.ScreeModel
import com.alvavo.dailypay.bean.json.ArgPreOrderList
import com.alvavo.dailypay.bean.json.OrderOutputModels
import com.alvavo.dailypay.bean.json.ResultPreAuthOrderList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class PreOrderListActivity : BaseActivity() {

    var myAdapter: PreOrderListAdapter? = null
    /**
     * The list is replaced rather than cleared on each initData. The scroll listener indexes it by
     * adapter position, so it must stay the same list that was last passed to setList.
     */
    var mData: MutableList<OrderOutputModels> = ArrayList()
    /**
     * Null means no filter is active. It is set only from onActivityResult and is sent to the
     * filter screen so that screen can show the current choice.
     */
    private var screeModel: ScreeModel? = null
    private var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * Read once when the activity is created, so the default "today" query keeps this day even if
     * the screen stays open past midnight.
     */
    private var currentdate = Date(System.currentTimeMillis())
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun initView() {
        setContentView(this, R.layout.activity_pre_order_list_new, null)
        setHeaderTitleText("预授权订单")
        setHeaderMoreText("筛选")
        findViewById<TextView>(R.id.tv_slide_title).text = simpleDateFormat.format(currentdate)

        setOnMoreClickListener {
            val intent = Intent(this, TransactionScreeActivity::class.java)
            intent.putExtra("screeData", screeModel)
            intent.putExtra("Activity", "PreOrderListActivity")
            // Request code 20 is matched in onActivityResult, together with result code 30.
            startActivityForResult(intent, 20)
        }

        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = linearLayoutManager
        myAdapter = PreOrderListAdapter(null)
        myAdapter?.animationEnable = true

        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener { initData() }

        // Only type 1 rows, which are real orders, open the detail screen. Summary (5), group
        // header (0/6) and divider (2) rows ignore clicks.
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            if ((adapter.data[position] as OrderOutputModels).type == 1) {
                val intent = Intent(this@PreOrderListActivity, PreOrderDetailActivity::class.java)
                intent.putExtra("PreOrderId", (adapter.data[position] as OrderOutputModels).payFuiouTradeNo)
                startActivity(intent)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter

        findViewById<RecyclerView>(R.id.recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Position 0 is always the summary row, so the title there shows the filter range
                // or today. Any other row shows its groupData. Order and divider rows copy
                // groupData from their group, so the title follows the group being scrolled
                // through.
                if (mData.isNotEmpty()) {
                    val findFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                    val pos = mData[findFirstVisibleItemPosition]
                    if (findFirstVisibleItemPosition == 0) {
                        if (screeModel != null) {
                            findViewById<TextView>(R.id.tv_slide_title).text = "${screeModel!!.startTime}至${screeModel!!.endTime}"
                        } else {
                            findViewById<TextView>(R.id.tv_slide_title).text = simpleDateFormat.format(currentdate)
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_slide_title).text = pos?.groupData
                    }
                }
            }
        })
        initData()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 30 && requestCode == 20) {
            // The returned filter replaces the old one entirely before the reload.
            screeModel = data!!.getSerializableExtra("screeData") as ScreeModel
            initData()
            // This runs after initData has set the shortened date title, so the full start and end
            // strings are what stay on screen.
            findViewById<TextView>(R.id.tv_slide_title).text = "${screeModel!!.startTime}至${screeModel!!.endTime}"
        }
    }

    private fun initData() {
        showLoading()
        mData = ArrayList()
        val order = ArgPreOrderList()
        // With no filter, the query covers the whole current day, from "yyyy-MM-dd 00:00:00" to
        // "yyyy-MM-dd 23:59:59".
        if (ObjectUtils.isEmpty(screeModel)) { // 默认查询当天订单
            findViewById<TextView>(R.id.tv_slide_title).text = simpleDateFormat.format(currentdate)
            order.startTime = "${simpleDateFormat.format(currentdate)} 00:00:00"
            order.endTime = "${simpleDateFormat.format(currentdate)} 23:59:59"
        } else {
            findViewById<TextView>(R.id.tv_slide_title).text =
                "${screeModel?.startTime!!.substring(0, 10)}至${screeModel?.endTime!!.substring(0, 10)}"
            order.preAuthPayMethod = screeModel!!.payType
            order.preAuthOrderState = screeModel!!.payState
            order.startTime = screeModel!!.startTime
            order.endTime = screeModel!!.endTime
            order.orderAmountMin = screeModel!!.minMoney
            order.orderAmountMax = screeModel!!.maxMoney
            // "-1" stands for all stores or all cashiers; in that case the field is left unset so
            // no narrowing is sent.
            if ("-1" != screeModel!!.storeId) order.storesId = screeModel!!.storeId
            if ("-1" != screeModel!!.cashId) order.casherId = screeModel!!.cashId
        }
        // The logged-in cashier id is sent whether or not a filter is active.
        order.loginCasherId = UserProperties.getInstance().cashId

        OkGoUtils.getInstance().postNoGateWay(this@PreOrderListActivity, Gson().toJson(order), "/api/preauthorder/preauthorderlistInfofordragonfly", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                val bean = Gson().fromJson(serverRetData, ResultPreAuthOrderList::class.java)
                if (bean.orderListOutputModels != null && bean.orderListOutputModels.isNotEmpty() && bean.orderListOutputModels.isNotEmpty()) {

                    findViewById<TextView>(R.id.tv_slide_title).visibility = View.VISIBLE
                    // The summary row fills preCount, cancleCount and completeCount from the
                    // statistics whose state is 1, 2 or 3. Other states are ignored, and a
                    // repeated state keeps the last count.
                    val orderOutputModels = OrderOutputModels()
                    for (item in bean.tradeStatisticsOutputModels) {
                        when (item!!.preAuthOrderState) {
                            1 -> {
                                orderOutputModels.preCount = item.count
                            }
                            2 -> {
                                orderOutputModels.cancleCount = item.count
                            }
                            3 -> {
                                orderOutputModels.completeCount = item.count
                            }
                        }
                    }
                    orderOutputModels.type = 5
                    mData.add(orderOutputModels)

                    // Example: two groups, the first with 3 orders and the second with 1, give 9
                    // rows. These are the summary, header(0), order, divider, order, divider,
                    // order, header(0), order. A single group gets header type 6 instead of 0.
                    bean.orderListOutputModels.forEachIndexed { _, it ->
                        if (bean.orderListOutputModels.size == 1) {
                            it.type = 6
                        } else {
                            it.type = 0
                        }
                        mData.add(it)
                        val orderOutputModels = it.preAuthOrderListOutputModels
                        if (orderOutputModels != null) {
                            orderOutputModels.forEachIndexed { index, everyList ->
                                everyList.type = 1
                                everyList.groupData = it.groupData
                                mData.add(everyList)
                                // Dividers go only between orders, so the last order of a group
                                // has none after it.
                                if (index < orderOutputModels.size - 1) {
                                    val cutList = OrderOutputModels()
                                    cutList.type = 2
                                    cutList.groupData = it.groupData
                                    mData.add(cutList)
                                }
                            }
                        }
                    }
                } else {
                    // An empty result hides the sliding title and shows the empty layout; mData
                    // then holds no rows.
                    findViewById<TextView>(R.id.tv_slide_title).visibility = View.GONE
                    myAdapter?.setList(mData)
                    myAdapter?.setEmptyView(R.layout.empty_normal)
                }

                myAdapter?.setList(mData)

                // Ends the pull-to-refresh animation whether the load began from a pull, a filter
                // or initView.
                findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                // The dialog is shown on the top activity, and pressing OK closes this screen
                // rather than retrying.
                MessageDialog(ActivityUtils.getTopActivity(), "查询失败", errMsg, object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        finish()
                    }
                }).show()
            }
        })
    }
}

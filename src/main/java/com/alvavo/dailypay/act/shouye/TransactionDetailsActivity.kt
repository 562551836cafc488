/*
 * Shows a transaction list grouped by day, with totals, fetched by posting a filter to
 * "/api/bankorderv2/getlist". initView applies the immersive status bar, sets the layout, reads an
 * optional ScreeModel filter from the launching intent and hands off to initview. initview wires
 * the header, the adapter, pull-to-refresh and load-more, then calls refresh. refresh resets
 * paging before initData, which builds an ArgOrderList from screeModel, posts it, and in the
 * callback flattens each day group into one header row (itemType 1) followed by its order rows
 * (itemType 2). The filter screen replaces screeModel through onActivityResult, which triggers
 * another refresh.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.TransactionListAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.ScreeModel
import com.alvavo.dailypay.bean.json.ArgOrderList
import com.alvavo.dailypay.bean.json.OrderDataChildBean
import com.alvavo.dailypay.bean.json.ResultOrderList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TransactionDetailsActivity : BaseActivity() {
    /**
     * Not sent to the server; it only decides whether a response replaces the list (value 1) or is
     * appended to it. It is incremented after each non-empty response.
     */
    private var mNextRequestPage = 1
    /**
     * Only compared with the flattened row count at the end of a response; below this size
     * load-more is marked as finished.
     */
    private val mPageSize = 100000

    private var myAdapter: TransactionListAdapter? = null
    private var loadMoreModule: BaseLoadMoreModule? = null
    /**
     * The current filter; null means no filter screen result has been received, and initData then
     * asks for the default net view.
     */
    private var screeModel: ScreeModel? = null
    /**
     * Holds the header row of the group being flattened, so that each child row can copy its time
     * and content.
     */
    private var modle: OrderDataChildBean = OrderDataChildBean()
    override fun initView() {
        setTitleViewVisiable(View.GONE)
        //设置沉浸式
        this.let {
            ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark, 0.0f)
                .titleBar(R.id.rlTop_child)
                .statusBarDarkFont(true, 0.2f)
                .init()
        }

        setContentView(this@TransactionDetailsActivity, R.layout.activity_transactiondetail, null)


        // Blankj's ObjectUtils.isEmpty returns true for null, so screeModel is left null when no
        // filter was passed.
        if (!ObjectUtils.isEmpty(intent.getSerializableExtra("screeData"))) {
            screeModel = intent.getSerializableExtra("screeData") as ScreeModel
        }

        initview()
    }

    private fun initview() {
        // The digits and colons in these patterns are not pattern letters, so they print
        // literally; the labels show today's date with a fixed 00:00:00 start and 23:59:59 end
        // until a filtered response replaces them.
        val data = Date(System.currentTimeMillis())
        var sdf = SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.CHINA)
        findViewById<TextView>(R.id.tvStarttime).text = sdf.format(data)
        sdf = SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.CHINA)
        findViewById<TextView>(R.id.tvEntime).text = sdf.format(data)


        findViewById<ImageView>(R.id.ivBack_child).setOnClickListener {
            finish()
        }
        // When launched with the "Activity" extra equal to "StoreCountActivity", the filter button
        // is hidden and screeModel can only come from the intent.
        if (ObjectUtils.equals("StoreCountActivity", intent.getStringExtra("Activity"))) {
            findViewById<TextView>(R.id.tvTitle_child).text = "明细"
            findViewById<TextView>(R.id.tvMore_child).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvMore_child).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvMore_child).text = "筛选"
            findViewById<TextView>(R.id.tvTitle_child).text = "交易流水"
            findViewById<TextView>(R.id.tvMore_child).setOnClickListener {
                if (NoFastClickUtils.isAllowClick()) {
                    val intent =
                        Intent(this@TransactionDetailsActivity, TransactionScreeActivity::class.java)
                    intent.putExtra("screeData", screeModel)
                    // Request code 20 is matched together with result code 30 in onActivityResult;
                    // any other result code leaves the current filter unchanged.
                    startActivityForResult(intent, 20)
                }
            }
        }

        // Dismissed only in the onResponse and onFail callbacks of initData.
        showLoading()
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(this@TransactionDetailsActivity)
        //初始化适配器
        myAdapter = TransactionListAdapter()
        // Only itemType 2 rows react to clicks; the day header rows built in initData have
        // itemType 1 and fall through the when.
        myAdapter!!.setOnItemClickListener { adapter, _, pos ->
            val bean = adapter!!.data[pos] as OrderDataChildBean
            val fromActivity = intent.getStringExtra("Activity")
            when (bean.itemType) {
                2 -> {
                    // State "7" opens the refund result screen. Every other state opens the order
                    // detail screen, which also receives the merchant id and the caller's
                    // "Activity" extra.
                    if (ObjectUtils.equals(bean.state, "7")) {
                        val intent = Intent(
                            this@TransactionDetailsActivity,
                            RefundSuccesActivity::class.java
                        )
                        intent.putExtra("OutTradeNo", bean.out_trade_no)
                        intent.putExtra("payType", bean.order_type)
                        intent.putExtra("RefundTime", bean.pay_time)
                        startActivity(intent)
                    } else {
                        val intent = Intent(
                            this@TransactionDetailsActivity,
                            OrderDetailActivity::class.java
                        )
                        intent.putExtra("OutTradeNo", bean.out_trade_no)
                        intent.putExtra("MerchantId", UserProperties.getInstance().merchantId)
                        intent.putExtra("OrderType", bean.order_type)
                        intent.putExtra("PayTime", bean.pay_time)
                        intent.putExtra("Activity", fromActivity)
                        startActivity(intent)
                    }
                }
            }
        }
        myAdapter!!.animationEnable = true
        // The same module is shared by refresh and initData, which toggle and finish it; initview
        // must set it before refresh runs, because both use it with !!.
        loadMoreModule = myAdapter!!.loadMoreModule
        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setOnRefreshListener {
            refresh()
        }
        loadMoreModule!!.setOnLoadMoreListener {
            initData()
        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        // Triggers the first load. The scroll listener below is attached only after this call, but
        // the request completes asynchronously.
        refresh()

        findViewById<RecyclerView>(R.id.recyclerview).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Copies the time and content of the first visible row into the pinned date and
                // summary labels. Child rows carry their header's values, so the labels show the
                // day group that is currently at the top.
                val layoutManager =
                    findViewById<RecyclerView>(R.id.recyclerview).layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // Stops on an empty list, where indexing data would throw.
                if (myAdapter?.data == null || myAdapter!!.data.isEmpty()) return
                if (myAdapter?.data != null && myAdapter!!.data!!.isEmpty()) return
                val bean = myAdapter!!.data!![firstVisibleItemPosition]
                findViewById<TextView>(R.id.tvTranDate).text = bean.time
                findViewById<TextView>(R.id.tvTranInfo).text = bean.content
            }
        })

        findViewById<ImageView>(R.id.iv_money_quetion).setOnClickListener {
            showDialog()
        }
        findViewById<ImageView>(R.id.iv_count_quetion).setOnClickListener {
            val activity = ActivityUtils.getTopActivity()
            // Explains that the trade count equals receipts plus refunds.
            MessageDialog(activity, "交易笔数", "所有发生交易的笔数，交易笔数 = 收款笔数 + 退款笔数", null).show()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match; the result intent is then expected to hold a ScreeModel under
        // "screeData".
        if (resultCode == 30 && requestCode == 20) {
            screeModel = data!!.getSerializableExtra("screeData") as ScreeModel
            refresh()
        }
    }

    private fun refresh() {
        // Load-more is switched off while page 1 is requested, so its listener cannot start a
        // second initData at the same time; it is switched back on only after a non-empty
        // response.
        loadMoreModule!!.isEnableLoadMore = false
        mNextRequestPage = 1
        initData()
    }

    private fun initData() {
        val argOrderList = ArgOrderList()
        // Without a filter the request carries only login_cashid, and the titles describe net
        // receipts and total trade count.
        if (screeModel == null) {
            findViewById<TextView>(R.id.tv_todaymoney_title).text = "净收款金额(元)"
            findViewById<TextView>(R.id.tv_todaycount_title).text = "交易笔数(笔)"
        } else {

            // The payState codes select the same three views throughout: "7" shows refunds, "10"
            // shows receipts, and anything else shows net amounts. The titles here, the group
            // header text and the totals below must follow the same mapping.
            when (screeModel?.payState) {
                "7" -> {
                    findViewById<ImageView>(R.id.iv_money_quetion).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_count_quetion).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_todaymoney_title).text = "实退金额(元)"
                    findViewById<TextView>(R.id.tv_todaycount_title).text = "退款笔数(笔)"
                }
                "10" -> {
                    findViewById<ImageView>(R.id.iv_money_quetion).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_count_quetion).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_todaymoney_title).text = "实收金额(元)"
                    findViewById<TextView>(R.id.tv_todaycount_title).text = "收款笔数(笔)"
                }
                else -> {
                    findViewById<ImageView>(R.id.iv_money_quetion).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_count_quetion).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_todaymoney_title).text = "净收款金额(元)"
                    findViewById<TextView>(R.id.tv_todaycount_title).text = "交易笔数(笔)"
                }

            }

            argOrderList.cash_id = screeModel?.cashId
            argOrderList.stores_id = screeModel?.storeId
            argOrderList.order_type = screeModel?.payType
            argOrderList.state = screeModel?.payState
            argOrderList.pay_start_money = screeModel?.minMoney
            argOrderList.pay_end_money = screeModel?.maxMoney
            argOrderList.pay_start_time = screeModel?.startTime
            argOrderList.pay_end_time = screeModel?.endTime
        }
        // Set on every request, filtered or not.
        argOrderList.login_cashid = UserProperties.getInstance().cashId

        OkGoUtils.getInstance().postNoGateWay(
            this@TransactionDetailsActivity,
            Gson().toJson(argOrderList),
            "/api/bankorderv2/getlist",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    // With a filter, the date labels show the filter's range; otherwise they keep
                    // today's values from initview.
                    if (screeModel != null) {
                        findViewById<TextView>(R.id.tvStarttime).text = screeModel?.startTime
                        findViewById<TextView>(R.id.tvEntime).text = screeModel?.endTime
                    }
                    dismissLoading()
                    try {
                        val resultOrderList: ResultOrderList =
                            Gson().fromJson(serverRetData, ResultOrderList::class.java)
                        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(true)
                        dismissLoading()
                        // An empty or missing group list on page 1 hides the summary toolbar,
                        // shows the empty layout and clears old rows. On later pages it only ends
                        // load-more and leaves the list as it is.
                        if (resultOrderList.orderDataFather == null || resultOrderList.orderDataFather!!.isEmpty()) {
                            if (mNextRequestPage == 1) {
                                findViewById<CollapsingToolbarLayout>(R.id.toolbarlayout_title).visibility =
                                    View.GONE
                                myAdapter!!.setEmptyView(R.layout.empty_normal)
                                myAdapter!!.setList(null)
                            }
                            loadMoreModule!!.loadMoreEnd(false)
                        } else {
                            findViewById<CollapsingToolbarLayout>(R.id.toolbarlayout_title).visibility =
                                View.VISIBLE
                            val data: MutableList<OrderDataChildBean> = mutableListOf()

                            // Each group adds its header first and then its children in server
                            // order. For example, groups A (2 orders) and B (1 order) give [hA,
                            // a1, a2, hB, b1].
                            for (orderDataFatherBean in resultOrderList.orderDataFather!!) {
                                modle = OrderDataChildBean()
                                modle.itemType = 1
                                modle.time = orderDataFatherBean.time
                                // The header text uses the count and amount fields that match
                                // payState; with no filter, the net fields are used.
                                if (screeModel == null) {
                                    modle.content =
                                        "共" + orderDataFatherBean.orderNumChild
                                            .toString() + "笔" + "  " + "净收款金额" + orderDataFatherBean.orderFeeChild + "元"
                                } else {
                                    when (screeModel!!.payState) {
                                        "7" -> {
                                            modle.content =
                                                "共" + orderDataFatherBean.orderRefundNumChild
                                                    .toString() + "笔" + "  " + "实退金额" + orderDataFatherBean.orderRefundFeeChild + "元"
                                        }
                                        "10" -> {
                                            modle.content =
                                                "共" + orderDataFatherBean.orderReceiptNumChild
                                                    .toString() + "笔" + "  " + "实收金额" + orderDataFatherBean.orderReceipFeeChild + "元"
                                        }
                                        else -> {
                                            modle.content =
                                                "共" + orderDataFatherBean.orderNumChild
                                                    .toString() + "笔" + "  " + "净收款金额" + orderDataFatherBean.orderFeeChild + "元"
                                        }

                                    }


                                }
                                data.add(modle)
                                val children = orderDataFatherBean.orderDataChild
                                if (children != null) {
                                    // Children are typed 2 and given the header's time and
                                    // content, so the click handler and the scroll listener can
                                    // treat them uniformly.
                                    for (orderDataChildBean in children) {
                                        orderDataChildBean.itemType = 2
                                        orderDataChildBean.time = modle.time
                                        orderDataChildBean.content = modle.content
                                        data.add(orderDataChildBean)
                                    }
                                }

                            }
                            // Drops the first row, which is always a header because every group
                            // starts with one and the list is non-empty here. In the example, [hA,
                            // a1, a2, hB, b1] becomes [a1, a2, hB, b1], and group A's date then
                            // appears only through the pinned labels filled by the scroll
                            // listener. On an appended page, that page's first header is dropped
                            // in the same way.
                            data.removeAt(0)
                            loadMoreModule!!.isEnableLoadMore = true
                            if (mNextRequestPage == 1) {
                                // Page 1 replaces the list, so a refresh discards rows from
                                // earlier pages; later pages are appended.
                                myAdapter!!.setList(data)
                            } else {
                                myAdapter!!.addData(data)
                            }
                            // With 4 rows from the example, 4 < 100000, so loadMoreEnd is called
                            // and no further page is requested; any realistic response ends
                            // loading here.
                            if (data.size < mPageSize) {
                                loadMoreModule!!.loadMoreEnd(false)
                            } else {
                                loadMoreModule!!.loadMoreComplete()
                            }
                            mNextRequestPage++
                        }


                        // The totals use the same payState mapping as the titles, so the amount
                        // and the count match the labels set at the start of initData.
                        if (screeModel == null) {
                            findViewById<TextView>(R.id.tvTodayAmount).text =
                                "￥" + resultOrderList.orderFee
                            findViewById<TextView>(R.id.tvTodayCount).text =
                                resultOrderList.orderNum
                        } else {
                            when (screeModel!!.payState) {
                                "7" -> {
                                    findViewById<TextView>(R.id.tvTodayAmount).text =
                                        "￥" + resultOrderList.refundFee
                                    findViewById<TextView>(R.id.tvTodayCount).text =
                                        resultOrderList.refundNum
                                }
                                "10" -> {
                                    findViewById<TextView>(R.id.tvTodayAmount).text =
                                        "￥" + resultOrderList.receiptFee
                                    findViewById<TextView>(R.id.tvTodayCount).text =
                                        resultOrderList.receiptNum
                                }
                                else -> {
                                    findViewById<TextView>(R.id.tvTodayAmount).text =
                                        "￥" + resultOrderList.orderFee
                                    findViewById<TextView>(R.id.tvTodayCount).text =
                                        resultOrderList.orderNum
                                }
                            }

                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                        loadMoreModule!!.loadMoreFail()
                        val activity = ActivityUtils.getTopActivity()
                        MessageDialog(activity, "提示", "数据解析失败", null).show()
                    }
                }

                // Network or server failure: the indicators are stopped the same way as after a
                // parse failure, and the message from OkGoUtils is shown as it is.
                override fun onFail(errMsg: String) {
                    dismissLoading()
                    findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                    loadMoreModule!!.loadMoreFail()
                    val activity = ActivityUtils.getTopActivity()
                    MessageDialog(activity, "提示", errMsg, null).show()
                }
            })
    }

    /**
     * Shows the formula for the amount currently displayed, using the same payState mapping as
     * initData.
     */
    private fun showDialog() {
        if (screeModel == null) {
            val activity = ActivityUtils.getTopActivity()
            MessageDialog(
                activity,
                "净收款金额",
                "实际净收款金额，净收款金额 = 实收金额 - 实退金额",
                null
            ).show()
        } else {
            val activity = ActivityUtils.getTopActivity()
            var title = "净收款金额"
            // Codes other than "7" and "10" keep the net title and the net formula set just above.
            when (screeModel!!.payState) {
                "7" -> {
                    title = "实退金额"
                }
                "10" -> {
                    title = "实收金额"
                }
            }
            var content = "实际净收款金额，净收款金额 = 实收金额 - 实退金额"
            when (screeModel!!.payState) {
                "7" -> {
                    content = "实退金额 = 退款金额 - 优惠金额（退款）"
                }
                "10" -> {
                    content = "实收金额 = 订单金额 - 优惠金额"
                }
            }
            MessageDialog(activity, title, content, null).show()
        }
    }

}

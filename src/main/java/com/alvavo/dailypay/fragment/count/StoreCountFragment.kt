/*
 * Shows per-store transaction totals for a chosen time range and pay state. It posts the current
 * filter to a server summary endpoint and fills a header total plus a list of stores from the
 * reply. `initView` registers on EventBus, builds the views and a default filter for the current
 * day, then loads once. A `StoreScreeEvent` from the filter screen replaces `screeModel`, relabels
 * the headings, clears the totals and reloads. `screeModel` is the one piece of shared state:
 * request building, the help dialogs, item taps and the filter screen all read it.
 */
package com.alvavo.dailypay.fragment.count

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.shouye.StoreAndCashierCountScreeActivity
import com.alvavo.dailypay.act.shouye.TransactionDetailsActivity
import com.alvavo.dailypay.adapter.StoreCountsAdapter
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.bean.ScreeModel
import com.alvavo.dailypay.bean.json.ArgStoreCountList
import com.alvavo.dailypay.bean.json.ResultStoreCountList
import com.alvavo.dailypay.bean.json.StoresListBean
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.LoadingDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.event.StoreScreeEvent
import com.alvavo.dailypay.utils.OkGoUtils
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StoreCountFragment : BaseFragment() {
    companion object {
        fun getInstance(): StoreCountFragment {
            return StoreCountFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fr_store_cash_count

    override fun lazyLoad() {}
    /**
     * Pairs with the `register` call in `initView`, so each view creation registers once and each
     * destruction unregisters once. Without this, a recreated view would register the same
     * fragment twice, and EventBus rejects a second registration.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
    private var storeCountAdapter: StoreCountsAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the store list from the most recent successful response; it is replaced on every load.
     */
    private var storesList: ArrayList<StoresListBean>? = null
    /**
     * Records whether the filter had no store chosen before an item tap, so the tap's temporary
     * `storeId` can be reset afterwards.
     */
    private var isClearClickId: Boolean = false

    /**
     * Current filter. It is null only until `init` sets it, and `onEvent` replaces it wholesale.
     */
    private var screeModel: ScreeModel? = null
    override fun initView() {
        // Registration comes before the first load so that filter events sent while this view
        // exists reach `onEvent`.
        EventBus.getDefault().register(this)
        init()
        initData(false)
    }

    private fun init() {
        requireView().findViewById<TextView>(R.id.tv_data_selete).setOnClickListener {
            startActivity(Intent(activity, StoreAndCashierCountScreeActivity::class.java).apply {
                // Hands the current filter to the filter screen along with the type "store". Any
                // change comes back through `onEvent`, not through a result.
                putExtra("screeData", screeModel as Serializable?)
                putExtra("Type", "store")
            })
        }
        // Default filter covers today. The date part is the text before the first space of
        // `TimeUtils.getNowString()`: for a now string "D T", start becomes "D 00:00:00" and end
        // becomes "D 23:59:59".
        screeModel = ScreeModel()
        screeModel!!.payState = "-1"
        screeModel!!.startTime =
            "${TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]} 00:00:00"
        screeModel!!.endTime =
            "${TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]} 23:59:59"
        // The time label repeats the same date split, so on first show it matches `startTime` ~
        // `endTime`.
        requireView().findViewById<TextView>(R.id.tv_select_time).text = "${
            TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        } 00:00:00 ~ ${
            TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        } 23:59:59"
        requireView().findViewById<TextView>(R.id.tvStoreNameTitle).text = "门店名称"
        loadingDialog = LoadingDialog(activity!!, "加载中...")
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(activity)
        storeCountAdapter = StoreCountsAdapter(R.layout.home_store_count_list_item)
        storeCountAdapter!!.animationEnable = true
        storeCountAdapter!!.setOnItemClickListener { adapter, _, i ->
            if (ObjectUtils.isEmpty(screeModel)) {
                screeModel = ScreeModel()
            }
            //清空storeId，否则再次查询还是以该storeid查询条件
            isClearClickId =
                screeModel!!.storeId == null || screeModel!!.storeId!!.length == 0 || screeModel!!.storeId == "-1"
            // The tapped row's store is written into the shared filter so the detail screen
            // queries only that store.
            screeModel!!.storeId = (adapter.getItem(i) as StoresListBean).storeID
            startActivity(Intent(activity, TransactionDetailsActivity::class.java).apply {
                putExtra("screeData", screeModel as Serializable?)
                putExtra("Activity", "StoreCountActivity")
            })
            // Puts "-1" back only when no store was chosen before the tap. If a store was already
            // chosen, the tapped item's id stays in `screeModel` afterwards.
            if (isClearClickId) {
                screeModel!!.storeId = "-1"
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = storeCountAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setPrimaryColorsId(R.color.count_refrash_header,
                android.R.color.white)
        // Pull-to-refresh reloads with `isRefresh` true, which skips the loading dialog because
        // the refresh header is already showing.
        requireView().findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setOnRefreshListener { initData(true) }
        requireView().findViewById<ImageView>(R.id.iv_money_quetion).setOnClickListener { showDialog() }
        requireView().findViewById<ImageView>(R.id.iv_count_quetion).setOnClickListener {
            MessageDialog(
                ActivityUtils.getTopActivity(), "交易笔数", "所有发生交易的笔数，交易笔数 = 收款笔数 + 退款笔数", null
            ).show()
        }
    }

    /**
     * 对话弹窗
     */
    private fun showDialog() {
        // The outer `when` picks the dialog title and the inner one picks the body. Both branch on
        // `payState`, so title and formula always match: "7" gives the refund title and formula,
        // "10" gives the receipt ones, and any other value gives the net-amount text.
        val activity = ActivityUtils.getTopActivity()
        when (screeModel!!.payState) {
            "7" -> {
                MessageDialog(
                    activity,
                    "实退金额",
                    when (screeModel!!.payState) {
                        "7" -> "实退金额 = 退款金额 - 优惠金额（退款）"
                        "10" -> "实收金额 = 订单金额 - 优惠金额"
                        else -> "实际净收款金额，净收款金额 = 实收金额 - 实退金额"
                    },
                    null
                ).show()
            }

            "10" -> {
                MessageDialog(
                    activity,
                    "实收金额",
                    when (screeModel!!.payState) {
                        "7" -> "实退金额 = 退款金额 - 优惠金额（退款）"
                        "10" -> "实收金额 = 订单金额 - 优惠金额"
                        else -> "实际净收款金额，净收款金额 = 实收金额 - 实退金额"
                    },
                    null
                ).show()
            }

            else -> {
                MessageDialog(
                    activity,
                    "净收款金额",
                    when (screeModel!!.payState) {
                        "7" -> "实退金额 = 退款金额 - 优惠金额（退款）"
                        "10" -> "实收金额 = 订单金额 - 优惠金额"
                        else -> "实际净收款金额，净收款金额 = 实收金额 - 实退金额"
                    },
                    null
                ).show()
            }
        }
    }

    private fun initData(isRefresh: Boolean) {
        // A full-screen loading dialog appears only for first loads and filter changes. A refresh
        // relies on the pull header instead.
        if (!isRefresh) loadingDialog!!.show()
        val arg = ArgStoreCountList()
        // Every filter field is copied as is, so fields left null in `screeModel` go into the
        // request as null.
        arg.search_store_id = screeModel?.storeId
        arg.pay_order_state = screeModel?.payState
        arg.pay_order_type = screeModel?.payType
        arg.pay_start_time = screeModel?.startTime
        arg.pay_end_time = screeModel?.endTime
        arg.cash_id = UserProperties.getInstance().cashId
        // Sends the request as a JSON body to the store summary path. The result arrives in one of
        // the two callbacks below.
        OkGoUtils.getInstance().postNoGateWay(activity,
            Gson().toJson(arg),
            "/api/bankorderv2/storesummary",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    // Dismisses unconditionally, which also covers refresh loads where the dialog
                    // was never shown.
                    loadingDialog!!.dismiss()
                    // The refresh is marked successful before parsing. If parsing fails, the catch
                    // block calls `finishRefresh(false)` afterwards.
                    requireView().findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(true)
                    try {
                        // Only `JsonSyntaxException` is caught below. Any other exception thrown
                        // while filling the views leaves this callback uncaught.
                        val data = Gson().fromJson(serverRetData, ResultStoreCountList::class.java)
                        storesList = data.storesList
                        // An empty or missing list clears the rows and returns early, leaving the
                        // totals from the previous load on screen. After a filter event the totals
                        // stay blank.
                        if (ObjectUtils.isEmpty(storesList)) {
                            storeCountAdapter?.setList(ArrayList<StoresListBean>())
                            return
                        }
                        // Picks which totals fill the header, matching the labels `onEvent` set.
                        // "10" uses the receipt fields, "7" the refund fields, and any other value
                        // the order fields. For example, a `refundFee` of 12.5 under "7" shows as
                        // "￥12.50".
                        when (screeModel!!.payState) {
                            "10" -> {
                                requireView().findViewById<TextView>(R.id.tvTodayAmount).text =
                                    "￥" + String.format("%.2f", data.receiptFee)
                                requireView().findViewById<TextView>(R.id.tvTodayCount).text = data.receiptNum
                            }

                            "7" -> {    //退款
                                requireView().findViewById<TextView>(R.id.tvTodayAmount).text =
                                    "￥" + String.format("%.2f", data.refundFee)
                                requireView().findViewById<TextView>(R.id.tvTodayCount).text = data.refundNum
                            }

                            else -> {
                                requireView().findViewById<TextView>(R.id.tvTodayAmount).text =
                                    "￥" + String.format("%.2f", data.orderFee)
                                requireView().findViewById<TextView>(R.id.tvTodayCount).text = data.orderNum
                            }
                        }
                        //给列表的标识状态
                        for (item in storesList!!) {
                            item.state = screeModel!!.payState
                        }
                        storeCountAdapter?.setList(storesList!!)
                        // The footer is added only when none exists. Without this check, each
                        // reload would append another empty footer.
                        if (storeCountAdapter != null && storeCountAdapter!!.footerLayoutCount == 0) {
                            storeCountAdapter?.addFooterView(
                                layoutInflater.inflate(
                                    R.layout.empty_footer,
                                    requireView().findViewById<RecyclerView>(R.id.recyclerview).parent as ViewGroup,
                                    false
                                )
                            )
                        }
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        requireView().findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                        MessageDialog(
                            ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null
                        ).show()
                    }
                }

                // On failure the old list and totals stay as they were. Only the refresh indicator
                // is closed with `false` and the error text is shown.
                override fun onFail(errMsg: String) {
                    loadingDialog!!.dismiss()
                    requireView().findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                    MessageDialog(
                        ActivityUtils.getTopActivity(), "提示", errMsg, null
                    ).show()
                }
            })
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread. The view updates below
     * therefore need the event to be posted from the main thread while this view exists.
     */
    @Subscribe
    fun onEvent(event: StoreScreeEvent) {
        // `event.mScreeModel` must be non-null, because every branch below dereferences it with
        // `!!`.
        screeModel = event.mScreeModel
        // Relabels the column and header titles to match the totals that `initData` will choose
        // for the same `payState`. The count help icon is shown only in the default branch, where
        // the count is the total of both kinds.
        when (screeModel!!.payState) {
            "10" -> {
                requireView().findViewById<ImageView>(R.id.iv_money_quetion).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_count_quetion).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_list_money).text = "实收金额"
                requireView().findViewById<TextView>(R.id.tv_list_count).text = "收款笔数"
                requireView().findViewById<TextView>(R.id.tv_money_content).text = "实收金额"
                requireView().findViewById<TextView>(R.id.tv_count_content).text = "收款笔数"
            }

            "7" -> {
                requireView().findViewById<ImageView>(R.id.iv_money_quetion).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_count_quetion).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_list_money).text = "实退金额"
                requireView().findViewById<TextView>(R.id.tv_list_count).text = "退款笔数"
                requireView().findViewById<TextView>(R.id.tv_money_content).text = "实退金额"
                requireView().findViewById<TextView>(R.id.tv_count_content).text = "退款笔数"
            }

            else -> {
                requireView().findViewById<ImageView>(R.id.iv_money_quetion).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_count_quetion).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_list_money).text = "净收款金额"
                requireView().findViewById<TextView>(R.id.tv_list_count).text = "交易笔数"
                requireView().findViewById<TextView>(R.id.tv_money_content).text = "净收款金额"
                requireView().findViewById<TextView>(R.id.tv_count_content).text = "交易笔数"
            }
        }
        // Clears the previous totals so figures from the old filter never sit under the new labels
        // while the reload runs.
        requireView().findViewById<TextView>(R.id.tvTodayAmount).text = ""
        requireView().findViewById<TextView>(R.id.tvTodayCount).text = ""
        // The time label takes the range exactly as the filter screen supplied it.
        requireView().findViewById<TextView>(R.id.tv_select_time).text =
            screeModel!!.startTime + " ~ " + screeModel!!.endTime
        // Reloads with the loading dialog using the new filter; `initData` reads `screeModel`
        // again.
        initData(false)
    }

}

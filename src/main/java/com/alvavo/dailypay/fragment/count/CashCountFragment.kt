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
import com.alvavo.dailypay.adapter.CashCountsAdapter
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.ScreeModel
import com.alvavo.dailypay.bean.json.ArgStoreCountList
import com.alvavo.dailypay.bean.json.CashListCountBean
import com.alvavo.dailypay.bean.json.ResultCashCountList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.LoadingDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.event.CashScreeEvent
import com.alvavo.dailypay.utils.OkGoUtils
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Cashier summary tab, the cashier counterpart of StoreCountFragment: it holds the current filter
 * in screeModel, loads per-cashier totals for that filter, and reloads when a CashScreeEvent
 * arrives. It reuses the store tab's layouts.
 */
class CashCountFragment : BaseFragment() {
    companion object {
        fun getInstance(): CashCountFragment {
            return CashCountFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fr_store_cash_count

    override fun lazyLoad() {}
    private var cashCountAdapter: CashCountsAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    private var isClearClickId: Boolean = false

    private var screeModel: ScreeModel? = null
    override fun initView() {
        EventBus.getDefault().register(this)
        init()
        initData(false)
    }

    // Unregistered with the view, since onEvent writes to it.
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun init() {
        requireView().findViewById<TextView>(R.id.tv_data_selete).setOnClickListener {
            startActivity(Intent(activity, StoreAndCashierCountScreeActivity::class.java).apply {
                putExtra("screeData", screeModel as Serializable?)
                putExtra("Type", "cash")
            })
        }
        // Default filter: net amounts for all of today.
        val today = TimeUtils.getNowString().split(" ")[0]
        screeModel = ScreeModel()
        screeModel!!.payState = "-1"
        screeModel!!.startTime = "$today 00:00:00"
        screeModel!!.endTime = "$today 23:59:59"
        requireView().findViewById<TextView>(R.id.tv_select_time).text = "$today 00:00:00 ~ $today 23:59:59"
        requireView().findViewById<TextView>(R.id.tvStoreNameTitle).text = "收银员名称"
        loadingDialog = LoadingDialog(activity!!, "加载中...")
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(activity)
        cashCountAdapter = CashCountsAdapter(R.layout.home_store_count_list_item)
        cashCountAdapter!!.animationEnable = true
        cashCountAdapter!!.setOnItemClickListener { adapter, _, i ->
            if (ObjectUtils.isEmpty(screeModel)) {
                screeModel = ScreeModel()
            }
            // The tapped cashier's id is only for this detail query; an unfiltered cashier is
            // restored after the launch.
            isClearClickId =
                screeModel!!.cashId == null || screeModel!!.cashId!!.length == 0 || screeModel!!.cashId == "-1"
            screeModel!!.cashId = (adapter.getItem(i) as CashListCountBean).cashId
            startActivity(Intent(activity, TransactionDetailsActivity::class.java).apply {
                putExtra("screeData", screeModel as Serializable?)
                // The statistics-tab tag: fixed filter, no refund from the order.
                putExtra("Activity", "StoreCountActivity")
            })
            if (isClearClickId) {
                screeModel!!.cashId = "-1"
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = cashCountAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setPrimaryColorsId(R.color.count_refrash_header,
                android.R.color.white)
        requireView().findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setOnRefreshListener { initData(true) }
        requireView().findViewById<ImageView>(R.id.iv_money_quetion).setOnClickListener { showDialog() }
        requireView().findViewById<ImageView>(R.id.iv_count_quetion).setOnClickListener {
            MessageDialog(
                ActivityUtils.getTopActivity(), "交易笔数", "所有发生交易的笔数，交易笔数 = 收款笔数 + 退款笔数", null
            ).show()
        }
    }

    /**
     * 对话弹窗: the formula of the amount shown for the current payState.
     */
    private fun showDialog() {
        when (screeModel!!.payState) {
            "7" -> MessageDialog(ActivityUtils.getTopActivity(), "实退金额", "实退金额 = 退款金额 - 优惠金额（退款）", null).show()
            "10" -> MessageDialog(ActivityUtils.getTopActivity(), "实收金额", "实收金额 = 订单金额 - 优惠金额", null).show()
            else -> MessageDialog(ActivityUtils.getTopActivity(), "净收款金额", "实际净收款金额，净收款金额 = 实收金额 - 实退金额", null).show()
        }
    }

    private fun initData(isRefresh: Boolean) {
        if (!isRefresh) loadingDialog!!.show()
        val arg = ArgStoreCountList()
        arg.search_cash_id = screeModel?.cashId
        arg.search_store_id = screeModel?.storeId
        arg.pay_order_state = screeModel?.payState
        arg.pay_order_type = screeModel?.payType
        arg.pay_start_time = screeModel?.startTime
        arg.pay_end_time = screeModel?.endTime
        arg.cash_id = UserProperties.getInstance().cashId
        OkGoUtils.getInstance().postNoGateWay(activity,
            Gson().toJson(arg),
            Constant.cashDataList,
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    loadingDialog!!.dismiss()
                    requireView().findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(true)
                    try {
                        val data = Gson().fromJson(serverRetData, ResultCashCountList::class.java)
                        val cashList = data.cashList
                        if (ObjectUtils.isEmpty(cashList)) {
                            return
                        }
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
                        for (item in cashList) {
                            item.state = screeModel!!.payState
                        }
                        cashCountAdapter?.setList(cashList)
                        if (cashCountAdapter != null && cashCountAdapter!!.footerLayoutCount == 0) {
                            cashCountAdapter?.addFooterView(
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

                override fun onFail(errMsg: String) {
                    loadingDialog!!.dismiss()
                    requireView().findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                    MessageDialog(
                        ActivityUtils.getTopActivity(), "提示", errMsg, null
                    ).show()
                }
            })
    }

    @Subscribe
    fun onEvent(event: CashScreeEvent) {
        // The event replaces the whole filter; labels follow the new payState and the totals are
        // blanked until the reload answers.
        screeModel = event.mScreeModel
        val (money, count) = when (screeModel!!.payState) {
            "10" -> Pair("实收金额", "收款笔数")
            "7" -> Pair("实退金额", "退款笔数")
            else -> Pair("净收款金额", "交易笔数")
        }
        requireView().findViewById<ImageView>(R.id.iv_count_quetion).visibility =
            if (screeModel!!.payState == "10" || screeModel!!.payState == "7") View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_list_money).text = money
        requireView().findViewById<TextView>(R.id.tv_list_count).text = count
        requireView().findViewById<TextView>(R.id.tv_money_content).text = money
        requireView().findViewById<TextView>(R.id.tv_count_content).text = count
        requireView().findViewById<TextView>(R.id.tvTodayAmount).text = ""
        requireView().findViewById<TextView>(R.id.tvTodayCount).text = ""
        requireView().findViewById<TextView>(R.id.tv_select_time).text =
            screeModel!!.startTime + " ~ " + screeModel!!.endTime
        initData(false)
    }

}

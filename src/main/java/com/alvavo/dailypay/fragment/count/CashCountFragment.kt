/*
 * Shows per-cashier totals for the one filter held in screeModel. initView registers for events,
 * sets today's default filter and starts the first load. initData turns screeModel into an
 * ArgStoreCountList, posts it to Constant.cashDataList and fills the header totals and the rows
 * from the reply. The filter button hands screeModel to StoreAndCashierCountScreeActivity, and
 * onEvent swaps in the returned model, relabels the headers and loads again.
 */
package com.alvavo.dailypay.fragment.count

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.shouye.StoreAndCashierCountScreeActivity
import com.alvavo.dailypay.adapter.CashCountsAdapter
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.ScreeModel
import com.alvavo.dailypay.bean.json.ArgStoreCountList
import com.alvavo.dailypay.bean.json.ResultCashCountList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.LoadingDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.event.CashScreeEvent
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.fr_store_cash_count.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Cashier summary tab, on the store tab's layout: per-cashier totals for the current filter (all of today's
 * orders at first), reloaded when the filter screen posts a CashScreeEvent.
 */
class CashCountFragment : BaseFragment() {
    companion object {
        fun getInstance(): CashCountFragment = CashCountFragment()
    }

    /**
     * Created in initView and used by every load, so initData must not run before initView.
     */
    private lateinit var loadingDialog: LoadingDialog
    private val cashCountAdapter = CashCountsAdapter(R.layout.home_store_count_list_item)
    /**
     * The one filter state that loading, labelling and the filter screen all share.
     */
    private var screeModel = ScreeModel()

    override fun getLayoutId(): Int = R.layout.fr_store_cash_count

    /**
     * Nothing waits for visibility: initView already starts the first load, so data loads as soon
     * as the view is created.
     */
    override fun lazyLoad() {}

    override fun initView() {
        EventBus.getDefault().register(this)
        // Keeps the part of the current time string before the first space, the date. The filter
        // then spans that date from midnight to the last second of the day.
        val today = TimeUtils.getNowString().split(" ")[0]
        // "-1" falls into the else branch of names(), so the first labels are the net-amount ones.
        screeModel.payState = "-1"
        screeModel.startTime = "$today 00:00:00"
        screeModel.endTime = "$today 23:59:59"
        tv_select_time.text = "${screeModel.startTime} ~ ${screeModel.endTime}"
        tvStoreNameTitle.text = "收银员名称"
        // activity is non-null here, because initView runs from onViewCreated while the fragment
        // is attached.
        loadingDialog = LoadingDialog(activity!!, "加载中...")
        recyclerview.layoutManager = LinearLayoutManager(activity)
        recyclerview.adapter = cashCountAdapter
        // Pull-to-refresh reloads without the loading dialog; the refresh indicator shows progress
        // instead.
        swiprefreshlayout.setOnRefreshListener { initData(true) }
        tv_data_selete.setOnClickListener {
            // Passes the current filter so the filter screen starts from it, with Type set to
            // "cash".
            startActivity(Intent(activity, StoreAndCashierCountScreeActivity::class.java)
                .putExtra("screeData", screeModel).putExtra("Type", "cash"))
        }
        // names() is evaluated at tap time, so the dialog's title and formula follow the current
        // payState.
        iv_money_quetion.setOnClickListener { MessageDialog(ActivityUtils.getTopActivity(), names()[0], names()[2], null).show() }
        iv_count_quetion.setOnClickListener {
            MessageDialog(ActivityUtils.getTopActivity(), "交易笔数", "所有发生交易的笔数，交易笔数 = 收款笔数 + 退款笔数", null).show()
        }
        initData(false)
    }

    // Unregistered with the view, since onEvent writes to it.
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /** The amount's name, the count's name and the amount's formula: "10" received, "7" refunded, else net. */
    private fun names() = when (screeModel.payState) {
        "10" -> arrayOf("实收金额", "收款笔数", "实收金额 = 订单金额 - 优惠金额")
        "7" -> arrayOf("实退金额", "退款笔数", "实退金额 = 退款金额 - 优惠金额（退款）")
        else -> arrayOf("净收款金额", "交易笔数", "实际净收款金额，净收款金额 = 实收金额 - 实退金额")
    }

    private fun initData(isRefresh: Boolean) {
        // The dialog is shown only for non-refresh loads, but both callbacks dismiss it.
        // Dismissing a dialog that is not showing does nothing.
        if (!isRefresh) loadingDialog.show()
        val arg = ArgStoreCountList()
        arg.search_cash_id = screeModel.cashId
        arg.pay_order_state = screeModel.payState
        arg.pay_order_type = screeModel.payType
        arg.pay_start_time = screeModel.startTime
        arg.pay_end_time = screeModel.endTime
        arg.cash_id = UserProperties.getInstance().cashId
        OkGoUtils.getInstance().postNoGateWay(activity, Gson().toJson(arg), Constant.cashDataList, object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                loadingDialog.dismiss()
                swiprefreshlayout.finishRefresh(true)
                try {
                    val data = Gson().fromJson(serverRetData, ResultCashCountList::class.java)
                    // An empty list clears the rows but leaves the last figures (or the blanks after a filter change) on screen.
                    if (ObjectUtils.isEmpty(data.cashList)) {
                        cashCountAdapter.setList(null)
                        return
                    }
                    // Picks the amount by payState and prints two decimals, e.g. 1234.5 becomes
                    // "￥1234.50".
                    tvTodayAmount.text = "￥" + String.format("%.2f", when (screeModel.payState) {
                        "10" -> data.receiptFee
                        "7" -> data.refundFee
                        else -> data.orderFee
                    })
                    // The same payState choice applies to the count: receipts for "10", refunds
                    // for "7", all orders otherwise.
                    tvTodayCount.text = when (screeModel.payState) {
                        "10" -> data.receiptNum
                        "7" -> data.refundNum
                        else -> data.orderNum
                    }
                    // Every row gets the filter's payState in its state field before the list goes
                    // to the adapter.
                    data.cashList.forEach { it.state = screeModel.payState }
                    cashCountAdapter.setList(data.cashList)
                } catch (e: JsonSyntaxException) {
                    // A malformed reply reports the refresh as failed and shows a parse-error
                    // dialog; the rows already shown stay.
                    e.printStackTrace()
                    swiprefreshlayout.finishRefresh(false)
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String) {
                loadingDialog.dismiss()
                swiprefreshlayout.finishRefresh(false)
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    /** The event replaces the whole filter; the names follow its payState and the totals are blank until the reload answers. */
    @Subscribe
    fun onEvent(event: CashScreeEvent) {
        // The event's model replaces the filter outright; nothing from the old one is kept.
        screeModel = event.mScreeModel
        // Destructuring an array takes its first two entries, the amount name and the count name,
        // and leaves out the formula.
        val (money, count) = names()
        tv_money_content.text = money
        tv_list_money.text = money
        tv_count_content.text = count
        tv_list_count.text = count
        // The count explanation is hidden for receipts ("10") and refunds ("7"), since its text
        // describes the all-orders count.
        iv_count_quetion.visibility = if (screeModel.payState == "10" || screeModel.payState == "7") View.GONE else View.VISIBLE
        tvTodayAmount.text = ""
        tvTodayCount.text = ""
        tv_select_time.text = "${screeModel.startTime} ~ ${screeModel.endTime}"
        initData(false)
    }
}

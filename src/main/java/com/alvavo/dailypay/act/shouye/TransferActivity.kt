/*
 * Shows a settlement screen for the current shift and loads its totals for a selected cashier from
 * the server. It lets the user switch cashiers, settle the shift, and reprint the previous
 * settlement ticket. initView seeds the selection with the logged-in cashier's id, then starts the
 * cashier-list request and the summary request in parallel and wires the click handlers. The
 * shared fields cashCheckId and cashCheckIndex decide which cashier every later request and the
 * picker refer to. The id "-1" is a synthetic entry that turns on the request's all flag. Each
 * request is posted with this activity, and onDestroy cancels pending requests by that tag.
 */
package com.alvavo.dailypay.act.shouye

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.TransferAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ArgHandoverWork
import com.alvavo.dailypay.bean.json.ResultDropStoreAndCash
import com.alvavo.dailypay.bean.json.ResultDropStoreAndCashChild
import com.alvavo.dailypay.bean.json.ResultHandOverWorkData
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.BaseDropDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.view.RecycleViewDivider
import kotlinx.android.synthetic.main.avtivity_transfer.*
import java.text.SimpleDateFormat
import java.util.Locale

class TransferActivity : BaseActivity() {
    /**
     * Holds the response last parsed by transFer or printLast; each call overwrites it, and
     * initData never writes it.
     */
    private var mData: ResultHandOverWorkData? = null
    private var mAdapter: TransferAdapter?=null
    /**
     * Starts false. Both the text and the arrow handlers flip it after updating the arrow, the
     * label and the list visibility.
     */
    private var isExpand = false
    /**
     * Stays null until getDropData succeeds; until then showCashDialog treats it as empty and only
     * shows a toast.
     */
    private var cash_data_all: MutableList<ResultDropStoreAndCashChild>? = null
    /**
     * The cashier that the summary, settle and reprint requests target; "-1" is the all-cashiers
     * entry that getDropData prepends.
     */
    private var cashCheckId: String? = ""
    /**
     * Position of cashCheckId in cash_data_all, used to preselect the picker row; it becomes -1 if
     * indexOfFirst finds no match.
     */
    private var cashCheckIndex = 0
    override fun initView() {
        setContentView(this, R.layout.avtivity_transfer, null)
        setHeaderTitleText("交班结算")
        val userProperties = UserProperties.getInstance()
        val tv_choosecash = findViewById<TextView>(R.id.tv_choosecash)
        tv_choosecash.text=userProperties.cashName.toString()
        // The first summary is for the logged-in cashier, and the label shows that cashier's name
        // before any picker choice.
        cashCheckId=userProperties.cashId
        // getDropData and initData run independently; the summary does not wait for the cashier
        // list.
        getDropData()
        initData(false)
        initOnclick()
        recyclerview.layoutManager=LinearLayoutManager(this)
        mAdapter= TransferAdapter(R.layout.transfer_item)
        mAdapter?.animationEnable=true
        recyclerview.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.VERTICAL, ConvertUtils.dp2px(
            10f
        ), R.color.light_gray))
        recyclerview.adapter=mAdapter
        // Pull-to-refresh passes true so the full-screen loading overlay is skipped and the pull
        // indicator shows progress instead.
        swiprefreshlayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                initData(true)
            }
        })
    }

    /**
     * 获取数据
     */
    private fun initData(isRefresh: Boolean) {
        // The overlay is shown only for the initial load and after a settle; selection changes and
        // pulls pass true.
        if (!isRefresh){
            showLoading()
        }
        val argHandoverWork = ArgHandoverWork()
        // cashId is always the logged-in cashier and realCashId is the selection. transFer and
        // printLast instead put the selection into cashId.
        argHandoverWork.cashId=UserProperties.getInstance().cashId
        argHandoverWork.realCashId=cashCheckId
        // For the all-cashiers entry, realCashId stays "-1" and the all flag is set as well.
        if (cashCheckId == "-1") {
            argHandoverWork.all=true
        }
        OkGoUtils.getInstance().post(this,Gson().toJson(argHandoverWork),"api.dailypay.cashiers.gethandoverworkdata",object :
            OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                // Both the overlay and the refresh indicator are closed whichever one started the
                // request; closing the inactive one only affects that view.
                dismissLoading()
                swiprefreshlayout.finishRefresh(true)
                try {
                    val resultHandOverWorkData = Gson().fromJson(serverRetData, ResultHandOverWorkData::class.java)
                    // canPatchTicket only changes the reprint button's colours; the click listener
                    // set in initOnclick remains attached either way.
                    if (resultHandOverWorkData.canPatchTicket!!) {
                        tvPrintLast.setBackgroundColor(ContextCompat.getColor(this@TransferActivity, R.color.white))
                        tvPrintLast.setTextColor(ContextCompat.getColor(this@TransferActivity, R.color.textcolor_header))
                    } else {
                        tvPrintLast.setBackgroundColor(Color.parseColor("#F2F2F2"))
                        tvPrintLast.setTextColor(ContextCompat.getColor(this@TransferActivity, R.color.textcolor_C0))
                    }
                    // The server time is parsed and re-formatted with the same pattern, and "-现在"
                    // is appended, so the label reads as a range from the last settlement to now.
                    lastHandOverTime.text=TimeUtils.date2String(
                        TimeUtils.string2Date(resultHandOverWorkData.lastHandOverTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)),
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA))+"-现在"
                    // Only the net amount gets the currency prefix; the other amounts are shown as
                    // the server's strings, and the counts go through toString.
                    netFee.text="￥ "+resultHandOverWorkData.sumData.netFee
                    totalFee.text=resultHandOverWorkData.sumData.totalFee
                    discountAmount.text=resultHandOverWorkData.sumData.discountAmount
                    receiptAmount.text=resultHandOverWorkData.sumData.receiptAmount
                    totalCount.text=resultHandOverWorkData.sumData.totalCount.toString()
                    refundTotalFee.text=resultHandOverWorkData.sumData.refundTotalFee
                    refundAmount.text=resultHandOverWorkData.sumData.refundAmount
                    // The two member/store rows are filled only when
                    // Constant.isShowMemberStoreOrder is true; otherwise they are hidden and their
                    // fields keep their old text.
                    if (!Constant.isShowMemberStoreOrder){
                        ll_member_group1.setVisibility(View.GONE)
                        ll_member_group2.setVisibility(View.GONE)
                    }else{
                        ll_member_group1.setVisibility(View.VISIBLE)
                        ll_member_group2.setVisibility(View.VISIBLE)
                        storeTotalFee.text=resultHandOverWorkData.sumData.storeTotalFee
                        storeTotalCount.text=resultHandOverWorkData.sumData.storeTotalCount.toString()
                        storeRefundTotalFee.text=resultHandOverWorkData.sumData.storeRefundTotalFee
                        storeRefundTotalCount.text=resultHandOverWorkData.sumData.storeRefundTotalCount.toString()
                    }
                    // The totals object is tagged with payType 100 and appended last, so the
                    // adapter renders it as the final row. For example, 3 payment rows give 4
                    // items with the totals at index 3.
                    resultHandOverWorkData.sumData.payType = 100
                    resultHandOverWorkData.payDatas.add(resultHandOverWorkData.payDatas.size,resultHandOverWorkData.sumData)
                    mAdapter!!.setList(resultHandOverWorkData.payDatas)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    swiprefreshlayout.finishRefresh(false)
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()

                }
            }
            override fun onFail(errMsg: String?) {
                dismissLoading()
                swiprefreshlayout.finishRefresh(false)
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    /**
     * 点击事件
     */
    private fun initOnclick() {
        // Reads cash_data_all at click time, so a tap before getDropData succeeds only shows the
        // "no cashiers" toast.
        tv_choosecash.setOnClickListener {
            showCashDialog("请选择交班账户", cash_data_all)
        }
        // This handler and the one on iv_transfer are identical, so tapping either the label or
        // the arrow toggles the list.
        tv_expand.setOnClickListener {
            if (isExpand) {
                iv_transfer.setImageResource(R.drawable.arrows_bottom)
                tv_expand.text="展开"
                recyclerview.visibility=View.GONE
            }else{
                iv_transfer.setImageResource(R.drawable.arrows_top)
                tv_expand.text="收起"
                recyclerview.visibility=View.VISIBLE
            }
            isExpand=!isExpand
        }
        iv_transfer.setOnClickListener {
            if (isExpand) {
                iv_transfer.setImageResource(R.drawable.arrows_bottom)
                tv_expand.text="展开"
                recyclerview.visibility=View.GONE
            }else{
                iv_transfer.setImageResource(R.drawable.arrows_top)
                tv_expand.text="收起"
                recyclerview.visibility=View.VISIBLE
            }
            isExpand=!isExpand
        }
        // A manual reprint passes true to PrinterUtil; the reprint that follows a settle passes
        // false.
        tvPrintLast.setOnClickListener {
            printLast(true)
        }
        // Only the OK button triggers transFer; the cancel listener is null, so cancelling just
        // closes the dialog.
        tvTransFer.setOnClickListener {
            BaseDialog(this@TransferActivity, "交班结算", "完成交班结算，系统将打印交班统计账单并将清空收银数据，是否确定交班？", "立即交班", "暂不交班",
                object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        transFer()
                    }

                }, null).show()
        }
    }

    /**
     * 获取收银员下拉数据
     */
    private fun getDropData() {
        // The dropdown request sends the merchant id in the userId field together with the
        // logged-in cashier id.
        val argCommom = ArgCommom()
        val userProperties = UserProperties.getInstance()
        argCommom.cashId=userProperties.cashId
        argCommom.userId=userProperties.merchantId
        OkGoUtils.getInstance().post(this, Gson().toJson(argCommom), "api.dailypay.user.getdropforselect",
            object : OnResponseListener() {
                override fun onResponse(s: String?) {
                    try {
                        val dropStoreAndCashes =  Gson().fromJson<MutableList<ResultDropStoreAndCash>>(
                            s,
                            object : TypeToken<MutableList<ResultDropStoreAndCash>?>() {}.type
                        )
                        // The list is rebuilt from scratch on each success, flattening every
                        // group's cashList into one list.
                        cash_data_all= mutableListOf()
                        dropStoreAndCashes?.forEach {
                            val cashList = it.cashList
                            // A null or empty cashList adds nothing, so groups without cashiers
                            // leave no entries.
                            if (cashList.isNullOrEmpty()) cash_data_all?.addAll(mutableListOf())else cash_data_all?.addAll(cashList)
                        }
                        // The all-cashiers entry is inserted at index 0, which shifts every real
                        // cashier down by one position.
                        cash_data_all?.add(0,ResultDropStoreAndCashChild("-1","全部收银员"))
                        // Computed after the insertion: a "-1" selection maps to 0, and the
                        // logged-in cashier maps to its shifted position.
                        cashCheckIndex=cash_data_all!!.indexOfFirst { it?.cashId==cashCheckId  }
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()

                    }
                }

                override fun onFail(errMsg: String?) {
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
                }
            })
    }

    /**
     * 展示选择收银员弹窗
     */
    private fun showCashDialog(title: String, cashData: List<ResultDropStoreAndCashChild>?) {
        // A null or empty list shows a toast and opens no dialog.
        if (cashData.isNullOrEmpty()) {
            ToastUtil.showToast("暂无收银员")
            return
        }
        BaseDropDialog(ActivityUtils.getTopActivity(), title, cashData, cashCheckIndex,
            object : BaseDropDialog.OnItemSelectListener{
                override fun itemSelected(position: Int) {
                    // The index, id and label are updated together before the refresh, so the next
                    // initData and the next picker opening both use the new choice.
                    cashCheckIndex = position
                    cashCheckId = cashData[position]?.cashId
                    tv_choosecash.text=cashData[position]?.cashName
                    initData(true)
                }
            }).show()
    }

    /**
     * 交班
     */

    internal fun transFer() {
        showLoading()
        val argHandoverWork = ArgHandoverWork()
        // The selected cashier goes into cashId. For "-1", the logged-in cashier's id is sent
        // instead and the all flag is set.
        argHandoverWork.cashId=cashCheckId
        if (cashCheckId == "-1") {
            argHandoverWork.cashId=UserProperties.getInstance().cashId
            argHandoverWork.all=true
        }
        OkGoUtils.getInstance().post(this,Gson().toJson(argHandoverWork),"api.dailypay.cashiers.settlehandoverworkdata",object :
            OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    // The success toast is shown before parsing, so it still appears when the body
                    // fails to parse.
                    ToastUtil.ToastView(this@TransferActivity, "交班成功")
                    mData = Gson().fromJson(serverRetData, ResultHandOverWorkData::class.java)
                    // printLast sends its own reprint request and overwrites mData.
                    // initData(false) then reloads the summary with the overlay shown.
                    printLast(false)
                    initData(false)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }
            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }
    /**
     * 上次交班
     */
    private fun printLast(isBd: Boolean = false) {
        showLoading()
        val argHandoverWork = ArgHandoverWork()
        argHandoverWork.cashId=cashCheckId
        if (cashCheckId == "-1") {
            argHandoverWork.cashId=UserProperties.getInstance().cashId
            argHandoverWork.all=true
        }
        OkGoUtils.getInstance().post(this,Gson().toJson(argHandoverWork),"api.dailypay.cashiers.patchhandoverworkticket",object :
            OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    mData = Gson().fromJson(serverRetData, ResultHandOverWorkData::class.java)
                    // A ticket is printed only when the parsed body is non-null and canPatchTicket
                    // is true; otherwise a toast says there is no previous data.
                    if (mData != null && mData?.canPatchTicket!!) {
                        PrinterUtil.printTicketHandover(this@TransferActivity, mData!!, isBd)
                    } else {
                        ToastUtil.showToast("暂无上次交班数据")
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request still pending under this activity's tag when the screen is
        // destroyed.
        OkGo.getInstance().cancelTag(this)
    }
}

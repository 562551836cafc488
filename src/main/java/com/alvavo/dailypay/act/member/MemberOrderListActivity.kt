/*
 * Shows a merchant's stored-value member bill list, with a summary header, and reloads it whenever
 * the filter changes or the user pulls to refresh. initView builds the list and header through
 * initRecyclerview, which also creates the default screeModel filter, and only then calls
 * initData. initData sends the filter to the server and flattens the response into mData as day
 * rows, store rows and separators for the adapter. The filter screen returns a new screeModel
 * through onActivityResult, which triggers another load. updateView and the item-type logic both
 * branch on screeModel.payState, so the two must agree.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.shouye.TransactionScreeActivity
import com.alvavo.dailypay.adapter.MemberOrderListAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.ScreeModel
import com.alvavo.dailypay.bean.json.ArgMemberList
import com.alvavo.dailypay.bean.json.MemberOrderListDate
import com.alvavo.dailypay.bean.json.ResultMemberOrderList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.act_member_order_list.*
import java.math.BigDecimal

class MemberOrderListActivity : BaseActivity() {
    /**
     * Header date label. Its text is also read when a response is handled: text without "至" marks
     * a single-day view.
     */
    var tv_data: TextView? = null
    var tv_charge_money_title: TextView? = null
    var tv_expense_money_title: TextView? = null
    var tv_charge_money: TextView? = null
    var tv_expense_money: TextView? = null
    /**
     * Last parsed response. The header logo's click handler reads its totals.
     */
    var mResult: ResultMemberOrderList? = null
    var memberOrderDetailLogo: ImageView? = null

    /**
     * Current filter. It is created with defaults in initRecyclerview and replaced by
     * onActivityResult, and initData and updateView dereference it.
     */
    private var screeModel: ScreeModel? = null
    /**
     * Rebuilt by initData on every load and handed to the adapter through setList.
     */
    private var mData = ArrayList<MemberOrderListDate>()
    private var mAdapter: MemberOrderListAdapter? = null

    override fun initView() {
        setContentView(this, R.layout.act_member_order_list, null)
        setHeaderTitleText("储值账单")
        setHeaderMoreText("筛选")
        setOnMoreClickListener(object : View.OnClickListener {
            /**
             * 筛选框
             */
            override fun onClick(v: View?) {
                // Passes the current filter so the filter screen can start from it, and names this
                // screen as the caller.
                val intent = Intent(this@MemberOrderListActivity, TransactionScreeActivity::class.java)
                intent.putExtra("screeData", screeModel)
                intent.putExtra("Activity", "MemberOrderListActivity")
                // The request code 0x14 must match the check in onActivityResult.
                startActivityForResult(intent, 0x14)

            }
        })
        initRecyclerview()
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of 0x1e for request 0x14 applies a new filter. Any other result keeps
        // the old one and does not reload.
        if (resultCode == 0x1e && requestCode == 0x14) {
            screeModel = data!!.getSerializableExtra("screeData") as ScreeModel
            initData()
            // The label switches to the "start至end" form, so rows from the next response handled
            // are marked as a range view (type 1) rather than as single-day rows (type -1).
            tv_data!!.text = screeModel!!.startTime!! + "至" + screeModel!!.endTime!!
        }
    }

    /**
     * 初始化recyclerview
     */
    private fun initRecyclerview() {
        //设置recyclerview
        recyclerview.layoutManager = LinearLayoutManager(this)
        //设置adapter
        mAdapter = MemberOrderListAdapter(mData)
        // Rows without an orderTradeNo, such as headers, separators and the empty placeholder, do
        // nothing when tapped.
        mAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val outTradeNo = (adapter.data[position] as MemberOrderListDate).orderTradeNo
                if (!outTradeNo.isNullOrEmpty()) {
                    val intent = Intent(this@MemberOrderListActivity, MemberOrderDetailActivity::class.java)
                    intent.putExtra("OutTradeNo", outTradeNo)
                    // Passes the row's type as a string so the detail screen knows the kind of
                    // order.
                    intent.putExtra("payType", (adapter.data[position] as MemberOrderListDate).type.toString())
                    startActivity(intent)
                }

            }
        })
        recyclerview.adapter = mAdapter

        /*下拉刷新*/
        swiprefreshlayout.setOnRefreshListener(object : OnRefreshListener {
            // A pull to refresh repeats the whole request with the current screeModel.
            override fun onRefresh(it: RefreshLayout) {
                initData()
            }
        })

        /*headerView*/
        val inflater = this.getLayoutInflater()
        // Inflates with the list's parent so layout params resolve, but with attachToRoot false,
        // because the adapter owns the header view.
        val headerView = inflater.inflate(R.layout.header_member_orderlist, recyclerview.getParent() as ViewGroup, false)
        mAdapter!!.addHeaderView(headerView);
        tv_data = headerView.findViewById(R.id.tv_data) as TextView
        tv_charge_money_title = headerView.findViewById(R.id.tv_charge_money_title) as TextView
        tv_expense_money_title = headerView.findViewById(R.id.tv_expense_money_title) as TextView
        tv_charge_money = headerView.findViewById(R.id.tv_charge_money) as TextView
        tv_expense_money = headerView.findViewById(R.id.tv_expense_money) as TextView
        // Default filter: all stores, all cashiers, payState "0", and the whole of today. initData
        // depends on this having run first.
        screeModel = ScreeModel()
        screeModel!!.storeName = "全部门店"
        screeModel!!.cashName = "全部收银员"
        screeModel!!.payState = "0"
        // Keeps only the date part before the space in the current time string and appends the
        // start-of-day time. The next line appends the end-of-day time.
        screeModel!!.startTime = TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()[0] + " 00:00:00"
        screeModel!!.endTime = TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()[0] + " 23:59:59"
        // Shows only the date, with no "至", so the first load builds single-day rows.
        tv_data!!.text = TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()[0]

        //充值详情点击事件
        memberOrderDetailLogo = headerView.findViewById(R.id.member_order_detail_logo) as ImageView
        memberOrderDetailLogo!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MemberOrderListActivity, MemberRechargeDetailActivity::class.java)
                intent.putExtra("time", tv_data!!.text)
                // The total recharge is the real recharge plus the bonus amount, summed with
                // BigDecimal. For example, 100 plus 20 gives "120".
                intent.putExtra("recharge", BigDecimal(mResult?.rechargeTotalAmount).add(BigDecimal(mResult?.giveTotalAmount)).toString())
                intent.putExtra("realRecharge", mResult?.rechargeTotalAmount)
                intent.putExtra("giveRecharge", mResult?.giveTotalAmount)
                startActivity(intent)
            }
        })

    }

    private fun initData() {
        // A fresh list is made here. The adapter only sees it through setList at the end of a
        // successful response.
        mData = ArrayList()
        showLoading()
        /*数据请求*/
        val argMember = ArgMemberList()
        argMember.setStartTime(screeModel?.startTime)
        argMember.setEndTime(screeModel?.endTime)
        argMember.setUserId(UserProperties.getInstance().merchantId.toString())
        argMember.setLoginCashId(UserProperties.getInstance().cashId)
        // An 11-character cardNo is sent as a phone number. Any other value, including null, is
        // sent as the card number.
        if (screeModel?.cardNo != null && screeModel?.cardNo!!.length == 11) {
            argMember.setPhone(screeModel?.cardNo)
        } else {
            argMember.setCardNo(screeModel?.cardNo)
        }
        argMember.setType(screeModel?.payState)
        argMember.setMemberType(screeModel?.memberType)
        argMember.setStoreId(screeModel?.storeId)
        argMember.setCashId(screeModel?.cashId)
        argMember.setOrderStartAmount(screeModel?.minMoney)
        argMember.setOrderEndAmount(screeModel?.maxMoney)
        // onFail and onResponse both dismiss the loading indicator and end the refresh animation.
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(argMember), "/api/memberstoreorder/getlist", object : OnResponseListener() {
            override fun onFail(errMsg: String?) {
                dismissLoading()
                swiprefreshlayout.finishRefresh(false)
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }

            // Flattens the response for the adapter. Day entries get type 1, or -1 when the label
            // shows a single day, and their stores get type 2. Separators of type 5 sit only
            // between stores. For example, three stores give store, separator, store, separator,
            // store.
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    // This single object is reused as the empty placeholder and as every separator
                    // row.
                    val memberOrderListDate = MemberOrderListDate()
                    mResult = Gson().fromJson<ResultMemberOrderList>(serverRetData, ResultMemberOrderList::class.java!!)
                    updateView(mResult!!)
                    // An empty day list yields one placeholder row of type 6 instead of no rows.
                    if (mResult!!.storeDate.isEmpty()) {
                        memberOrderListDate.mItemType = 6
                        mData.add(memberOrderListDate)
                    } else {
                        for (index in mResult!!.storeDate.indices) {
                            // Builds each day's right-side caption for the current payState. For
                            // "0", net consumption is consumeAmount minus refundAmount, so 50 and
                            // 10 give 40. Any other payState leaves titleRight as the server sent
                            // it.
                            when (screeModel!!.payState) {
                                "0" -> mResult!!.storeDate.get(index).titleRight = "充值: ¥" + mResult!!.storeDate.get(index).rechargeAmount + "  净消费: ¥" + BigDecimal(mResult!!.storeDate.get(index).consumeAmount).subtract(BigDecimal(mResult!!.storeDate.get(index).refundAmount))
                                "1" -> mResult!!.storeDate.get(index).titleRight = "共" + mResult!!.storeDate.get(index).rechargeCount + "笔  " + mResult!!.storeDate.get(index).rechargeAmount + "元"
                                "3" -> mResult!!.storeDate.get(index).titleRight = "共" + mResult!!.storeDate.get(index).consumeCount + "笔  " + mResult!!.storeDate.get(index).consumeAmount + "元"
                                "4" -> mResult!!.storeDate.get(index).titleRight = "共" + mResult!!.storeDate.get(index).refundCount + "笔  " + mResult!!.storeDate.get(index).refundAmount + "元"
                                "5" -> mResult!!.storeDate.get(index).titleRight = "共" + mResult!!.storeDate.get(index).refundBalanceCount + "笔  " + mResult!!.storeDate.get(index).refundBalanceAmount + "元"
                            }
                            mResult!!.storeDate.get(index).mItemType = 1
                            if (!tv_data!!.text.contains("至")) {
                                /*只选择了单天*/
                                mResult!!.storeDate.get(index).mItemType = -1
                            }
                            mData.add(mResult!!.storeDate.get(index))
                            if (mResult!!.storeDate.get(index).storeList != null) {
                                for (index2 in mResult!!.storeDate.get(index).storeList!!.indices) {
                                    mResult!!.storeDate.get(index).storeList!!.get(index2).mItemType = 2
                                    mData.add(mResult!!.storeDate.get(index).storeList!!.get(index2))
                                    if (index2 != mResult!!.storeDate.get(index).storeList!!.size - 1) {
                                        memberOrderListDate.mItemType = 5
                                        mData.add(memberOrderListDate)
                                    }
                                }

                            }
                        }
                    }

                    // Replaces the adapter's data only after the whole list is built.
                    mAdapter?.setList(mData)
                    swiprefreshlayout.finishRefresh(true)
                } catch (ex: JsonSyntaxException) {
                    ex.printStackTrace()
                    swiprefreshlayout.finishRefresh(false)
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }
        })

    }


    private fun updateView(result: ResultMemberOrderList) {
        // The recharge-detail logo is shown only for payState "0" and "1", which are the states
        // whose totals it passes on.
        if (screeModel!!.payState.equals("0") || screeModel!!.payState.equals("1")) {
            memberOrderDetailLogo!!.visibility = View.VISIBLE
        } else {
            memberOrderDetailLogo!!.visibility = View.GONE
        }
        when (screeModel!!.payState) {
            "0" -> {
                tv_charge_money_title?.text = "充值金额(元)"
                tv_expense_money_title?.text = "净消费金额(元)"
                // Combines real and bonus recharge, for example 100 plus 20 gives 120. Net
                // consumption on the next line subtracts refunds, for example 50 minus 10 gives
                // 40.
                tv_charge_money?.text = BigDecimal(result.rechargeTotalAmount).add(BigDecimal(result.giveTotalAmount)).toString()
                tv_expense_money?.text = BigDecimal(result.consumeTotalAmount).subtract(BigDecimal(result.refundTotalAmount)).toString()
            }
            "1" -> {
                tv_charge_money_title?.text = "充值金额(元)"
                tv_expense_money_title?.text = "充值笔数(笔)"
                tv_charge_money?.text = BigDecimal(result.rechargeTotalAmount).add(BigDecimal(result.giveTotalAmount)).toString()
                // For "1", the second header value is the recharge count rather than an amount.
                tv_expense_money?.text = result.rechargeTotalCount
            }
            "3" -> {
                tv_charge_money_title?.text = "消费金额(元)"
                tv_expense_money_title?.text = "消费笔数(笔)"
                // For "3", "4" and "5", the server strings are shown as they are, with no
                // arithmetic. A payState outside these cases leaves both header values and titles
                // unchanged.
                tv_charge_money?.text = result.consumeTotalAmount
                tv_expense_money?.text = result.consumeTotalCount
            }
            "4" -> {
                tv_charge_money_title?.text = "退款金额(元)"
                tv_expense_money_title?.text = "退款笔数(笔)"
                tv_charge_money?.text = result.refundTotalAmount
                tv_expense_money?.text = result.refundTotalCount
            }
            "5" -> {
                tv_charge_money_title?.text = "退还金额(元)"
                tv_expense_money_title?.text = "退还笔数(笔)"
                tv_charge_money?.text = result.refundBalanceTotalAmount
                tv_expense_money?.text = result.refundBalanceTotalCount
            }
        }
    }

}

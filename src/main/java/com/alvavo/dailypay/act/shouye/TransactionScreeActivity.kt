/*
 * Builds a filter screen for transaction lists and hands the chosen criteria back to the caller as
 * a ScreeModel. The "Activity" intent extra selects one of three caller layouts: pre-order list,
 * member order list, or the default list. That choice also decides how radio button labels are
 * turned into the codes sent back. initView reads any earlier model from "screeData", init fills
 * the widgets from it, initClick wires the pickers and buttons, and getDropData loads the store
 * and cashier lists from the server. Store and cashier choice is shared through list positions
 * (storeCheckId, cashCheckId) and ids carried over from the earlier model (storeId, cashId), and
 * confirming writes a new model into the intent and finishes with result code 30.
 */
package com.alvavo.dailypay.act.shouye

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.ScreeModel
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ResultDropStoreAndCash
import com.alvavo.dailypay.bean.json.ResultDropStoreAndCashChild
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDropDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.EditTextUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.view.MutilRadioGroup
import com.alvavo.dailypay.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_transactionscree.*
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TransactionScreeActivity : BaseActivity() {
    /**
     * Criteria received from the caller in "screeData" and replaced by a fresh instance on
     * confirm; null when the screen opens without earlier filters.
     */
    private var screeModel: ScreeModel? = null

    /**
     * Order matters here: screeModel must be read before the per-caller branch, which prefills the
     * card number from it, and before init, which restores every control from it. getDropData runs
     * last so that it sees the storeId and cashId that init restored.
     */
    override fun initView() {
        setHeaderTitleText("筛选条件")
        setContentView(this, R.layout.activity_transactionscree, null)

        val iv_tips = findViewById<ImageView>(R.id.iv_tips)
        iv_tips.setOnClickListener {
            val ll_tips = findViewById<LinearLayout>(R.id.ll_tips)
            ll_tips.visibility = View.GONE
        }
        if (!ObjectUtils.isEmpty(intent.getSerializableExtra("screeData"))) {
            screeModel = intent.getSerializableExtra("screeData") as ScreeModel
        }
        // The labels set in each branch are the exact strings the confirm handler matches to build
        // codes, so they must change together.
        if ("PreOrderListActivity" == intent.getStringExtra("Activity")) {
            findViewById<RadioButton>(R.id.rb_state_sucess).text = "预收款"
            findViewById<RadioButton>(R.id.rb_state_refund).text = "已撤销"
            findViewById<RadioButton>(R.id.rb_type_wx).text = "微信"
            findViewById<LinearLayout>(R.id.ll_group_two).visibility = View.GONE
        } else if ("MemberOrderListActivity" == intent.getStringExtra("Activity")) {
            findViewById<TextView>(R.id.tv_group1_title).visibility = View.GONE
            findViewById<MutilRadioGroup>(R.id.radiogroup_detail_paytype).visibility = View.GONE
            findViewById<TextView>(R.id.tv_member_name_title).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_member_name).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_group_detail_state2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_paystate_type).visibility = View.VISIBLE
            findViewById<MutilRadioGroup>(R.id.radiogroup_membertype).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_member_type_all).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_state_all).text = "全部门店"
            findViewById<TextView>(R.id.tv_paystate_title).text = "交易类型"
            findViewById<RadioButton>(R.id.rb_state_sucess).text = "充值"
            findViewById<RadioButton>(R.id.rb_state_refund).text = "消费"
            val et_merchant_name = findViewById<EditText>(R.id.et_merchant_name)
            // Restores the card number from the earlier model; a null model clears the field.
            et_merchant_name.setText(if ((screeModel == null)) null else screeModel!!.cardNo)
        } else {
            findViewById<RadioButton>(R.id.rb_state_sucess).text = "收款成功"
            findViewById<RadioButton>(R.id.rb_state_refund).text = "退款成功"
            findViewById<RadioButton>(R.id.rb_type_wx).text = "微信支付"
            findViewById<LinearLayout>(R.id.ll_group_two).visibility = View.VISIBLE
        }

        init()
        initClick()
        getDropData()
    }

    /**
     * Posts the current cash and merchant ids to api.dailypay.user.getdropforselect and parses the
     * reply as stores, each carrying its cashier list. It then adds synthetic "all" entries at the
     * front of both lists and turns the restored storeId and cashId into positions for the
     * dialogs.
     */
    private fun getDropData() {
        val argCommom = ArgCommom()
        argCommom.cashId = UserProperties.getInstance().cashId
        argCommom.userId = UserProperties.getInstance().merchantId
        OkGoUtils.getInstance().post(this,
                Gson().toJson(argCommom), "api.dailypay.user.getdropforselect", object : OnResponseListener() {
            override fun onResponse(dataJson: String) {
                try {
                    store_data = Gson().fromJson(dataJson,
                            object : TypeToken<MutableList<ResultDropStoreAndCash?>?>() {}.type)
                    // Collects the cashiers of every store so that the all-stores entry can offer
                    // all of them.
                    cash_data_all = ArrayList()
                    if (!ObjectUtils.isEmpty(store_data)) {
                        for (item in store_data!!) {
                            if (item.cashList == null || item.cashList!!.isEmpty()) {
                                cash_data_all!!.addAll(ArrayList<ResultDropStoreAndCashChild>())
                            } else {
                                cash_data_all!!.addAll(item.cashList!!)
                            }
                        }
                    }
                    // Inserted even when store_data is null, so cash_data_all always starts with
                    // the "-1" entry.
                    cash_data_all!!.add(0, ResultDropStoreAndCashChild("-1", "全部收银员"))
                    if (store_data != null) {
                        // Position 0 becomes the all-stores entry; for example, a reply with
                        // stores A and B becomes [all, A, B], so A now sits at index 1.
                        store_data!!.add(0, ResultDropStoreAndCash(cash_data_all!!, "-1", "全部门店"))
                    }
                    if (!ObjectUtils.isEmpty(store_data)) {
                        // Turns the restored storeId into a position. A storeId of 0 matches no
                        // entry, so storeCheckId keeps its current value. toInt expects numeric
                        // ids, and only JsonSyntaxException is caught here.
                        for ((index, item) in store_data!!.withIndex()) {
                            if (item.storeId.toInt() == storeId) {
                                storeCheckId = index
                            }
                        }
                    }
                    // The chosen store's own cashier list becomes what the cashier dialog offers;
                    // at position 0 this is cash_data_all, which already holds its "all" entry.
                    cash_data = store_data!![storeCheckId].cashList
                    if (!ObjectUtils.isEmpty(cash_data)) {
                        for ((index, item) in cash_data!!.withIndex()) {
                            // Example: a cashier at index 2 of store B's list gets cashCheckId 3,
                            // because the cashier click handler later puts the "all" entry ahead
                            // of it.
                            if (item.cashId.toInt() == cashId) {
                                // A single store's list gets the "all" entry inserted at position 0 later
                                cashCheckId = if (storeCheckId == 0) index else index + 1
                            }
                        }
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    // A parse failure leaves store_data as it was before this call, so the dialogs
                    // may open with no data.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(msg: String?) {
                // On failure only the message is shown; the lists stay null, and the cashier
                // dialog then reports that there are no cashiers.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", msg, null).show()
            }
        })
    }

    /**
     * Picker state shared by init, the pickers, reset and confirm; init sets the start to 00:00:00
     * and the end to 23:59:59 of today.
     */
    val selectedStartDate = Calendar.getInstance()
    val selectedEndDate = Calendar.getInstance()
    /**
     * Bounds for both pickers, which init sets to 2010-01-01 00:00:00 and 2030-12-31 23:59:59;
     * Calendar months are zero-based, so 11 is December.
     */
    val minStartDate: Calendar = Calendar.getInstance()
    val maxEndDate: Calendar = Calendar.getInstance()
    /**
     * Format for the displayed times and for the strings stored in ScreeModel; init parses saved
     * times back with it, so both sides depend on the same pattern.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    /**
     * Wires the two time pickers, the store and cashier dialogs, reset, and confirm, which
     * validates the input and returns the result.
     */
    private fun initClick() {
        rl_start_time.setOnClickListener {
            // The picker opens on the current selection and updates both the Calendar and the
            // label; confirm compares the Calendars but measures the day span from the label text.
            TimePickerBuilder(this, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                    selectedStartDate.time = date
                    tv_start_time.text = sdf.format(date)
                }
            })
                    .setSubmitColor(CommonUtil.headerColor(this@TransactionScreeActivity))
                    .setSubCalSize(15)
                    .setType(booleanArrayOf(true, true, true, true, true, true))
                    .setDate(selectedStartDate)
                    .setRangDate(minStartDate, maxEndDate)
                    .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_66))
                    .build().show()
        }
        rl_end_time.setOnClickListener {
            TimePickerBuilder(this, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                    selectedEndDate.time = date
                    tv_end_time.text = sdf.format(date)
                }
            })
                    .setSubmitColor(CommonUtil.headerColor(this@TransactionScreeActivity))
                    .setSubCalSize(15)
                    .setType(booleanArrayOf(true, true, true, true, true, true))
                    .setDate(selectedEndDate)
                    .setRangDate(minStartDate, maxEndDate)
                    .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_66))
                    .build().show()
        }
        rl_storename.setOnClickListener {
            showStoreDialog("请选择查询门店", store_data)
        }
        // Shows the cashiers of the chosen store.
        rl_cashname.setOnClickListener {
            if (!ObjectUtils.isEmpty(cash_data)) {
                // Adds the "all" entry to a single store's list the first time that list is shown;
                // checking position 0 keeps repeated taps from adding it twice. cash_data is the
                // same list object as the store's cashList, so the insert stays in store_data too.
                if (cash_data!![0].cashId != "-1") {
                    cash_data!!.add(0, ResultDropStoreAndCashChild("-1", "全部收银员"))
                }
            }
            showCashDialog("请选择收款人员", cash_data)
        }
        // Returns every control to today's full-day range and the "all" options. Clearing storeId
        // and cashId makes confirm rely on the positions, and cash_data goes back to the
        // all-cashiers list to match store position 0.
        tv_reset.setOnClickListener {
            selectedStartDate.time = TimeUtils.getNowDate()
            selectedEndDate.time = TimeUtils.getNowDate()
            selectedStartDate[Calendar.HOUR_OF_DAY] = 0
            selectedStartDate[Calendar.MINUTE] = 0
            selectedStartDate[Calendar.SECOND] = 0
            selectedEndDate[Calendar.HOUR_OF_DAY] = 23
            selectedEndDate[Calendar.MINUTE] = 59
            selectedEndDate[Calendar.SECOND] = 59
            tv_start_time.text = sdf.format(selectedStartDate.time)
            tv_end_time.text = sdf.format(selectedEndDate.time)
            radiogroup_detail_paytype.check(rb_type_all.id)
            radiogroup_detail_state.check(rb_state_all.id)
            radiogroup_membertype.check(rb_member_type_all.id)
            findViewById<TextView>(R.id.tv_storename).text = "全部门店"
            findViewById<TextView>(R.id.tv_cashname).text = "全部收银员"
            findViewById<EditText>(R.id.et_minmoney).setText("")
            findViewById<EditText>(R.id.et_maxmoney).setText("")
            findViewById<EditText>(R.id.et_merchant_name).setText("")
            cashCheckId = 0
            storeCheckId = 0
            storeId = 0
            cashId = 0
            cash_data = cash_data_all
        }
        // Validates the time range, maps the checked labels to codes, checks the amounts, then
        // returns a new ScreeModel.
        tv_confirm.setOnClickListener {
            // The Calendar comparison rejects a start later than the end, down to the second.
            if (selectedStartDate.compareTo(selectedEndDate) > 0) {
                ToastUtil.showToast("查询开始时间不允许大于结束时间")
                return@setOnClickListener
            }
            val dateStartTime = TimeUtils.string2Date(tv_start_time.text.toString().trim(), sdf)
            val dateEndTime = TimeUtils.string2Date(tv_end_time.text.toString().trim(), sdf)
            // Whole days between the labels, truncated. For example, Jan 1 00:00:00 to Jan 31
            // 23:59:59 is 30.99 days, which becomes 30 and passes. Ending Feb 1 00:00:00 gives 31
            // and is refused.
            if (differentDaysByMillisecond(dateStartTime, dateEndTime) > 30) {
                ToastUtil.showToast("时间跨度不能大于31天")
                return@setOnClickListener
            }

            var payReceType: String

            val memberType: Int//会员卡支付类型过滤：0 全部；1 支付宝支付；2 微信支付
            // Member lists read the member pay-type group instead and send an empty pay type.
            if ("MemberOrderListActivity" == intent.getStringExtra("Activity")) {
                memberType = when (findViewById<RadioButton>(findViewById<MutilRadioGroup>(R.id.radiogroup_membertype).checkedRadioButtonId).text.toString().trim()) {
                    "全部" -> 0
                    "微信" -> 2
                    "支付宝" -> 1
                    else -> 0
                }
                payReceType = ""
            } else {
                // Other lists take the checked pay-type label, which is mapped to a code below.
                payReceType = findViewById<RadioButton>(findViewById<MutilRadioGroup>(R.id.radiogroup_detail_paytype).checkedRadioButtonId).text.toString().trim()
                memberType = 0
            }

            // The state group is read by its label text, so the codes depend on the texts initView
            // set for this caller.
            val stateText = findViewById<RadioButton>(findViewById<MutilRadioGroup>(R.id.radiogroup_detail_state).checkedRadioButtonId).text.toString().trim()
            val payState: String
            // Each caller has its own code table, and init's restore switches read back the same
            // codes. For pre-order lists, unmatched labels map to "0". For the default lists,
            // unknown pay labels map to "-1" while the state labelled 全部 maps to "0".
            when (intent.getStringExtra("Activity")) {
                "PreOrderListActivity" -> {
                    payReceType = when (payReceType) {
                        "微信" -> "1"
                        "支付宝" -> "2"
                        else -> "0"
                    }
                    payState = when (stateText) {
                        "预收款" -> "1"
                        "已撤销" -> "2"
                        "已完成" -> "3"
                        else -> "0"
                    }
                }
                "MemberOrderListActivity" -> {
                    payState = when (stateText) {
                        "充值" -> "1"
                        "消费" -> "3"
                        "退款" -> "4"
                        "退余额" -> "5"
                        else -> "0"
                    }
                }
                else -> {
                    payReceType = when (payReceType) {
                        "微信支付" -> "1"
                        "支付宝" -> "2"
                        "银联刷卡" -> "5"
                        "现金收款" -> "6"
                        "云闪付" -> "8"
                        "翼支付" -> "9"
                        "抖音支付" -> "3"
                        else -> "-1"
                    }
                    payState = when (stateText) {
                        "收款成功" -> "10"
                        "退款成功" -> "7"
                        "收款失败" -> "9"
                        "全部" -> "0"
                        else -> "-1"
                    }
                }
            }
            // A nonzero id carried over from the previous model takes precedence over list
            // positions. A cashier position of 0, the "all" entry, leaves cashId unset.
            if (checkPrams()) {
                screeModel = ScreeModel()
                if (cashId != 0) {
                    screeModel?.cashId = cashId.toString() + ""
                } else if (!ObjectUtils.isEmpty(cash_data)) {
                    if (cashCheckId != 0) {
                        screeModel?.cashId = cash_data!![cashCheckId].cashId
                    }
                }
                if (storeId != 0) {
                    screeModel?.storeId = storeId.toString() + ""
                } else if (!ObjectUtils.isEmpty(store_data)) {
                    // Store position 0 sends the id of the all-stores entry built in getDropData.
                    screeModel?.storeId = store_data!![storeCheckId].storeId
                }
                screeModel?.cardNo = findViewById<EditText>(R.id.et_merchant_name).text.toString().trim()
                screeModel?.startTime = findViewById<TextView>(R.id.tv_start_time).text.toString().trim()
                screeModel?.endTime = findViewById<TextView>(R.id.tv_end_time).text.toString().trim()
                screeModel?.maxMoney = findViewById<EditText>(R.id.et_maxmoney).text.toString().trim()
                screeModel?.minMoney = findViewById<EditText>(R.id.et_minmoney).text.toString().trim()
                screeModel?.payState = payState
                screeModel?.memberType = memberType
                screeModel?.payType = payReceType
                screeModel?.cashName = findViewById<TextView>(R.id.tv_cashname).text.toString().trim()
                screeModel?.storeName = findViewById<TextView>(R.id.tv_storename).text.toString().trim()
                // Returned under the same "screeData" key this screen reads on open, so the caller
                // can pass it back next time; the caller must check for result code 30.
                intent.putExtra("screeData", screeModel as Serializable?)
                setResult(30, intent)
                finish()
            }
        }
    }

    //获得相差的天数：根据毫秒数
    fun differentDaysByMillisecond(date1: Date, date2: Date): Int {
        // Integer division of the millisecond gap by 86,400,000 truncates toward zero, and a start
        // after the end gives a negative count.
        return ((date2.time - date1.time) / (1000 * 60 * 60 * 24)).toInt()
    }


    //检查参数合法性
    private fun checkPrams(): Boolean {
        // Empty fields are allowed. When both fields are filled, max must not be below min, and
        // each filled value must not exceed 100000.
        val minmoney = findViewById<EditText>(R.id.et_minmoney).text.toString().trim()
        val maxmoney = findViewById<EditText>(R.id.et_maxmoney).text.toString().trim()
        if (!ObjectUtils.isEmpty(minmoney) && !ObjectUtils.isEmpty(maxmoney)) {
            if (maxmoney.toDouble() < minmoney.toDouble()) {
                ToastUtil.showToast("请检查查询金额合法性")
                return false
            }
        }
        if (!ObjectUtils.isEmpty(minmoney) && minmoney.toDouble() > 100000) {
            ToastUtil.showToast("最大金额99999.99")
            return false
        }
        if (!ObjectUtils.isEmpty(maxmoney) && maxmoney.toDouble() > 100000) {
            ToastUtil.showToast("最大金额99999.99")
            return false
        }
        return true
    }

    /**
     * Sets the picker bounds and today's full-day range, then either selects the default buttons
     * or restores every control from screeModel, using the codes that confirm produces for the
     * same caller.
     */
    private fun init() {
        minStartDate[2010, 0, 1, 0, 0] = 0
        maxEndDate[2030, 11, 31, 23, 59] = 59
        //赋予它们一个默认值，也就是打开控件后，初始化默认显示的时间
        selectedStartDate[Calendar.HOUR_OF_DAY] = 0
        selectedStartDate[Calendar.MINUTE] = 0
        selectedStartDate[Calendar.SECOND] = 0
        selectedEndDate[Calendar.HOUR_OF_DAY] = 23
        selectedEndDate[Calendar.MINUTE] = 59
        selectedEndDate[Calendar.SECOND] = 59
        tv_start_time.text = sdf.format(selectedStartDate.time)
        tv_end_time.text = sdf.format(selectedEndDate.time)
        // With no earlier model, only the pay-type and state groups are set; the member-type group
        // keeps its layout default.
        if (ObjectUtils.isEmpty(screeModel)) {
            radiogroup_detail_paytype.check(rb_type_all.id)
            radiogroup_detail_state.check(rb_state_all.id)
        } else {
            when (intent.getStringExtra("Activity")) {
                "PreOrderListActivity" -> {
                    when (screeModel?.payType) {
                        "1" -> radiogroup_detail_paytype.check(rb_type_wx.id)
                        "2" -> radiogroup_detail_paytype.check(rb_type_ali.id)
                        else -> radiogroup_detail_paytype.check(rb_type_all.id)
                    }
                    when (screeModel?.payState) {
                        "1" -> radiogroup_detail_state.check(rb_state_sucess.id)
                        "2" -> radiogroup_detail_state.check(rb_state_refund.id)
                        else -> radiogroup_detail_state.check(rb_state_all.id)
                    }
                }
                "MemberOrderListActivity" -> {
                    when (screeModel?.payState) {
                        "1" -> radiogroup_detail_state.check(rb_state_sucess.id)
                        "3" -> radiogroup_detail_state.check(rb_state_refund.id)
                        "4" -> radiogroup_detail_state.check(rb_state_member_refund.id)
                        "5" -> radiogroup_detail_state.check(rb_state_member_refund_amount.id)
                        else -> radiogroup_detail_state.check(rb_state_all.id)
                    }

                    when (screeModel?.memberType) {
                        2 -> radiogroup_membertype.check(rb_member_type_wx.id)
                        1 -> radiogroup_membertype.check(rb_member_type_ali.id)
                        0 -> radiogroup_membertype.check(rb_member_type_all.id)
                        else -> radiogroup_membertype.check(rb_member_type_all.id)
                    }
                }
                else -> {
                    when (screeModel?.payType) {
                        "0" -> radiogroup_detail_paytype.check(rb_type_all.id)
                        "1" -> radiogroup_detail_paytype.check(rb_type_wx.id)
                        "2" -> radiogroup_detail_paytype.check(rb_type_ali.id)
                        "3" -> radiogroup_detail_paytype.check(rb_type_dy.id)
                        "5" -> radiogroup_detail_paytype.check(rb_type_yl.id)
                        "6" -> radiogroup_detail_paytype.check(rb_type_money.id)
                        "8" -> radiogroup_detail_paytype.check(rb_type_ysf.id)
                        "9" -> radiogroup_detail_paytype.check(rb_type_yzf.id)
                        else -> radiogroup_detail_paytype.check(rb_type_all.id)
                    }

                    when (screeModel?.payState) {
                        "0" -> radiogroup_detail_state.check(rb_state_all.id)
                        "7" -> radiogroup_detail_state.check(rb_state_refund.id)
                        "10" -> radiogroup_detail_state.check(rb_state_sucess.id)
                        else -> radiogroup_detail_state.check(rb_state_all.id)
                    }
                }
            }

            Log.i("test", "payState = ${screeModel?.payState}")
            // Saved strings are shown as they are and parsed back with sdf so the pickers open on
            // them; a string in another format makes parse throw ParseException.
            findViewById<TextView>(R.id.tv_start_time).text = screeModel?.startTime
            if (!ObjectUtils.isEmpty(screeModel?.startTime)) {
                selectedStartDate.time = sdf.parse(screeModel!!.startTime)
            }
            findViewById<TextView>(R.id.tv_end_time).text = screeModel?.endTime
            if (!ObjectUtils.isEmpty(screeModel?.endTime)) {
                selectedEndDate.time = sdf.parse(screeModel!!.endTime)
            }
            findViewById<TextView>(R.id.tv_storename).text = screeModel?.storeName
            findViewById<TextView>(R.id.tv_cashname).text = screeModel?.cashName
            findViewById<EditText>(R.id.et_minmoney).setText(screeModel?.minMoney)
            findViewById<EditText>(R.id.et_maxmoney).setText(screeModel?.maxMoney)
            // Saved ids become storeId and cashId. getDropData later turns them into list
            // positions, and confirm sends them unchanged unless a dialog clears them.
            cashId = if (ObjectUtils.isEmpty(screeModel?.cashId)) 0 else screeModel?.cashId?.toInt()!!
            storeId = if (ObjectUtils.isEmpty(screeModel?.storeId)) 0 else screeModel?.storeId?.toInt()!!
        }
        EditTextUtils.setPriceEditText(findViewById<EditText>(R.id.et_minmoney))
        EditTextUtils.setPriceEditText(findViewById<EditText>(R.id.et_maxmoney))
    }

    /**
     * Opens on the current store position. Picking any store drops the restored storeId; picking a
     * different store also switches the cashier list and resets the cashier choice to "all".
     */
    fun showStoreDialog(title: String, storeData: MutableList<ResultDropStoreAndCash>?) {
        BaseDropDialog(ActivityUtils.getTopActivity(), title,
                storeData, storeCheckId,
                object : BaseDropDialog.OnItemSelectListener {
                    override fun itemSelected(position: Int) {
                        findViewById<TextView>(R.id.tv_storename).text = storeData!![position].storeName
                        storeId = 0
                        if (storeCheckId != position) {
                            // Uses that store's own list; at position 0 this is cash_data_all.
                            cash_data = storeData[position].cashList
                            cashCheckId = 0
                            findViewById<TextView>(R.id.tv_cashname).text = "全部收银员"
                            cashId = 0
                        }
                        storeCheckId = position
                    }
                }).show()
    }

    /**
     * A null or empty list, for example before the drop data arrives, shows a toast instead of a
     * dialog.
     */
    fun showCashDialog(title: String, cashData: MutableList<ResultDropStoreAndCashChild>?) {
        if (cashData == null || cashData.isEmpty()) {
            ToastUtil.showToast("该门店下暂无收银员")
            return
        }
        BaseDropDialog(ActivityUtils.getTopActivity(), title,
                cashData, cashCheckId,
                object : BaseDropDialog.OnItemSelectListener {
                    override fun itemSelected(position: Int) {
                        cashCheckId = position
                        findViewById<TextView>(R.id.tv_cashname).text = cashData[position]?.cashName
                        // Clearing cashId makes confirm use this position instead of the restored
                        // id.
                        cashId = 0
                    }
                }).show()
    }

    /**
     * Stores from the server, with the all-stores entry at position 0 after getDropData.
     */
    private var store_data: MutableList<ResultDropStoreAndCash>? = null
    /**
     * Cashier list currently offered; it is either cash_data_all or a store's own cashList, so
     * inserts into it change that store too.
     */
    private var cash_data: MutableList<ResultDropStoreAndCashChild>? = null
    private var cash_data_all: MutableList<ResultDropStoreAndCashChild>? = null
    /**
     * Positions in store_data and cash_data that the dialogs highlight and that confirm reads.
     */
    private var storeCheckId = 0
    private var cashCheckId = 0
    /**
     * Ids restored from an earlier model, where 0 means none; confirm prefers a nonzero id over
     * the positions.
     */
    private var storeId = 0
    private var cashId = 0

}

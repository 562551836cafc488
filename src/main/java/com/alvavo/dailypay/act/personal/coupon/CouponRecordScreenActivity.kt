/*
 * Lets the user build a filter for coupon records: a start and end time, a store, a cashier, a
 * payment channel and a coupon type. The chosen filter is returned as a ScreeModel under the
 * "screeData" extra with result code 30. initView sets a default range of today 00:00 to 23:59,
 * overrides it with any incoming "screeData" model, then asks the server for the store and cashier
 * data and wires up the click handlers. Store and cashier choices are kept in two forms: ids
 * carried in from the incoming model, and list positions (storeCheckId, cashCheckId). Picking a
 * store in the dialog clears the ids so the positions take over. On confirm, a non-zero id takes
 * priority over the position.
 */
package com.alvavo.dailypay.act.personal.coupon

import android.content.Context
import android.text.TextUtils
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
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_couponrecord_screen.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

//优惠券记录筛选界面
class CouponRecordScreenActivity : BaseActivity() {
    private var screeModel: ScreeModel? = null //筛选实体
    /**
     * Non-zero only when preset from the incoming model; the store dialog resets it to 0 so
     * confirm reads storeData at storeCheckId instead.
     */
    private var storeId :Int=0 //选中的门店id
    private var storeCheckId = 0 //选中的门店positiion
    private var cashId :Int=0//选中的收银员iD
    private var cashCheckId = 0//选中的收银员position
    private var storeData: MutableList<ResultDropStoreAndCash>? = null //筛选门店和收银员数据
    private var cashDataAll: MutableList<ResultDropStoreAndCashChild> ?= null //筛选数据通过门店拿到所有的收银员
    /**
     * The list shown in the cashier dialog; it is either one store's cashList or, after reset, the
     * same list object as cashDataAll.
     */
    private var cashData: MutableList<ResultDropStoreAndCashChild> ?= null //收银员下拉框数据
    private var selectedStartDate = Calendar.getInstance() //选中的开始时间
    private var selectedEndDate = Calendar.getInstance() //选中的结束时间
    private var minStartDate = Calendar.getInstance() //最小起始时间
    private var maxEndDate = Calendar.getInstance() //最大结束时间
    /**
     * Minute precision, no seconds; the labels, the picker callbacks and sdf.parse of incoming
     * times all share this pattern, so label text parses back cleanly.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    override fun initView() {
        setContentView(this, R.layout.activity_couponrecord_screen, null)
        setHeaderTitleText("筛选条件")
        // Calendar months are zero-based, so 0 is January and 11 is December; these bounds limit
        // both time pickers.
        minStartDate!!.set(2010, 0, 1, 0, 0) //设置最小起始时间
        maxEndDate!!.set(2030, 11, 31, 23, 59) //设置大结束时间
        // Only the time of day changes and today's date is kept, giving a default range of today
        // 00:00 to today 23:59.
        selectedStartDate.set(Calendar.HOUR_OF_DAY,0)
        selectedStartDate.set(Calendar.MINUTE,0)
        selectedEndDate.set(Calendar.HOUR_OF_DAY,23)
        selectedEndDate.set(Calendar.MINUTE,59)
        tv_start_time!!.text = sdf!!.format(selectedStartDate.getTime())
        tv_end_time!!.text = sdf!!.format(selectedEndDate.getTime())
        if (!ObjectUtils.isEmpty(intent.getSerializableExtra("screeData"))) {
            screeModel = intent.getSerializableExtra("screeData") as ScreeModel
            // If either time is missing, both are replaced by today's default range so the pair
            // stays consistent.
            if (TextUtils.isEmpty(screeModel!!.startTime) || TextUtils.isEmpty(screeModel!!.endTime)) {
                screeModel!!.startTime=tv_start_time!!.text.toString()
                screeModel!!.endTime=tv_end_time!!.text.toString()
            }
            tv_start_time!!.text = screeModel!!.startTime
            tv_end_time!!.text = screeModel!!.endTime
            if (TextUtils.isEmpty(screeModel!!.storeName)) tv_storename!!.text = "全部" else tv_storename!!.text =
                screeModel!!.storeName
            if (TextUtils.isEmpty(screeModel!!.cashName)) tv_cashname!!.text = "全部" else tv_cashname!!.text =
                screeModel!!.cashName
            // Ids travel as strings; empty means 0, which this screen treats as "no preset id";
            // Integer.parseInt throws on non-numeric text.
            cashId = if (screeModel!!.cashId.isNullOrEmpty()) 0 else Integer.parseInt(screeModel!!.cashId)
            storeId = if (ObjectUtils.isEmpty(screeModel!!.storeId)) 0 else Integer.parseInt(screeModel!!.storeId)
            //赋值给缓存的参数
            selectedStartDate.time = sdf.parse(screeModel!!.startTime)
            // Both calendars are rebuilt from the model text so the pickers open at the saved
            // times; sdf.parse throws ParseException if the text does not match the pattern.
            selectedEndDate.time = sdf.parse(screeModel!!.endTime)
            // Channel code 1 maps to the ali button and 2 to the wx button; any other value falls
            // back to all. Confirm writes the same codes back.
            when (screeModel!!.voucherChannel) {
                1 -> rb_type_ali!!.isChecked = true
                2 -> rb_type_wx!!.isChecked = true
                else -> rb_type_all!!.isChecked = true
            }
            // Type codes 1, 4 and 5 map to money, sale and exchange; any other value selects all.
            // Confirm writes the same codes back.
            when (screeModel!!.voucherType ) {
                1 -> rb_coupontype_money!!.isChecked = true
                4 -> rb_coupontype_sale!!.isChecked = true
                5 -> rb_coupontype_exchange!!.isChecked = true
                else -> rb_coupontype_all!!.isChecked = true
            }
        }
        // The request is asynchronous; until the response arrives, storeData and cashData are null
        // and the store dialog receives null.
        getDropData() //获取筛选下拉框数据
        initDialog()
    }

    private fun initDialog() {
        tv_start_time!!.setOnClickListener {
            // The type flags show year through minute with seconds off; the picker opens at the
            // current selection, and confirming updates both the calendar and the label.
            val pvTime = TimePickerBuilder(this@CouponRecordScreenActivity,
                    OnTimeSelectListener { date, v ->
                        selectedStartDate.setTime(date)
                        tv_start_time!!.text = sdf!!.format(date)
                    })
                    .setSubmitColor(CommonUtil.headerColor(this)) //确定按钮文字颜色
                    .setSubCalSize(15) //确定和取消文字大小
                    .setType(booleanArrayOf(true, true, true, true, true, false)) //显示项目
                    .setDate(selectedStartDate) //设置默认时间
                    .setRangDate(minStartDate, maxEndDate) //起始终止年月日设定
                    .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_66)) //取消按钮文字颜色
                    .build()
            pvTime.show()
        }
        tv_end_time!!.setOnClickListener {
            val pvTime = TimePickerBuilder(this@CouponRecordScreenActivity,
                    OnTimeSelectListener { date, v ->
                        selectedEndDate.setTime(date)
                        tv_end_time!!.text = sdf!!.format(date)
                    })
                    .setSubmitColor(CommonUtil.headerColor(this)) //确定按钮文字颜色
                    .setSubCalSize(15) //确定和取消文字大小
                    .setType(booleanArrayOf(true, true, true, true, true, false)) //显示项目
                    .setDate(selectedEndDate) //设置默认时间
                    .setRangDate(minStartDate, maxEndDate) //起始终止年月日设定
                    .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_66)) //取消按钮文字颜色
                    .build()
            pvTime.show()
        }
        rl_storename!!.setOnClickListener {
            showStoreDialog("请选择查询门店", storeData)
        }
        rl_cashname!!.setOnClickListener {
            // Adds the "全部" row with id "-1" only when it is missing, so repeated clicks don't
            // duplicate it; it edits the store's list in place, e.g. [A,B] becomes [全部,A,B], and
            // position 1 is then A.
            if (!cashData.isNullOrEmpty() && cashData!![0].cashId!="-1") cashData!!.add(0, ResultDropStoreAndCashChild("-1", "全部"))
            showCashDialog("请选择收银员", cashData)
        }
        // Clears ids and positions, restores the combined cashier list, the all radios and today's
        // range; storeData keeps its leading "全部" entry, so position 0 means all stores.
        tv_reset!!.setOnClickListener {
            cashCheckId = 0
            storeCheckId = 0
            storeId = 0
            cashId = 0
            cashData=cashDataAll
            rb_type_all!!.isChecked=true
            rb_coupontype_all!!.isChecked=true
            tv_storename!!.text = "全部" //门店
            tv_cashname!!.text = "全部" //收银员
            selectedStartDate.time = TimeUtils.getNowDate()
            selectedEndDate.time = TimeUtils.getNowDate()
            selectedStartDate.set(Calendar.HOUR_OF_DAY,0)
            selectedStartDate.set(Calendar.MINUTE,0)
            selectedEndDate.set(Calendar.HOUR_OF_DAY,23)
            selectedEndDate.set(Calendar.MINUTE,59)
            tv_start_time!!.text = sdf!!.format(selectedStartDate.time)
            tv_end_time!!.text = sdf!!.format(selectedEndDate.time)
        }
        tv_confirm!!.setOnClickListener {
            // Compares the two instants; an equal start and end is allowed.
            if(selectedStartDate.compareTo(selectedEndDate)>0){
                ToastUtil.showToast("查询开始时间不允许大于结束时间")
            }else{
                screeModel = ScreeModel()
                // A preset cashId is kept until the user picks a store or cashier; otherwise
                // position 0 ("全部") leaves cashId unset. For example, position 2 in [全部,A,B] sends
                // B's id.
                if (cashId != 0) screeModel!!.cashId = "" + cashId.toString() else {
                    if (!ObjectUtils.isEmpty(cashData) && cashCheckId != 0)
                        screeModel!!.cashId =  (cashData!![cashCheckId].cashId)
                }
                // With no preset id, the store comes from storeData at storeCheckId, so the
                // synthetic index 0 entry sends "-1".
                if (storeId != 0) screeModel!!.storeId = "" + storeId.toString() else if (!ObjectUtils.isEmpty(storeData)) screeModel!!.storeId =  (storeData!![storeCheckId].storeId)
                screeModel!!.voucherChannel = if (rb_type_ali.isChecked) 1 else (if(rb_type_wx.isChecked) 2 else 0)
                screeModel!!.voucherType = if (rb_coupontype_money.isChecked) 1 else (if(rb_coupontype_sale.isChecked) 4 else (if(rb_coupontype_exchange.isChecked) 5 else 0))
                screeModel!!.startTime = tv_start_time!!.text.toString().trim()
                screeModel!!.endTime = tv_end_time!!.text.toString().trim()
                screeModel!!.cashName = tv_cashname!!.text.toString().trim()
                screeModel!!.storeName = tv_storename!!.text.toString().trim()
                // Reuses this activity's launching intent to carry the result back to the caller.
                intent.putExtra("screeData", screeModel)
                setResult(30, intent)
                finish()
            }


        }

    }

    //选择查询门店
    fun showStoreDialog(title: String, storeData: MutableList<ResultDropStoreAndCash> ?) {
        BaseDropDialog(
            ActivityUtils.getTopActivity() as Context,
            title,
            storeData,
            storeCheckId,
            object : BaseDropDialog.OnItemSelectListener {
                override fun itemSelected(position: Int) {
                    tv_storename!!.text = storeData!![position].storeName
                    //选择门店时，以往选择的收银员自动跳转为全部，并重新刷新数据
                    storeId = 0
                    // storeId was just cleared so the position is used from now on; the cashier
                    // list and choice reset only when a different store is picked, so re-picking
                    // the same store keeps the cashier.
                    if (storeCheckId != position) {
                        cashData = storeData[position].cashList
                        cashCheckId=0
                        tv_cashname!!.text = "全部"
                        cashId = 0
                    }
                    storeCheckId = position
                }
            }).show()
    }

    //选择查询收银员
    fun showCashDialog(title: String, cashData: MutableList<ResultDropStoreAndCashChild> ?) {
        // A null or empty list shows a toast and opens no dialog.
        if (cashData.isNullOrEmpty()) ToastUtil.showToast("该门店下暂无收银员")
        else {
            BaseDropDialog(
                ActivityUtils.getTopActivity() as Context,
                title,
                cashData,
                cashCheckId,
                object : BaseDropDialog.OnItemSelectListener {
                    override fun itemSelected(position: Int) {
                        cashCheckId = position
                        tv_cashname!!.text = cashData!![position]?.cashName
                        // Clearing the preset id makes confirm take the cashier from cashData at
                        // cashCheckId.
                        cashId = 0
                    }
                }).show()
        }
    }

    //获取筛选下拉框数据
    private fun getDropData() {
        //获取筛选下拉框数据
        val args = ArgCommom()
        // Posts the current cashier and merchant ids as JSON; the response is a list of stores,
        // each with its cashList.
        args.cashId = UserProperties.getInstance().cashId
        args.userId = UserProperties.getInstance().merchantId
        OkGoUtils.getInstance()!!.post(this, Gson().toJson(args),
                "api.dailypay.user.getdropforselect", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                try {
                    val data: MutableList<ResultDropStoreAndCash>? = Gson().fromJson(serverRetData,
                            object : TypeToken<ArrayList<ResultDropStoreAndCash>>() {}.type)
                    storeData = data
                    //处理筛选收银员所有的数据
                    cashDataAll = ArrayList()
                    // Joins every store's cashiers into one list for the synthetic all-stores
                    // entry, e.g. stores [A] and [B,C] give [全部,A,B,C] after the next insert.
                    storeData?.forEach { item->
                        if (item.cashList.isNullOrEmpty()) cashDataAll!!.addAll(ArrayList()) else cashDataAll!!.addAll(item.cashList!!)
                    }
                    cashDataAll!!.add(0, ResultDropStoreAndCashChild("-1", "全部"))
                    // Index 0 of storeData becomes a synthetic store with id "-1" holding every
                    // cashier, so server stores start at index 1.
                    storeData?.add(0, ResultDropStoreAndCash(cashDataAll!!,"-1", "全部"))
                    //查找通过门店带入过来的门店得到收银员集合
                    storeData?.forEachIndexed{ index, item ->
                        if( Integer.parseInt(item.storeId) == storeId) storeCheckId=index
                    }
                    // storeCheckId is the index whose storeId equals the preset storeId; with no
                    // preset, no entry matches 0 and it stays 0, the all-stores entry.
                    cashData=storeData!![storeCheckId].cashList
                    // A specific store's list has no "全部" row yet (it is added when the cashier
                    // row is clicked), so index+1 anticipates it. For example, preset B in [A,B]
                    // gives 2, matching [全部,A,B]. cashDataAll already starts with "全部", so no
                    // offset is added.
                    cashData?.forEachIndexed{ index, item ->
                        if( Integer.parseInt(item.cashId) == cashId) cashCheckId=if(storeCheckId!=0) index+1 else index
                    }
                } catch (e1: JsonSyntaxException) {
                    // Malformed JSON leaves storeData as before, because parsing fails before the
                    // assignment, and shows a notice dialog.
                    e1.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity() as Context, "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String?) {
                // Shows the failure message from the request as it is.
                MessageDialog(ActivityUtils.getTopActivity() as Context, "提示", errMsg, null).show()
            }

        })

    }
}

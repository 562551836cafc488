/*
 * Lets the user pick query filters for either stores or cashiers, chosen by the "Type" extra
 * ("store" or "cash"), and hands them back as a new ScreeModel posted on EventBus before the
 * activity closes. initView fills the labels, radio groups and time range from the incoming
 * "screeData" model or from today's defaults, then initOnclick fetches both drop-down lists and
 * wires up the pickers, the drop-down dialog, reset and confirm. storeId and cashId carry an id
 * preselected by the incoming model, while checkStoreId and checkCashId hold the chosen index into
 * the fetched lists. The list callbacks turn the id into an index, and a dialog pick sets the id
 * back to 0 so that confirm reads the list entry instead.
 */
package com.alvavo.dailypay.act.shouye

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.ScreeModel
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ResultDropCash
import com.alvavo.dailypay.bean.json.ResultDropStore
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDropDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.event.CashScreeEvent
import com.alvavo.dailypay.common.event.StoreScreeEvent
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.view.MutilRadioGroup
import com.alvavo.dailypay.utils.CommonUtil
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class StoreAndCashierCountScreeActivity : BaseActivity() {
    private var screeModel: ScreeModel? = null
    private var intentType: String? = null// 当前界面类型  store表示门店  cash收款员
    /**
     * Null until initDropStore's response arrives; once loaded, index 0 is always the inserted
     * "-1" entry for all stores, so server entries start at index 1.
     */
    private var storeData: ArrayList<ResultDropStore.StoreDataBean>? = null
    private var cashData: ArrayList<ResultDropCash.CashDataBean>? = null
    private var storeId: Int = 0//0表示未指定门店  其他为查询门店ID
    private var cashId: Int = 0//0表示未指定收款员  其他为查询收款员ID

    /**
     * An index into cashData, not an id; 0 points at the inserted "-1" entry, so the default means
     * all cashiers.
     */
    private var checkCashId: Int = 0//真实选择的下标
    private var checkStoreId: Int = 0//真实选择的下标

    /**
     * The selected range; initView sets start to the beginning of the day and end to its last
     * second, and confirm compares the two calendars to check their order.
     */
    val selectedStartDate = Calendar.getInstance()
    val selectedEndDate = Calendar.getInstance()

    //     起止时间
    val minStartDate = Calendar.getInstance()
    /**
     * Bounds passed to both time pickers through setRangDate, so no picked date can fall outside
     * them.
     */
    val maxEndDate = Calendar.getInstance()
    /**
     * The same pattern formats the labels, parses the incoming model's times and re-parses the
     * labels on confirm, so all three must agree on this format.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    override fun initView() {
        setContentView(this, R.layout.activity_storeandcashiercountscree, null)
        findViewById<ImageView>(R.id.iv_tips).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_tips).visibility = View.GONE
        }
        // Filters from the calling screen; the else branch below restores every control from it.
        screeModel = intent.getSerializableExtra("screeData") as ScreeModel
        intentType = intent.getStringExtra("Type")
        setHeaderTitleText("筛选条件")
        if (StringUtils.equals("store", intentType)) {
            findViewById<TextView>(R.id.tvremind).text = "收款门店"
            findViewById<TextView>(R.id.tvMessage).text = "查询门店"
            findViewById<TextView>(R.id.tvName).text = "全部门店"
        } else if (StringUtils.equals("cash", intentType)) {
            findViewById<TextView>(R.id.tvremind).text = "收款人员"
            findViewById<TextView>(R.id.tvMessage).text = "查询收款人员"
            findViewById<TextView>(R.id.tvName).text = "全部收银员"
        }

        findViewById<MutilRadioGroup>(R.id.radiogroup_state).setOnCheckedChangeListener { group, checkedId ->
            Log.i("test", "stateid: $checkedId")
        }
        findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).setOnCheckedChangeListener { group, checkedId ->
            Log.i("test", "typeid: $checkedId")
        }
        // Calendar months are zero-based, so 0 and 11 are the first and last months; milliseconds
        // keep whatever getInstance produced.
        minStartDate.set(2010, 0, 1, 0, 0, 0)
        maxEndDate.set(2030, 11, 31, 23, 59, 59)
        // Default range is today as a whole day, for example 00:00:00 to 23:59:59, shown in both
        // time labels.
        selectedStartDate.set(Calendar.HOUR_OF_DAY, 0)
        selectedStartDate.set(Calendar.MINUTE, 0)
        selectedStartDate.set(Calendar.SECOND, 0)
        selectedEndDate.set(Calendar.HOUR_OF_DAY, 23)
        selectedEndDate.set(Calendar.MINUTE, 59)
        selectedEndDate.set(Calendar.SECOND, 59)
        findViewById<TextView>(R.id.tvStartTime).text = sdf.format(selectedStartDate.time)
        findViewById<TextView>(R.id.tvEndTime).text = sdf.format(selectedEndDate.time)
        if (ObjectUtils.isEmpty(screeModel)) {

            findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).check(findViewById<RadioButton>(R.id.rb_type_all).id)
            findViewById<MutilRadioGroup>(R.id.radiogroup_state).check(findViewById<RadioButton>(R.id.rb_state_all).id)
        } else {
            // Codes "2", "1", "5", "6", "8" and "9" mirror the label-to-code mapping in the
            // confirm handler; any other payType, including "-1", selects the all button.
            if (ObjectUtils.equals("2", screeModel!!.payType)) {
                findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).check(findViewById<RadioButton>(R.id.rb_type_ali).id)
            } else if (ObjectUtils.equals("1", screeModel!!.payType)) {
                findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).check(findViewById<RadioButton>(R.id.rb_type_wx).id)
            } else if (ObjectUtils.equals("5", screeModel!!.payType)) {
                findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).check(findViewById<RadioButton>(R.id.rb_type_yl).id)
            } else if (ObjectUtils.equals("6", screeModel!!.payType)) {
                findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).check(findViewById<RadioButton>(R.id.rb_type_money).id)
            } else if (ObjectUtils.equals("8", screeModel!!.payType)) {
                findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).check(findViewById<RadioButton>(R.id.rb_type_ysf).id)
            } else if (ObjectUtils.equals("9", screeModel!!.payType)) {
                findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).check(findViewById<RadioButton>(R.id.rb_type_yzf).id)
            } else {
                findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).check(findViewById<RadioButton>(R.id.rb_type_all).id)
            }
            Log.i("test", "payState = ${screeModel!!.payState}")
            // Only "0", "10" and "7" have their own button here, so a saved "9" (from the "收款失败"
            // label on confirm) comes back as the all button.
            when (screeModel!!.payState) {
                "0" -> findViewById<MutilRadioGroup>(R.id.radiogroup_state).check(findViewById<RadioButton>(R.id.rb_state_all).id)
                "10" -> findViewById<MutilRadioGroup>(R.id.radiogroup_state).check(findViewById<RadioButton>(R.id.rb_state_sucess).id)
                "7" -> findViewById<MutilRadioGroup>(R.id.radiogroup_state).check(findViewById<RadioButton>(R.id.rb_state_refund).id)
                else -> findViewById<MutilRadioGroup>(R.id.radiogroup_state).check(findViewById<RadioButton>(R.id.rb_state_all).id)
            }

            // Both the labels and the calendars are restored, because confirm reads the labels for
            // the span check and the calendars for the order check; parse needs the times in the
            // sdf pattern.
            findViewById<TextView>(R.id.tvStartTime).text = screeModel!!.startTime
            findViewById<TextView>(R.id.tvEndTime).text = screeModel!!.endTime
            selectedStartDate.time = sdf.parse(screeModel?.startTime)
            selectedEndDate.time = sdf.parse(screeModel?.endTime)
            if (StringUtils.equals("store", intentType)) {
                findViewById<TextView>(R.id.tvName).text = if (screeModel!!.storeName.isNullOrEmpty()) {
                    "全部门店"
                } else {
                    screeModel!!.storeName
                }
                // An empty id means no preselected store (0); otherwise the id is kept until the
                // store list arrives and initDropStore converts it into checkStoreId.
                storeId = if (screeModel!!.storeId.isNullOrEmpty()) 0 else screeModel!!.storeId!!.toInt()
            } else if (StringUtils.equals("cash", intentType)) {
                findViewById<TextView>(R.id.tvName).text = if (screeModel!!.cashName.isNullOrEmpty()) {
                    "全部收银员"
                } else {
                    screeModel!!.cashName
                }
                cashId = if (screeModel!!.cashId.isNullOrEmpty()) 0 else screeModel!!.cashId!!.toInt()
            }
        }
        //设置控件点击事件
        initOnclick()
    }

    //    初始化点击事件
    private fun initOnclick() {
        //        获取下拉数据
        initDropStore()
        // Both lists are requested whatever the screen type, and they arrive asynchronously; a
        // dialog or confirm before a response sees a null list.
        initDropCash()
        findViewById<RelativeLayout>(R.id.rl_start_time).setOnClickListener {
            // The callback updates the calendar and the label together, since later checks read
            // one or the other.
            TimePickerBuilder(this) { date, v ->
                selectedStartDate.time = date
                findViewById<TextView>(R.id.tvStartTime).text = sdf.format(date)
            }
                .setSubmitColor(CommonUtil.headerColor(this))
                .setSubCalSize(15).setType(booleanArrayOf(true, true, true, true, true, true))//分别对应年月日时分秒
                .setDate(selectedStartDate).setRangDate(minStartDate, maxEndDate)//默认日期需要在起止时间内
                .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_66)).build().show()
        }
        findViewById<RelativeLayout>(R.id.rl_end_time).setOnClickListener {
            TimePickerBuilder(this) { date, v ->
                selectedEndDate.time = date
                findViewById<TextView>(R.id.tvEndTime).text = sdf.format(date)
            }
                .setSubmitColor(CommonUtil.headerColor(this))
                .setSubCalSize(15).setType(booleanArrayOf(true, true, true, true, true, true))//分别对应年月日时分秒
                .setDate(selectedEndDate).setRangDate(minStartDate, maxEndDate)//默认日期需要在起止时间内
                .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_66)).build().show()
        }
        //         显示下拉框
        findViewById<RelativeLayout>(R.id.rl_cashname).setOnClickListener {
            // The dialog opens only when NoFastClickUtils.isAllowClick() returns true, so a quick
            // second tap is ignored.
            if (NoFastClickUtils.isAllowClick()) {
                if (StringUtils.equals("store", intentType))
                    showStoreDialog("请选择查询门店")
                else if (StringUtils.equals("cash", intentType))
                    showCashDialog("请选择收款人员")
            }
        }
        // 点击重置
        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            // Reset returns every filter to the same state a fresh screen without a model would
            // show, including today's whole-day range.
            findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).check(findViewById<RadioButton>(R.id.rb_type_all).id)
            findViewById<MutilRadioGroup>(R.id.radiogroup_state).check(findViewById<RadioButton>(R.id.rb_state_all).id)
            if (StringUtils.equals("store", intentType))
                findViewById<TextView>(R.id.tvName).text = "全部门店"
            else if (StringUtils.equals("cash", intentType))
                findViewById<TextView>(R.id.tvName).text = "全部收银员"
            checkStoreId = 0
            checkCashId = 0
            cashId = 0
            storeId = 0
            // getNowDate supplies today; the set calls below then move start to the beginning of
            // the day and end to its last second.
            selectedStartDate.time = TimeUtils.getNowDate()
            selectedEndDate.time = TimeUtils.getNowDate()
            selectedStartDate.set(Calendar.HOUR_OF_DAY, 0)
            selectedStartDate.set(Calendar.MINUTE, 0)
            selectedStartDate.set(Calendar.SECOND, 0)
            selectedEndDate.set(Calendar.HOUR_OF_DAY, 23)
            selectedEndDate.set(Calendar.MINUTE, 59)
            selectedEndDate.set(Calendar.SECOND, 59)
            findViewById<TextView>(R.id.tvStartTime).text = sdf.format(selectedStartDate.time)
            findViewById<TextView>(R.id.tvEndTime).text = sdf.format(selectedEndDate.time)
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // A start later than the end is rejected with a toast and the screen stays open.
            if (selectedStartDate.compareTo(selectedEndDate) > 0) {
                ToastUtil.showToast("查询开始时间不允许大于结束时间")
                return@setOnClickListener
            }
//            判断两个时间 是否大于30天
            val startDate = TimeUtils.string2Date(findViewById<TextView>(R.id.tvStartTime).text.toString().trim(), sdf)
            val endDate = TimeUtils.string2Date(findViewById<TextView>(R.id.tvEndTime).text.toString().trim(), sdf)
            if (differentDaysByMillisecond(startDate, endDate) > 30) {
                ToastUtil.showToast("时间跨度不能大于31天")
                return@setOnClickListener
            }
            // Label text is matched exactly against the layout's button labels; an unmatched label
            // falls back to "-1" for type and "0" for state, which initView maps back to the all
            // buttons.
            var payType = "-1"
            val type: String = findViewById<RadioButton>(findViewById<MutilRadioGroup>(R.id.radiogroupPaytype).checkedRadioButtonId).text.toString().trim()
            val state: String = findViewById<RadioButton>(findViewById<MutilRadioGroup>(R.id.radiogroup_state).checkedRadioButtonId).text.toString().trim()
            var payState = "0"
            payType = if ("微信支付" == type) {
                "1"
            } else if ("支付宝" == type) {
                "2"
            } else if ("银联刷卡" == type) {
                "5"
            } else if ("现金收款" == type) {
                "6"
            } else if ("云闪付" == type) {
                "8"
            } else if ("翼支付" == type) {
                "9"
            } else {
                "-1"
            }
            payState = if ("收款成功" == state) {
                "10"
            } else if ("退款成功" == state) {
                "7"
            } else if ("收款失败" == state) {
                "9"
            } else {
                "0"
            }
            val model = ScreeModel()
            // A nonzero id came from the incoming model and no dialog pick has replaced it, so it
            // is sent as-is; otherwise the checked list entry is used, for example index 0 sends
            // "-1" for all. If the list never loaded, the model keeps its default id.
            if (cashId != 0) {
                model.cashId = cashId.toString() + ""
            } else {
                if (!ObjectUtils.isEmpty(cashData))
                    model.cashId = cashData!![checkCashId].cashid
            }
            if (storeId != 0) {
                model.storeId = storeId.toString() + ""
            } else {
                if (!ObjectUtils.isEmpty(storeData))
                    model.storeId = storeData!![checkStoreId].storeid
            }
            model.startTime = findViewById<TextView>(R.id.tvStartTime).text.toString().trim()
            model.endTime = findViewById<TextView>(R.id.tvEndTime).text.toString().trim()
            model.payState = payState
            model.payType = payType
            // The single name label serves both screen types, so both name fields receive the same
            // text.
            model.cashName = findViewById<TextView>(R.id.tvName).text.toString().trim()
            model.storeName = findViewById<TextView>(R.id.tvName).text.toString().trim()

            // Only the event matching this screen's type is posted, and the activity finishes
            // right after.
            if (ObjectUtils.equals(intentType, "store")) {
                EventBus.getDefault().post(StoreScreeEvent(model))
            }
            else if (ObjectUtils.equals(intentType, "cash")) {
                EventBus.getDefault().post(CashScreeEvent(model))
            }
            finish()
        }
    }

    /**
     * 得到两个日期间的间隔天数 ms转天
     */
    fun differentDaysByMillisecond(date1: Date, date2: Date): Int {
        // Integer division truncates partial days, for example 30 days plus 86 399 000 ms gives
        // 30.
        return ((date2.time - date1.time) / (1000 * 60 * 60 * 24)).toInt()
    }

    /**
     * 获取门店
     */
    private fun initDropStore() {
        // The request body carries only the logged-in cashier id from UserProperties.
        val common = ArgCommom()
        common.login_cashid = UserProperties.getInstance().cashId
        OkGoUtils.getInstance().post(this, Gson().toJson(common), "api.dailypay.storesinfo.getdropstore", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    val resultDropStore = Gson().fromJson(serverRetData, ResultDropStore::class.java)
                    storeData = resultDropStore.store_data
                    // The synthetic all entry is inserted at index 0 so that index 0 always means
                    // no store filter.
                    storeData!!.add(0, ResultDropStore.StoreDataBean("-1", "全部门店"))
                    // Translates the preselected storeId into a list index; with storeId 0 nothing
                    // matches (the all entry is -1), so checkStoreId stays 0.
                    for ((index, bean) in storeData!!.withIndex()) {
                        if (bean.storeid!!.toInt() == storeId) checkStoreId = index
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    // Parse failures are reported in a dialog on the top activity and leave
                    // storeData unchanged.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            // Network or server errors are shown as given; storeData stays null.
            override fun onFail(errMsg: String) {
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }


        })

    }

    /**
     * 获取收款员
     */
    private fun initDropCash() {
        val common = ArgCommom()
        common.login_cashid = UserProperties.getInstance().cashId
        // Same flow as initDropStore: inserts a "-1" all entry at index 0 and turns the
        // preselected cashId into checkCashId.
        OkGoUtils.getInstance().post(this, Gson().toJson(common), "api.dailypay.cashiers.getdropcashier", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    val resultDropCash = Gson().fromJson(serverRetData, ResultDropCash::class.java)
                    cashData = resultDropCash.cash_data
                    cashData!!.add(0, ResultDropCash.CashDataBean("-1", "全部收银员"))
                    for ((index, cashDataBean) in cashData!!.withIndex()) {
                        if (cashDataBean.cashid!!.toInt() == cashId) checkCashId = index
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String) {
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }

        })
    }

    /**
     * The current checkStoreId is passed so the dialog opens on the present choice.
     */
    fun showStoreDialog(title: String) {
        BaseDropDialog(
            ActivityUtils.getTopActivity(),
            title,
            storeData,
            checkStoreId,
            object : BaseDropDialog.OnItemSelectListener {
                override fun itemSelected(position: Int) {
                    // A pick stores the index and zeroes storeId, so confirm sends
                    // storeData[position].storeid instead of the id from the incoming model.
                    checkStoreId = position
                    findViewById<TextView>(R.id.tvName).text = storeData!![position].store_name
                    storeId = 0
                }
            }).show()
    }

    fun showCashDialog(title: String) {
        BaseDropDialog(
            ActivityUtils.getTopActivity(),
            title,
            cashData,
            checkCashId,
            object : BaseDropDialog.OnItemSelectListener {
                override fun itemSelected(position: Int) {
                    // Same as the store dialog: the index becomes the source on confirm because
                    // cashId is reset to 0.
                    checkCashId = position
                    findViewById<TextView>(R.id.tvName).text = cashData!![position].cash_name
                    cashId = 0
                }
            }).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any OkGo requests tagged with this activity, so late drop-list responses do not
        // update a destroyed screen.
        OkGo.getInstance().cancelTag(this)
    }
}

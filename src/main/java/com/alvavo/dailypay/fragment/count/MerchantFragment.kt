/*
 * Shows one merchant's statistics for a chosen day and a bar chart of recent days. initView sets
 * the date to today, registers for DateEvent and loads data; a DateEvent or pull-to-refresh loads
 * again for a given date. The server response fills the text views and switches between the cash
 * and no-cash row sets. It also stores three day series, resets the spinner to the first option
 * and draws the fee chart. Later spinner picks redraw barchart_money from the stored series, so
 * whichever chart method ran last decides what is shown.
 */
package com.alvavo.dailypay.fragment.count

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.MPPointF
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.countReport.PriceCalanderActivity
import com.alvavo.dailypay.act.shouye.CountQuestionActivity
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ArrayOrderCount
import com.alvavo.dailypay.bean.json.ArrayOrderFee
import com.alvavo.dailypay.bean.json.ArrayOrderPeopeNumber
import com.alvavo.dailypay.bean.json.ResultMerchantStatisticsForDay
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.LoadingDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.event.DateEvent
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.TypeConvert.todoublelite
import com.alvavo.dailypay.utils.CommonUtil

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.fr_mechant_count.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The server response and the spinner share state through the selected date and the three series
 * fields, and every render method draws into the same barchart_money view.
 */
class MerchantFragment : BaseFragment() {
    /**
     * lateinit: assigned in initView before the first initData call, which calls show() on it; any
     * load started before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Held in yyyy-MM-dd form; it is sent as order_date, passed to the calendar screen, and
     * replaced whenever a DateEvent arrives.
     */
    private var selectDateStr: String? = null
    //是否展开更多数据
    private var isExpansion = false
    //条形图各个数据
    private var arrayOrderCount: List<ArrayOrderCount>? = null
    /**
     * These stay null until the first successful response, and the spinner listener skips drawing
     * while the series it needs is null.
     */
    private var arrayOrderFee: List<ArrayOrderFee>? = null
    private var arrayOrderPeopeNumber: List<ArrayOrderPeopeNumber>? = null

    override fun getLayoutId(): Int = R.layout.fr_mechant_count
    override fun initView() {
        // Paired with the unregister in onDestroyView, so DateEvents are only received between
        // these two calls.
        EventBus.getDefault().register(this)
        //初始化系统当前时间
        selectDateStr = TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA))
        // Created before the initData call below, because a non-refresh load calls show() on it.
        loadingDialog = LoadingDialog(activity!!, "加载中...")
        //初始化刷新组件
        swiprefreshlayout.setOnRefreshListener { initData(selectDateStr, true) }
        //用时间进行筛选
        initData(selectDateStr, false)
        //初始化点击事件
        initOnClick()
        //初始化条形图的View
        initBarView()

        //设置一下下拉框
        val mOptions = arrayOf("收款金额", "收款笔数", "到店人数")
        // Dropdown rows are built from a custom layout so the current choice can be tinted; the
        // closed spinner still uses spinner_layout.
        val adapter: ArrayAdapter<String> = object : ArrayAdapter<String>(
            activity!!,
            R.layout.spinner_layout,
            mOptions
        ) {
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                // A new row is inflated on every call and convertView is not reused.
                val view: View = layoutInflater.inflate(R.layout.spinner_item, parent, false)
                val tv = view.findViewById<View>(R.id.tv_spinner) as TextView
                tv.text = getItem(position)
                // Only the row matching the spinner's current selection gets the header color; the
                // other rows keep the color set in the item layout.
                if (sp_type.selectedItemPosition == position) {
                    tv.setTextColor(
                        CommonUtil.headerColor(context!!)
                    )
                }
                return view
            }
        }
        sp_type.adapter = adapter
        sp_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Positions follow the mOptions order: 0 is amount (fee series), 1 is payment
                // count, 2 is customer count.
                when(position){
                    0->{
                        // A selection made before any response has arrived draws nothing, because
                        // the series is still null.
                        if (arrayOrderFee != null){
                            tv_chattitle.text = "金额"
                            initBarChartOrderFee(arrayOrderFee!!)
                            tv_chattitle.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(activity!!,Constant.imagetype)
                                ,null,null,null
                            )
                        }
                    }
                    1->{
                        if (arrayOrderCount != null){
                            tv_chattitle.text = "笔数"
                            tv_chattitle.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(activity!!,Constant.imagetype1)
                                ,null,null,null
                            )
                            initCountLianChart(arrayOrderCount!!)
                        }
                    }
                    2->{
                        if (arrayOrderPeopeNumber != null){
                            tv_chattitle.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(activity!!,Constant.imagetype2)
                                ,null,null,null
                            )
                            tv_chattitle.text = "人数"
                            initBarChartPeopleNum(arrayOrderPeopeNumber!!)
                        }
                    }
                }
            }

            // No action is needed when nothing is selected; the chart keeps its last drawing.
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }


    /**
     * 初始化所有点击事件
     */
    private fun initOnClick() {
        tvQuestion.setOnClickListener {
            val intent = Intent(activity,CountQuestionActivity::class.java)
            startActivity(intent)
        }
        ll_data_select.setOnClickListener {
            // Sends the currently shown date under the key "date".
            val intent = Intent(activity, PriceCalanderActivity::class.java)
            intent.putExtra("date", selectDateStr)
            startActivity(intent)
        }
        tv_see_more.setOnClickListener {
            // isExpansion starts as false, so the first tap shows both rows and sets the text to
            // its collapse label; each tap flips the state.
            if (isExpansion) {
                tv_see_more.text = "展开更多数据"
                ll_vis_two.visibility = View.GONE
                ll_vis_three.visibility = View.GONE
            } else {
                tv_see_more.text = "收起更多数据"
                ll_vis_two.visibility = View.VISIBLE
                ll_vis_three.visibility = View.VISIBLE
            }
            isExpansion = !isExpansion
        }
    }

    @Subscribe
    fun onEvent(dateEvent: DateEvent) {
        // Replaces the stored date first, so the next refresh and the calendar button use the new
        // date; the reload then shows the loading dialog.
        selectDateStr = dateEvent.date
        //拿到需要的数据
        initData(selectDateStr, false)
    }

    /**
     * 获取网络数据，并对UI进行渲染
     */
    private fun initData(date: String?, isRefresh: Boolean) {
        // The date text is set before the request, so it changes even if the request fails.
        tv_date.text = date
        // A pull-to-refresh already shows its own indicator, so the dialog is shown only for the
        // initial load and DateEvent loads.
        if (!isRefresh) loadingDialog.show()
        //处理Json
        val map: MutableMap<String, Any> = HashMap()
        map["cash_id"] = UserProperties.getInstance().cashId
        //用户选择的日期
        map["order_date"] = date!!
        // The map goes out as a JSON body with the method name string, and exactly one of
        // onResponse or onFail handles the outcome.
        OkGoUtils.getInstance().post(
            activity,
            Gson().toJson(map),
            "api.dailypay.bankorder.merchantstatisticsforday",
            object : OnResponseListener() {

                // Only JsonSyntaxException is caught here; in both callbacks the dialog is
                // dismissed first, so it closes whether parsing succeeds or not.
                override fun onResponse(serverRetData: String) {
                    loadingDialog.dismiss()
                    //解析Json
                    try {
                        val resultMerchantStatisticsForDay: ResultMerchantStatisticsForDay =
                            Gson().fromJson(
                                serverRetData,
                                ResultMerchantStatisticsForDay::class.java
                            )
                        //初始化UI数据
                        //每天对账
                        tv_net_money.text =
                            "￥" + todoublelite(resultMerchantStatisticsForDay.net_money)
                        tv_total_fee.text =
                            todoublelite(resultMerchantStatisticsForDay.total_fee)
                        tv_total_count.text =
                            resultMerchantStatisticsForDay.total_count.toString() + ""
                        tv_receipt_amount.text =
                            todoublelite(resultMerchantStatisticsForDay.receipt_amount)
                        tv_commission_balance.text =
                            todoublelite(resultMerchantStatisticsForDay.commission_balance)
                        et_discount_amount.text =
                            todoublelite(resultMerchantStatisticsForDay.discount_amount)
                        //收款次数
                        tv_average_fee.text =
                            todoublelite(resultMerchantStatisticsForDay.average_fee)
                        // Counts are shown as whole numbers through toInt().
                        tv_people_number.text =
                            resultMerchantStatisticsForDay.people_number.toInt().toString() + ""
                        tv_refund_count.text =
                            resultMerchantStatisticsForDay.refund_count.toInt().toString() + ""
                        tv_refund_fee.text =
                            todoublelite(resultMerchantStatisticsForDay.refund_fee)
                        tv_refund_total_fee.text =
                            todoublelite(resultMerchantStatisticsForDay.refund_total_fee)
                        //收款次数
                        tv_average_fee_1.text =
                            todoublelite(resultMerchantStatisticsForDay.average_fee)
                        tv_people_number_1.text =
                            resultMerchantStatisticsForDay.people_number.toInt().toString() + ""
                        tv_refund_count_1.text =
                            resultMerchantStatisticsForDay.refund_count.toInt().toString() + ""
                        tv_refund_fee_1.text =
                            todoublelite(resultMerchantStatisticsForDay.refund_fee)
                        tv_refund_total_fee_1.text =
                            todoublelite(resultMerchantStatisticsForDay.refund_total_fee)
                        //创建打款金额
                        tv_cash_total_amount.text =
                            todoublelite(resultMerchantStatisticsForDay.cash_total_amount)
                        tv_cash_refund_amount.text =
                            todoublelite(resultMerchantStatisticsForDay.cash_refund_amount)
                        //如果当天是有打款的日期
                        if (resultMerchantStatisticsForDay.cash_total_amount > 0) {
                            ll_average_fee.visibility = View.GONE
                            ll_cash_total_amount.visibility = View.VISIBLE
                            ll_vis_three_hascash.visibility = View.VISIBLE
                            ll_vis_two_hascash.visibility = View.VISIBLE
                            ll_vis_three_nocash.visibility = View.GONE
                            ll_vis_two_nocash.visibility = View.GONE
                        } else {
                            ll_average_fee.visibility = View.VISIBLE
                            ll_cash_total_amount.visibility = View.GONE
                            ll_vis_three_hascash.visibility = View.GONE
                            ll_vis_two_hascash.visibility = View.GONE
                            ll_vis_three_nocash.visibility = View.VISIBLE
                            ll_vis_two_nocash.visibility = View.VISIBLE
                        }
                        //条形图
                        arrayOrderFee = resultMerchantStatisticsForDay.array_order_fee
                        arrayOrderCount = resultMerchantStatisticsForDay.array_order_count
                        arrayOrderPeopeNumber =
                            resultMerchantStatisticsForDay.array_order_peope_number
                        // If the spinner is already at 0, setSelection does not fire
                        // onItemSelected, so the fee chart is drawn explicitly on the next line.
                        // Otherwise the listener draws it once more.
                        sp_type.setSelection(0)
                        // Requires array_order_fee in the response; the !! throws if it is
                        // missing.
                        initBarChartOrderFee(arrayOrderFee!!)
                        // finishRefresh is called for every load, including non-refresh ones, so
                        // the refresh header always returns to idle.
                        swiprefreshlayout.finishRefresh(true)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        swiprefreshlayout.finishRefresh(false)
                        // The dialog is attached to ActivityUtils' top activity, not to this
                        // fragment's activity.
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                    }
                }

                // A failed request ends the refresh as unsuccessful and shows the error text in a
                // dialog.
                override fun onFail(err: String) {
                    loadingDialog.dismiss()
                    swiprefreshlayout.finishRefresh(false)
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", err, null).show()
                }
            })
    }

    /**
     * 条形图
     */
    private fun initBarView() {
        // Sets up the style once. Everything that depends on the data (axis maximum, label counts,
        // date formatter, marker) is set again by each render method.
        barchart_money.description.isEnabled = false
        //无法缩放
        barchart_money.setScaleEnabled(false)
        //两端透明 不分割线
        barchart_money.setDrawBorders(false)
        //距离父布局底部高度
        barchart_money.setExtraOffsets(0f, 0f, 0f, 30f)
        val mLegend = barchart_money.legend
        mLegend.isEnabled = false

        //---------------  左侧 ---------------------
        val axislineft = barchart_money.axisLeft
        //左侧0处到右侧加粗线
        axislineft.setDrawZeroLine(true)
        //0处到右侧颜色
        axislineft.zeroLineColor = Color.parseColor("#B3B3B3")
        //轴边框 透明色
        axislineft.setDrawAxisLine(false)
        //虚线
        axislineft.enableGridDashedLine(10F, 10F, 0F)
        axislineft.gridColor = Color.parseColor("#ECECEC")
        //左侧线粗细
        axislineft.axisLineWidth = 1f
        //水平线
        axislineft.setDrawGridLines(true)
        //左侧起始点 0
        axislineft.axisMinimum = 0f
        //左侧坐标文字颜色
        axislineft.textColor = Color.parseColor("#A6A6A6")
        //----------------x轴-------------------
        val xAxis = barchart_money.xAxis
        //X轴下方的线
        xAxis.axisLineWidth = 1f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setAvoidFirstLastClipping(false)
        xAxis.setDrawGridLines(false)
        val axisRight = barchart_money.axisRight
        // Only the left axis is shown; the right axis is disabled.
        axisRight.isEnabled = false
    }


    /**
     * 柱状图渲染
     */
    private fun initBarChartOrderFee(entries: List<ArrayOrderFee>) {
        // Each day becomes one bar at x = its list index, while the loop tracks the largest
        // total_fee.
        barchart_money.animateY(1000)
        var maxY = 0.0
        val barEntries: MutableList<BarEntry> = ArrayList()
        for (i in entries.indices) {
            if (entries[i].total_fee > maxY) maxY = entries[i].total_fee
            barEntries.add(BarEntry(i.toFloat(), entries[i].total_fee.toFloat()))
        }
        // Type 1 makes the marker show the raw float value with a yuan suffix.
        barchart_money.marker = MyLineMarkerView(activity!!, 1)
        //计算最大y轴值
        if (maxY == 0.0) {
            // An all-zero day list would give a zero-height axis, so 1.2 is used instead, which
            // mul turns into 1.8.
            maxY = 1.2
        }
        // Leaves 50% headroom above the tallest bar. For example, fees of 0, 40 and 100 give a
        // maximum of 100 and an axis top of 150.
        val newMaxY = mul(maxY)
        val leftAxis = barchart_money.axisLeft
        leftAxis.axisMaximum = newMaxY
        //左侧显示图形数据 只有entries.size()个
        barchart_money.axisLeft.setLabelCount(entries.size, false)
        //X轴显示图形数据 只有entries.size()个
        barchart_money.xAxis.setLabelCount(entries.size, false)
        val xAxis = barchart_money.xAxis
        // The axis value is truncated to a list index. An order_date of the form yyyy-MM-dd loses
        // its first five characters, and the dashes in the rest become dots, so the month-day part
        // 03-07 shows as 03.07. A second line marks the day equal to the part of
        // TimeUtils.getNowString() before its first space.
        xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            val position = value.toInt()
            entries[position].order_date.substring(5).replace('-', '.') + if (entries[position].order_date == TimeUtils.getNowString()
                    .split(" ").toTypedArray()[0]
            ) "\n今天" else ""
        }
        // The dataset label is null; the legend is disabled anyway.
        val barDataSet = BarDataSet(barEntries, null)
        // Bars are drawn light gray. A tapped bar is drawn fully opaque in the header color, with
        // the marker above it.
        barDataSet.color = Color.parseColor("#F0F0F0")
        //高亮色alpha255即颜色实心 范围　0-255
        barDataSet.highLightAlpha = 255
        //高亮颜色
        barDataSet.highLightColor = CommonUtil.headerColor(activity!!)
        //不显示数值
        barDataSet.setDrawValues(false)
        // The single dataset is wrapped in an array and spread into BarData's vararg constructor.
        val dataSets = arrayOfNulls<IBarDataSet>(1)
        dataSets[0] = barDataSet
        val barData = BarData(*dataSets)
        // Entries are one x unit apart, so a width of 0.3 fills 30% of each day's slot.
        barData.barWidth = .3f
        barchart_money.data = barData
        // invalidate redraws with the new data; the animateY call at the top of the method
        // animates bars rising over one second.
        barchart_money.invalidate()
    }


    /**
     * 柱状图渲染
     */
    private fun initCountLianChart(entries: List<ArrayOrderCount>) {
        // The count series uses integer maxima, unlike the fee chart's double maximum and 1.5
        // factor.
        barchart_money.animateY(1000)
        var maxY = 0
        val barEntries: MutableList<BarEntry> = ArrayList()
        for (i in entries.indices) {
            if (entries[i].total_count > maxY) maxY = entries[i].total_count
            barEntries.add(BarEntry(i.toFloat(), entries[i].total_count.toFloat()))
        }
        // Type 2 truncates the value to an integer and adds the payment-count suffix.
        barchart_money.marker = MyLineMarkerView(activity!!, 2)
        //计算最大y轴值
        val leftAxis = barchart_money.axisLeft
        // The axis top is the day count or the maximum plus one. For example, with 7 days a
        // maximum of 3 gives 7 and a maximum of 12 gives 13; an empty list gives 0 + 1 = 1.
        val newMaxY = if (maxY < entries.size) entries.size else maxY + 1
        leftAxis.axisMaximum = newMaxY.toFloat()
        //左侧显示图形数据 只有entries.size()个
        barchart_money.axisLeft.setLabelCount(entries.size, false)
        //X轴显示图形数据 只有entries.size()个
        barchart_money.xAxis.setLabelCount(entries.size, false)
        val xAxis = barchart_money.xAxis
        xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            val position = value.toInt()
            entries[position].order_date.substring(5).replace('-', '.') + if (entries[position].order_date == TimeUtils.getNowString()
                    .split(" ").toTypedArray()[0]
            ) "\n今天" else ""
        }
        val barDataSet = BarDataSet(barEntries, null)
        barDataSet.color = Color.parseColor("#F0F0F0")
        //高亮色alpha255即颜色实心 范围　0-255
        barDataSet.highLightAlpha = 255
        //高亮颜色
        barDataSet.highLightColor = CommonUtil.headerColor(activity!!)
        //不显示数值
        barDataSet.setDrawValues(false)
        val dataSets = arrayOfNulls<IBarDataSet>(1)
        dataSets[0] = barDataSet
        val barData = BarData(*dataSets)
        barData.barWidth = .3f
        barchart_money.data = barData
        barchart_money.invalidate()
    }


    /**
     * Draws the customer-count series, reading order_people_number with the same axis-top rule as
     * the count chart.
     */
    private fun initBarChartPeopleNum(entries: List<ArrayOrderPeopeNumber>) {
        barchart_money.animateY(1000)
        var maxY = 0
        val barEntries: MutableList<BarEntry> = ArrayList()
        for (i in entries.indices) {
            if (entries[i].order_people_number > maxY) maxY = entries[i].order_people_number
            barEntries.add(BarEntry(i.toFloat(), entries[i].order_people_number.toFloat()))
        }
        // Type 3 truncates the value to an integer and adds the customer suffix.
        barchart_money.marker = MyLineMarkerView(activity!!, 3)
        //计算最大y轴值
        val leftAxis = barchart_money.axisLeft
        // With 5 days, a maximum of 2 gives a top of 5 and a maximum of 9 gives 10.
        val newMaxY = if (maxY < entries.size) entries.size else maxY + 1
        leftAxis.axisMaximum = newMaxY.toFloat()
        //左侧显示图形数据 只有entries.size()个
        barchart_money.axisLeft.setLabelCount(entries.size, false)
        //X轴显示图形数据 只有entries.size()个
        barchart_money.xAxis.setLabelCount(entries.size, false)
        val xAxis = barchart_money.xAxis
        xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            val position = value.toInt()
            entries[position].order_date.substring(5).replace('-', '.') + if (entries[position].order_date == TimeUtils.getNowString()
                    .split(" ").toTypedArray()[0]
            ) "\n今天" else ""
        }
        val barDataSet = BarDataSet(barEntries, null)
        barDataSet.color = Color.parseColor("#F0F0F0")
        //高亮色alpha255即颜色实心 范围　0-255
        barDataSet.highLightAlpha = 255
        //高亮颜色
        barDataSet.highLightColor = CommonUtil.headerColor(activity!!)
        //不显示数值
        barDataSet.setDrawValues(false)
        val dataSets = arrayOfNulls<IBarDataSet>(1)
        dataSets[0] = barDataSet
        val barData = BarData(*dataSets)
        barData.barWidth = .3f
        barchart_money.data = barData
        barchart_money.invalidate()
    }

    /**
     * Nothing is loaded lazily; loading starts in initView and on refresh or DateEvent.
     */
    override fun lazyLoad() {}

    override fun onDestroyView() {
        // Unregisters before the superclass tears the view down, matching the register call in
        // initView.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


    /**
     * Marker drawn over the highlighted bar. mType picks the unit and rounding, and any type other
     * than 1 to 3 leaves the previous text.
     */
    inner class MyLineMarkerView(context: Context, private val mType: Int) :
        MarkerView(context, R.layout.layout_markerview) {

        private val tvContent: TextView = findViewById(R.id.tvContent)
        override fun refreshContent(e: Entry?, highlight: Highlight?) {
            when (mType) {
                // A null entry gives "null" text for type 1, while types 2 and 3 throw through !!.
                1 -> tvContent.text = e?.y.toString() + "元"
                2 -> tvContent.text = e?.y!!.toInt().toString() + "笔"
                3 -> tvContent.text = e?.y!!.toInt().toString() + "人"
            }
            // The superclass call after setting the text lets the marker measure it before
            // drawing.
            super.refreshContent(e, highlight)
        }

        override fun getOffset(): MPPointF {
            // Centers the marker over the point and lifts it 5 px above; for example, a 100×40
            // marker is offset by (-50, -45).
            return MPPointF((-(width / 2)).toFloat(), (-height - 5).toFloat())
        }

    }

    companion object {
        /**
         * Returns a new fragment on each call.
         */
        fun getInstance(): MerchantFragment = MerchantFragment()
        fun mul(v1: Double): Float {
            // Uses the Double's string form, so 1.2 becomes exactly 1.2 and the product is 1.8;
            // 100.0 gives 150.0.
            val b1 = BigDecimal(v1.toString())
            val b2 = BigDecimal("1.5")
            return b1.multiply(b2).toFloat()
        }
    }
}

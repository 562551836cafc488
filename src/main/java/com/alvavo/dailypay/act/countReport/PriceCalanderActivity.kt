/*
 * Lets the user pick a day on a calendar filled with monthly fee data and reports the choice back
 * through EventBus. initView marks the date from the "date" extra, loads that month, and registers
 * handlers for the arrows and for day taps. Each arrow moves the calendar one month, then either
 * fetches that month from the server or, for a month after the current one, clears it without a
 * request. initData posts cash_id and date_month as JSON and passes the parsed array_month to the
 * calendar for that month.
 */
package com.alvavo.dailypay.act.countReport

import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultMerchantMonthFee
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.event.DateEvent
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.view.CustomCalendar

import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_price_calander.*

import org.greenrobot.eventbus.EventBus

class PriceCalanderActivity : BaseActivity() {
    /**
     * Set once in initView before the calendar listener is registered, which the non-null
     * assertions in the arrow handlers rely on.
     */
    private var nowDate: Date? = null
    private fun initData(month: String?) {
        // Both onResponse and onFail dismiss the loading indicator first, so every request started
        // here closes it on either outcome.
        showLoading()
        val map: HashMap<String, Any?> = HashMap()




        map["cash_id"]=UserProperties.getInstance().cashId
        // Either the raw "date" extra or the output of TimeUtils.date2String from arrow
        // navigation, sent unchanged.
        map["date_month"]=month


        var json = Gson().toJson(map)
        OkGoUtils.getInstance().post(this, json, "api.dailypay.bankorder.merchantstatisticsformonthfee",
                object : OnResponseListener() {
                    override fun onResponse(serverRetData: String?) {
                        dismissLoading()


                        try {
                            // 解析json字段
                            val resultJson = Gson().fromJson(
                                    serverRetData, ResultMerchantMonthFee::class.java)
                            var array_month= resultJson.array_month

                            // Gives the calendar the requested month together with its day
                            // entries.
                            cal.setRenwu(month, array_month)

                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            MessageDialog(ActivityUtils.getTopActivity(), "提示",
                                    "解析Json字符串失败", null).show()
                        }
                    }

                    override fun onFail(errMsg: String?) {
                        dismissLoading()

                        MessageDialog(ActivityUtils.getTopActivity(), "提示",
                                errMsg, null).show()
                    }

                })


    }

    override fun initView() {
        setContentView(this, R.layout.activity_price_calander, null)
        iv_tips.setOnClickListener {
            ll_tips.visibility = View.GONE
        }
        setHeaderTitleText("选择日期")

        nowDate = TimeUtils.getNowDate()

        // The same extra serves both as the highlighted date and as the first month to load.
        cal.setSelectDate(intent.getStringExtra("date"))

        initData(intent.getStringExtra("date"))
        cal.setOnClickListener(object : CustomCalendar.onClickListener {
            override fun onLeftRowClick() {
                val date = cal.monthChange(-1);
                // months after the current one have no data to load
                if (date.year >= nowDate!!.year && (date.year != nowDate!!.year || date.month > nowDate!!.month)) {
                    cal.setRenwu(TimeUtils.date2String(date),null)
                } else {
                    initData(TimeUtils.date2String(date))
                }
            }

            override fun onRightRowClick() {
                val date = cal.monthChange(1);
                // Same test as the left arrow, true only for a month after the current one.
                // Date.year counts from 1900 and Date.month is 0-based. With the current month at
                // index 5, a same-year target at index 6 passes, index 5 fails and is loaded, and
                // any later year passes on the year check alone.
                if (date.year >= nowDate!!.year && (date.year != nowDate!!.year || date.month > nowDate!!.month)) {
                    cal.setRenwu(TimeUtils.date2String(date),null)
                } else {
                    initData(TimeUtils.date2String(date))
                }
            }

            override fun onDayClick(day: ResultMerchantMonthFee.ArrayMonthBean?) {
                // Sends the tapped day's order_date to DateEvent subscribers, then closes the
                // picker. Both day and order_date are asserted non-null.
                EventBus.getDefault().post(DateEvent(day!!.order_date!!))
                finish()

            }

        })
    }

}

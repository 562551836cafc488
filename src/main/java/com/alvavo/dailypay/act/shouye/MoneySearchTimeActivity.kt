/*
 * Lets the user pick a single day and opens the remittance detail screen for it. The chosen day is
 * kept in selectedDate and shown in tv_start_time through getTime, and the picker's callback
 * updates both. The submit button forwards whatever text tv_start_time holds as the DayTime extra,
 * so the screen starts on today's date until another day is picked.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.utils.CommonUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 打款查询
 */

class MoneySearchTimeActivity : BaseActivity() {


    var pvTime: TimePickerView? = null
    private val selectedDate = Calendar.getInstance()

    override fun initView() {

        setContentView(this, R.layout.activity_money_searchtime)

        val btnSave = findViewById<Button>(R.id.btnSave)
        btnSave.isEnabled = true

        setHeaderTitleText("打款查询")

        findViewById<TextView>(R.id.tv_start_time).text = getTime(selectedDate.time)

        findViewById<LinearLayout>(R.id.rl_start_time).setOnClickListener {

            val startDate = Calendar.getInstance()
            // Calendar months count from zero, so this is 1 February 2018, the earliest day the
            // picker allows.
            startDate.set(2018, 1, 1)

            // The picker is built on the first tap only and reused afterwards, so its upper limit
            // stays at the moment of that first build.
            if (pvTime == null) {
                val submitColor = CommonUtil.headerColor(this)
                pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->//选中事件回调
                    selectedDate.time = date
                    findViewById<TextView>(R.id.tv_start_time).text = getTime(date)

                }).setSubmitColor(submitColor)//确定按钮文字颜色
                        .setSubCalSize(15)
                        .setDate(selectedDate)
                        .setRangDate(startDate, Calendar.getInstance())
                        .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_66))
                        .build()
            }
            pvTime!!.show()

        }


        findViewById<Button>(R.id.btnSave).setOnClickListener {

            val intent = Intent(this, RemittanceDetailActivity::class.java)
            intent.putExtra("DayTime", findViewById<TextView>(R.id.tv_start_time).text.toString())
            startActivity(intent)
        }

    }

    /**
     * Formats as year-month-day, so 1 February 2018 becomes "2018-02-01"; this is the exact string
     * sent as DayTime.
     */
    fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        return format.format(date)
    }

}

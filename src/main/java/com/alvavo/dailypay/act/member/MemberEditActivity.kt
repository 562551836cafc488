/*
 * Edits a member's profile. The member detail arrives as a JSON string in the intent and fills the
 * form; dialogs pick the gender and a month-day birthday, and Save posts the edited fields to the
 * server. initView parses the detail once and hands it to saveData, which takes the card number,
 * id and member type from it and every other field from the widgets. selectSexId is shared state:
 * initView and the gender dialog write it, and saveData reads it. A successful save sets result
 * code 40 and finishes the activity two seconds later, and onDestroy cancels OkGo requests tagged
 * with this activity.
 */
package com.alvavo.dailypay.act.member

import android.os.Handler
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgEditMember
import com.alvavo.dailypay.bean.json.ResultMemberDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDropDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_member_edit.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MemberEditActivity : BaseActivity() {

    /**
     * Built on the first birthday tap and reused afterwards, so reopening the picker starts from
     * the last selection.
     */
    var pvTime: TimePickerView? = null
    /**
     * Birthdays are handled as month-day without a year, for example 5 March formats as "03-05";
     * the prefill code splits this same shape on "-".
     */
    val sdf = SimpleDateFormat("MM-dd", Locale.CHINA)
    /**
     * Gender code sent to the server: 1 or 2 for the two genders, or 3 when none is chosen.
     */
    var selectSexId = 3
    override fun initView() {
        setContentView(this, R.layout.activity_member_edit, null)
        setHeaderTitleText("编辑资料")

        //获取Json串
        val gson1 = Gson()
        val jsonString = intent.getStringExtra("ResultMemberDetail")
        val resultMemberDetail = gson1.fromJson(jsonString, ResultMemberDetail::class.java)
        et_member_nickname.setText(resultMemberDetail.name)
        et_adress.setText(resultMemberDetail.address)
        et_phone_num.setText(resultMemberDetail.phone)
        et_mail.setText(resultMemberDetail.email)
        et_remark.setText(resultMemberDetail.remark)
        // Maps the stored gender to a dialog row: genders 1 and 2 keep the same number as their
        // row, and any other value selects the placeholder row 0 with code 3.
        var selectPos: Int = when (resultMemberDetail.gender) {
            1 -> {
                selectSexId = 1
                tv_sex_type.text = "男"
                1
            }
            2 -> {
                selectSexId = 2
                tv_sex_type.text = "女"
                2
            }
            else -> {
                selectSexId = 3
                tv_sex_type.text = "请选择您的性别"
                0
            }
        }

        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()

        // Calendar months are zero-based, so the picker range runs from 1 January 1979 to 30
        // December 2050.
        startDate.set(1979, 0, 1)
        endDate.set(2050, 11, 30)

        //性别选择
        tv_sex_type.setOnClickListener {
            val list = ArrayList<String>()
            list.add(0, "请选择性别")
            list.add(1, "男")
            list.add(2, "女")
            // selectPos is a captured local that the callback updates, so reopening the dialog
            // highlights the last choice.
            val dialog = BaseDropDialog(ActivityUtils.getTopActivity(), "请选择您的性别", list, selectPos,
                    object : BaseDropDialog.OnItemSelectListener {
                        override fun itemSelected(position: Int) {
                            // Row 0 is the placeholder and maps to code 3, while rows 1 and 2
                            // equal their gender codes.
                            if (position == 0) {
                                selectSexId = 3
                            } else {
                                selectSexId = position
                            }
                            tv_sex_type.text = list[position]
                            selectPos = position
                        }
                    })
            dialog.show()
        }

        //选择器初始日期，未设置生日时为当前日期
        val calendar = Calendar.getInstance()

        // Only a birth string containing "-" is used: "07-15" splits into "07" and "15", giving
        // zero-based month 6 and day 15. The year is fixed at 2000, a leap year, so "02-29" stays
        // a valid date.
        if (!resultMemberDetail.birth.isNullOrEmpty() && resultMemberDetail.birth!!.contains("-")) {
            tv_birthday_selete!!.text = resultMemberDetail.birth!!
            val birthStr = resultMemberDetail.birth!!.split("-")
            calendar.set(2000, birthStr[0].toInt() - 1, birthStr[1].toInt())
        }

        //生日选择
        tv_birthday_selete.setOnClickListener {
            // The setType flags show only the month and day columns.
            if (pvTime == null) {
                //时间选择器
                pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                    //选中事件回调
                    tv_birthday_selete!!.text = sdf.format(date)
                })
                        //年月日时分秒 的显示与否
                        .setType(booleanArrayOf(false, true, true, false, false, false))
                        .setSubmitText("完成")
                        .setCancelText("请选择您的生日")
                        .setSubCalSize(15)
                        .setRangDate(startDate, endDate)
                        .setSubmitColor(CommonUtil.headerColor(this))
                        .setCancelColor(ContextCompat.getColor(this, R.color.textcolor_header))
                        .setDate(calendar)
                        .build()
            }
            pvTime!!.show()  //弹出选择时间表
        }
        btnSave!!.setOnClickListener { saveData(resultMemberDetail) }
    }

    private fun saveData(resultMemberDetail: ResultMemberDetail) {
        showLoading()
        val memberBean = ArgEditMember()
        memberBean.cardNo = resultMemberDetail.cardNo
        memberBean.userId = UserProperties.getInstance().merchantId
        memberBean.userName = et_member_nickname.text.toString().trim()
        // The trimmed nickname is sent as both userName and name.
        memberBean.name = memberBean.userName
        memberBean.id = resultMemberDetail.id
        memberBean.phone = et_phone_num.text.toString().trim()
        memberBean.gender = selectSexId.toString()
        memberBean.address = et_adress.text.toString().trim()
        memberBean.email = et_mail.text.toString().trim()
        val birthday = tv_birthday_selete!!.text.toString()
        // The birthday is sent only when the label differs from this placeholder; otherwise the
        // field keeps ArgEditMember's default.
        if (birthday.trim() != "请选择会员生日") {
            memberBean.birthday = tv_birthday_selete!!.text.toString().trim()
        }
        memberBean.remark = et_remark.text.toString().trim()
        val apiName: String
        // memberType 1 selects the Alipay member endpoint, and any other value selects the
        // WxMember endpoint.
        if (resultMemberDetail.memberType == 1) {
            apiName = "/api/alipaymember/editalipaymember"
        } else {
            apiName = "/api/WxMember/EditMemberInfo"
        }
        val json = Gson().toJson(memberBean)
        OkGoUtils.getInstance().postNoGateWay(this@MemberEditActivity, json,
                apiName, object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                try {
                    ToastUtil.ToastView(this@MemberEditActivity, "修改成功")
                    // The Handler uses the main looper that delivers this callback; after 2000 ms
                    // it sets result 40 and closes the page.
                    val handler = Handler()

                    //延迟2000毫秒（2秒）后关闭页面
                    handler.postDelayed({
                        //handler自带方法实现定时器
                        setResult(40)
                        finish()
                    }, 2000)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            // Failures clear the loading indicator and show the error text in a dialog on the top
            // activity.
            override fun onFail(errMsg: String) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling by tag stops pending save requests from calling back into an activity that
        // has already been destroyed.
        OkGo.getInstance().cancelTag(this@MemberEditActivity)
    }
}

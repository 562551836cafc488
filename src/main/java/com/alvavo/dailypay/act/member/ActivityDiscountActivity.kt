/*
 * Lets a merchant create a discount-type member activity or view an existing one, chosen by the
 * "ActivityId" extra. In create mode, initSelectData sets default dates and wires the date pickers
 * and the save button, and addActivity validates the form and posts it. In view mode,
 * getActivityDetail fills the read-only form, and for an activity whose status is 1 it also shows
 * the stop button and the promotion and member-mall entries. The three Calendar fields are shared
 * by both date pickers, so each picker's choice narrows the range the other one allows.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgAddMemberActivity
import com.alvavo.dailypay.bean.json.ResultMemberActivityList
import com.alvavo.dailypay.bean.json.ResultMemebermall
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.CopyUrlDialog
import com.alvavo.dailypay.utils.EditTextUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_adddiscount.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Form screen for a discount member activity, driven by the activity id passed in the launching
 * intent.
 */
class ActivityDiscountActivity : BaseActivity() {
    /**
     * Start of the chosen period; the start picker writes it and the end picker uses it as its
     * lower bound.
     */
    val selectedStartDate = Calendar.getInstance()
    /**
     * End of the chosen period; the start picker uses it as its upper bound, and initSelectData
     * moves it to the last day of the current month.
     */
    val selectedEndDate = Calendar.getInstance()
    /**
     * Formats dates as year-month-day; the shown times and the strings sent by addActivity come
     * from this pattern.
     */
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    override fun initView() {
        setContentView(this, R.layout.activity_adddiscount, null)
        setHeaderTitleText("会员活动")
        // A missing extra reads as 0, which means create mode; any other value is the id of an
        // existing activity to display.
        val mActivityId = intent.getIntExtra("ActivityId", 0)
        if (mActivityId == 0) {
            bt_save.visibility = View.VISIBLE
            initSelectData()
        } else {
            // In view mode the fields are locked and save is hidden, and initSelectData is not
            // called, so the date fields get no pickers.
            et_activity_name.isEnabled = false
            et_discount.isEnabled = false
            et_discount_amount.isEnabled = false
            et_discount_total.isEnabled = false
            bt_save.visibility = View.GONE
            getActivityDetail(mActivityId)
        }


    }

    private fun initSelectData() {
        EditTextUtils.setPriceEditText(et_discount)
        EditTextUtils.setPriceEditText(et_discount_amount)
        EditTextUtils.setPriceEditText(et_discount_total)
        // Today at midnight, used as the earliest date the start picker allows.
        val instance = Calendar.getInstance()
        instance[Calendar.HOUR_OF_DAY] = 0
        instance[Calendar.MINUTE] = 0
        instance[Calendar.SECOND] = 0
        instance[Calendar.MILLISECOND] = 0
        // Defaults the end to the last day of the current month; for example, opened on the 10th
        // of a 30-day month, the end shows the 30th.
        selectedEndDate[Calendar.DAY_OF_MONTH] = selectedEndDate.getActualMaximum(Calendar.DAY_OF_MONTH)
        et_start_time.text = format.format(selectedStartDate.time)
        et_end_time.text = format.format(selectedEndDate.time)
        et_start_time.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val build = TimePickerBuilder(this@ActivityDiscountActivity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        // Only the start Calendar and its label change here; the end date is not
                        // checked against the new start.
                        selectedStartDate.time = date
                        et_start_time.text = format.format(date)
                    }
                }).setDate(selectedStartDate)
                    .setRangDate(instance, selectedEndDate)
                    .setCancelColor(ContextCompat.getColor(this@ActivityDiscountActivity, R.color.textcolor_66))
                    .setSubmitColor(CommonUtil.headerColor(this@ActivityDiscountActivity))
                    .setSubCalSize(15)
                    .build()
                build.show()
            }
        })

        val endInstance = Calendar.getInstance()
        // Calendar months count from 0, so month 11 is the last month of the year; this sets the
        // latest date the end picker allows.
        endInstance.set(2030,11, 31)
        et_end_time.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val build = TimePickerBuilder(this@ActivityDiscountActivity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        selectedEndDate.time = date
                        et_end_time.text = format.format(date)
                    }
                })
                    .setSubmitColor(CommonUtil.headerColor(this@ActivityDiscountActivity))
                    .setSubCalSize(15)
                    .setDate(selectedEndDate)
                    .setRangDate(selectedStartDate,endInstance)
                    .setCancelColor(ContextCompat.getColor(this@ActivityDiscountActivity, R.color.textcolor_66))
                    .build()
                build.show()
            }
        })
        bt_save.setOnClickListener {
            addActivity()
        }
    }

    /**
     * Sends the form as an ArgAddMemberActivity JSON body; only name and discount are checked
     * first, so the floor and ceiling amounts may go out empty.
     */
    private fun addActivity() {
        if (verifyParms()) {
            showLoading()
            val activity = ArgAddMemberActivity()
            activity.userId = UserProperties.getInstance().merchantId
            activity.name = et_activity_name.text.toString()
            activity.benefit = et_discount.text.toString()
            // The benefit type is always 1 here, matching this discount form.
            activity.benefitType = 1
            // The dates are sent as the label texts, in the format set by the format field.
            activity.startTime = et_start_time.text.toString()
            activity.endTime = et_end_time.text.toString()
            activity.floorAmount = et_discount_amount.text.toString()
            activity.cellingAmount = et_discount_total.text.toString()
            OkGoUtils.getInstance()
                .postNoGateWay(this, Gson().toJson(activity), "/api/MarketingActivity/Add", object : OnResponseListener() {
                    override fun onResponse(serverRetData: String?) {
                        dismissLoading()
                        // Only a body of exactly "true" counts as success; any other body removes
                        // the loading state and leaves the screen open with no message.
                        if ("true" == serverRetData) {
                            ToastUtil.showToast("创建成功")
                            val act = Intent(this@ActivityDiscountActivity, MemberActivityCreateSucces::class.java)
                            startActivity(act)
                            // Closes the type-selection screen as well as this one, so going back
                            // after creation skips both.
                            ActivityUtils.finishActivity(ActivityTypeActivity::class.java)
                            finish()
                        }
                    }

                    override fun onFail(errMsg: String?) {
                        dismissLoading()
                        ToastUtil.showToast(errMsg)
                    }
                })
        }
    }


    /**
     * Loads the activity with the given id into the form; the status decides whether the stop and
     * promotion controls appear.
     */
    private fun getActivityDetail(mActivityId: Int) {
        showLoading()
        OkGoUtils.getInstance().getNoGateWay(this, "https://api.merchant.example/api/MarketingActivity/GetDetails?activityId=" + mActivityId, object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                // The body is parsed directly with Gson into ResultMemberActivityList, and its
                // fields are copied into the widgets.
                val activtyDetail = Gson().fromJson<ResultMemberActivityList>(serverRetData, ResultMemberActivityList::class.java)
                et_activity_name.setText(activtyDetail.name)
                et_discount.setText(activtyDetail.benefit)
                et_discount_amount.setText(activtyDetail.floorAmount)
                et_discount_total.setText(activtyDetail.cellingAmount)
                et_start_time.text = activtyDetail.startTime
                et_end_time.text = activtyDetail.endTime
                // Status 1 shows the stop button, promotion links and the member-mall check; every
                // other status hides the stop button and promotions.
                if (activtyDetail.status == 1) {
                    bt_stop.visibility = View.VISIBLE
                    promotion.visibility = View.VISIBLE
                    initPromotion()
                    getMemebermall()
                    bt_stop.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Closing cannot be undone, so the dialog must be confirmed before
                            // stopActivity runs.
                            val baseDialog = BaseDialog(this@ActivityDiscountActivity, "", "结束后不可恢复，是否确定结束？", "确认结束", "取消", object : BaseDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    stopActivity(mActivityId)
                                }
                            }, null)
                            baseDialog.show()
                        }

                    })

                } else {
                    bt_stop.visibility = View.GONE
                    promotion.visibility = View.GONE
                }
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                ToastUtil.showToast(errMsg)
            }
        })
    }

    /**
     * Posts the merchant id and activity id to close the activity; a "true" body reloads the
     * detail so the hidden controls reflect the new status.
     */
    fun stopActivity(mActivityId: Int) {
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(mapOf("UserId" to UserProperties.getInstance().merchantId, "ActivityId" to mActivityId)), "/api/MarketingActivity/Close", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                if ("true" == serverRetData) {
                    ToastUtil.showToast("操作成功")
                    getActivityDetail(mActivityId)
                }
            }

            override fun onFail(errMsg: String?) {
                ToastUtil.showToast(errMsg)
            }
        })
    }


    /**
     * Returns false and shows a toast for the first empty required field, checking name and then
     * discount; a null text counts as length 0.
     */
    private fun verifyParms(): Boolean {
        if (et_activity_name.text?.length ?: 0 == 0) {
            ToastUtil.showToast("活动名称不能为空");
            return false;
        }
        if (et_discount.text?.length ?: 0 == 0) {
            ToastUtil.showToast("活动折扣不能为空");
            return false;
        }
        return true;
    }

    /**
     * Gives each promotion entry a click handler that opens its screen or the copy-URL dialog; it
     * runs again on each detail reload, which replaces the earlier handlers.
     */
    fun initPromotion() {
        tv_promotional.setOnClickListener {
            val act = Intent(this@ActivityDiscountActivity, MmeberLogoDownloadAct::class.java)
            startActivity(act)
        }
        tv_facesetting.setOnClickListener {
            val act = Intent(this@ActivityDiscountActivity, FaceCardSettingActtivity::class.java)
            startActivity(act)
        }
        tv_applet.setOnClickListener {
            val act = Intent(this@ActivityDiscountActivity, AppLetSettingActtivity::class.java)
            startActivity(act)
        }
        tv_url.setOnClickListener {
            val dialog = CopyUrlDialog(this@ActivityDiscountActivity)
            dialog.show()
        }
    }

    /**
     * Asks the server whether this merchant's member-mall entry should show; isShow sets both the
     * title and the entry, and the click handler is set either way.
     */
    fun getMemebermall() {
        OkGoUtils.getInstance().getNoGateWay(this, "https://api.merchant.example/api/membercustom/judgeshowentrance?userId=${UserProperties.getInstance().merchantId}", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                val bean = Gson().fromJson<ResultMemebermall>(serverRetData, ResultMemebermall::class.java)
                tv_mall_title.visibility = if (bean.isShow) View.VISIBLE else View.GONE
                cl_membermall.visibility = if (bean.isShow) View.VISIBLE else View.GONE
                cl_membermall.setOnClickListener {
                    val act = Intent(this@ActivityDiscountActivity, MemberMallActivity::class.java)
                    startActivity(act)
                }
            }

            override fun onFail(errMsg: String?) {
                ToastUtil.showToast(errMsg)
            }
        })
    }
}

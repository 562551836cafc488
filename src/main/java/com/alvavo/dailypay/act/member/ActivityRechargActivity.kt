/*
 * Lets a merchant create a recharge-discount member activity or view an existing one, depending on
 * whether an activity id was passed in. In create mode the user edits discount rows in a
 * RecyclerView and picks start and end dates. The save button then checks the rows and the name
 * before posting the activity. On success a confirmation screen opens, and both this screen and
 * the activity-type screen close. In view mode the details are fetched and shown with the name
 * locked, and an active activity also offers a stop button and promotion links. The mData list is
 * shared by the adapter, the add/remove click handler and the save path, so it must stay the same
 * list the adapter holds.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.MemberDiscountConfigAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.MemberDiscountConfigBean
import com.alvavo.dailypay.bean.json.ArgAddMemberActivity
import com.alvavo.dailypay.bean.json.ResultMemberActivityList
import com.alvavo.dailypay.bean.json.ResultMemebermall
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.CopyUrlDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.CommonUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TreeSet

/**
 * Screen state lives in the fields below; the pickers change the date Calendars in place and read
 * them again when they reopen.
 */
class ActivityRechargActivity : BaseActivity() {

    /**
     * Discount rows edited in create mode. In view mode the server's rows replace this list, and
     * the new list is handed to the adapter again so both refer to the same rows.
     */
    var mData: MutableList<MemberDiscountConfigBean> = mutableListOf()

    /**
     * The start date defaults to now; each date sets its own picker's initial selection and bounds
     * the other picker's range.
     */
    private val selectedStartDate = Calendar.getInstance()
    private val selectedEndDate = Calendar.getInstance()

    /**
     * A fixed locale keeps the formatted date independent of the device's language settings; these
     * strings are what gets sent to the server.
     */
    val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    private val mAdapter = MemberDiscountConfigAdapter(R.layout.member_discount_config)

    override fun initView() {
        setContentView(
            activity = this,
            resource = R.layout.activity_addrecharge, root = null
        )
        setHeaderTitleText("会员活动")
        // A missing extra yields 0, which selects create mode; any other value is treated as an
        // existing activity id.
        val activityId = intent.getIntExtra("ActivityId", 0)
        if (activityId==0){
            val button = findViewById<Button>(R.id.tv_save)
            button.visibility=View.VISIBLE
            // Create mode starts with one empty row whose third constructor argument is true.
            mData.add(0,MemberDiscountConfigBean(null,null,true))
            mAdapter.setNewInstance(mData)
            // The save and date-picker handlers are wired only in create mode; in view mode the
            // date labels are filled from the server and get no click handlers.
            initSelectData()

        }else{
            val editText = findViewById<EditText>(R.id.et_activity_name)
            editText.isEnabled=false
            val button = findViewById<Button>(R.id.tv_save)
            button.visibility=View.GONE
            getActivityDetail(activityId)
        }

        // The child id must be registered before the child click listener fires for that view.
        mAdapter.addChildClickViewIds(R.id.iv_btn)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_btn -> {

                    // A row flagged isAdd turns into a normal row and a new row is appended. The
                    // new row's third argument is position<3, so a row added from position 0, 1 or
                    // 2 passes true and one added from position 3 passes false.
                    if (mData[position].isAdd){
                        mData[position].isAdd = false
                        mData.add(MemberDiscountConfigBean(null,null,position<3))
                    }else{
                        // Otherwise the tapped row is removed and the flag moves to whatever row
                        // is now last.
                        mData.removeAt(position)
                        mData[mData.size-1].isAdd = true
                    }
                    // A full refresh is used because a tap changes both the tapped row and another
                    // row.
                    mAdapter.notifyDataSetChanged()
                }
            }
        }


        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        mRecyclerView.adapter = mAdapter
    }

    private fun initSelectData() {
        findViewById<Button>(R.id.tv_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Every row must have a key that parses as a number from 1 to 100000 inclusive.
                // For example, "0.5", "abc" or an empty key sets the error, while "1" and "100000"
                // pass.
                var hasError =false
                for (bean in mData) {
                    if(bean.key?.toDoubleOrNull() == null || bean.key!!.toDouble()<1||bean.key!!.toDouble()>100000)
                        hasError =true
                }
                if (hasError){
                    ToastUtil.showToast("请输入正确的金额")
                }else{
                    // This runs only after the range check, so every key is non-null here, which
                    // the duplicate check's comparator depends on.
                    if (knowledgeIsRepeat(mData)){
                        ToastUtil.showToast("该充值金额已存在。")
                    }else{

                        addActivity()
                    }

                }

            }
        })
        // Today from hour 0, used as the earliest date the start picker allows.
        val instance = Calendar.getInstance()
        // Only the hour is cleared; minutes, seconds and milliseconds keep their current values.
        instance.set(Calendar.HOUR_OF_DAY, 0)


        //月末
        selectedEndDate.set(
            Calendar.DAY_OF_MONTH, selectedEndDate
                .getActualMaximum(Calendar.DAY_OF_MONTH)
        )

        // The labels start at today and at the last day of the current month set just above, for
        // example the 30th in a 30-day month.
        findViewById<TextView>(R.id.et_start_time).text = format.format(selectedStartDate.time)
        findViewById<TextView>(R.id.et_end_time).text = format.format(selectedEndDate.time)

        findViewById<TextView>(R.id.et_start_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                TimePickerBuilder(this@ActivityRechargActivity,object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        // The picked date overwrites the shared Calendar, which becomes the lower
                        // bound of the end picker the next time it opens.
                        selectedStartDate.time = date
                        findViewById<TextView>(R.id.et_start_time).text = format.format(date)

                    }
                })
                    .setDate(selectedStartDate)
                    .setRangDate(instance, selectedEndDate)
                    .setCancelColor(ContextCompat.getColor(this@ActivityRechargActivity,R.color.textcolor_66))
                    .setSubmitColor( CommonUtil.headerColor(this@ActivityRechargActivity))
                    .setSubCalSize(15)
                    .build()
                    .show()

            }
        })

        // Latest selectable end date
        val instance1 = Calendar.getInstance()
        instance1[2030, 11] = 31
        findViewById<TextView>(R.id.et_end_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                TimePickerBuilder(this@ActivityRechargActivity,object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        // Likewise, the picked end date becomes the upper bound the start picker
                        // uses next time.
                        selectedEndDate.time = date
                        findViewById<TextView>(R.id.et_end_time).text = format.format(date)
                    }
                })
                    .setSubmitColor( CommonUtil.headerColor(this@ActivityRechargActivity))
                    .setSubCalSize(15)
                    .setDate(selectedEndDate)
                    .setRangDate(selectedStartDate, instance1)
                    .setCancelColor(ContextCompat.getColor(this@ActivityRechargActivity,R.color.textcolor_66))
                    .build()
                    .show()

            }
        })
    }

    private fun addActivity() {
        // Only the name is checked here; the save handler has already checked row amounts and
        // duplicates before this call.
        if (verifyParms()) {
            showLoading()
            val arg = ArgAddMemberActivity()
            arg.userId = UserProperties.getInstance().merchantId
            val editText = findViewById<EditText>(R.id.et_activity_name)
            arg.name = editText.text.toString()
            // The whole row list is serialized with Gson into the benefit string.
            arg.benefit = Gson().toJson(mData)
            arg.benefitType = 2
            // Dates are sent exactly as the labels show them, in the yyyy-MM-dd form produced by
            // format.
            val startTime = findViewById<TextView>(R.id.et_start_time).text.toString()
            val endTime = findViewById<TextView>(R.id.et_end_time).text.toString()
            arg.startTime = startTime
            arg.endTime = endTime

            OkGoUtils.getInstance().postNoGateWay(
                context = this,
                bizData = Gson().toJson(arg),
                method = "/api/MarketingActivity/Add",
                onResponseListener = object : OnResponseListener() {
                    override fun onResponse(serverRetData: String?) {
                        dismissLoading()
                        // Only a body equal to the string "true" counts as success; any other body
                        // just hides the loading indicator with no message.
                        if ("true" == serverRetData) {
                            ToastUtil.showToast("创建成功")
                            startActivity(
                                Intent(
                                    this@ActivityRechargActivity,
                                    MemberActivityCreateSucces::class.java
                                )
                            )
                            // Closes the activity-type screen as well as this one, leaving the
                            // success screen on top.
                            ActivityUtils.finishActivity(ActivityTypeActivity::class.java)
                            finish()
                        }
                    }

                    override fun onFail(errMsg: String?) {
                        dismissLoading()
                        ToastUtil.showToast(errMsg)
                    }
                }
            )
        }
    }

    // 验证参数
    private fun verifyParms(): Boolean {
        val editText = findViewById<EditText>(R.id.et_activity_name)
        val text = editText.text
        // Only emptiness is rejected; a name made of spaces passes.
        if (text.isNullOrEmpty()) {
            ToastUtil.showToast("活动名称不能为空")
            return false
        }
        return true
    }

    private fun getActivityDetail(mActivityId: Int) {
        showLoading()
        val httpUrl = "https://api.merchant.example/api/MarketingActivity/GetDetails?activityId=" + mActivityId
        OkGoUtils.getInstance()
            .getNoGateWay(this@ActivityRechargActivity, httpUrl, object : OnResponseListener(){
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    // The response body is parsed as a single ResultMemberActivityList.
                    val ret =
                        Gson().fromJson(serverRetData, ResultMemberActivityList::class.java)
                    findViewById<EditText>(R.id.et_activity_name).setText(ret.name)
                    findViewById<TextView>(R.id.et_start_time).text = ret.startTime
                    findViewById<TextView>(R.id.et_end_time).text = ret.endTime
                    // The server's benefit string is parsed back into rows that replace mData. The
                    // setNewInstance call below then gives the adapter this new list, so the click
                    // handler and the adapter keep indexing the same rows.
                    mData = Gson().fromJson(ret.benefit, object : TypeToken<ArrayList<MemberDiscountConfigBean>>() {}.type)
                    for (bean in mData) {
                        // Each row's isvisible is cleared before display.
                        bean.isvisible=false
                    }
                    mAdapter.setNewInstance(mData)
                    // Status 1 shows the stop button and promotion section and wires their
                    // handlers; any other status hides both.
                    if (ret.status == 1){
                        findViewById<Button>(R.id.bt_stop).visibility= View.VISIBLE
                        findViewById<View>(R.id.promotion).visibility= View.VISIBLE
                        initPromotion()
                        getMemebermall()

                        // Each detail load rebinds this listener, replacing the previous one.
                        findViewById<Button>(R.id.bt_stop).setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {

                                // Stopping needs confirmation in a dialog; the cancel button
                                // passes no listener.
                                BaseDialog(this@ActivityRechargActivity,"","结束后不可恢复，是否确定结束？","确认结束","取消",object :BaseDialog.OnOkClickListener{
                                    override fun onOkClick() {
                                        stopActivity(mActivityId)
                                    }
                                },null).show()


                            }
                        })
                    }else{
                        findViewById<Button>(R.id.bt_stop).visibility= View.GONE
                        findViewById<View>(R.id.promotion).visibility= View.GONE
                    }
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    ToastUtil.showToast(errMsg)
                }
            })
    }


    fun stopActivity(mActivityId:Int){
        showLoading()
        // The ids are sent as a JSON object with keys UserId and ActivityId.
        val params = mapOf(
            "UserId" to UserProperties.getInstance().merchantId,
            "ActivityId" to mActivityId
        )

        OkGoUtils.getInstance().postNoGateWay(context = this,
            bizData = Gson().toJson(params),
            method = "/api/MarketingActivity/Close"
            , onResponseListener = object : OnResponseListener(){
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    if ("true" == serverRetData) {
                        ToastUtil.showToast("操作成功")
                        // After a successful close the details are reloaded, so the stop button
                        // and promotion section reflect the new status.
                        getActivityDetail(mActivityId)
                    }
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    ToastUtil.showToast(errMsg)
                }
            })
    }


    private fun knowledgeIsRepeat(orderList: List<MemberDiscountConfigBean>): Boolean {
        // Rows compare by their key strings, so rows with equal keys count as one set element. For
        // example, keys "100", "200", "100" give a set of 2 against a list of 3, which reports a
        // repeat. The comparison is on text, so "100" and "100.0" are distinct.
        val set1: MutableSet<MemberDiscountConfigBean> = TreeSet(java.util.Comparator { o1, o2 ->
             o1.key!!.compareTo(o2.key!!)
        })
        set1.addAll(orderList)
        // A smaller set means at least two rows shared a key.
        return if (set1.size < orderList.size) {
            true// 重复
        } else {
            false// 没有重复
        }
    }

    /**
     * Called only for an active activity; three of the four entries open their own screens, and
     * the link entry opens a copy dialog.
     */
    fun initPromotion(){
        //宣传物料
        findViewById<TextView>(R.id.tv_promotional).setOnClickListener ( object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@ActivityRechargActivity, MmeberLogoDownloadAct::class.java))
            }
        })

        //人脸设置
        findViewById<TextView>(R.id.tv_facesetting).setOnClickListener ( object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@ActivityRechargActivity, FaceCardSettingActtivity::class.java))
            }
        })
        //小程序设置
        findViewById<TextView>(R.id.tv_applet).setOnClickListener ( object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@ActivityRechargActivity, AppLetSettingActtivity::class.java))
            }
        })

        //会员注册链接
        findViewById<TextView>(R.id.tv_url).setOnClickListener ( object :View.OnClickListener{
            override fun onClick(v: View?) {
                CopyUrlDialog(this@ActivityRechargActivity).show()
            }
        })
    }


    fun getMemebermall(){
        val url = "https://api.merchant.example/api/membercustom/judgeshowentrance?userId=" + UserProperties.getInstance().merchantId
        // No loading indicator is shown here; the result only decides whether the member-mall
        // entry is visible.
        OkGoUtils.getInstance().getNoGateWay(this,url,object :OnResponseListener(){
            override fun onResponse(serverRetData: String?) {
                val mResultShopList = Gson().fromJson(serverRetData, ResultMemebermall::class.java)
                val isShow=mResultShopList.isShow
                // The title and the mall panel share one visibility, and the panel's click handler
                // is set either way.
                findViewById<TextView>(R.id.tv_mall_title).visibility = if (isShow)View.VISIBLE else  View.GONE
                findViewById<ConstraintLayout>(R.id.cl_membermall).visibility = if (isShow)View.VISIBLE else  View.GONE
                findViewById<ConstraintLayout>(R.id.cl_membermall).setOnClickListener {
                    startActivity(Intent(this@ActivityRechargActivity,MemberMallActivity::class.java))
                }

            }
            override fun onFail(errMsg: String?) {
                ToastUtil.showToast(errMsg)
            }
        })
    }



}

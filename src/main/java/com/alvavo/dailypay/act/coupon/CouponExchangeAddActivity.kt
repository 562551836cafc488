/*
 * Collects the fields for a new coupon, checks them, and posts them as JSON to the voucher add
 * endpoint, then opens a poster screen for the created template. initView wires every view. Radio
 * buttons toggle the fixed-date and relative-day sections, date pickers write into
 * selectedStartDate and selectedEndDate (which also bound each other's picker ranges), and text
 * watchers strip spaces and recompute whether Save is enabled. Dropdown dialogs store their chosen
 * index and write labels that saveData later reads back from the views. The remark comes back from
 * a separate screen through onActivityResult and is held in remarkeStr until saving.
 */
package com.alvavo.dailypay.act.coupon

import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.personal.coupon.CouponPushPosterActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgAddCoupon
import com.alvavo.dailypay.bean.json.ResultAddCoupon
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDropDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.CommonUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CouponExchangeAddActivity : BaseActivity() {
    /**
     * Index into mOptionsItems, used only to preselect the limit dialog; the value actually sent
     * on save is parsed from the tv_coupon_limit label, not from this index.
     */
    private var limitNumSelectOption: Int = 0
    /**
     * Full remark text returned by the remark screen and sent as-is, while the label may show a
     * shortened form; it stays null until a remark comes back.
     */
    private var remarkeStr: String?=null
    /**
     * Shared by both date labels, and those label strings are exactly what saveData sends as the
     * publish start and end times, so changing this pattern changes the request format.
     */
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * Starts at index 2, so a form whose day dropdown is never touched sends durationDay "3".
     */
    private var limitDaySelectOption: Int = 2

    /**
     * Mutable Calendar instances shared with the pickers; each picker reads the other one as a
     * range bound every time it opens.
     */
    val selectedStartDate = Calendar.getInstance()
    val selectedEndDate = Calendar.getInstance()

    /**
     * Labels for the per-user limit dialog; saveData strips the trailing 张, so picking "20张" sends
     * "20".
     */
    private val mOptionsItems = arrayListOf("1张", "2张", "3张", "4张", "5张", "6张",
            "7张", "8张", "9张", "10张","20张","30张","40张","50张","60张","70张","80张","90张","100张")
    /**
     * Day counts for relative validity, indexed by limitDaySelectOption; the chosen string is sent
     * as durationDay.
     */
    private  val mOptionsDayItems = arrayListOf("1", "2", "3" ,"4","5","6","7","15","30","60","90")

    override fun initView() {
        setContentView(this, R.layout.activity_coupon_exchange_add, null)
        setHeaderTitleText("新建券")
        val rb_fixedtime_type = findViewById<RadioButton>(R.id.rb_fixedtime_type)
        // The fixed-date section is visible only while its radio button is checked.
        rb_fixedtime_type.setOnCheckedChangeListener { _, b ->
            findViewById<LinearLayout>(R.id.ll_fixedtime).visibility = if(b) View.VISIBLE else View.GONE
        }

        val rb_time_type = findViewById<RadioButton>(R.id.rb_time_type)
        // Checking the relative type shows both the day-picker label and the reminder; unchecking
        // hides them together.
        rb_time_type.setOnCheckedChangeListener { _, b ->
            findViewById<TextView>(R.id.tv_time).visibility = if(b) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_remind).visibility = if(b) View.VISIBLE else View.GONE
        }
        val mCalendar = Calendar.getInstance()
        // Moves 89 days past the current moment; for example, day 0 plus 89 gives the day the
        // reminder names as the latest usable date.
        mCalendar.add(Calendar.DAY_OF_MONTH,89)
        findViewById<TextView>(R.id.tv_remind).text = "*此券的使用有效期最长截止到"+
                SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA).format(mCalendar.time)

        findViewById<TextView>(R.id.tv_remarke).setOnClickListener {
            // Same throttle used by the Save button; when it refuses, the tap is dropped and no
            // screen opens.
            if(!NoFastClickUtils.isAllowClick()){
                return@setOnClickListener
            }
            val intent = Intent(this@CouponExchangeAddActivity,CouponAddRemarkeActivity::class.java)
            intent.putExtra("remarke",remarkeStr)
            // Request code 30 is the one onActivityResult matches; the current remark is passed so
            // it can be edited rather than retyped.
            startActivityForResult(intent,30)
        }

        findViewById<TextView>(R.id.tv_coupon_limit).setOnClickListener {
            showLimitNumDialog()
        }
        findViewById<TextView>(R.id.tv_time).setOnClickListener {
            showLimitDayDialog()
        }

        // Default end date is 28 days after now, and because it is the same instance, it also
        // becomes the upper bound of the start picker.
        selectedEndDate.add(Calendar.DAY_OF_MONTH,28)

        // Only the date part reaches the label; selectedStartDate itself still carries the current
        // time of day.
        findViewById<TextView>(R.id.tv_start_time).text =  format.format(TimeUtils.getNowDate())
        findViewById<TextView>(R.id.tv_end_time).text =  format.format(selectedEndDate.time)
        // earliest selectable start date
        val startDate = Calendar.getInstance()
        // Only the hour is zeroed; minutes and seconds keep their current values.
        startDate.set(Calendar.HOUR_OF_DAY, 0)

        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            // Opens on the current start, limited from startDate to selectedEndDate; since
            // selectedEndDate is read on each click, choosing an end date first narrows the next
            // start range.
            TimePickerBuilder(this,  OnTimeSelectListener { date, v ->
                selectedStartDate.time = date
                findViewById<TextView>(R.id.tv_start_time).text =  format.format(date)
            })
                    .setDate(selectedStartDate)
                    .setRangDate(startDate, selectedEndDate)
                    .setCancelColor(ContextCompat.getColor(this,R.color.textcolor_66))
                    .setSubmitColor(CommonUtil.headerColor(this@CouponExchangeAddActivity))
                    .setSubCalSize(15)
                    .build().show()
        }

        val mCurrentEndDate = Calendar.getInstance()
        // Calendar months are zero-based, so 11 means December; this is the fixed upper bound of
        // the end picker.
        mCurrentEndDate.set(2030,11,31)
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            // The range begins at selectedStartDate, so an end date earlier than the chosen start
            // cannot be picked.
            TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                selectedEndDate.time = date
                findViewById<TextView>(R.id.tv_end_time).text =  format.format(date)
            }).setSubmitColor(CommonUtil.headerColor(this@CouponExchangeAddActivity))
            .setSubCalSize(15)
            .setDate(selectedEndDate)
            .setRangDate(selectedStartDate,mCurrentEndDate)
            .setCancelColor(ContextCompat.getColor(this,R.color.textcolor_66)).build().show()
        }

        //商家简称
        val aliasName = UserProperties.getInstance().alias_name
        // Spaces are removed to match the merchant-name watcher below; when alias_name is null,
        // the field keeps whatever the layout provides.
        if(aliasName != null){
            findViewById<EditText>(R.id.et_merchant_name).setText(aliasName.replace(" ",""))
        }
        findViewById<TextView>(R.id.tv_merchantname_title).setOnClickListener {
            MessageDialog(this,"商户简称",getString(R.string.coupon_wxmerchant_remind),"我明白了",null).show()
        }

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // All four text fields must be non-empty; otherwise only a toast asking for the
            // required fields is shown.
            if(  !findViewById<EditText>(R.id.et_merchant_name).text.isNullOrEmpty()  && !findViewById<EditText>(R.id.et_coupon_name).text.isNullOrEmpty()
                    && !findViewById<EditText>(R.id.et_coupon_num).text.isNullOrEmpty() && !findViewById<EditText>(R.id.et_scope).text.isNullOrEmpty()){
                if (!NoFastClickUtils.isAllowClick()) {
                    return@setOnClickListener
                }

                // Stays disabled while the request runs; saveData's failure paths re-enable it,
                // and success leaves it disabled until the screen finishes.
                findViewById<Button>(R.id.btnSave).isEnabled = false

                saveData()
            }else{
                ToastUtil.showToast("请输入必填项")
            }
        }

        //商家名称
        findViewById<EditText>(R.id.et_merchant_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // setText re-enters this watcher, but the new text has no spaces, so the second
                // pass only recomputes the button; the cursor is moved to the end because setText
                // resets it.
                if(s != null && s.contains(" ")) {
                    findViewById<EditText>(R.id.et_merchant_name).setText(s.toString().replace(" ","") )
                    findViewById<EditText>(R.id.et_merchant_name).setSelection(findViewById<EditText>(R.id.et_merchant_name).length())
                }

                // Same four-field rule as the Save click handler, repeated in every watcher so an
                // edit in any field can toggle Save.
                findViewById<Button>(R.id.btnSave).isEnabled = !findViewById<EditText>(R.id.et_merchant_name).text.isNullOrEmpty()   && !findViewById<EditText>(R.id.et_coupon_name).text.isNullOrEmpty()
                        && !findViewById<EditText>(R.id.et_coupon_num).text.isNullOrEmpty() && !findViewById<EditText>(R.id.et_scope).text.isNullOrEmpty()
            }
        })

        //代金券名称
        findViewById<EditText>(R.id.et_coupon_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if(s != null && s.contains(" ")) {
                    findViewById<EditText>(R.id.et_coupon_name).setText(s.toString().replace(" ","") )
                    findViewById<EditText>(R.id.et_coupon_name).setSelection(findViewById<EditText>(R.id.et_coupon_name).length())
                }

                // Written as a negated OR, which is equivalent to the AND of non-empty checks in
                // the merchant-name watcher.
                findViewById<Button>(R.id.btnSave).isEnabled = !(findViewById<EditText>(R.id.et_merchant_name).text.isNullOrEmpty()  || findViewById<EditText>(R.id.et_coupon_name).text.isNullOrEmpty()
                        || findViewById<EditText>(R.id.et_coupon_num).text.isNullOrEmpty() || findViewById<EditText>(R.id.et_scope).text.isNullOrEmpty())

            }
        })

        //数量
        findViewById<EditText>(R.id.et_coupon_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A leading zero clears the whole field, so typing "0" or pasting "05" both leave
                // it empty; clear() re-enters the watcher with empty text, which does not start
                // with "0".
                if(s != null && s.startsWith("0")){
                    s.clear()
                }
                findViewById<Button>(R.id.btnSave).isEnabled = !(findViewById<EditText>(R.id.et_merchant_name).text.isNullOrEmpty()  || findViewById<EditText>(R.id.et_coupon_name).text.isNullOrEmpty()
                        || findViewById<EditText>(R.id.et_coupon_num).text.isNullOrEmpty() || findViewById<EditText>(R.id.et_scope).text.isNullOrEmpty())

            }
        })

        //适用范围
        findViewById<EditText>(R.id.et_scope).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Same strip-and-refocus pattern as the name fields, so the scope sent on save
                // never contains spaces.
                if(s != null && s.contains(" ")) {
                    findViewById<EditText>(R.id.et_scope).setText(s.toString().replace(" ","") )
                    findViewById<EditText>(R.id.et_scope).setSelection(findViewById<EditText>(R.id.et_scope).length())
                }

                findViewById<Button>(R.id.btnSave).isEnabled = !(findViewById<EditText>(R.id.et_merchant_name).text.isNullOrEmpty()  || findViewById<EditText>(R.id.et_coupon_name).text.isNullOrEmpty()
                        || findViewById<EditText>(R.id.et_coupon_num).text.isNullOrEmpty() || findViewById<EditText>(R.id.et_scope).text.isNullOrEmpty())

            }
        })
    }

    /**
     * 保存数据
     */
    private fun saveData() {
        // The loading indicator shown here is dismissed in both onResponse and onFail.
        showLoading()
        val item = ArgAddCoupon()
        // The merchantId from UserProperties is sent as userId.
        item.userId = UserProperties.getInstance().merchantId

        // The merchant short name goes into name, while the coupon title goes into voucherName
        // further down.
        item.name = findViewById<EditText>(R.id.et_merchant_name).text.toString()
        item.publishStartTime = findViewById<TextView>(R.id.tv_start_time).text.toString()
        item.publishEndTime = findViewById<TextView>(R.id.tv_end_time).text.toString()
        // Parsed from the visible label, so "10张" becomes "10"; the label's initial text comes
        // from the layout until the dialog is used.
        item.limitNum =findViewById<TextView>(R.id.tv_coupon_limit).text.toString().replace("张","")
        item.num = findViewById<EditText>(R.id.et_coupon_num).text.toString()
        item.voucherName = findViewById<EditText>(R.id.et_coupon_name).text.toString()
        item.availableScope = findViewById<EditText>(R.id.et_scope).text.toString()
        item.remark = remarkeStr

        val isChechFixedTime=  findViewById<RadioButton>(R.id.rb_fixedtime_type).isChecked
        // The fixed-date radio maps to "ABSOLUTE"; any other state, including neither radio being
        // checked, maps to "RELATIVE".
        item.timeType = if(isChechFixedTime) "ABSOLUTE" else "RELATIVE"
        // Filled for both time types, from the last dropdown choice or the index-2 default.
        item.durationDay =  mOptionsDayItems[limitDaySelectOption]

        // Channel and Type come from the Intent that started this screen; getStringExtra gives
        // null when an extra is absent.
        item.channel = intent.getStringExtra("Channel")
        item.type = intent.getStringExtra("Type")

        val str = Gson().toJson(item)
        // The request ends in exactly one of the two callbacks: onResponse with the body or onFail
        // with a message.
        OkGoUtils.getInstance().postNoGateWay(this, str, "/api/voucher/add" , object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    // A malformed body throws JsonSyntaxException, which is caught below; that
                    // path re-enables Save and shows a dialog.
                    val retItem = Gson().fromJson(serverRetData, ResultAddCoupon::class.java)
                    if (retItem.success){
                        ToastUtil.ToastView(this@CouponExchangeAddActivity,"创建成功")
                            // Waits 2000 ms before opening the poster screen with the returned
                            // templateId and finishing; Save stays disabled meanwhile, so the form
                            // cannot be submitted twice.
                            Handler().postDelayed({
                                val intent = Intent(this@CouponExchangeAddActivity, CouponPushPosterActivity::class.java)
                                intent.putExtra("TemplateId",retItem.templateId)
                                intent.putExtra("Activity","CouponAddActivity")
                                startActivity(intent)
                                finish()
                            }, 2000)
                    } else {
                        // The server rejected the coupon, so Save is re-enabled and the server's
                        // errorMsg is shown.
                        findViewById<Button>(R.id.btnSave).isEnabled = true
                        ToastUtil.showToast(retItem.errorMsg)
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    findViewById<Button>(R.id.btnSave).isEnabled = true
                    // Shown on the top activity from ActivityUtils rather than on this screen's
                    // own context.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                // Transport failure restores the button so the user can retry with the same field
                // values.
                findViewById<Button>(R.id.btnSave).isEnabled = true
                ToastUtil.showToast(errMsg)
            }
        })
    }



    /**
     * 显示限领次数
     */
    private fun showLimitNumDialog() {
        // Preselects the last chosen index; picking an item writes its label, which saveData later
        // parses.
        BaseDropDialog(ActivityUtils.getTopActivity(),"取消", mOptionsItems, limitNumSelectOption, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(position: Int) {
                limitNumSelectOption = position
                findViewById<TextView>(R.id.tv_coupon_limit).text = mOptionsItems[position]
            }
        }).show()
    }
    /**
     * 显示时限
     */
    private fun showLimitDayDialog() {
        // Picking position 7 gives "15", so the label reads 领取后15天内有效; saveData reads the stored
        // index, not this label.
        BaseDropDialog(ActivityUtils.getTopActivity(),"取消", mOptionsDayItems, limitDaySelectOption, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(position: Int) {
                limitDaySelectOption = position
                findViewById<TextView>(R.id.tv_time).text = "领取后"+mOptionsDayItems[position]+"天内有效"
            }
        }).show()
    }



    /**
     * 备注返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request 30 with result code 40 is handled; any other result leaves remarkeStr and
        // the label unchanged.
        if (requestCode == 30 && resultCode == 40) {
            remarkeStr = data?.getStringExtra("remarke")
            // A null or empty remark clears the label and shows the grey arrow.
            if(remarkeStr.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_remarke).text = ""
                val drawable = ContextCompat.getDrawable(this, R.drawable.arrow_grey)
                if (drawable != null) {
                    // setCompoundDrawables draws using the drawable's existing bounds, so they are
                    // set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.tv_remarke).setCompoundDrawables(null, null, drawable, null)
                }
            } else {
                // A non-empty remark switches to the right arrow; a 12-character remark shows its
                // first 10 characters plus "...", while one of exactly 10 is shown whole.
                val drawable = ContextCompat.getDrawable(this, R.drawable.arrow_right)
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.tv_remarke).setCompoundDrawables(null, null, drawable, null)
                }
                // long remarks are shortened to 10 characters
                findViewById<TextView>(R.id.tv_remarke).text =
                        if (remarkeStr!!.length > 10) remarkeStr!!.substring(0,10)+"..." else remarkeStr
            }
        }
    }
}

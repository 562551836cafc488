/*
 * Collects the fields of a new coupon, checks the two money amounts as the user types, and posts
 * the result as JSON to "/api/voucher/add". initView wires every view. Text watchers call
 * setModifyButtonEnable and the two reminder methods, which share one rule: the floor amount is
 * within [1, 100000], the amount is within [1, 999], and the floor is above the amount. The date
 * pickers read and write the shared Calendar fields, with limits that depend on isAli, which comes
 * from the "Channel" extra. For a "Type" of "4", small apps are loaded and saveData also sends
 * scene and appId. On success the screen waits 2 s, opens CouponPushPosterActivity with the
 * template id, and finishes.
 */
package com.alvavo.dailypay.act.personal.coupon

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgAddCoupon
import com.alvavo.dailypay.bean.json.ResultAddCoupon
import com.alvavo.dailypay.bean.json.ResultSmallApps
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDropDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.EditTextUtils
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_coupon_add.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CouponAddActivity : BaseActivity() {

    /**
     * Used both for display and, indirectly, for the request, because saveData sends the date
     * TextViews' text rather than the Calendar fields.
     */
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * After initView this is today plus 89 days, the Ali upper bound for the end date.
     */
    internal val nowData90 = Calendar.getInstance()
    /**
     * After initView this is today plus 14 days, the Ali cap for the start date.
     */
    internal val nowData15 = Calendar.getInstance()
    /**
     * Starts as now and is replaced only by the start picker; it is also the end picker's lower
     * bound.
     */
    internal val selectedStartDate = Calendar.getInstance()
    /**
     * Shifted to today plus 28 in initView; for example, from the 1st it becomes the 29th, giving
     * a default 29-day window counted inclusively.
     */
    internal val selectedEndDate = Calendar.getInstance()
    /**
     * saveData strips the "张" suffix from the chosen label to get limitNum, so every entry must
     * stay in number-plus-suffix form.
     */
    private val mOptionsItems: ArrayList<String> = arrayListOf("1张", "2张", "3张", "4张", "5张", "6张", "7张", "8张", "9张", "10张", "20张", "30张", "40张", "50张", "60张", "70张", "80张", "90张", "100张")
    /**
     * The index chosen here plus one is sent as scene; index 1 also shows the appid rows.
     */
    private val mSceneItems: ArrayList<String> = arrayListOf("线下门店", "线上点单")
    /**
     * Index 1 makes saveData send isPrivate = true.
     */
    private val mIsPrivateItems: ArrayList<String> = arrayListOf("公开领取", "私券，定向发放")
    /**
     * Index passed back to the drop dialog so it opens on the current choice.
     */
    private var limitNumSelectOption = 0
    /**
     * Overwritten in initView; a missing "Channel" extra makes it false.
     */
    internal var isAli = true
    /**
     * Stays 0 until the user picks, which matches the first app that getsmallapps preselects.
     */
    private var appidCheckId = 0
    /**
     * Stays null until getsmallapps gets a non-empty list; saveData sends it for type "4" either
     * way.
     */
    internal var appid: String? = null
    private var SceneSelectOption = 0
    private var IsPrivateSelectOpiton = 0

    override fun initView() {
        // Must run before any synthetic view reference below is touched.
        setContentView(this@CouponAddActivity, R.layout.activity_coupon_add, null)
        this.setHeaderTitleText("新建券")


        btnSave.visibility = View.VISIBLE
        tv_coupon_limit.setOnClickListener {
            showLimitNumDialog()
        }

        // Only the exact string "1" counts as Ali; any other value, including null, shows the
        // WeChat reminder row.
        this.isAli = "1" == intent.getStringExtra("Channel")
        if (!this.isAli) {
            tv_wxremind.visibility = View.VISIBLE
        }

        val alias_name = UserProperties.getInstance().alias_name
        // Spaces are removed here for the same reason the watcher further down strips them from
        // typed input.
        if (alias_name != null) {
            et_merchant_name.setText(alias_name.replace(" ", ""))
        }

        nowData90.add(Calendar.DATE, 89)
        nowData15.add(Calendar.DATE, 14)
        selectedEndDate.add(Calendar.DATE, 28)

        // TimeUtils.getNowDate gives the same day that selectedStartDate already holds, so the
        // label and the picker start in step.
        tv_start_time.text = format.format(TimeUtils.getNowDate())
        tv_end_time.text = format.format(selectedEndDate.time)

        val instance = Calendar.getInstance()
        // Only the hour is zeroed, so the lower bound is today rather than the current moment;
        // minutes and seconds are left as they are.
        instance.set(Calendar.HOUR_OF_DAY, 0)
        tv_start_time.setOnClickListener {
            TimePickerBuilder(this@CouponAddActivity, OnTimeSelectListener { date, _ ->
                this@CouponAddActivity.selectedStartDate.time = date
                tv_start_time.text = format.format(date)
            })
                    .setDate(this@CouponAddActivity.selectedStartDate)
                    .setRangDate(instance, if (this@CouponAddActivity.isAli) if (this@CouponAddActivity.selectedEndDate.compareTo(this@CouponAddActivity.nowData15) > 0) this@CouponAddActivity.nowData15 else this@CouponAddActivity.selectedEndDate else this@CouponAddActivity.selectedEndDate)
                    .setCancelColor(ContextCompat.getColor(this@CouponAddActivity, R.color.textcolor_66))
                    .setSubmitColor(CommonUtil.headerColor(this@CouponAddActivity))
                    .setSubCalSize(15)
                    .build().show()
        }

        val instance1 = Calendar.getInstance()
        // A fixed non-Ali upper limit; the month argument is zero-based, so 11 is the last month.
        instance1.set(2030, 11, 31)
        tv_end_time.setOnClickListener {
            TimePickerBuilder(this@CouponAddActivity, OnTimeSelectListener { date, _ ->
                this@CouponAddActivity.selectedEndDate.time = date
                tv_end_time.text = format.format(date)
            })

                    .setSubmitColor(CommonUtil.headerColor(this@CouponAddActivity))
                    .setSubCalSize(15)
                    .setDate(this@CouponAddActivity.selectedEndDate)
                    .setRangDate(this@CouponAddActivity.selectedStartDate, if (this@CouponAddActivity.isAli) this@CouponAddActivity.nowData90 else instance1)
                    .setCancelColor(ContextCompat.getColor(this@CouponAddActivity, R.color.textcolor_66))
                    .build().show()
        }

        tv_merchantname_title.setOnClickListener {
            // The explanation text depends on the channel, because the two channels have different
            // name rules.
            val merchantRemindStr = if (this@CouponAddActivity.isAli) this@CouponAddActivity.getString(R.string.coupon_merchant_remind) else this@CouponAddActivity.getString(R.string.coupon_wxmerchant_remind)
            MessageDialog(this@CouponAddActivity, "商户简称", merchantRemindStr, "我明白了", null).show()
        }
        tv_wxremind.setOnClickListener {
            MessageDialog(this@CouponAddActivity, "说明", this@CouponAddActivity.getString(R.string.coupon_wxcoupon_remind), "我明白了", null).show()
        }
        tv_scene_header.setOnClickListener {
            MessageDialog(this@CouponAddActivity, "适用场景说明", this@CouponAddActivity.getString(R.string.coupon_sence_remind), "我明白了", null).show()
        }
        EditTextUtils.setPriceEditText(et_floor_amount)
        EditTextUtils.setPriceEditText(et_amount)
        // Both amount watchers refresh the button, but each calls its own reminder method, so the
        // message shown depends on which field changed last.
        et_floor_amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@CouponAddActivity.setModifyButtonEnable()
                this@CouponAddActivity.etFloorSetRemindVisble()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        et_amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@CouponAddActivity.setModifyButtonEnable()
                this@CouponAddActivity.etAmountSetRemindVisble()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        et_merchant_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@CouponAddActivity.setModifyButtonEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        et_coupon_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A leading zero empties the whole field, not just the zero; "05" becomes "". The
                // button check then runs on the empty field.
                if (s != null && s.startsWith("0")) {
                    s.clear()
                }
                this@CouponAddActivity.setModifyButtonEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // This is a second watcher on the same field. Its setText fires both watchers again; the
        // second pass finds no space and stops. The selection is then moved to the end so the
        // cursor does not jump back.
        et_merchant_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.contains(" ")) {
                    et_merchant_name.setText(s.toString().replace(" ", ""))
                    et_merchant_name.setSelection(et_merchant_name.length())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        btnSave.setOnClickListener {
            // The button is disabled before the fast-click check. It comes back through a
            // rejected click, the failure paths of saveData or the next edit that runs
            // setModifyButtonEnable. After a
            // success it stays off, which blocks a second submit during the delayed navigation.
            btnSave.isEnabled = false
            if (NoFastClickUtils.isAllowClick()) {
                this@CouponAddActivity.saveData()
            } else {
                btnSave.isEnabled = true
            }
        }

        // Only type "4" loads small apps; otherwise the scene and appid rows keep their layout
        // visibility.
        if ("4" == intent.getStringExtra("Type")) {
            this.getsmallapps()
        }

        tv_scene.setOnClickListener {
            showSceneDialog()
        }

        // Shows the label of the default index 0 so the text matches what saveData will send.
        tv_isprivate.text = mIsPrivateItems[IsPrivateSelectOpiton]
        tv_isprivate.setOnClickListener {

            showIsPrivateDialog()
        }

    }


    private fun getsmallapps() {
        // Apps are looked up by the logged-in merchant's id.
        val url = "https://api.example/api/voucher/getsmallapps?UserId=" + UserProperties.getInstance().merchantId
        OkGoUtils.getInstance().getNoGateWay(this@CouponAddActivity, url, object : OnResponseListener() {
            // A failure is ignored, so the scene rows stay hidden and appid stays null.
            override fun onFail(errMsg: String) {

            }

            override fun onResponse(serverRetData: String) {

                val store_data = Gson().fromJson<ArrayList<ResultSmallApps>>(serverRetData, object : TypeToken<ArrayList<ResultSmallApps>>() {

                }.type)

                // The first app is preselected to match appidCheckId 0. The scene rows are
                // revealed, but the appid row only appears after the online scene is chosen.
                if (store_data.isNotEmpty()) {
                    tv_appid.text = store_data[0].name
                    appid = store_data[0].appId
                    tv_scene.visibility = View.VISIBLE
                    tv_scene_header.visibility = View.VISIBLE
                    tv_scene_line.visibility = View.VISIBLE
                    tv_appid.setOnClickListener {
                        showAppidDialog("请选择适用小程序", store_data)
                    }
                }

            }
        })

    }

    fun showAppidDialog(title: String, store_data: List<ResultSmallApps>) {
        // The current appidCheckId marks the checked row; a pick updates the label, appid and the
        // index together.
        BaseDropDialog(ActivityUtils.getTopActivity(), title, store_data, appidCheckId, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(position: Int) {
                tv_appid.text = store_data[position].name
                appid = store_data[position].appId
                appidCheckId = position
            }

        }).show()
    }

    /**
     * On ACTION_DOWN it hides the keyboard when isShouldHideInput says so, then pads both amount
     * fields to two decimals. Every other event skips super and goes to the window and then
     * onTouchEvent, which is what Activity does for events that are not DOWN.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v?.windowToken, 0)
                v?.clearFocus()
                //解决金额空与.的格式化
                val amountT = et_amount.text.toString()
                // Examples: "5" becomes "5.00", "5." becomes "5.00", "5.5" becomes "5.50", and
                // "5.55" is left as it is. For "5." the second check still reads the old string,
                // whose part after the dot is empty, so no extra "0" is added. Each setText fires
                // the watchers again.
                if (amountT.contains(".")) {
                    if (amountT.endsWith(".") && amountT != "0.") {
                        et_amount.setText(amountT + "00")
                    }
                    if (amountT.split(".")[1].length == 1 && amountT != "0.0") {
                        et_amount.setText(amountT + "0")
                    }
                } else {
                    // "0" and an empty field are left unpadded, and so are "0." and "0.0" above.
                    if (amountT != "0" && amountT.isNotEmpty()) {
                        et_amount.setText(amountT + ".00")
                    }
                }
                //消费满
                val floorAmountT = et_floor_amount.text.toString()
                // The same padding rules are applied to the floor amount.
                if (floorAmountT.contains(".")) {
                    if (floorAmountT.endsWith(".") && floorAmountT != "0.") {
                        et_floor_amount.setText(floorAmountT + "00")
                    }
                    if (floorAmountT.split(".")[1].length == 1 && floorAmountT != "0.0") {
                        et_floor_amount.setText(floorAmountT + "0")
                    }
                } else {
                    if (floorAmountT != "0" && floorAmountT.isNotEmpty()) {
                        et_floor_amount.setText(floorAmountT + ".00")
                    }
                }


            }
            // Called after formatting so the touched view still receives the DOWN event.
            super.dispatchTouchEvent(ev)
        } else window.superDispatchTouchEvent(ev) || onTouchEvent(ev)
    }

    /**
     * Runs when the floor field changes. Checks go in order: floor range, then floor not above the
     * amount, then amount range; the first match sets the message. An empty floor hides the hint
     * only if the amount is also empty. Example: floor 50 and amount 60 show the "must exceed"
     * message.
     */
    private fun etFloorSetRemindVisble() {
        if (et_floor_amount.text.toString().isNullOrEmpty()) {
            if (et_amount.text.isNullOrEmpty()) {
                tv_remind.visibility = View.INVISIBLE
            } else {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = "*顾客消费满金额需大于可享优惠金额"
            }
        } else {
            if (et_floor_amount.text.toString().toDouble() < 1) {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = "*顾客消费满金额最低为1.00元"
            } else if (et_floor_amount.text.toString().toDouble() > 100000) {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = "*顾客消费满金额最高为100000元"
            } else if (!et_amount.text.isNullOrEmpty() && et_floor_amount.text.toString().toDouble() <= et_amount.text.toString().toDouble()) {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = "*顾客消费满金额需大于可享优惠金额"
            } else if (!et_amount.text.isNullOrEmpty() && et_amount.text.toString().toDouble() < 1) {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = "*可享优惠金额最低为1元"
            } else if (!et_amount.text.isNullOrEmpty() && et_amount.text.toString().toDouble() > 999) {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = "*可享优惠金额最高为999元"
            } else {
                tv_remind.visibility = View.INVISIBLE
            }
        }
    }


    /**
     * Runs when the amount field changes and checks the amount range first. Amount 0.5 with floor
     * 0.3 shows the amount minimum here, while the floor watcher would show the floor minimum for
     * the same values.
     */
    private fun etAmountSetRemindVisble() {
        if (et_amount.text.isNullOrEmpty()) {
            if (et_floor_amount.text.isNullOrEmpty()) {
                tv_remind.visibility = View.INVISIBLE
            } else {
                if (et_floor_amount.text.toString().toDouble() < 1) {
                    tv_remind.visibility = View.VISIBLE
                    tv_remind.text = "*顾客消费满金额最低为1.00元"
                } else if (et_floor_amount.text.toString().toDouble() > 100000) {
                    tv_remind.visibility = View.VISIBLE
                    tv_remind.text = "*顾客消费满金额最高为100000元"
                } else {
                    tv_remind.visibility = View.INVISIBLE
                }
            }
        } else {
            if (et_amount.text.toString().toDouble() < 1) {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = "*可享优惠金额最低为1元"
            } else if (et_amount.text.toString().toDouble() > 999) {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = "*可享优惠金额最高为999元"
            } else {
                // With a valid amount, an empty floor still prompts that the floor must exceed the
                // amount.
                if (et_floor_amount.text.isNullOrEmpty()) {
                    tv_remind.visibility = View.VISIBLE
                    tv_remind.text = "*顾客消费满金额需大于可享优惠金额"
                } else {
                    if (et_floor_amount.text.toString().toDouble() <= et_amount.text.toString().toDouble()) {
                        tv_remind.visibility = View.VISIBLE
                        tv_remind.text = "*顾客消费满金额需大于可享优惠金额"
                    } else {
                        if (et_floor_amount.text.toString().toDouble() < 1) {
                            tv_remind.visibility = View.VISIBLE
                            tv_remind.text = "*顾客消费满金额最低为1.00元"
                        } else if (et_floor_amount.text.toString().toDouble() > 100000) {
                            tv_remind.visibility = View.VISIBLE
                            tv_remind.text = "*顾客消费满金额最高为100000元"
                        } else {
                            tv_remind.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    private fun setModifyButtonEnable() {
        btnSave.isEnabled =
                !et_floor_amount.text.isNullOrEmpty() && !et_amount.text.isNullOrEmpty() &&
                        !et_merchant_name.text.isNullOrEmpty() && !et_coupon_num.text.isNullOrEmpty() &&
                        et_floor_amount.text.toString().toDouble() >= 1 &&
                        et_floor_amount.text.toString().toDouble() <= 100000 &&
                        et_amount.text.toString().toDouble() <= 999 &&
                        et_amount.text.toString().toDouble() >= 1 &&
                        et_floor_amount.text.toString().toDouble() > et_amount.text.toString().toDouble()

    }

    private fun saveData() {
        // Paired with dismissLoading in both response callbacks.
        showLoading()
        val argAddCoupon = ArgAddCoupon()
        argAddCoupon.userId = UserProperties.getInstance().merchantId
        argAddCoupon.amount = et_amount.text.toString()
        argAddCoupon.floorAmount = et_floor_amount.text.toString()
        argAddCoupon.name = et_merchant_name.text.toString()
        argAddCoupon.publishStartTime = tv_start_time.text.toString()
        argAddCoupon.publishEndTime = tv_end_time.text.toString()
        // "10张" becomes "10".
        argAddCoupon.limitNum = tv_coupon_limit.text.toString().replace("张", "")
        argAddCoupon.num = et_coupon_num.text.toString()
        argAddCoupon.channel = intent.getStringExtra("Channel")
        argAddCoupon.type = intent.getStringExtra("Type")
        // The second option maps to true and the first to false.
        argAddCoupon.isPrivate = IsPrivateSelectOpiton == 1
        if ("4" == argAddCoupon.type) {
            // Index 0 gives "1" and index 1 gives "2". appId is sent even when the offline scene
            // hides the app row.
            argAddCoupon.scene = (SceneSelectOption + 1).toString()
            argAddCoupon.appId = appid
        }

        OkGoUtils.getInstance().postNoGateWay(this@CouponAddActivity, Gson().toJson(argAddCoupon), "/api/voucher/add", object : OnResponseListener() {
            override fun onFail(errMsg: String) {
                this@CouponAddActivity.dismissLoading()
                // Re-enabled so the user can retry after a network failure.
                btnSave.isEnabled = true
                ToastUtil.showToast(errMsg)
            }

            override fun onResponse(serverRetData: String) {
                this@CouponAddActivity.dismissLoading()
                try {
                    val resultAddCoupon = Gson().fromJson(serverRetData, ResultAddCoupon::class.java)
                    if (resultAddCoupon.success) {
                        ToastUtil.ToastView(this@CouponAddActivity, "创建成功")
                        // The 2000 ms delay lets the success toast show before navigating.
                        // finish() removes the form from the back stack. The button stays disabled
                        // during the wait.
                        Handler().postDelayed({
                            val intent = Intent(this@CouponAddActivity, CouponPushPosterActivity::class.java)
                            intent.putExtra("TemplateId", resultAddCoupon.templateId)
                            // Passes this screen's name to the poster screen under "Activity".
                            intent.putExtra("Activity", "CouponAddActivity")
                            this@CouponAddActivity.startActivity(intent)
                            this@CouponAddActivity.finish()
                        }, 2000)
                    } else {
                        // When the server rejects the request, its errorMsg is shown and the form
                        // stays editable.
                        btnSave.isEnabled = true
                        ToastUtil.showToast(resultAddCoupon.errorMsg)
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    // Only a JSON syntax error is caught here; the button is re-enabled and a
                    // dialog is shown.
                    btnSave.isEnabled = true
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }
        })
    }

    private fun showLimitNumDialog() {
        BaseDropDialog(ActivityUtils.getTopActivity(), "取消", mOptionsItems, limitNumSelectOption, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(position: Int) {
                // The index is stored so the dialog reopens on the current choice; saveData reads
                // the label text, not this index.
                limitNumSelectOption = position
                tv_coupon_limit.text = mOptionsItems[position]
            }

        }).show()
    }

    private fun showSceneDialog() {
        BaseDropDialog(ActivityUtils.getTopActivity(), "取消", mSceneItems, SceneSelectOption, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(position: Int) {
                SceneSelectOption = position
                tv_scene.text = mSceneItems[position]
                // Only the online scene (index 1) shows the app rows; going back to offline hides
                // them but keeps appid.
                tv_appid.visibility = if (SceneSelectOption == 1) View.VISIBLE else View.GONE
                tv_appid_header.visibility = if (SceneSelectOption == 1) View.VISIBLE else View.GONE
                tv_appid_line.visibility = if (SceneSelectOption == 1) View.VISIBLE else View.GONE
            }

        }).show()
    }

    private fun showIsPrivateDialog() {
        BaseDropDialog(ActivityUtils.getTopActivity(), "取消", mIsPrivateItems, IsPrivateSelectOpiton, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(position: Int) {
                // saveData reads this index to set isPrivate.
                IsPrivateSelectOpiton = position
                tv_isprivate.text = mIsPrivateItems[position]

            }

        }).show()
    }


}

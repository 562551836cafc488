/*
 * Shows one coupon's details read-only and lets the merchant stop an active coupon or open its
 * poster screen. initView reuses the coupon-add layout, disables and greys its fields, and calls
 * initData with the TemplateId extra. initData posts to /api/voucher/get, parses the reply with
 * Gson into ResultCouponDetail, and fills the views. When the status is 1 it wires the stop and
 * push buttons. A confirmed stop calls stopCoupon, which posts to /api/voucher/stop. On success it
 * sets isStop so that going back returns result code 20, then reloads the details two seconds
 * later.
 */
package com.alvavo.dailypay.act.personal.coupon

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultCouponDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import java.util.HashMap

class CouponDetailActivity : BaseActivity() {
    /**
     * Becomes true only after the stop request returns exactly "true". onBackPressed reads it to
     * decide whether to report result code 20 to the caller.
     */
    private var isStop = false
    override fun initView() {
        // The shared add-coupon layout is made read-only below: its edit fields are disabled,
        // labels and values are greyed, and their compound drawables are cleared.
        setContentView(this, R.layout.activity_coupon_add, null)
        setHeaderTitleText("优惠券详情")
        (findViewById<View>(R.id.et_merchant_name) as EditText).isEnabled = false
        (findViewById<View>(R.id.et_coupon_num) as EditText).isEnabled = false
        (findViewById<View>(R.id.et_floor_amount) as EditText).isEnabled = false
        (findViewById<View>(R.id.et_amount) as EditText).isEnabled = false
        (findViewById<View>(R.id.tv_remind) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.tv_coupon_header) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_canused_coupon_title) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.et_floor_amount) as EditText).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.et_amount) as EditText).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_merchantname_title) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.et_merchant_name) as EditText).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_time_header) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_start_time) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_end_time) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_num_title) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_num_unit) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.et_coupon_num) as EditText).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_limit_header) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_coupon_limit) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_above) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_header_1) as TextView).visibility = View.GONE
        // The add-form header rows and divider are hidden, and view_top is shown instead, so this
        // screen's top area differs from the add form.
        findViewById<View>(R.id.view_line).visibility = View.GONE
        (findViewById<View>(R.id.tv_header_3) as TextView).visibility = View.GONE
        findViewById<View>(R.id.view_top).visibility = View.VISIBLE
        (findViewById<View>(R.id.tv_isprivate) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_isprivate_header) as TextView).setTextColor(Color.GRAY)
        (findViewById<View>(R.id.tv_isprivate) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        (findViewById<View>(R.id.tv_coupon_limit) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        (findViewById<View>(R.id.tv_merchantname_title) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // A missing extra passes null straight through as the TemplateId in the request body.
        initData(intent.getStringExtra("TemplateId"))
    }

    /**
     * Called once from initView and again after a successful stop, so each call rewrites every
     * field and rewires the buttons from the fresh response. Both callbacks dismiss the loading
     * indicator that this method shows.
     */
    private fun initData(templateId: String?) {
        showLoading()
        val map: MutableMap<String, Any?> = HashMap()
        // The merchant id from UserProperties is sent under the key UserId; stopCoupon builds its
        // body the same way.
        map["UserId"] = UserProperties.getInstance().merchantId
        map["TemplateId"] = templateId
        OkGoUtils.getInstance().postNoGateWay(this@CouponDetailActivity, Gson().toJson(map), "/api/voucher/get",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    try {
                        // Any failure in the lines below that is not a JsonSyntaxException is not
                        // caught here.
                        val detail = Gson().fromJson(serverRetData, ResultCouponDetail::class.java)
                        (findViewById<View>(R.id.et_floor_amount) as EditText).setText(detail.floorAmount)
                        (findViewById<View>(R.id.et_amount) as EditText).setText(detail.amount)
                        (findViewById<View>(R.id.et_merchant_name) as EditText).setText(detail.name)
                        (findViewById<View>(R.id.tv_start_time) as TextView).text = detail.validPeriodStartTime
                        (findViewById<View>(R.id.tv_end_time) as TextView).text = detail.validPeriodEndTime
                        (findViewById<View>(R.id.et_coupon_num) as EditText).setText(detail.num)
                        (findViewById<View>(R.id.tv_coupon_limit) as TextView).text = detail.limitNum.toString() + "张"
                        (findViewById<View>(R.id.tv_isprivate) as TextView).text =
                            if (detail.isPrivate) "私券，定向发放" else "公开领取"
                        // A null channel fails this comparison, so the tv_wxremind view keeps its
                        // layout visibility. Only the value "2" shows it.
                        if ("2" == detail.channel) {
                            (findViewById<View>(R.id.tv_wxremind) as TextView).visibility = View.VISIBLE
                            (findViewById<View>(R.id.tv_wxremind) as TextView).setCompoundDrawables(null, null, null, null)
                        }
                        // Every non-null scene shows the scene row; "2" selects the first label
                        // and any other value selects the second.
                        if (detail.scene != null) {
                            (findViewById<View>(R.id.tv_scene) as TextView).visibility = View.VISIBLE
                            (findViewById<View>(R.id.tv_scene_header) as TextView).visibility = View.VISIBLE
                            findViewById<View>(R.id.tv_scene_line).visibility = View.VISIBLE
                            (findViewById<View>(R.id.tv_scene) as TextView).text = if ("2" == detail.scene) "线上点单" else "线下门店"
                            (findViewById<View>(R.id.tv_scene) as TextView).setTextColor(Color.GRAY)
                            (findViewById<View>(R.id.tv_scene_header) as TextView).setTextColor(Color.GRAY)
                            (findViewById<View>(R.id.tv_scene_header) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            (findViewById<View>(R.id.tv_scene) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        }
                        // The app row is filled only when appName is non-null; otherwise this
                        // method never makes it visible.
                        if (detail.appName != null) {
                            (findViewById<View>(R.id.tv_appid) as TextView).visibility = View.VISIBLE
                            (findViewById<View>(R.id.tv_appid_header) as TextView).visibility = View.VISIBLE
                            findViewById<View>(R.id.tv_appid_line).visibility = View.VISIBLE
                            (findViewById<View>(R.id.tv_appid) as TextView).text = detail.appName
                            (findViewById<View>(R.id.tv_appid) as TextView).setTextColor(Color.GRAY)
                            (findViewById<View>(R.id.tv_appid_header) as TextView).setTextColor(Color.GRAY)
                            (findViewById<View>(R.id.tv_appid) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        }
                        // Status 1 enables both actions. Any other status, including a different
                        // one returned by the reload after a stop, hides both buttons through the
                        // else branch.
                        if (1 == detail.status) {
                            (findViewById<View>(R.id.tv_stop) as TextView).visibility = View.VISIBLE
                            (findViewById<View>(R.id.tv_push) as TextView).visibility = View.VISIBLE
                            (findViewById<View>(R.id.tv_stop) as TextView).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // stopCoupon runs only from the OK listener. It uses the id
                                    // and channel captured from this response's detail, not values
                                    // read back from the screen.
                                    BaseDialog(
                                            this@CouponDetailActivity,
                                            "",
                                            "停止发券后，顾客将无法再领取该优惠券哦！顾客已领的券还可以继续使用。", "确定停止", "取消",
                                            object : BaseDialog.OnOkClickListener {
                                                override fun onOkClick() {
                                                    stopCoupon(detail.id, detail.channel)
                                                }
                                            },
                                            null).show()
                                }
                            })
                            (findViewById<View>(R.id.tv_push) as TextView).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // The tap is ignored whenever NoFastClickUtils.isAllowClick
                                    // returns false.
                                    if (!NoFastClickUtils.isAllowClick()) return
                                    val i = Intent(this@CouponDetailActivity, CouponPushPosterActivity::class.java)
                                    // The poster screen receives the templateId from the parsed
                                    // response, which may differ from the TemplateId extra this
                                    // activity was started with.
                                    i.putExtra("TemplateId", detail.templateId)
                                    // Tells CouponPushPosterActivity which screen launched it,
                                    // using this class's simple name as the value.
                                    i.putExtra("Activity", "CouponDetailActivity")
                                    startActivity(i)
                                }
                            })
                        } else {
                            (findViewById<View>(R.id.tv_stop) as TextView).visibility = View.GONE
                            (findViewById<View>(R.id.tv_push) as TextView).visibility = View.GONE
                        }
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        // The error dialog is attached to ActivityUtils.getTopActivity(), so it
                        // appears on whichever activity is on top when the reply arrives.
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                    }
                }

                override fun onFail(errMsg: String) {
                    dismissLoading()
                    // A network or server failure leaves the fields at their layout defaults or
                    // their previous values, because nothing is cleared before the request.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
                }
            })
    }

    /**
     * Result code 20 is set only after a successful stop; otherwise the caller gets whatever
     * result the activity already had.
     */
    override fun onBackPressed() {
        if (isStop) {
            setResult(20, intent)
        }
        // finish() is called before super.onBackPressed(), so the activity closes even if the base
        // class handles back differently.
        finish()
        super.onBackPressed()
    }

    /**
     * Both id and channel come from the detail response and may be null; they are serialized as
     * given under the keys Id and Channel.
     */
    private fun stopCoupon(id: String?, channel: String?) {
        showLoading()
        val map: MutableMap<String, Any?> = HashMap()
        map["UserId"] = UserProperties.getInstance().merchantId
        map["Id"] = id
        map["Channel"] = channel
        OkGoUtils.getInstance().postNoGateWay(this@CouponDetailActivity, Gson().toJson(map), "/api/voucher/stop",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    // The raw response body must equal the literal "true". Any other body, such as
                    // a JSON-quoted string or "True", takes the failure branch.
                    if ("true" == serverRetData) {
                        isStop = true
                        (findViewById<View>(R.id.ivBack) as ImageView).setOnClickListener {
                            setResult(20, intent)
                            finish()
                        }
                        ToastUtil.ToastView(this@CouponDetailActivity, "已停止发券")
                        // Reload the details after a short delay to show the stopped state
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                // The delayed reload is skipped if the user has left within the
                                // two seconds, so initData never runs against a finishing or
                                // destroyed activity.
                                if (!isFinishing && !isDestroyed) initData(intent.getStringExtra("TemplateId"))
                            }
                        }, 2000)
                    } else {
                        // Unlike the network failure path, a non-"true" reply only shows a toast
                        // and leaves isStop unchanged.
                        ToastUtil.showToast("停止失败")
                    }
                }

                override fun onFail(errMsg: String) {
                    // After a failed stop request the stop button stays visible, so the user can
                    // confirm again.
                    dismissLoading()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
                }
            })
    }
}

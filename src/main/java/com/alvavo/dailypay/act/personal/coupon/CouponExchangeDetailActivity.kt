/*
 * Shows the details of one voucher template named by the "TemplateId" intent extra, which initData
 * fetches from the voucher get endpoint and binds into the layout. When the returned status is 1,
 * stop and push actions appear. Stop asks for confirmation in a dialog, calls the stop endpoint,
 * sets isStop and reloads the details two seconds later. Push opens the poster screen for the same
 * template. After a successful stop, both the system back path and the header back button return
 * result code 20 so the caller can refresh.
 */
package com.alvavo.dailypay.act.personal.coupon

import android.content.Intent
import android.os.Handler
import android.view.View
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
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class CouponExchangeDetailActivity : BaseActivity() {

    /**
     * Set only after the server confirms a stop; onBackPressed reads it to decide whether to
     * report result code 20.
     */
    private var isStop = false
    override fun initView() {
        setContentView(this, R.layout.activity_couponexchange_detail,null)

        setHeaderTitleText("优惠券详情")

        initData(intent.getStringExtra("TemplateId"))
    }

    /**
     * Posts UserId and the template id, then fills every view from the parsed ResultCouponDetail.
     * It runs on open and again after a stop, so each call re-fetches and rebinds instead of
     * reusing earlier data; a null TemplateId is still sent as is.
     */
    private fun initData(TemplateId:String?){
        showLoading()
        val param = HashMap<String, Any?>()
        param["UserId"] = UserProperties.getInstance().merchantId
        param["TemplateId"] = TemplateId
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(param), "/api/voucher/get", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                try {
                    val detailData = Gson().fromJson(serverRetData, ResultCouponDetail::class.java)

                    val et_merchant_name = findViewById<TextView>(R.id.et_merchant_name)
                    et_merchant_name.text = detailData.name
                    val et_coupon_name = findViewById<TextView>(R.id.et_coupon_name)
                    et_coupon_name.text = detailData.voucherName
                    val et_coupon_num = findViewById<TextView>(R.id.et_coupon_num)
                    // Counts get the 张 counter suffix, so a num of 5 shows as "5张"; limitNum below
                    // is formatted the same way.
                    et_coupon_num.text = detailData.num.toString() + "张"
                    val et_scope = findViewById<TextView>(R.id.et_scope)
                    et_scope.text = detailData.availableScope

                    val remark = detailData.remark
                    // The remark title keeps its layout default visibility unless the remark is
                    // non-null and non-empty.
                    if (remark!=null&&remark.length>0) {
                        val tv_remarke_title = findViewById<TextView>(R.id.tv_remarke_title)
                        tv_remarke_title.visibility = View.VISIBLE
                        val tv_remarke = findViewById<TextView>(R.id.tv_remarke)
                        tv_remarke.text = remark
                    }

                    val tv_coupon_limit = findViewById<TextView>(R.id.tv_coupon_limit)
                    tv_coupon_limit.text = detailData.limitNum.toString() + "张"
                    // RELATIVE vouchers show a duration in days plus a reminder with the latest
                    // end date; every other time type shows a start-to-end range instead.
                    if ("RELATIVE" == detailData.timeType) {
                        val tv_time = findViewById<TextView>(R.id.tv_time)
                        tv_time.text = detailData.durationDay

                        val tv_remind = findViewById<TextView>(R.id.tv_remind)
                        val format = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
                        // The end time must be in dotted year.month.day form; it is parsed and
                        // rewritten with the 年, 月 and 日 markers for the reminder text.
                        val time = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).parse(detailData.validPeriodEndTime)
                        tv_remind.text = "*此券的使用有效期最长截止到" + format.format(time)
                    } else {
                        val tv_time = findViewById<TextView>(R.id.tv_time)
                        tv_time.text = detailData.validPeriodStartTime + "  至  " + detailData.validPeriodEndTime
                    }

                    val tv_remind = findViewById<TextView>(R.id.tv_remind)
                    // The reminder is hidden only for ABSOLUTE, and the divider line is shown only
                    // for ABSOLUTE, so exactly one of the two is visible.
                    tv_remind.visibility = if ("ABSOLUTE" == detailData.timeType) View.GONE else View.VISIBLE

                    val view_line = findViewById<View>(R.id.view_line)
                    view_line.visibility = if ("ABSOLUTE" == detailData.timeType) View.VISIBLE else View.GONE
                    // Status 1 enables the stop and push buttons; any other status hides both.
                    if (1==detailData.status){
                        val tv_stop = findViewById<TextView>(R.id.tv_stop)
                        tv_stop.visibility = View.VISIBLE
                        val tv_push = findViewById<TextView>(R.id.tv_push)
                        tv_push.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_stop).setOnClickListener {
                            // Confirming the dialog passes the record id and channel from this
                            // same response to stopCoupon.
                            BaseDialog(this@CouponExchangeDetailActivity, "", "停止发券后，顾客将无法再领取该优惠券哦！顾客已领的券还可以继续使用。", "确定停止", "取消", object : BaseDialog.OnOkClickListener{
                                override fun onOkClick() {
                                    stopCoupon(detailData.id,detailData.channel)
                                }
                            },null).show()
                        }

                        findViewById<TextView>(R.id.tv_push).setOnClickListener {
                            // Drops rapid repeated taps so a double tap cannot open two poster
                            // screens.
                            if (!NoFastClickUtils.isAllowClick()) {
                                return@setOnClickListener
                            }
                            val intent = Intent(this@CouponExchangeDetailActivity, CouponPushPosterActivity::class.java)
                            intent.putExtra("TemplateId", detailData.templateId)
                            // Tells the poster screen that it was opened from the detail view.
                            intent.putExtra("Activity", "CouponDetailActivity")
                            startActivity(intent)
                        }
                    }else{
                        val tv_stop = findViewById<TextView>(R.id.tv_stop)
                        tv_stop.visibility = View.GONE
                        val tv_push = findViewById<TextView>(R.id.tv_push)
                        tv_push.visibility = View.GONE
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    override fun onBackPressed() {
       if (isStop){
           // Returns result code 20 with the original intent so the caller learns that this
           // voucher was stopped.
           this.setResult(20,intent)
       }
        finish()
        super.onBackPressed()
    }

    /**
     * Posts UserId, Id and Channel. The server replies with a bare string, and only the exact text
     * "true" counts as success.
     */
    private fun stopCoupon(id: String,Channel: String){
        showLoading()
        val param = HashMap<String, Any>()
        param["UserId"] = UserProperties.getInstance().merchantId
        param["Id"] = id
        param["Channel"] = Channel
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(param), "/api/voucher/stop", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                if ("true" == serverRetData) {
                    isStop = true
                    // Once stopped, the header back button reports the change to the caller
                    findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                            this@CouponExchangeDetailActivity.setResult(20,intent)
                            this@CouponExchangeDetailActivity.finish()
                    }
                    ToastUtil.ToastView(this@CouponExchangeDetailActivity,"已停止发券")
                    // Reloads after 2000 ms so the screen shows the status returned after the
                    // stop. The finishing and destroyed check skips the reload if the user has
                    // already left.
                    val handle = Handler()
                    handle.postDelayed({ if (!isFinishing && !isDestroyed) initData(intent.getStringExtra("TemplateId"))}, 2000)
                } else {
                    ToastUtil.showToast("停止失败")
                }
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })

    }
}

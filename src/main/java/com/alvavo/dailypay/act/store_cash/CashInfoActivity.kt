/*
 * Shows one cashier's details and lets the user edit them or bind a phone number. The cashier id
 * arrives as the "cashId" Intent extra, and getCashDetail fetches the detail from the server and
 * fills the views. Both the edit screen and the phone-binding screen are started with request code
 * 20. When they return, result 30 is passed back up to the caller and this screen closes, while
 * result 60 reloads the detail in place. The permission check and the choice of edit screen read
 * the text of tv_cash_type, so they depend on a detail response having already been shown.
 */
package com.alvavo.dailypay.act.store_cash

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ResultCashDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class CashInfoActivity : BaseActivity() {
    /**
     * Id of the cashier on display, read once in initView and reused for the phone screen and for
     * every reload.
     */
    private var cashId: String? = null
    override fun initView() {
            setContentView(this, R.layout.activity_cash_info, null)
            cashId = getIntent().getStringExtra("cashId")
            // The decision is based on the label that getCashDetail wrote into tv_cash_type.
            // Before the first response arrives, that label is whatever the layout holds.
            setOnMoreClickListener {
                // A logged-in user whose cashType is "3" cannot edit a cashier labelled "店长".
                // Getting a "店长" label takes cash_type 3 in the detail response.
                if (ObjectUtils.equals("3", UserProperties.getInstance().cashType) && ObjectUtils.equals("店长",
                        findViewById<TextView>(R.id.tv_cash_type).getText()
                                .toString().trim())
                ) {
                    ToastUtil.showToast("暂无权限")
                } else {
                    // Cashiers labelled "老板" (cash_type 6) open UpdateCashBossInfoActivity. All
                    // others open AddCashActivity with the same cashId extra.
                    val intent = Intent(
                        this, if (ObjectUtils.equals("老板", findViewById<TextView>(R.id.tv_cash_type).getText()
                                    .toString().trim())
                        ) UpdateCashBossInfoActivity::class.java else AddCashActivity::class.java
                    )
                    // This rereads the launch extra, so it is the same value as cashId.
                    intent.putExtra("cashId", getIntent().getStringExtra("cashId"))
                    startActivityForResult(intent, 20)
                }
            }
            // Opens the phone-binding screen. Its result reaches onActivityResult under the same
            // request code 20 as the edit screen.
            findViewById<TextView>(R.id.tv_phone_click).setOnClickListener(View.OnClickListener {
                val intent = Intent(this, CashBindPhoneNumActivity::class.java)
                intent.putExtra("cashId", cashId)
                startActivityForResult(intent, 20)
            })
            // The first load happens here. Later loads come only from a result of 60.
            getCashDetail(cashId)
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For example, if the edit screen returns 30, this screen returns 30 to
        // CashManagerActivity, which reloads its list. If it returns 60, only this screen's detail
        // is fetched again.
        if (requestCode == 20 && resultCode == 30) {
            setResult(30, Intent(this, CashManagerActivity::class.java))
            finish()
        } else if (requestCode == 20 && resultCode == 60) {
            getCashDetail(cashId)
        }
    }

    private fun getCashDetail(cashId: String?) {
        val commom = ArgCommom()
        commom.cash_id = cashId
        OkGoUtils.getInstance().post(
            this, Gson().toJson(commom),
            "api.dailypay.cashiers.getcashierdetail", object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    // The response is parsed with no try/catch, unlike in CashManagerActivity.
                    val detail = Gson().fromJson(
                        serverRetData,
                        ResultCashDetail::class.java)
                    setHeaderTitleText(detail.cash_name!!)
                    setHeaderMoreText("编辑")
                    findViewById<TextView>(R.id.tv_store_name).setText(detail.stores_name)
                    // The numeric cash_type is turned into the label the click handlers test
                    // later: 6 becomes "老板", 3 becomes "店长", and any other value becomes "收银员".
                    findViewById<TextView>(R.id.tv_cash_type).setText(if (detail.cash_type.toInt() == 6) "老板" else if (detail.cash_type.toInt() == 3) "店长" else "收银员")
                    findViewById<TextView>(R.id.tv_cash_name).setText(detail.cash_name)
                    findViewById<TextView>(R.id.tv_login_name).setText(detail.login_name)
                    findViewById<TextView>(R.id.tv_login_pwd).setText(detail.password)
                    findViewById<TextView>(R.id.tv_productname).setText(
                        if (detail.product_name.isNullOrEmpty()) "暂未设置" else detail.product_name)
                    // An empty head_img shows the default drawable without rounding. A URL is
                    // loaded with 5dp rounded corners and falls back to the same drawable if
                    // loading fails.
                    if (ObjectUtils.isEmpty(detail.head_img)) {
                        Glide.with(this@CashInfoActivity).load(R.drawable.cash_default)
                            .into(findViewById<ImageView>(R.id.iv_cash_head))
                    } else {
                        Glide.with(this@CashInfoActivity).load(detail.head_img)
                            .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                            .error(R.drawable.cash_default).into(findViewById<ImageView>(R.id.iv_cash_head))
                    }
                    findViewById<TextView>(R.id.tv_refund).setText(if (detail.is_refund) "有退款权限" else "无退款权限")
                    findViewById<TextView>(R.id.tv_state).setText(if (detail.state == 1) "有效(可以正常使用)" else "无效(不能登录使用)")
                    // The button text switches between "bind" and "change" depending on whether a
                    // phone is on file. The colour of tv_phone marks a missing number as
                    // placeholder text.
                    if (ObjectUtils.isEmpty(detail.phone)) {
                        findViewById<TextView>(R.id.tv_phone_click).setText("绑定手机号")
                        findViewById<TextView>(R.id.tv_phone).setText("暂未绑定手机号")
                        findViewById<TextView>(R.id.tv_phone).setTextColor(
                            ContextCompat.getColor(
                                this@CashInfoActivity, R.color.textcolor_C0))
                    } else {
                        findViewById<TextView>(R.id.tv_phone).setText(detail.phone)
                        findViewById<TextView>(R.id.tv_phone).setTextColor(
                            ContextCompat.getColor(
                                this@CashInfoActivity, R.color.textcolor_header))
                        findViewById<TextView>(R.id.tv_phone_click).setText("更换手机号")
                    }
                }

                override fun onFail(errMsg: String?) {
                    // The dialog is attached to whichever activity is on top when the failure is
                    // delivered.
                    val currentActivity: Activity = ActivityUtils.getTopActivity()
                    MessageDialog(currentActivity, "获取收银员详情失败", errMsg, null).show()
                }
            })
    }

    /**
     * Requests registered under this activity's tag are cancelled, so their callbacks stop once
     * the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        OkGo.getInstance().cancelTag(this)
    }

}

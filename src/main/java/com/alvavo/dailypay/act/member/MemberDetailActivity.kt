/*
 * Loads and shows one member's profile, choosing the Alipay or WeChat endpoint from the intent's
 * "Type" extra and posting the card number as JSON. The response callback fills the views and sets
 * the avatar and gender images. It also shows refund and recharge only for stored-value cards and
 * installs the edit, refund and recharge handlers. Each child screen is started with request code
 * 30. When one returns result code 40, this screen passes 40 on to its own caller and reloads.
 * OkGo requests tagged with this activity are cancelled in onDestroy.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgMemberDetail
import com.alvavo.dailypay.bean.json.ResultMemberDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils

/* *
 * 会员详情页 */
class MemberDetailActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_member_detail, null)
        setHeaderTitleText("会员资料")
        // The header action text is set here, but its click handler is installed only after a
        // successful load.
        setHeaderMoreText("编辑")
        initData()
    }

    private fun initData() {
        // The loading indicator is dismissed in both onResponse and onFail.
        showLoading()
        val cardNo = intent.getStringExtra("cardNo")
        val memberDetail = ArgMemberDetail()
        memberDetail.cardNo = cardNo
        val Url: String
        // A missing "Type" extra defaults to 1, the Alipay path, and any other value selects
        // WeChat. Only the Alipay request also carries the "Id" extra, which defaults to 0.
        if (intent.getIntExtra("Type", 1) == 1) {
            //支付宝会员
            Url = "/api/alipaymember/getalipaymemberinfo"
            memberDetail.id = intent.getIntExtra("Id", 0)
        } else {
            //微信会员
            Url = "/api/wxmember/getweixinmemberinfo"
        }
        OkGoUtils.getInstance().postNoGateWay(
            this,
            Gson().toJson(memberDetail),
            Url,
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    // Only JsonSyntaxException is caught here; in that case a dialog is shown
                    // instead of filling the views.
                    try {
                        val bean = Gson().fromJson(
                            serverRetData,
                            ResultMemberDetail::class.java
                        )
                        //头像
                        if (bean.avatar.isNullOrEmpty()) {
                            // With no avatar URL, a local image is chosen by gender: 1 gives the
                            // men image, 2 the women image and anything else the default. It is
                            // circle-cropped to match remote avatars.
                            Glide.with(this@MemberDetailActivity).load(
                                when (bean.gender) {
                                    1 -> R.drawable.member_imagesex_men
                                    2 -> R.drawable.member_imagesex_women
                                    else -> R.drawable.member_imagesex_default
                                }
                            )
                                .circleCrop()
                                .error(R.drawable.member_imagesex_default)
                                .into(findViewById(R.id.iv_header))
                        } else {
                            // A remote avatar shows the default image while it loads and if
                            // loading fails.
                            Glide.with(this@MemberDetailActivity)
                                .load(bean.avatar)
                                .circleCrop()
                                .placeholder(R.drawable.member_imagesex_default)
                                .error(R.drawable.member_imagesex_default)
                                .into(findViewById(R.id.iv_header))
                        }
                        //会员卡号
                        findViewById<TextView>(R.id.tv_member_card).text =
                            bean.cardNo
                        //开通门店
                        findViewById<TextView>(R.id.tv_store_name).text =
                            bean.storeName
                        //注册时间
                        findViewById<TextView>(R.id.tv_regist_time).text =
                            bean.createTime
                        //累计充值
                        if (!bean.rechargeAmt.isNullOrEmpty()) {
                            // Amounts get a currency-sign prefix only when present. An empty value
                            // keeps the view's current text, which after a reload is the previous
                            // value.
                            findViewById<TextView>(R.id.tv_recharge_amount).text =
                                "￥" + bean.rechargeAmt
                        }
                        //余额
                        if (!bean.balance.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_balance).text =
                                "￥" + bean.balance
                        }
                        //积分
                        if (!bean.point.isNullOrEmpty()) {
                            // Point, commission, nickname, phone, birthday and city follow the
                            // same rule: an empty value leaves the view unchanged.
                            findViewById<TextView>(R.id.tv_point).text =
                                bean.point
                        }
                        //会员佣金
                        if (!bean.commission.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_commission).text =
                                bean.commission
                        }
                        //昵称
                        if (!bean.name.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_nickname).text =
                                bean.name
                        }
                        //手机号
                        if (!bean.phone.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_phone).text =
                                bean.phone
                        }
                        //开通方式
                        findViewById<TextView>(R.id.tv_type).text =
                            when(bean.memberType){
                                // memberType 1 is labelled Alipay, 2 WeChat and any other value a
                                // dash.
                                1 -> "支付宝"
                                2 -> "微信"
                                else -> "-"
                            }
                        //是否是储值卡
                        if (bean.cardType == 2) {
                            // cardType 2 marks a stored-value card, and only then are the refund
                            // and recharge actions made visible.
                            findViewById<TextView>(R.id.tv_refund).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tv_recharge).visibility =
                                View.VISIBLE
                        }
                        //性别
                        findViewById<ImageView>(R.id.iv_member_sex).setImageResource(
                            when(bean.gender){
                                // An unknown gender passes resource 0, which leaves the sex icon
                                // without a drawable.
                                1 -> R.drawable.member_sex_man
                                2 -> R.drawable.member_sex_women
                                else -> 0
                            }
                        )
                        //生日日期
                        if (!bean.birth.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_birthday).text =
                                bean.birth
                        }
                        //城市
                        if (!bean.address.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_city).text =
                                bean.address
                        }
                        //备注
                        if (!bean.remark.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_remark).text =
                                bean.remark
                        } else {
                            // The remark is the only optional field that shows a dash when empty
                            // instead of keeping its current text.
                            findViewById<TextView>(R.id.tv_remark).text =
                                "-"
                        }

                        //编辑
                        setOnMoreClickListener {
                            val intent = Intent(this@MemberDetailActivity, MemberEditActivity::class.java)
                            // The raw response string is handed over, so the edit screen parses
                            // the same JSON this screen received.
                            intent.putExtra("ResultMemberDetail", serverRetData)
                            // Request code 30 is shared by the edit, refund and recharge screens,
                            // and onActivityResult checks only this code.
                            startActivityForResult(intent, 30)
                        }
                        //储值卡退款
                        findViewById<TextView>(R.id.tv_refund).setOnClickListener {
                            val intent =
                                Intent(this@MemberDetailActivity, MemberRefundActivity::class.java)
                            // The name and card number come from this response, so they reflect
                            // the most recent load.
                            intent.putExtra("name", bean.name)
                            intent.putExtra("cardNum", bean.cardNo)
                            startActivityForResult(intent, 30)
                        }
                        //充值
                        findViewById<TextView>(R.id.tv_recharge).setOnClickListener {
                            val intent =
                                Intent(
                                    this@MemberDetailActivity,
                                    MemberRechargeActivity::class.java
                                )
                            intent.putExtra("name", bean.name)
                            intent.putExtra("cardNum", bean.cardNo)
                            startActivityForResult(intent, 30)
                        }
                    }catch (e :JsonSyntaxException){
                        e.printStackTrace()
                        // The dialog is attached to whichever activity is on top rather than to
                        // this one.
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                    }
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the pair 30 and 40 triggers a reload. setResult(40) lets a caller that started this
        // screen for a result also learn of the change. initData then reruns the request and
        // reinstalls every handler.
        if (requestCode == 30 && resultCode == 40) {
            setResult(40)
            initData()
        }
    }

    override fun onDestroy() {
        // Cancelling by this activity's tag stops pending requests started from this screen,
        // including a reload begun in onActivityResult.
        super.onDestroy()
        //取消网络请求
        OkGo.getInstance().cancelTag(this)
    }


}

/*
 * Edits one cashier record. When the launching intent carries a non-empty cashId, the screen loads
 * that cashier's current values from the server; otherwise it starts blank for a new cashier. A
 * head image taken through TakePictureManager is displayed, and its URL is kept in imageUrl for
 * saveInfo to send. The manager is created on each tap and receives activity results forwarded
 * from onActivityResult. saveInfo validates the inputs, posts them, and on success returns result
 * code 30 and finishes.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgAddCash
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ResultCashDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.TakePictureManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_update_cashbossinfo.*

/**
 * 修改收银信息
 */
class UpdateCashBossInfoActivity : BaseActivity() {
    // Null or empty means a new cashier. The value is sent unchanged as cash_id in saveInfo.
    private var cashId: String? = null
    var takePictureManager: TakePictureManager? = null
    // Stays empty until a picture succeeds or the server returns a non-empty head_img. It is sent
    // as head_img exactly as held.
    var imageUrl = ""
    override fun initView() {
        setContentView(this, R.layout.activity_update_cashbossinfo, null)
        initClick()
        cashId = intent.getStringExtra("cashId")
        if (!ObjectUtils.isEmpty(cashId)) {
            getCashDetail(cashId!!)
            setHeaderTitleText("编辑收银员")
        } else {
            setHeaderTitleText("新增收银员")
        }
        // The switch shows or hides the refund password row. saveInfo only validates and sends
        // that password while the switch is on.
        switch_refund.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) ll_refund_pwd.visibility = View.VISIBLE else
                ll_refund_pwd.visibility = View.GONE
        }
    }

    private fun initClick() {
        rl_cash_head.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //拍照
                takePictureManager = TakePictureManager(this@UpdateCashBossInfoActivity, "9", object : TakePictureManager.TakePictureCallBackListener {
                    override fun successful(url: String, bitmap: Bitmap) {
                        Glide.with(this@UpdateCashBossInfoActivity).load(url)
                                .transform(RoundedCorners(ConvertUtils.dp2px(5f))).into(iv_cash_head)
                        // imageUrl changes only on success, so a failed or abandoned pick keeps
                        // the earlier URL.
                        imageUrl = url
                    }
                })
                takePictureManager!!.takePic()
            }
        })
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                saveInfo()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are forwarded. The ?. skips forwarding when the image row was
        // never tapped and no manager exists.
        if (resultCode == RESULT_OK) {
            takePictureManager?.attachToActivityForResult(requestCode, resultCode, data)
        }
    }

    private fun getCashDetail(cashId: String) {
        val mMessageArg = ArgCommom()
        mMessageArg.cash_id = cashId
        val gson = Gson()
        OkGoUtils.getInstance().post(this, gson.toJson(mMessageArg), "api.dailypay.cashiers.getcashierdetail", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                //拿到数据
                val retObj = gson.fromJson(serverRetData, ResultCashDetail::class.java)
                et_login_pwd.setText(retObj.password)
                et_productname.setText(retObj.product_name)
                switch_refund.isChecked = retObj.is_refund
                // An empty head_img shows the default drawable and leaves imageUrl unchanged.
                if (ObjectUtils.isEmpty(retObj.head_img)) {
                    Glide.with(this@UpdateCashBossInfoActivity).load(R.drawable.cash_default).into(iv_cash_head)
                } else {
                    Glide.with(this@UpdateCashBossInfoActivity).load(retObj.head_img)
                            .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                            .error(R.drawable.cash_default)
                            .into(iv_cash_head)
                    imageUrl = retObj.head_img!!
                }
                // Setting isChecked above may already have toggled the row through the listener.
                // This branch also fills in the stored refund password.
                if (retObj.is_refund) {
                    ll_refund_pwd.visibility = View.VISIBLE
                    et_refund_pwd.setText(retObj.refund_password)
                } else ll_refund_pwd.visibility = View.GONE
            }

            override fun onFail(errMsg: String) {
                MessageDialog(ActivityUtils.getTopActivity(),
                        "获取收银员详情失败", errMsg, null).show()
            }
        })
    }

    /**
     * 保存收银人员信息
     * 有cashid 则为修改  没有 则为新增
     */
    fun saveInfo() {
        var password = et_login_pwd.text.toString().trim()
        val refundPwd = et_refund_pwd.text.toString().trim()
        val name = et_productname.text.toString().trim()
        // An empty password passes here. A non-empty one must have at least 6 characters, so
        // "abc12" (5) is rejected. No upper length is checked.
        if (!ObjectUtils.isEmpty(password)) {
            if (password.length < 6) {
                ToastUtil.showToast("登录密码只能为6-18位数字或英文字母")
                return
            }
        }
        if (switch_refund.isChecked) {
            if (ObjectUtils.isEmpty(refundPwd)) {
                ToastUtil.showToast("请输入退款密码")
                return
            } else if (refundPwd.length != 6) {
                ToastUtil.showToast("退款密码只能为6位数字")
                return
            }
        }
        // An empty login password is replaced with a fixed default before sending.
        if (ObjectUtils.isEmpty(password)) {
            password = "888888"
        }
        // 添加收银人员的管理员为当前登录的收银人员ID
        showLoading()
        // The loading dialog is shown only after every check passes, so the early returns never
        // leave it visible.
        val mUserProperties = UserProperties.getInstance()
        val mArgAddCash = ArgAddCash()
        mArgAddCash.login_cash_id = mUserProperties.cashId
        mArgAddCash.cash_id = cashId
        mArgAddCash.head_img = imageUrl
        mArgAddCash.productName = name
        mArgAddCash.password = password
        mArgAddCash.is_refund = switch_refund.isChecked
        // refund_password is set only when refunds are on; otherwise it keeps ArgAddCash's
        // default.
        if (switch_refund.isChecked) {
            mArgAddCash.refund_password = refundPwd
        }
        val gson = Gson()
        OkGoUtils.getInstance().post(this, gson.toJson(mArgAddCash), "api.dailypay.cashiers.editbosscashier", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                ToastUtil.ToastView(this@UpdateCashBossInfoActivity, "保存成功")
                val intent = Intent(this@UpdateCashBossInfoActivity, CashInfoActivity::class.java)
                // The intent only carries result code 30 back to the caller's onActivityResult.
                // CashInfoActivity is not started here.
                setResult(30, intent)
                finish()
            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(),
                        "编辑失败", errMsg, null).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the detail or save request still tagged with this activity, so no callback
        // touches views after destruction.
        OkGo.getInstance().cancelTag(this)
    }
}

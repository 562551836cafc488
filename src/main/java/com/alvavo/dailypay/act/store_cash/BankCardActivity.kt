/*
 * Shows the merchant's settlement bank card and lets the user start changing it. Each time the
 * screen resumes, getBankInfo posts the cash type, cashier id and merchant id from UserProperties
 * to the bank card info endpoint and parses the reply into bankCardInfo. It then fills in the
 * masked card number, the holder name, and the bank name and background chosen by
 * searchBankResouce. The reply's status picks the banner: change under review, change rejected
 * with a viewable reason, or otherwise a follow-up WeChat business category check. A successful
 * load sets isCanUpdate, which gates the header action that leads through a reminder dialog to
 * VerifyPasswordActivity with bankCardInfo attached.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.BankCardBean
import com.alvavo.dailypay.bean.json.ArgBankCardInfo
import com.alvavo.dailypay.bean.json.ResultBankCardInfo
import com.alvavo.dailypay.bean.json.ResultIsOpenWxBussiness
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BankCardRemindDialog
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_bankcardinfo.*

public class BankCardActivity : BaseActivity() {
    // Set true only by a successful bank card load and back to false by a failed one. The header
    // change action checks it, so the change flow cannot open before card data has arrived.
    var isCanUpdate = false
    // Holds the last parsed reply. It is null until the first response and is replaced on every
    // resume. It is also the extra handed to VerifyPasswordActivity.
    var bankCardInfo : ResultBankCardInfo? = null
    override fun initView() {
        setHeaderMoreText("更换结算卡")
        // The header action opens the change reminder only after a successful load. Otherwise it
        // just shows a toast asking the user to check permissions.
        setOnMoreClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (isCanUpdate){
                    BankCardRemindDialog(ActivityUtils.getTopActivity(), "变更注意事项", "1.为了您的资金安全，结算账户信息需要审核后方可生效！\n" +
                            "\r\n" +
                            "2.在更换结算账户生效期间，资金仍会结算到更换前的结算账户，审核成功后，正常结算到新卡，请不要担心资金安全！\r\n" +
                            "\n" +
                            "3.不建议在账户能正常收款的情况下修改结算银行账户信息，如果您提交了变更银行信息申请，本公司有权向您索取银行挂失说明函, 以确保您的资金安全\r\n" +
                            "\n" +
                            "4.如有疑问，请咨询您的开户经理或电话咨询本公司！", "", object : BankCardRemindDialog.OnOkClickListener{
                        override fun onOkClick() {
                            // Confirming the reminder starts password verification with the
                            // current card info under the key BankCardInfo, so that screen
                            // receives whatever the latest load returned.
                            var intent : Intent = Intent(this@BankCardActivity, VerifyPasswordActivity::class.java)
                            intent.putExtra("BankCardInfo",bankCardInfo)
                            startActivity(intent)
                        }
                    }).show()

                }else{
                    ToastUtil.showToast("请检查权限")
                }

            }
        })
        setContentView(this, R.layout.activity_bankcardinfo, null)
        // The loading indicator started here is hidden by either callback in getBankInfo.
        showLoading()
        setHeaderTitleText("结算卡")
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the card and review status whenever the user
        // returns, for example after submitting a change from VerifyPasswordActivity.
        getBankInfo()


    }
    // Builds the request from UserProperties, posts it through OkGoUtils and updates every card
    // view in the success callback. On failure it shows the error message and closes the screen
    // once the dialog is confirmed.
    private fun getBankInfo(){
      val argBankcardinfo : ArgBankCardInfo = ArgBankCardInfo()
        val uerProperties = UserProperties.getInstance()
        argBankcardinfo.cash_type = uerProperties.cashType
        argBankcardinfo.cashier_id = uerProperties.cashId
        argBankcardinfo.merchant_id = uerProperties.merchantId
        val gson : Gson = Gson()
        OkGoUtils.getInstance().post(this@BankCardActivity, gson.toJson(argBankcardinfo), "api.dailypay.usercenter.bankcardinfo", object : OnResponseListener(){
            override fun onResponse(serverRetData: String?) {
                isCanUpdate = true
                bankCardInfo = gson.fromJson(serverRetData, ResultBankCardInfo::class.java)
                // Status 1 means a change is pending review. The banner is shown but disabled, and
                // the header action text is greyed.
                if (bankCardInfo!!.status == 1){
                    tv_complite_remind.isEnabled = false
                    tv_complite_remind.visibility = View.VISIBLE
                    tv_complite_remind.text = "更换结算卡申请审核中"
                    setHeaderMoreTextColor("#C6C6C6")
                }else if (bankCardInfo!!.status == -1){
                    // A rejected change shows a tappable banner unless the user has already read
                    // the reason. UserProperties records that through isNoticeDialog, which the
                    // failure dialog's OK handler sets.
                    if (UserProperties.getInstance().isNoticeDialog){
                        tv_complite_remind.visibility = View.GONE
                    }else{
                        tv_complite_remind.isEnabled = true
                        tv_complite_remind.visibility = View.VISIBLE
                    }
                    tv_complite_remind.text = "更换结算卡申请审核失败, 请点击查看原因"
                    tv_complite_remind.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            MessageDialog(ActivityUtils.getTopActivity(),"失败原因", bankCardInfo!!.apply_msg, "确定", object : BaseDialog.OnOkClickListener{
                                override fun onOkClick() {
                                    // Acknowledging the reason hides the banner now and sets
                                    // isNoticeDialog, so later loads keep it hidden.
                                    tv_complite_remind.visibility = View.GONE
                                    UserProperties.getInstance().isNoticeDialog = true
                                }
                            }).show()
                        }
                    })

                }else{
                    // Any other status hides the banner here, and getWxIsBussiness may show it
                    // again with its own reminder.
                    tv_complite_remind.visibility = View.GONE
                    getWxIsBussiness()
                }
                // Masks all but the last four characters. A 16-digit number ending in 7890 becomes
                // **** **** **** 7890. A null number shows as empty, and a number of four or fewer
                // characters is shown unmasked.
                var bankcardno : String = if (bankCardInfo!!.bank_card_number==null) "" else bankCardInfo!!.bank_card_number!!
                if (bankcardno.isNotEmpty() && bankcardno.length > 4){
                    bankcardno = bankcardno.substring(bankcardno.length - 4, bankcardno.length)
                    bankcardno = "**** **** **** $bankcardno"
                }
                tv_profit_name.text = bankCardInfo!!.profit_man
                tv_bank_card_no.text = bankcardno

                // 根据银行卡名称获取对应的银行资源文件
                val bankcardResour : BankCardBean = searchBankResouce(bankCardInfo!!.bankcard_name)

                ll_bankcard.setBackgroundResource(bankcardResour.bankBg)
                tv_bank_name.text = bankcardResour.bankName
                dismissLoading()
            }
            override fun onFail(errMsg: String?) {
                dismissLoading()
                // Clearing the flag keeps the change action locked when a reload fails after an
                // earlier success.
                isCanUpdate = false
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        this@BankCardActivity.finish()
                    }
                }).show()
            }

        })
    }

    /**
     * 查询微信是否开通经营类目
     */
    fun getWxIsBussiness(){
        // Sends the merchant id under the key UserId through the no-gateway post, unlike the bank
        // card request.
        val retMap = HashMap<String, String>()
        retMap["UserId"] = UserProperties.getInstance().merchantId.toString()
        val gson = Gson()
        OkGoUtils.getInstance().postNoGateWay(this, gson.toJson(retMap), "/api/usercenter/isopenwechatbussiness", object : OnResponseListener(){
            override fun onResponse(serverRetData: String?) {
               val bean = gson.fromJson(serverRetData, ResultIsOpenWxBussiness::class.java)
                // Only a true flag changes the view. A false flag leaves the banner as getBankInfo
                // left it, which is hidden.
                if (bean.isOpenWechatBussiness){
                    tv_complite_remind.visibility = View.VISIBLE
                    tv_complite_remind.text = getString(R.string.wxbussinessremind)
                    tv_complite_remind.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            MessageDialog(ActivityUtils.getTopActivity(),"修改结算卡提醒", getString(R.string.wxbussinessremind), "我明白了", null).show()
                        }
                    })

                }

            }

            // Failure is silent, with no toast, dialog or view change.
            override fun onFail(errMsg: String?) {
            }
        })

    }
    // 查询银行名称对应的图片论文件
    fun searchBankResouce(bankName : String?) : BankCardBean{
        // Builds the table on every call. Order matters because the first entry whose name occurs
        // within bankName wins.
        val bcList = ArrayList<BankCardBean>()
        bcList.add(BankCardBean("北京银行", R.drawable.bank_bj))
        bcList.add(BankCardBean("渤海银行", R.drawable.bank_bh))
        bcList.add(BankCardBean("工商银行", R.drawable.bank_gs))
        bcList.add(BankCardBean("光大银行", R.drawable.bank_gd))
        bcList.add(BankCardBean("广发银行", R.drawable.bank_gf))
        bcList.add(BankCardBean("杭州银行", R.drawable.bank_hz))
        bcList.add(BankCardBean("恒丰银行", R.drawable.bank_hf))
        bcList.add(BankCardBean("花旗银行", R.drawable.bank_hq))
        bcList.add(BankCardBean("华夏银行", R.drawable.bank_hx))
        bcList.add(BankCardBean("徽商银行", R.drawable.bank_ws))
        bcList.add(BankCardBean("汇丰银行", R.drawable.bank_hfyh))
        bcList.add(BankCardBean("建设银行", R.drawable.bank_js))
        bcList.add(BankCardBean("江苏银行", R.drawable.bank_jsyh))
        bcList.add(BankCardBean("交通银行", R.drawable.bank_jt))
        bcList.add(BankCardBean("民生银行", R.drawable.bank_ms))
        bcList.add(BankCardBean("南京银行", R.drawable.bank_nj))
        bcList.add(BankCardBean("宁波银行", R.drawable.bank_nb))
        bcList.add(BankCardBean("农业银行", R.drawable.bank_ny))
        bcList.add(BankCardBean("平安银行", R.drawable.bank_pa))
        bcList.add(BankCardBean("浦发银行", R.drawable.bank_pf))
        bcList.add(BankCardBean("上海银行", R.drawable.bank_sh))
        bcList.add(BankCardBean("盛京银行", R.drawable.bank_sj))
        bcList.add(BankCardBean("天津银行", R.drawable.bank_tj))
        bcList.add(BankCardBean("兴业银行", R.drawable.bank_xy))
        bcList.add(BankCardBean("邮政储蓄银行", R.drawable.bank_yz))
        bcList.add(BankCardBean("渣打银行", R.drawable.bank_zd))
        bcList.add(BankCardBean("招商银行", R.drawable.bank_zsyh))
        bcList.add(BankCardBean("浙商银行", R.drawable.bank_zs))
        bcList.add(BankCardBean("中国银行", R.drawable.bank_zg))
        bcList.add(BankCardBean("中信银行", R.drawable.bank_zx))
        bcList.add(BankCardBean("中原银行", R.drawable.bank_zy))
        for (bankcard in bcList) {
            // Matching is by substring, so a full name such as 中国工商银行 contains 工商银行 and gets
            // bank_gs.
            if (bankName!!.contains(bankcard.bankName!!)){
                return bankcard
            }
        }
        // With no match, the card keeps the reply's bank name but uses the default background.
        return BankCardBean(bankName, R.drawable.bank_default)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending OkGo requests tagged with this activity once it is destroyed.
        OkGo.getInstance().cancelTag(this)
    }
}

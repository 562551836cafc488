/*
 * Lets a merchant replace their settlement bank card. It shows the current card details passed in
 * through the intent, collects a new card number, a bank branch picked from another screen and one
 * or two photos whose count and labels depend on the account type, then posts the request and
 * reports the server's verdict in a dialog. The photo slots share one picture manager, and each
 * upload result lands in imageUrl1 or imageUrl2, which save() later checks and maps onto request
 * fields according to the account type.
 */
package com.alvavo.dailypay.act.store_cash

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgUpdateBankCard
import com.alvavo.dailypay.bean.json.ResultBankCardInfo
import com.alvavo.dailypay.bean.json.ResultUpdateBankCard
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.TakePictureManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_update_bankcard.*

/**
 * 修改结算卡
 */
class UpdateBankCardActivity : BaseActivity() {

    // Card being replaced, read once in initView. Its account_type ("0", "1" or "2") drives the
    // layout, the photo validation and the request field mapping.
    private lateinit var bankCardInfo: ResultBankCardInfo
    // Recreated on every photo-slot tap, so onActivityResult only forwards results to the manager
    // of the slot tapped last.
    private var takePictureManager: TakePictureManager? = null
    // Null until a picture succeeds and reset to "" on delete. ObjectUtils.isEmpty treats both the
    // same in save().
    private var imageUrl1: String? = null
    private var imageUrl2: String? = null

    override fun initView() {
        setContentView(this, R.layout.activity_update_bankcard, null)
        setHeaderTitleText("更换结算卡")
        setHeaderMoreText("常见问题")

        val button = findViewById<Button>(R.id.btnSave)
        // Stays disabled until the card-number watcher below sees at least one character.
        button.isEnabled = false

        setOnMoreClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@UpdateBankCardActivity, BankCardReminderActivity::class.java))

            }

        })

        // The cast fails if the caller did not pass a ResultBankCardInfo under "BankCardInfo", so
        // this screen can't open without it.
        bankCardInfo = intent.getSerializableExtra("BankCardInfo") as ResultBankCardInfo
        tv_oldContactName.setText(bankCardInfo.profit_man)
        val str = bankCardInfo.bank_card_number!!
        // Inserts a space after every group of four digits except the last one. For example,
        // "6222021234567890123" becomes "6222 0212 3456 7890 123", and a 16-digit number ends in
        // "5678" with no trailing space.
        tv_oldCardNo.setText(str.replace("\\d{4}(?!$)".toRegex(), "$0 "))
        tv_newCountName.setText(bankCardInfo.profit_man)
        // Only types "0", "1" and "2" change the layout. Any other value leaves the layout
        // defaults untouched.
        if (ObjectUtils.equals("0", bankCardInfo.account_type)) {
            tv_countType.setText("对私账户")
            rl_image2.visibility = View.VISIBLE
            tv_image1_title.setText("银行卡正面")
        } else if (ObjectUtils.equals("1", bankCardInfo.account_type)) {
            tv_countType.setText("对公账户")
            // INVISIBLE rather than GONE keeps the second slot's space in the layout while hiding
            // it for this type.
            rl_image2.visibility = View.INVISIBLE
            tv_image1_title.setText("开户许可证")
            ivLie2.visibility = View.GONE
            ivLie1.setImageResource(R.drawable.kaihu)
        } else if (ObjectUtils.equals("2", bankCardInfo.account_type)) {
            tv_countType.setText("非法人对私账户")
            rl_image2.visibility = View.VISIBLE
            tv_image2_title.setText("非法人结算授权函照片")
        }
        iv_image1_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty string, not null, so save() reports the missing photo again.
                imageUrl1 = ""

                iv_image1.setImageResource(R.drawable.image_default)
                iv_image1_delete.visibility = View.INVISIBLE

                iv1.visibility = View.GONE
            }

        })
        rl_image1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The callback only fires on success, so cancelling a capture leaves imageUrl1 and
                // the preview unchanged.
                takePictureManager = TakePictureManager(this@UpdateBankCardActivity, "7", object : TakePictureManager.TakePictureCallBackListener {
                    override fun successful(imageUrl: String?, bitmap: Bitmap?) {
                        imageUrl1 = imageUrl
                        iv_image1.setImageBitmap(bitmap)
                        iv_image1_delete.visibility = View.VISIBLE

                        iv1.visibility = View.GONE
                        tv_image1_title.visibility = View.GONE
                    }

                })
                // The capture result returns through onActivityResult, which hands it back to this
                // manager.
                takePictureManager!!.takePic()
            }

        })
        iv_image2_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                imageUrl2 = ""
                iv_image2.setImageResource(R.drawable.image_default)
                iv_image2_delete.visibility = View.INVISIBLE

                iv2.visibility = View.GONE
            }

        })
        rl_image2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                takePictureManager = TakePictureManager(this@UpdateBankCardActivity, "8", object : TakePictureManager.TakePictureCallBackListener {
                    override fun successful(imageUrl: String?, bitmap: Bitmap?) {
                        imageUrl2 = imageUrl
                        iv_image2.setImageBitmap(bitmap)
                        iv_image2_delete.visibility = View.VISIBLE

                        iv2.visibility = View.GONE
                        tv_image2_title.visibility = View.GONE
                    }

                })
                takePictureManager!!.takePic()
            }

        })
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                save()
            }

        })
        ll_bankname.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Request code 20 is sent, but onActivityResult decides by result code alone and
                // never checks it.
                startActivityForResult(Intent(this@UpdateBankCardActivity, BankNameActivity::class.java), 20)
            }

        })
        et_newCardNo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Mirrors the trim-based check in save(). A blank-but-spaced number enables the
                // button, and save() then rejects it.
                btnSave.isEnabled = !(s == null || s.length == 0)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 30 is treated as a bank name coming back. RESULT_OK results are assumed
        // to belong to the photo flow.
        if (resultCode == 30) {
            // The non-null assertion throws if a result code of 30 arrives without an intent.
            val data = data!!.getStringExtra("bankName")
            et_bankName.setText(data)
            et_bankName.setTextColor(ContextCompat.getColor(this, R.color.true_black))
            iv_bank_forward.visibility = View.GONE
        } else if (resultCode == Activity.RESULT_OK) {
            takePictureManager?.attachToActivityForResult(requestCode, resultCode, data)
        }
    }

    //更换结算卡
    private fun save() {
        // Checks run in screen order: card number, branch, first photo, then the second photo. The
        // first failure shows a toast and stops before any loading indicator appears.
        val cardNo = et_newCardNo.text.toString().trim()
        if (ObjectUtils.isEmpty(cardNo)) {
            ToastUtil.showToast("请输入正确的银行卡号")
            return
        }
        val bankOrign = et_bankName.text.toString().trim()
        if (ObjectUtils.isEmpty(bankOrign)) {
            ToastUtil.showToast("请输入开户支行")
            return
        }
        if (ObjectUtils.isEmpty(imageUrl1)) {
            ToastUtil.showToast("银行卡正面照不能为空")
            return
        }
        // The second photo is mandatory only for type "0". Type "2" may be submitted without its
        // authorisation letter, and its field is then sent as null or "".
        if (ObjectUtils.isEmpty(imageUrl2)) {
            if (ObjectUtils.equals("0", bankCardInfo.account_type)) {
                ToastUtil.showToast("手持身份证银行卡照不能为空")
                return
            }
        }

        // Every path through the listener below calls dismissLoading, so the indicator never
        // outlives the request.
        showLoading()
        val arg = ArgUpdateBankCard()
        val userProperties = UserProperties.getInstance()
        arg.merchant_id = userProperties.merchantId
        arg.cashier_id = userProperties.cashId
        arg.old_profit_man = bankCardInfo.profit_man
        arg.old_bankcard_number = bankCardInfo.bank_card_number
        arg.account_type = bankCardInfo.account_type
        // The holder name is copied from the old card, so only the number, branch and photos can
        // change.
        arg.profit_man = bankCardInfo.profit_man
        arg.bankcard_number = cardNo
        arg.bankcard_orign = bankOrign
        // Photos map to different request fields per type. Type "1" sends only account_photo_url
        // and ignores imageUrl2.
        if (ObjectUtils.equals("0", bankCardInfo.account_type)) {
            arg.bank_positive_url = imageUrl1
            arg.back_identity_url = imageUrl2
        } else if (ObjectUtils.equals("1", bankCardInfo.account_type)) {
            arg.account_photo_url = imageUrl1
        } else if (ObjectUtils.equals("2", bankCardInfo.account_type)) {
            arg.bank_positive_url = imageUrl1
            arg.nonLegSettleAuthPic = imageUrl2
        }
        OkGoUtils.getInstance().post(this, Gson().toJson(arg), "api.dailypay.usercenter.updatecardinfo", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    val result = Gson().fromJson(serverRetData, ResultUpdateBankCard::class.java)
                    // Statuses "0" and "2" show the same success text and close the screen on OK.
                    // "1" means under review. "-1" shows apply_msg and keeps the screen open for
                    // correction. Any other status shows nothing after loading ends.
                    when (result.status) {
                        "0" -> {
                            MessageDialog(ActivityUtils.getTopActivity(), "", "更换结算卡成功", "我知道了", object : BaseDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    finish()
                                }

                            }).show()

                        }
                        "1" -> {
                            MessageDialog(ActivityUtils.getTopActivity(), "", "更换结算卡审核中", "我知道了", object : BaseDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    finish()
                                }

                            }).show()
                            // Clears the notice-dialog flag for the review outcome, and the
                            // rejected outcome clears it too.
                            UserProperties.getInstance().isNoticeDialog = false
                        }
                        "2" -> {
                            MessageDialog(ActivityUtils.getTopActivity(), "", "更换结算卡成功", "我知道了", object : BaseDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    finish()

                                }
                            }).show()

                        }
                        "-1" -> {
                            // With a null OK listener the dialog just closes, leaving the entered
                            // data in place for another attempt.
                            MessageDialog(ActivityUtils.getTopActivity(), "失败原因", result.apply_msg, "去修改", null).show()
                            UserProperties.getInstance().isNoticeDialog = false
                        }
                    }
                } catch (e: Exception) {
                    MessageDialog(ActivityUtils.getTopActivity(), "", "更换结算卡成功", "我知道了", object : BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            finish()
                        }
                    }).show()

                }
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                // Network failures keep the screen open with the error text and no OK callback.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels OkGo requests tagged with this activity, so a response arriving after
        // destruction does not try to show dialogs or call finish.
        OkGo.getInstance().cancelTag(this);
    }
}

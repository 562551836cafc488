/*
 * Drives a form for creating a cashier account or, when launched with a "cashId" extra, editing an
 * existing one. On start it asynchronously loads the selectable store list and, in edit mode, the
 * cashier's detail, which pre-fills the form and the selection fields. Store and account-type
 * pickers, text watchers and the refund switch feed the shared fields selectStoreid,
 * selectCashType and imageUrl, and every change re-evaluates whether the save button is enabled.
 * saveInfo validates the inputs, builds an ArgAddCash, posts it to the add or edit endpoint and
 * finishes with a result on success. Pending requests tagged with the activity are cancelled in
 * onDestroy.
 */
package com.alvavo.dailypay.act.store_cash

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.RegexUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgAddCash
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ResultCashDetail
import com.alvavo.dailypay.bean.json.ResultDropStore
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.TakePictureManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDropDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.TypeConvert

class AddCashActivity : BaseActivity() {


    /**
     * Builds the screen and decides between add and edit mode from the presence of a non-empty
     * "cashId" extra. initDropStore is started before the click handlers are wired, but the store
     * picker still does nothing until that response fills store_data.
     */
    override fun initView() {
        setContentView(this, R.layout.activity_cash_add, null)
        initDropStore()
        initClick()
        cashId = intent.getStringExtra("cashId")
        // In edit mode, the store tag icon and the phone row are hidden because the phone and
        // verification code are only sent for new cashiers.
        if (!ObjectUtils.isEmpty(cashId)) {
            getCashDetail(cashId!!)
            setHeaderTitleText("编辑收银员")
            findViewById<ImageView>(R.id.iv_store_tag).setVisibility(View.INVISIBLE)
            findViewById<LinearLayout>(R.id.ll_phone_num).setVisibility(View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.ll_phone_num).setVisibility(View.VISIBLE)
            setHeaderTitleText("新增收银员")
        }
        // Only toggles the refund password row and its divider; the refund password itself is
        // checked in saveInfo only while this switch is on.
        findViewById<Switch>(R.id.switch_refund).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<LinearLayout>(R.id.ll_refund_pwd).setVisibility(View.VISIBLE)
                    findViewById<View>(R.id.view_refund).setVisibility(View.VISIBLE)
                } else {
                    findViewById<LinearLayout>(R.id.ll_refund_pwd).setVisibility(View.GONE)
                    findViewById<View>(R.id.view_refund).setVisibility(View.GONE)
                }
            }
        })
        findViewById<EditText>(R.id.et_phone_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // The code row appears only in add mode and only once the text matches RegexUtils'
                // simple mobile pattern. Shorter or malformed input keeps it hidden.
                if (RegexUtils.isMobileSimple(s) && ObjectUtils.isEmpty(cashId)) {
                    findViewById<LinearLayout>(R.id.ll_yzm).setVisibility(View.VISIBLE)
                } else {
                    findViewById<LinearLayout>(R.id.ll_yzm).setVisibility(View.GONE)
                }
            }
        })
        // Each of these fields re-runs setModifyButtonEnable on every edit, so the save button
        // tracks the form state as the user types.
        addTextListener(findViewById<EditText>(R.id.et_cash_name))
        addTextListener(findViewById<EditText>(R.id.et_login_pwd))
        addTextListener(findViewById<EditText>(R.id.et_phone_num))
        addTextListener(findViewById<EditText>(R.id.et_phone_yzm))
    }

    /**
     * Null or empty means add mode; otherwise it holds the cashier being edited and is sent back
     * as cash_id on save.
     */
    private var cashId: String? = null

    /**
     * Index of the last chosen store, passed to the picker as its initial selection.
     */
    private var defaultStoreOption = 0

    /**
     * Index preselected in the account-type picker; set from the loaded detail in edit mode, so
     * cash_type 3 opens the picker on row 1.
     */
    private var defaultCashTypeOption = 0


    /**
     * Wires the row and button clicks. The store row ignores taps in edit mode, so an existing
     * cashier's store cannot be changed here.
     */
    private fun initClick() {
        findViewById<LinearLayout>(R.id.ll_store).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ObjectUtils.isEmpty(cashId)) {
                    showStoreDialog()
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_cash_type).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showCashTypeDialog()
            }
        })
        findViewById<RelativeLayout>(R.id.rl_cash_head).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A new TakePictureManager is created on every tap and kept in the field so
                // onActivityResult can hand the camera or gallery result back to it. On success,
                // the image is shown with 5dp rounded corners and its URL is stored for saveInfo.
                takePictureManager = TakePictureManager(this@AddCashActivity, "9", object : TakePictureManager.TakePictureCallBackListener {
                    override fun successful(imageUrl: String, bitmap: Bitmap) {
                        Glide.with(this@AddCashActivity).load(imageUrl).transform(RoundedCorners(ConvertUtils.dp2px(5f))).into(findViewById<ImageView>(R.id.iv_cash_head))
                        this@AddCashActivity.imageUrl = imageUrl
                    }
                })
                takePictureManager!!.takePic()
            }
        })
        findViewById<Button>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                saveInfo()
            }
        })
        findViewById<TextView>(R.id.tv_send_yzm).setOnClickListener(View.OnClickListener {
            // Requests a verification code for the typed phone number using the logged-in user's
            // cashId; the send view is passed along with it.
            OkGoUtils.getInstance().sendAuthCode(this@AddCashActivity, UserProperties.getInstance().cashId,
                    findViewById<EditText>(R.id.et_phone_num).text.toString(),
                    findViewById<TextView>(R.id.tv_send_yzm))
        })
    }

    /**
     * Null until the head image row is first tapped, hence the safe call in onActivityResult.
     */
    internal var takePictureManager: TakePictureManager? = null

    /**
     * Only RESULT_OK results are forwarded, so a cancelled picture request never reaches the
     * TakePictureManager callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            takePictureManager?.attachToActivityForResult(requestCode, resultCode, data)
        }
    }

    /**
     * Attaches a watcher whose only effect is re-evaluating the save button after each text
     * change.
     */
    private fun addTextListener(editWidgit: EditText) {
        editWidgit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                setModifyButtonEnable()
            }
        })
    }

    // A filled-in phone number also requires a verification code
    private fun setModifyButtonEnable() {
        // Enabled only when the name is non-blank, a store is chosen and a type is chosen (not
        // -1). For example, an empty phone field passes the last clause even with no code, while
        // "13800000000" with a blank code field keeps the button disabled.
        findViewById<Button>(R.id.btnSave).setEnabled(!findViewById<EditText>(R.id.et_cash_name).text.trim().isNullOrEmpty()
                && !selectStoreid.isNullOrEmpty()
                && selectCashType != -1
                && (findViewById<EditText>(R.id.et_phone_num).text.isNullOrEmpty()
                || !findViewById<EditText>(R.id.et_phone_yzm).text.trim().isNullOrEmpty()))
    }

    /**
     * Fetches the cashier's detail and fills the form from it. The store id and type are assigned
     * before the text fields are set, so the text watchers fired by setText already see them when
     * they re-check the save button.
     */
    private fun getCashDetail(cash_id: String) {
        val argCommom = ArgCommom()
        argCommom.cash_id = cash_id
        OkGoUtils.getInstance().post(this@AddCashActivity, Gson().toJson(argCommom), "api.dailypay.cashiers.getcashierdetail",
                object : OnResponseListener() {
                    override fun onResponse(serverRetData: String) {
                        val resultCashDetail = Gson().fromJson(serverRetData, ResultCashDetail::class.java)
                        findViewById<TextView>(R.id.tv_store_name).setText(resultCashDetail.stores_name)
                        findViewById<TextView>(R.id.tv_store_name).setTextColor(ContextCompat.getColor(this@AddCashActivity, R.color.textcolor_header))
                        selectStoreid = resultCashDetail.stores_id
                        // Converts the server's cash_type into a picker index: 3 becomes row 1 and
                        // anything else row 0; saveInfo maps these back to 3 and 1.
                        selectCashType = if (resultCashDetail.cash_type == 3) 1 else 0
                        defaultCashTypeOption = if (resultCashDetail.cash_type == 3) 1 else 0
                        findViewById<TextView>(R.id.tv_cash_type).setText(TypeConvert.getCashType(resultCashDetail.cash_type.toString()))
                        // A cashier with cash_type 6 gets the state switch, name field and type
                        // row locked. selectCashType is set to 6 so that saveInfo sends 6 back
                        // unchanged.
                        if (resultCashDetail.cash_type == 6) {
                            findViewById<Switch>(R.id.switch_state).setEnabled(false)
                            findViewById<EditText>(R.id.et_cash_name).setFocusable(false)
                            findViewById<LinearLayout>(R.id.ll_cash_type).setEnabled(false)
                            selectCashType = 6
                            findViewById<Button>(R.id.btnSave).setEnabled(true)
                        }
                        findViewById<TextView>(R.id.tv_cash_type).setTextColor(ContextCompat.getColor(this@AddCashActivity, R.color.textcolor_header))
                        findViewById<EditText>(R.id.et_cash_name).setText(resultCashDetail.cash_name)
                        findViewById<EditText>(R.id.et_login_pwd).setText(resultCashDetail.password)
                        findViewById<EditText>(R.id.et_productname).setText(resultCashDetail.product_name)
                        // setChecked also fires the refund switch listener; the block below
                        // repeats the visibility change and additionally fills the stored refund
                        // password.
                        findViewById<Switch>(R.id.switch_refund).setChecked(resultCashDetail.is_refund)
                        findViewById<Switch>(R.id.switch_state).setChecked(resultCashDetail.state == 1)
                        if (ObjectUtils.isEmpty(resultCashDetail.head_img)) {
                            Glide.with(this@AddCashActivity).load(R.drawable.cash_default).into(findViewById<ImageView>(R.id.iv_cash_head))
                        } else {
                            Glide.with(this@AddCashActivity)
                                    .load(resultCashDetail.head_img)
                                    .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                                    .error(R.drawable.cash_default)
                                    .into(findViewById<ImageView>(R.id.iv_cash_head))
                            // Keeping the existing URL means saving without taking a new picture
                            // resends the current head image instead of an empty one.
                            imageUrl = resultCashDetail.head_img!!
                        }
                        if (resultCashDetail.is_refund) {
                            findViewById<LinearLayout>(R.id.ll_refund_pwd).setVisibility(View.VISIBLE)
                            findViewById<View>(R.id.view_refund).setVisibility(View.VISIBLE)
                            findViewById<EditText>(R.id.et_refund_pwd).setText(resultCashDetail.refund_password)
                        } else {
                            findViewById<LinearLayout>(R.id.ll_refund_pwd).setVisibility(View.GONE)
                            findViewById<View>(R.id.view_refund).setVisibility(View.GONE)
                        }
                    }

                    override fun onFail(errMsg: String) {
                        MessageDialog(ActivityUtils.getTopActivity(), "获取收银员详情失败", errMsg, null).show()
                    }
                }
        )
    }

    /**
     * Filled asynchronously by initDropStore; it stays null until that response arrives or if
     * parsing fails.
     */
    private var store_data: List<ResultDropStore.StoreDataBean>? = null

    /**
     * Loads the stores the logged-in user may assign. A JSON parse failure is caught and shown as
     * a dialog, leaving store_data unset.
     */
    private fun initDropStore() {
        val argCommom = ArgCommom()
        argCommom.login_cashid = UserProperties.getInstance().cashId
        OkGoUtils.getInstance().post(this@AddCashActivity, Gson().toJson(argCommom), "api.dailypay.storesinfo.getdropstore",
                object : OnResponseListener() {
                    override fun onResponse(serverRetData: String) {
                        try {
                            val resultDropStore = Gson().fromJson(serverRetData, ResultDropStore::class.java)
                            store_data = resultDropStore.store_data
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                        }

                    }

                    override fun onFail(errMsg: String) {
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
                    }
                })
    }

    /**
     * Head image URL sent on save; empty when no picture was taken and the loaded detail had none.
     */
    internal var imageUrl: String = ""

    private var selectStoreid: String? = null
    /**
     * -1 means no type is chosen yet; otherwise it is a picker index (0 or 1) or 6 for a locked
     * cash_type-6 account.
     */
    private var selectCashType = -1

    /**
     * Validates in a fixed order and stops at the first failure with a toast: store, type, name,
     * optional login password, then refund password if the switch is on. It then builds the
     * request for the edit or add endpoint depending on cashId.
     */
    fun saveInfo() {
        val cashName = findViewById<EditText>(R.id.et_cash_name).text.toString().trim()
        val loginPassword = findViewById<EditText>(R.id.et_login_pwd).text.toString().trim()
        val refundPassword = findViewById<EditText>(R.id.et_refund_pwd).text.toString().trim()
        val productName = findViewById<EditText>(R.id.et_productname).text.toString().trim()
        if (ObjectUtils.isEmpty(selectStoreid)) {
            ToastUtil.showToast("请选择所属门店")
            return
        }
        if (selectCashType == -1) {
            ToastUtil.showToast("请选择账号类型")
            return
        }
        if (ObjectUtils.isEmpty(cashName)) {
            ToastUtil.showToast("请输入收银员姓名")
            return
        }
        // The login password is optional. For example, "12345" is rejected for being too short,
        // while an empty field passes and is later replaced by a fixed default.
        if (!ObjectUtils.isEmpty(loginPassword) && loginPassword.length < 6) {
            ToastUtil.showToast("登录密码只能为6-18位数字或英文字母")
            return
        }
        if (findViewById<Switch>(R.id.switch_refund).isChecked) {
            if (ObjectUtils.isEmpty(refundPassword)) {
                ToastUtil.showToast("请输入退款密码")
                return
            } else if (refundPassword.length != 6) {
                ToastUtil.showToast("退款密码只能为6位数字")
                return
            }
        }
        val userProperties = UserProperties.getInstance()
        val argAddCash = ArgAddCash()
        argAddCash.login_cash_id = userProperties.cashId
        argAddCash.merchant_id = userProperties.merchantId
        argAddCash.stores_id = this@AddCashActivity.selectStoreid
        val api: String
        if (!ObjectUtils.isEmpty(cashId)) {
            api = "api.dailypay.cashiers.editcashier"
            argAddCash.cash_id = cashId
        } else {
            api = "api.dailypay.cashiers.addcashier"
            val phone_num = findViewById<EditText>(R.id.et_phone_num).text.toString()
            val phone_yzm = findViewById<EditText>(R.id.et_phone_yzm).text.toString()

            // In add mode the phone is optional. If one is entered, it must match the simple
            // mobile pattern and have a code, and an empty phone is sent as an empty string with
            // the code field.
            if (!ObjectUtils.isEmpty(phone_num)) {
                if (!RegexUtils.isMobileSimple(phone_num)) {
                    ToastUtil.showToast("请输入正确的手机号")
                    return
                }
                if (ObjectUtils.isEmpty(phone_yzm)) {
                    ToastUtil.showToast("请输入验证码")
                    return
                }
            }
            argAddCash.phone = phone_num
            argAddCash.code = phone_yzm
        }
        // The loading indicator shown here is dismissed in both the success and failure callbacks.
        showLoading()
        argAddCash.cash_name = cashName
        argAddCash.head_img = imageUrl
        argAddCash.password = if (ObjectUtils.isEmpty(loginPassword)) "888888" else loginPassword
        argAddCash.is_refund = findViewById<Switch>(R.id.switch_refund).isChecked
        // The refund password is only attached while refunds are on, so turning the switch off
        // never sends the typed value.
        if (findViewById<Switch>(R.id.switch_refund).isChecked) {
            argAddCash.refund_password = refundPassword
        }
        argAddCash.productName = productName
        // Maps the selected option to the server's cash type
        when (this@AddCashActivity.selectCashType) {
            0 -> argAddCash.cash_type = 1
            1 -> argAddCash.cash_type = 3
            6 -> argAddCash.cash_type = 6
            else -> argAddCash.cash_type = 1
        }

        // The account state is sent as 1 when the switch is on and 0 when it is off, matching how
        // the detail load reads state == 1.
        argAddCash.state = if (findViewById<Switch>(R.id.switch_state).isChecked()) 1 else 0
        argAddCash.stores = this@AddCashActivity.selectStoreid
        OkGoUtils.getInstance().post(this@AddCashActivity, Gson().toJson(argAddCash), api,
                object : OnResponseListener() {
                    override fun onResponse(serverRetData: String) {
                        dismissLoading()
                        ToastUtil.ToastView(this@AddCashActivity, "保存成功")
                        val intent = Intent(this@AddCashActivity, CashInfoActivity::class.java)
                        // Returns result code 30 to the caller and closes the form only after the
                        // server accepts the save.
                        setResult(30, intent)
                        this@AddCashActivity.finish()
                    }

                    override fun onFail(errMsg: String) {
                        dismissLoading()
                        MessageDialog(ActivityUtils.getTopActivity(), "编辑失败", errMsg, null).show()
                    }
                })
    }


    /**
     * Does nothing while store_data is null or empty, for example before initDropStore's response
     * arrives.
     */
    fun showStoreDialog() {
        if (store_data.isNullOrEmpty()) return
        BaseDropDialog(ActivityUtils.getTopActivity(), "请选择门店", store_data, defaultStoreOption, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(option1: Int) {
                defaultStoreOption = option1
                // option1 indexes store_data directly, so the stored id and displayed name always
                // come from the same entry.
                selectStoreid = store_data!![option1].storeid
                findViewById<TextView>(R.id.tv_store_name).setText(store_data!![option1].pickerViewText)
                findViewById<TextView>(R.id.tv_store_name).setTextColor(ContextCompat.getColor(this@AddCashActivity, R.color.textcolor_header))
                setModifyButtonEnable()
            }
        }).show()
    }


    /**
     * Offers two rows only when the logged-in user's cashType is "6"; otherwise only row 0 is
     * offered. The chosen index becomes selectCashType, which saveInfo maps to a server cash_type.
     */
    fun showCashTypeDialog() {
        val mOptionsItems = ArrayList<String>()
        if (ObjectUtils.equals("6", UserProperties.getInstance().cashType)) {
            mOptionsItems.add("收银员")
            mOptionsItems.add("店长")
        } else {
            mOptionsItems.add("收银员")
        }
        BaseDropDialog(ActivityUtils.getTopActivity(), "请选择收银员类型", mOptionsItems, defaultCashTypeOption, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(option1: Int) {
                defaultCashTypeOption = option1
                selectCashType = option1
                findViewById<TextView>(R.id.tv_cash_type).setText(mOptionsItems[option1])
                findViewById<TextView>(R.id.tv_cash_type).setTextColor(ContextCompat.getColor(this@AddCashActivity, R.color.textcolor_header))
                setModifyButtonEnable()
            }
        }).show()
    }


    /**
     * Cancels outstanding OkGo requests tagged with this activity, so their callbacks do not run
     * against a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        OkGo.getInstance().cancelTag(this)
    }

}

/*
 * Lets the user type an amount on an on-screen keypad and then starts one of several payment flows
 * with it. The flow is chosen by the "Activity" intent extra. initView shapes the layout for that
 * flow and wires the keypad, focus and invoice-title listeners. The confirm button runs vaerEdit,
 * which validates the amount and stores it in paymoney. It then dispatches to complitePre (a
 * server call), to getOrderNum followed by pOSPay (card terminal), or to gotoScan or
 * gotoCardRefundScan (camera scan screen). Terminal results return through onActivityResult for
 * request codes 1 and 1501, or through callSuccess for the sxfPosUtil service, which onResume
 * binds before any trade is sent.
 */
package com.alvavo.dailypay.act.shouye

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.PermissionUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.adapter.FapiaoGoodsListAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.FapiaoTitleBean
import com.alvavo.dailypay.bean.PayExtendParamsBean
import com.alvavo.dailypay.bean.PayExtendParamsBusinessBean
import com.alvavo.dailypay.bean.PosResultBean
import com.alvavo.dailypay.bean.json.ArgPosPayPreCreate
import com.alvavo.dailypay.bean.json.FapiaoGoodsModels
import com.alvavo.dailypay.bean.json.ResultPosPrePayCreate
import com.alvavo.dailypay.bean.json.ResultPreAuthCancel
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.FapiaoTitleDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.dialog.MessageTopDialog
import com.alvavo.dailypay.utils.EditTextUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.sxfpos.bean.TransData
import com.alvavo.dailypay.utils.sxfpos.utils.PosUtil
import com.alvavo.dailypay.utils.CommonUtil
import com.yeahka.shouyintong.sdk.action.PosSign
import com.yeahka.shouyintong.sdk.action.SwipeCardTrans
import com.yeahka.shouyintong.sdk.api.SytApi
import com.yeahka.shouyintong.sdk.api.SytFactory
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * All screen state sits in the mutable fields below. Later steps read values that earlier steps
 * wrote, so the order of user actions matters: for example, vaerEdit must run before any confirm
 * path reads paymoney.
 */
class PayMoneyActivity : BaseActivity() {

    /**
     * Trimmed text of paymoney_edit. It is refreshed on every text change and rewritten by
     * vaerEdit, which turns a trailing dot into ".00", so "12." becomes "12.00". The confirm paths
     * read it after validation.
     */
    private var paymoney: String? = null
    /**
     * Set only by vaerEdit in the "ScanActivity" flow. In every other flow it stays null, so
     * gotoScan passes null and getExtendParams leaves the discount out.
     */
    private var discountmoney: String? = null
    /**
     * Shared holder reused for each navigation; nothing in it is read back after startActivity.
     */
    private var mIntent: Intent? = null
    /**
     * Filled from the RemarkActivity result (request 20). Sent with scans and with the pre-auth
     * finish request, where null becomes "".
     */
    private var remark: String? = null
    //来源页面
    private var activity: String? = null
    /**
     * "" sends keypad input to paymoney_edit and "discount" sends it to discount_edit. The two
     * focus listeners set it and insertEditText reads it.
     */
    private var focusInput: String = ""
    /**
     * Holds the last terminal request built by getOrderNum or the refund button, or the extras of
     * the last activity result. Each of these writers replaces it entirely.
     */
    private var bundle: Bundle? = null
    /**
     * Order number from the pre-create response. The request-code-1 result handler forwards this
     * value as OutTradeNo, because that terminal's result is not read for an order number.
     */
    private var resultOrderno: String? = null

    //相机权限说明弹窗
    private var messageTopDialog: MessageTopDialog? = null

    //发票商品数据集合
    private var fapiaoGoodsAdapter: FapiaoGoodsListAdapter? = null
    /**
     * 0 means no invoice goods selected; getExtendParams sends goodsids only when this is greater
     * than 0.
     */
    private var fapiaoGoodsId = 0
    /**
     * Starts empty and is replaced wholesale by the server list in initFapiaoGoodsView.
     */
    private var fapiaoGoodsData = ArrayList<FapiaoGoodsModels>()
    //发票抬头数据
    internal var fapiaoTitleData: FapiaoTitleBean? = null


    /**
     * Binds the service on every resume, but only when the POS bank is bankId_Sxf. The PosUtil
     * instance is created once and then reused. pOSPay's bankId_Sxf branch dereferences sxfPosUtil
     * with !!, so it depends on this having run first.
     */
    override fun onResume() {
        super.onResume()

        //加载随行刷卡服务
        if (UserProperties.getInstance().posBankId == Constant.bankId_Sxf) {
            if (sxfPosUtil == null) {
                sxfPosUtil = PosUtil(applicationContext)
            }
            sxfPosUtil!!.bindService()
        }
    }

    /**
     * setContentView must come first so that every findViewById below finds the views. The
     * keyboard suppression runs before any field can take focus.
     */
    override fun initView() {
        setContentView(this, R.layout.paymoney, null)
        this.hintSystemSoftKeyboard()
        setHeaderTitleText("收款")
        setHeaderMoreText("备注")

        // The click listeners read activity only when clicked, so wiring them before activity is
        // read here is harmless.
        this.initClick()

        activity = intent.getStringExtra("Activity")
        // All optional sections start hidden; only the "ScanActivity" branch shows the discount
        // row and the invoice views again.
        findViewById<LinearLayout>(R.id.ll_discount).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_fapiaogoods).visibility = View.GONE
        findViewById<TextView>(R.id.tv_remind_fapiao).visibility = View.GONE
        findViewById<TextView>(R.id.tv_fapiaotitle).visibility = View.GONE


        if (activity != null) {
            when (activity) {
                "ScanActivity" -> {
                    findViewById<LinearLayout>(R.id.ll_discount).visibility = View.VISIBLE
                    initFapiaoGoodsView()
                }
                "ScanPreActivity" -> {
                    setHeaderTitleText("收款")
                }
                "POSActivity" -> {
                    setHeaderMoreText("退款")
                    // Sign-in is sent only on LANDI hardware with the bankId_Leshua bank, each
                    // time this screen opens from "POSActivity"; the result of sendReq is not
                    // checked here.
                    if (Constant.isLANDI) {
                        if (UserProperties.getInstance().posBankId == Constant.bankId_Leshua) {
                            //签到
                            val api = SytFactory.createSytIml(this)
                            val req = PosSign.Req()
                            api.sendReq(req)
                        }
                    }
                }
                "PreAuth" -> {
                    setHeaderMoreTextVisble(View.INVISIBLE)
                }
                //完成预授权
                "ComplitePreActivity" -> {
                    setHeaderTitleText("完成预授权")
                    findViewById<TextView>(R.id.tv_remind).text = "应收金额"
                    findViewById<TextView>(R.id.tv_pre_remind).visibility = View.VISIBLE
                    // The original pre-auth amount comes from the "preAmount" extra; complitePre
                    // compares the entered amount against the same extra.
                    findViewById<TextView>(R.id.tv_pre_remind).text = "输入金额不能大于原预授权金额\r\n(原预授权金额${intent.getStringExtra("preAmount")}元)"
                }
            }
        }


        // The phone input type plus the price filter limit what the field accepts. The system
        // keyboard is suppressed, so input normally arrives through insertEditText.
        findViewById<EditText>(R.id.paymoney_edit).inputType = InputType.TYPE_CLASS_PHONE
        EditTextUtils.setPriceEditText(findViewById<EditText>(R.id.paymoney_edit))
        findViewById<EditText>(R.id.paymoney_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The confirm card is tinted with the header colour only for non-empty text that is
            // not one of the literal zero forms. For example, "0.5" highlights it and "0.00"
            // resets it to white with black text. This only changes the look; vaerEdit does the
            // real check.
            override fun afterTextChanged(s: Editable?) {
                paymoney = findViewById<EditText>(R.id.paymoney_edit).text.toString().trim()
                if (!TextUtils.isEmpty(paymoney) && !TextUtils.equals(paymoney, "0") && !TextUtils.equals(paymoney, "0.")
                        && !TextUtils.equals(paymoney, "0.0") && !TextUtils.equals(paymoney, "0.00")) {
                    val header = CommonUtil.headerColor(this@PayMoneyActivity)
                    (findViewById<View>(R.id.bt_confirm) as CardView).setCardBackgroundColor(header)
                    findViewById<TextView>(R.id.tv_confirm).setTextColor(Color.WHITE)
                } else {
                    (findViewById<View>(R.id.bt_confirm) as CardView).setCardBackgroundColor(ContextCompat.getColor(this@PayMoneyActivity, R.color.white))
                    findViewById<TextView>(R.id.tv_confirm).setTextColor(ContextCompat.getColor(this@PayMoneyActivity, R.color.true_black))
                }
            }
        })
        // Focusing the amount field sends later keypad presses back to it.
        findViewById<EditText>(R.id.paymoney_edit).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    focusInput = ""
                }
            }
        }


        //放置折扣金额输入框
        findViewById<EditText>(R.id.discount_edit).inputType = InputType.TYPE_CLASS_PHONE
        EditTextUtils.setPriceEditText(findViewById<EditText>(R.id.discount_edit))
        findViewById<EditText>(R.id.discount_edit).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    focusInput = "discount"
                }
            }
        }


        //发票抬头
        findViewById<TextView>(R.id.tv_fapiaotitle).setOnClickListener {
            // The first open creates a default title ("personal", "normal"). Later opens reuse the
            // same object, so the dialog shows the last confirmed values.
            if (fapiaoTitleData == null) {
                fapiaoTitleData = FapiaoTitleBean("personal", "normal")
            }

            // onConfirm writes the four fields into fapiaoTitleData in place. getExtendParams
            // reads them when the scan starts, so no separate save step exists.
            val dialog = FapiaoTitleDialog.NewInstance(fapiaoTitleData!!).apply {
                confirmListener = object : FapiaoTitleDialog.OnConfirmListener {
                    override fun onConfirm(buyerType: String, fapiaoKind: String, titleName: String, titleNo: String) {
                        Log.i("fapiao", fapiaoKind);
                        fapiaoTitleData!!.buyerType = buyerType
                        fapiaoTitleData!!.fapiaoKind = fapiaoKind
                        fapiaoTitleData!!.titleName = titleName
                        fapiaoTitleData!!.titleNo = titleNo
                    }
                }
            }
            dialog.show(supportFragmentManager, "fapiao_title_dialog")
        }


        //储值卡模式下清空键显示为储值卡
        if (Constant.hasMemberStoreCard && activity == "ScanActivity") {
            // In store-card mode, insertEditText also gives the clear key a new job: it validates
            // and opens a store-card scan instead of emptying the field.
            findViewById<TextView>(R.id.tv_clear).text = "储值卡"
        }
    }


    //写入商品数据
    private fun initFapiaoGoodsRecyclerview() {
        // Three-column grid. The adapter is attached with the still-empty list, and the server
        // list is pushed in later. A selection only records the item id for getExtendParams.
        val layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.shopgoods_recyclerview).layoutManager = layoutManager
        fapiaoGoodsAdapter = FapiaoGoodsListAdapter(R.layout.item_fapiaogoods)
        findViewById<RecyclerView>(R.id.shopgoods_recyclerview).adapter = fapiaoGoodsAdapter
        fapiaoGoodsAdapter?.setList(fapiaoGoodsData)

        fapiaoGoodsAdapter!!.onItemSelectListener = object : FapiaoGoodsListAdapter.OnItemSelectListener {
            override fun onSelect(item: FapiaoGoodsModels) {
                Log.i("fapiao goods", item.name!!)
                fapiaoGoodsId = item.id
            }
        }
    }

    //读取商品
    private fun initFapiaoGoodsView() {
        // Called only for the "ScanActivity" flow. The goods grid is set up even when invoicing is
        // off, so the adapter is never null afterwards.
        initFapiaoGoodsRecyclerview()

        val globalUserInfo = UserProperties.getInstance()
        Log.i("fapiao open", globalUserInfo.isOpenFapiao.toString());

        //未开启电子发票功能
        if (!globalUserInfo.isOpenFapiao) {
            // With invoicing off, all three invoice views stay hidden and no goods request is
            // made. getExtendParams also checks isOpenFapiao, so no invoice data is sent.
            findViewById<LinearLayout>(R.id.ll_fapiaogoods).visibility = View.GONE
            findViewById<TextView>(R.id.tv_remind_fapiao).visibility = View.GONE
            findViewById<TextView>(R.id.tv_fapiaotitle).visibility = View.GONE
            return
        }

        findViewById<LinearLayout>(R.id.ll_fapiaogoods).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_remind_fapiao).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_fapiaotitle).visibility = View.VISIBLE


        //已开启电子发票功能
        OkGoUtils.getInstance().getNoGateWay(this, "https://api.merchant.example/api/shop/GetFapiaoGoods?loginCashId=${globalUserInfo.cashId}", object : OnResponseListener() {

            // The response is expected to be a JSON array of goods. An empty array hides the goods
            // row. Otherwise the adapter gets the list and is asked to select its first entry.
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    // TypeToken keeps the generic List type that Gson needs and that erasure would
                    // otherwise lose.
                    val type = object : TypeToken<List<FapiaoGoodsModels?>?>() {}.type
                    fapiaoGoodsData = Gson().fromJson(serverRetData, type)
                    Log.i("fapiao", serverRetData!!);

                    //设置集合长度小于1时的显示&隐藏
                    if (fapiaoGoodsData.isEmpty()) {
                        // The title link and its hint stay visible even when there are no goods to
                        // show.
                        findViewById<LinearLayout>(R.id.ll_fapiaogoods).visibility = View.GONE
                    } else {
                        fapiaoGoodsAdapter?.setList(fapiaoGoodsData)
                        fapiaoGoodsAdapter?.setDefaultSelectFirst()
                    }

                } catch (e: JsonSyntaxException) {
                    // Only malformed JSON is caught here; it leaves the previous list and
                    // visibility unchanged, with no message to the user.
                    e.printStackTrace()
                }
            }

            override fun onFail(errMsg: String?) {
                findViewById<LinearLayout>(R.id.ll_fapiaogoods).visibility = View.GONE
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })

        //发票抬头
        val color = CommonUtil.headerColor(this)
        // This tint is applied right away and does not wait for the goods response.
        findViewById<TextView>(R.id.tv_fapiaotitle).setTextColor(color)
    }


    /**
     * 回退
     *
     * @param text
     * @param position
     */
    private fun rollBack(text: Editable?, position: Int) {
        // Removes the one character before the caret. Empty text or a caret at 0 does nothing. For
        // example, "12.5" with the caret at 4 becomes "12.".
        if (text != null && text.isNotEmpty()) {
            if (position > 0) {
                text.delete(position - 1, position)
            }
        }
    }


    /**
     * 隐藏系统键盘提示符
     */
    private fun hintSystemSoftKeyboard() {
        //始终隐藏系统软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // The window flag hides the system keyboard. The reflective setShowSoftInputOnFocus(false)
        // on both fields keeps it from popping up when a field gains focus, while the caret still
        // works. Any failure is only printed.
        try {
            val cls: Class<EditText> = EditText::class.java
            val setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
            setShowSoftInputOnFocus.isAccessible = false
            setShowSoftInputOnFocus.invoke(findViewById<EditText>(R.id.paymoney_edit), false)
            setShowSoftInputOnFocus.invoke(findViewById<EditText>(R.id.discount_edit), false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Three sources return here: RemarkActivity (request 20, result 30), one terminal app (request
     * 1), and another (request 1501). Any other combination is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The early return keeps a remark result out of the terminal handling below. data!!
        // assumes RemarkActivity always sends an intent with result 30.
        if (resultCode == 30 && requestCode == 20) {
            remark = data!!.getStringExtra("remarke")
            // An empty remark clears the label; otherwise it shows with the "订单备注：" prefix.
            if (remark.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_remark).text = remark
            } else {
                findViewById<TextView>(R.id.tv_remark).text = "订单备注：$remark"
            }
            return
        }

        // Terminal results are handled only when extras exist; a bare cancel without extras shows
        // nothing.
        if (data != null) {
            if (data.extras != null) {
                bundle = data.extras


                //新大陆POS交易返回
                if (requestCode == 1) {
                    // Request 1 comes from pOSPay's NEWLAND branch. With RESULT_OK, the success
                    // screen opens only when "msg_tp" equals "0210"; any other OK result is
                    // dropped silently.
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            // The title follows activity: "POSActivity" gives the card-payment
                            // title, "POSRefundActivity" gives the refund title, and anything else
                            // gives the pre-auth title.
                            if (TextUtils.equals(bundle!!.getString("msg_tp"), "0210")) {
                                mIntent = Intent(this@PayMoneyActivity, SuccessActivity::class.java)
                                mIntent!!.putExtra("ActivityType", activity)
                                mIntent!!.putExtra("txndetail", bundle!!.getString("txndetail"))
                                mIntent!!.putExtra("OutTradeNo", resultOrderno)
                                mIntent!!.putExtra("Title", if (TextUtils.equals(activity, "POSActivity")) "刷卡支付成功" else if (TextUtils.equals(activity, "POSRefundActivity")) "退款成功" else "预授权支付成功")
                                startActivity(mIntent)
                            }
                        }
                        Activity.RESULT_CANCELED -> {
                            val errMsg: String? = bundle!!.getString("reason")
                            if (errMsg != null) Toast.makeText(this@PayMoneyActivity, errMsg, Toast.LENGTH_LONG).show()
                        }
                    }
                }

                //盛付通刷卡交易返回
                if (requestCode == 1501) {
                    // Request 1501 comes from pOSPay's bankId_Shengpay branch. Here the order
                    // number is read from the result extras, not from resultOrderno.
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            val payState = bundle!!.getString("payState")
                            val orderNoSFT = bundle!!.getString("orderNoSFT")
                            val cardNo = bundle!!.getString("cardNo")
                            val myLog = "$payState - $orderNoSFT - $cardNo"
                            Log.i("shengpay11111", myLog)
                            val obj = PosResultBean()
                            // Only the card number is copied. It is wrapped in PosResultBean and
                            // serialized, so SuccessActivity receives txndetail as JSON.
                            obj.priaccount = cardNo

                            mIntent = Intent(this@PayMoneyActivity, SuccessActivity::class.java)
                            mIntent!!.putExtra("ActivityType", activity)
                            mIntent!!.putExtra("txndetail", Gson().toJson(obj))
                            mIntent!!.putExtra("OutTradeNo", orderNoSFT)
                            mIntent!!.putExtra("Title", if (TextUtils.equals(activity, "POSActivity")) "刷卡支付成功" else if (TextUtils.equals(activity, "POSRefundActivity")) "退款成功" else "预授权支付成功")
                            startActivity(mIntent)
                        }
                        Activity.RESULT_CANCELED -> {
                            val errMsg: String? = bundle!!.getString("reason")
                            if (errMsg != null) Toast.makeText(this@PayMoneyActivity, errMsg, Toast.LENGTH_LONG).show()
                        }
                    }
                }

            }
        }
    }

    private fun initClick() {
        //备注
        setOnMoreClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In the POS flows, the header button ("退款") switches to refund mode. In all other
                // flows it opens RemarkActivity.
                if (activity == "POSActivity" || activity == "POSRefundActivity") {
                    // Once switched, the mode stays on "POSRefundActivity" for the life of the
                    // screen. Confirm then routes to gotoCardRefundScan, and result titles become
                    // the refund title.
                    activity = "POSRefundActivity"

                    // On LANDI, this only relabels the screen and hides the button; the refund
                    // itself starts from the confirm button.
                    if (Constant.isLANDI) {
                        setHeaderTitleText("刷卡退款")
                        findViewById<TextView>(R.id.tv_remind).text = "退款金额"
                        findViewById<TextView>(R.id.tv_confirm).text = "退款"
                        setHeaderMoreTextVisble(View.GONE)
                        return
                    }
                    // Otherwise a fixed request with no amount or order number goes straight to
                    // pOSPay. Only pOSPay's NEWLAND branch uses this bundle, and the outcome comes
                    // back as request 1.
                    bundle = Bundle()
                    bundle!!.putString("msg_tp", "0200")
                    bundle!!.putString("pay_tp", "0")
                    bundle!!.putString("proc_tp", "00")
                    bundle!!.putString("proc_cd", "200000")
                    bundle!!.putString("appid", packageName)
                    pOSPay(bundle)
                    return
                }
                // Request code 20 is matched together with result code 30 in onActivityResult; the
                // current remark is passed in for editing.
                mIntent = Intent(this@PayMoneyActivity, RemarkActivity::class.java)
                mIntent!!.putExtra("Activity", "PaymoneyActivity")
                mIntent!!.putExtra("remark", remark)
                startActivityForResult(mIntent, 20)
            }
        })

        // Each digit key inserts at the caret of whichever field focusInput points to.
        findViewById<View>(R.id.soft_keyboard_btn_0).setOnClickListener { v -> insertEditText("0") }
        findViewById<View>(R.id.soft_keyboard_btn_1).setOnClickListener { v -> insertEditText("1") }
        findViewById<View>(R.id.soft_keyboard_btn_2).setOnClickListener { v -> insertEditText("2") }
        findViewById<View>(R.id.soft_keyboard_btn_3).setOnClickListener { v -> insertEditText("3") }
        findViewById<View>(R.id.soft_keyboard_btn_4).setOnClickListener { v -> insertEditText("4") }
        findViewById<View>(R.id.soft_keyboard_btn_5).setOnClickListener { v -> insertEditText("5") }
        findViewById<View>(R.id.soft_keyboard_btn_6).setOnClickListener { v -> insertEditText("6") }
        findViewById<View>(R.id.soft_keyboard_btn_7).setOnClickListener { v -> insertEditText("7") }
        findViewById<View>(R.id.soft_keyboard_btn_8).setOnClickListener { v -> insertEditText("8") }
        findViewById<View>(R.id.soft_keyboard_btn_9).setOnClickListener { v -> insertEditText("9") }
        findViewById<View>(R.id.bt_delete).setOnClickListener { v -> insertEditText("delete") }
        findViewById<View>(R.id.bt_clear).setOnClickListener { v -> insertEditText("clear") }
        findViewById<View>(R.id.bt_point).setOnClickListener { v -> insertEditText("point") }
        findViewById<View>(R.id.bt_confirm).setOnClickListener(View.OnClickListener {

            // vaerEdit also refreshes paymoney and discountmoney, so every branch below uses the
            // normalized values.
            if (!vaerEdit()) {
                return@OnClickListener
            }

            when (activity) {
                "ComplitePreActivity" -> {
                    complitePre()
                }
                "POSActivity" -> {
                    // Card payment uses pay type "4" and pre-auth uses "5". When neither hardware
                    // flag is set, "POSActivity" does nothing on confirm.
                    if (Constant.isNEWLAND) {
                        getOrderNum("4", paymoney!!)
                    }
                    if (Constant.isLANDI) {
                        getOrderNum("4", paymoney!!)
                    }
                }
                "POSRefundActivity" -> {
                    gotoCardRefundScan()
                }
                "PreAuth" -> {
                    getOrderNum("5", paymoney!!)
                }
                "ScanPreActivity" -> {
                    gotoScan()
                }
                "ScanActivity" -> {
                    gotoScan()
                }
            }
        })
    }


    /**
     * Routes one key press to the field that last gained focus. Digits and the point go in at the
     * caret; "delete", "clear" and "point" have their own rules.
     */
    private fun insertEditText(input: String) {
        var focusEdit = findViewById<EditText>(R.id.paymoney_edit)
        if (focusInput == "discount") {
            focusEdit = findViewById<EditText>(R.id.discount_edit)
        }

        // An unknown input string matches no branch and is ignored.
        when (input) {
            "delete" -> rollBack(focusEdit.text, focusEdit.selectionStart)
            "clear" -> {
                // In store-card mode the clear key validates first and then opens the scan with
                // isMemberCard true; otherwise it empties only the focused field.
                if (Constant.hasMemberStoreCard && activity == "ScanActivity") {
                    if (vaerEdit()) {
                        gotoScan(true)
                    }
                } else {
                    focusEdit.setText("")
                }
            }
            "point" -> if (!focusEdit.text.toString().contains(".")) {
                // Only one point per field is allowed: "12" becomes "12.", and further presses are
                // ignored.
                focusEdit.text.insert(focusEdit.selectionStart, ".")
            }
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9" -> focusEdit.text.insert(focusEdit.selectionStart, input)
        }
    }

    /**
     * Returns true only for a usable amount, and writes the normalized amount (and, in
     * "ScanActivity", the discount) into the fields as a side effect. For example, "0." becomes
     * "0.00" and is rejected, "12." becomes "12.00" and passes, and 10000000.01 exceeds the limit.
     */
    private fun vaerEdit(): Boolean {
        paymoney = findViewById<EditText>(R.id.paymoney_edit).text.toString().trim()
        // The append happens before the zero checks, so "0." is caught as "0.00".
        if (paymoney!!.endsWith(".")) paymoney += "00"

        if (TextUtils.isEmpty(paymoney) || TextUtils.equals(paymoney, "0") || TextUtils.equals(paymoney, "0.")
                || TextUtils.equals(paymoney, "0.0") || TextUtils.equals(paymoney, "0.00")) {
            ToastUtil.showToast("请输入有效金额")
            return false
        }

        // Exactly 10000000 is still accepted; only larger values are rejected.
        if (paymoney!!.toDouble() > 10000000) {
            ToastUtil.showToast("最大金额10000000")
            return false
        }

        //获取优惠金额
        if (activity == "ScanActivity") {
            // An empty discount is kept as "" and skips the comparison, so the scan gets "" and
            // getExtendParams omits the discount.
            discountmoney = findViewById<EditText>(R.id.discount_edit).text.toString().trim()
            if (discountmoney!!.endsWith(".")) discountmoney += "00"
            if (!TextUtils.isEmpty(discountmoney)) {
                // The discount must be strictly smaller: paying 100 with a discount of 100 is
                // rejected, while 99.99 passes.
                if (discountmoney!!.toDouble() >= paymoney!!.toDouble()) {
                    ToastUtil.showToast("收款金额需大于优惠金额")
                    return false
                }
            }
        }

        return true
    }

    /**
     * Finishes a pre-authorization for the entered amount, which may not exceed the original. For
     * example, an original of 100 with an entered 100.01 is refused, while 100 is allowed.
     * preAmount!! throws if the "preAmount" extra is missing.
     */
    private fun complitePre() {
        showLoading()
        val preAmount = intent.getStringExtra("preAmount")
        if (preAmount!!.toDouble() < paymoney!!.toDouble()) {
            dismissLoading()
            ToastUtil.showToast("输入金额不能大于原预授权金额")
            return
        }
        dismissLoading()

        // Keys of the finish request. OrigOrderNo is passed through unchanged from the intent
        // extra.
        val map = hashMapOf<String, String?>()
        map["OrigOrderNo"] = intent.getStringExtra("OrigOrderNo")
        map["Note"] = if (remark.isNullOrEmpty()) "" else remark
        map["FinishAmt"] = paymoney
        map["CasherId"] = UserProperties.getInstance().cashId

        //网络请求并传入数据
        OkGoUtils.getInstance().post(this, Gson().toJson(map), "api.dailypay.preauthorder.preauthfinish", object : OnResponseListener() {
            // Any exception, including unparseable JSON, shows the parse-failure dialog. A server
            // refusal shows resultBean.msg instead.
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    val resultBean = Gson().fromJson(serverRetData, ResultPreAuthCancel::class.java)
                    // On success, the confirmation screen receives the original order number and
                    // this screen finishes, so back does not return to the keypad.
                    if (resultBean.isSuccess) {
                        val intent = Intent(this@PayMoneyActivity, PreAuthCancelSuccessActivity::class.java)
                        intent.putExtra("Title", "success")
                        intent.putExtra("PreOrderId", getIntent().getStringExtra("OrigOrderNo"))
                        startActivity(intent)
                        finish()
                    } else {
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", resultBean.msg, null).show()
                    }
                } catch (e: Exception) {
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


    private fun gotoScan(storeCard: Boolean = false) {
        // The explanation dialog appears only while camera permission is missing. Both callbacks
        // dismiss it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            messageTopDialog = MessageTopDialog(this, "相机权限说明：\r\n用于扫描二维码、拍照、录制视频等场景")
            messageTopDialog?.show()
        }

        // The scan screen opens only from onGranted. A denial shows a toast and leaves the entered
        // amount in place.
        PermissionUtils.permission("CAMERA")
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        messageTopDialog?.dismiss()

                        //自定义参数集合
                        val extendParams = getExtendParams()

                        // The scan screen gets the validated amount, the discount, the
                        // extend-params JSON, the remark and the source flow.
                        mIntent = Intent(this@PayMoneyActivity, SaoMaActivity::class.java)
                        mIntent!!.putExtra("paymoney", paymoney)
                        mIntent!!.putExtra("discountmoney", discountmoney)
                        mIntent!!.putExtra("extendparams", extendParams)
                        mIntent!!.putExtra("remark", remark)
                        mIntent!!.putExtra("Activity", activity)
                        // False by default; true only when the clear key is used in store-card
                        // mode.
                        mIntent!!.putExtra("isMemberCard", storeCard)
                        startActivity(mIntent)
                    }

                    override fun onDenied(
                            permissionsDeniedForever: MutableList<String>,
                            permissionsDenied: MutableList<String>
                    ) {
                        messageTopDialog?.dismiss()
                        ToastUtil.showToast("请检查权限")
                    }
                })
                .request()
    }

    /**
     * 回调参数集合
     */
    private fun getExtendParams(): String {
        //初始化
        val extendParams = PayExtendParamsBean()

        //手动填写的优惠金额
        if (!discountmoney.isNullOrEmpty()) {
            // Sent as a number: for example, "5.00" becomes 5.0 in the JSON.
            extendParams.manualDiscountAmt = discountmoney!!.toDouble()
        }

        // Invoice data is added only when invoicing is on. The business id is fixed at 10. Goods
        // are included only after a selection, and title fields only when a title name was
        // entered.
        if (UserProperties.getInstance().isOpenFapiao) {
            extendParams.business = PayExtendParamsBusinessBean()
            extendParams.business!!.businessId = 10
            if (fapiaoGoodsId > 0) {
                extendParams.business!!.extend.data.goodsids = fapiaoGoodsId.toString()
            }
            // A title dialog that was opened but never given a name sends no title data.
            if (fapiaoTitleData != null && !fapiaoTitleData!!.titleName.isNullOrEmpty()) {
                extendParams.business!!.extend.data.fapiaokind = fapiaoTitleData!!.fapiaoKind
                extendParams.business!!.extend.data.titlename = fapiaoTitleData!!.titleName
                extendParams.business!!.extend.data.titleno = fapiaoTitleData!!.titleNo
            }
        }

        //格式化json串
        return Gson().toJson(extendParams)
    }


    /**
     * Uses the same permission flow as gotoScan but passes only amount, remark and source flow: no
     * discount and no extend params.
     */
    private fun gotoCardRefundScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            messageTopDialog = MessageTopDialog(this, "相机权限说明：\r\n用于扫描二维码、拍照、录制视频等场景")
            messageTopDialog?.show()
        }

        PermissionUtils.permission("CAMERA")
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        messageTopDialog?.dismiss()

                        mIntent = Intent(this@PayMoneyActivity, SaoMaActivity::class.java)
                        mIntent!!.putExtra("paymoney", paymoney)
                        mIntent!!.putExtra("remark", remark)
                        mIntent!!.putExtra("Activity", activity)
                        startActivity(mIntent)
                    }

                    override fun onDenied(
                            permissionsDeniedForever: MutableList<String>,
                            permissionsDenied: MutableList<String>
                    ) {
                        messageTopDialog?.dismiss()
                        ToastUtil.showToast("请检查权限")
                    }
                })
                .request()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels OkGo requests tagged with this activity, so their callbacks cannot run against a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this)
    }


    //请求网络
    private fun getOrderNum(payType: String, amount: String) {
        // Creates a server order first, then hands the returned order number and the amount to the
        // terminal via pOSPay. The loading indicator is cleared in both callbacks.
        showLoading()

        val argPosPayPreCreate = ArgPosPayPreCreate()
        argPosPayPreCreate.cash_id = UserProperties.getInstance().cashId
        argPosPayPreCreate.CSN = UserProperties.getInstance().csn
        argPosPayPreCreate.device_id = getDeviceId_2()
        argPosPayPreCreate.paytype = payType
        argPosPayPreCreate.total_amount = amount
        if (Constant.isLANDI) {
            argPosPayPreCreate.device_type = "landi"
        }

        //网络请求并传入数据
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(argPosPayPreCreate), "/api/bank/pospayprecreate", object : OnResponseListener() {
            // Parsing failures show a dialog and do not start the terminal. A response without an
            // order number still proceeds, with a null "order_no".
            override fun onResponse(serverRetData: String?) {
                dismissLoading()

                try {
                    //解析返回的Json串
                    val resultPosPrePayCreate = Gson().fromJson(serverRetData, ResultPosPrePayCreate::class.java)

                    bundle = Bundle()
                    bundle!!.putString("msg_tp", "0200")
                    bundle!!.putString("pay_tp", "0")
                    bundle!!.putString("proc_tp", "00")
                    bundle!!.putString("amt", amount)
                    // Saved for the request-code-1 result, which forwards it to SuccessActivity.
                    resultOrderno = resultPosPrePayCreate.orderno
                    bundle!!.putString("order_no", resultOrderno)
                    // LANDI gets only the base fields plus amount and order number; pOSPay reads
                    // just "amt" and "order_no" from them.
                    if (Constant.isLANDI) {
                        pOSPay(bundle)
                        return
                    }
                    // For other hardware, pay type "4" adds a timestamp from getDateTimeNow and
                    // print text, and "5" adds its own processing code. Any other pay type builds
                    // a bundle but never sends it.
                    if (ObjectUtils.equals("4", payType)) {
                        bundle!!.putString("proc_cd", "000000")
                        bundle!!.putString("appid", packageName)
                        bundle!!.putString("time_stamp", getDateTimeNow())
                        bundle!!.putString("print_info", "订单商品明细单价等xxxxxx")
                        pOSPay(bundle)
                    } else if (ObjectUtils.equals("5", payType)) {
                        bundle!!.putString("proc_cd", "300000")
                        bundle!!.putString("appid", packageName)
                        pOSPay(bundle)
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

    /**
     * 调用POS进行交易
     */
    fun pOSPay(bundle: Bundle?) {
        // Every failure in this method, including a null bundle on NEWLAND or a bad amount, ends
        // in this catch, which logs it and shows a toast.
        try {
            // This local shadows the mIntent field, so the field is left untouched here.
            var mIntent: Intent?
            if (Constant.isNEWLAND) {
                mIntent = Intent()
                mIntent.component = ComponentName(
                        "com.newland.caishen",
                        "com.newland.caishen.ui.activity.MainActivity"
                )
                mIntent.putExtras(bundle!!)
                startActivityForResult(mIntent, 1)

            } else if (Constant.isLANDI) {
                // The three bank checks below are independent ifs; the configured posBankId
                // decides which one runs. An unknown bank id sends nothing.
                val amt = bundle?.getString("amt")
                val orderNo = bundle?.getString("order_no")

                if (UserProperties.getInstance().posBankId == Constant.bankId_Leshua) {
                    val api: SytApi = SytFactory.createSytIml(this)

                    val req = SwipeCardTrans.Req()
                    // The amount goes to the SDK in the smallest currency unit. For example,
                    // "12.34" becomes 1234. A value that is not numeric, such as a null amt,
                    // throws here. The catch at the end of this method logs it and shows a
                    // toast.
                    req.amount = BigDecimal(amt).multiply(BigDecimal(100)).toInt()
                    req.customOrderId = orderNo
                    // When sendReq reports false, the user sees a toast and nothing is logged; its
                    // outcome does not come back through onActivityResult.
                    if (!api.sendReq(req)) {
                        ToastUtil.showToast("异常")
                        return
                    }
                    Log.i("syt", "发送交易 ok")
                }

                if (UserProperties.getInstance().posBankId == Constant.bankId_Sxf) {
                    //未安装随行付应用
                    if (!sxfPosUtil!!.isAppInstalled) {
                        // The bankId_Sxf path needs the acquiring app installed and needs
                        // sxfPosUtil created in onResume. Its result arrives in callSuccess, not
                        // in onActivityResult.
                        Toast.makeText(this, "请先安装随行付收单应用", Toast.LENGTH_SHORT).show()
                        return
                    }
                    //发起交易
                    val transData = TransData()
                    // The amount goes as the yuan string from the bundle, unconverted, unlike the
                    // two cent-based branches.
                    transData.packageName = packageName
                    transData.industryId = "93374907"
                    transData.productId = "70015135"
                    transData.tradeKind = "collection"
                    transData.tradeType = "type_card"
                    transData.orderId = orderNo
                    transData.amount = amt
                    val jsonData = Gson().toJson(transData)
                    sxfPosUtil!!.doTrans(jsonData, callSuccess)
                }

                if (UserProperties.getInstance().posBankId == Constant.bankId_Shengpay) {
                    // Cents are zero-padded to 12 characters: "12.34" becomes 1234, which becomes
                    // "000000001234".
                    val amt2 = BigDecimal(amt).multiply(BigDecimal(100)).toInt().toString().padStart(12, '0')
                    val myLog = amt2
                    Log.i("shengpay11111", myLog)
                    mIntent = Intent()
                    mIntent.component = ComponentName(
                            "com.shengpay.smartpos.shengpaysdk",
                            "com.shengpay.smartpos.shengpaysdk.activity.MainActivity"
                    )
                    mIntent.putExtra("appId", packageName)
                    mIntent.putExtra("appIdB", "CARD_TRANSACTION")
                    mIntent.putExtra("transName", "0")
                    mIntent.putExtra("amount", amt2)
                    mIntent.putExtra("orderNoSFT", orderNo)
                    // The answer returns as request code 1501; onActivityResult reads payState,
                    // orderNoSFT and cardNo from it.
                    startActivityForResult(mIntent, 1501)
                }
            }
        } catch (e: Exception) {
            Log.e("test", "POS请求异常")
            ToastUtil.showToast("POS请求异常")
        }
    }

    /**
     * Current local time as 14 digits in the yyyyMMddHHmmss pattern, used only as the sale
     * request's "time_stamp".
     */
    fun getDateTimeNow(): String {
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        return sdf.format(Date(System.currentTimeMillis()))
    }


    //PosUtil类初始化
    private var sxfPosUtil: PosUtil? = null

    //回调接口
    private val callSuccess: PosUtil.CallSuccess = object : PosUtil.CallSuccess {
        // Only transCode 100 leads on to printing and the detail screen; every other code only
        // shows a toast with the code. Exceptions, including a null activity at activity!!, are
        // printed and swallowed.
        override fun Success(data: TransData) {
            try {
                Log.d("CallSuccess", "在这里接收服务端返回的数据：$data")
                //根据返回的 transCode 处理交易结果
                when (data.transCode) {
                    100 -> {
                        ToastUtil.showToast("SXF刷卡交易成功(${data.transCode})")
                        postTradeData(activity!!, data, this@PayMoneyActivity, false)
                        Log.d("交易成功:", data.toString())
                    }
                    101 -> ToastUtil.showToast("SXF刷卡交易取消(${data.transCode})")
                    102 -> ToastUtil.showToast("SXF刷卡交易失败：${data.transMsg}(${data.transCode})")
                    103 -> ToastUtil.showToast("SXF刷卡连接服务失败(${data.transCode})")
                    104 -> ToastUtil.showToast("SXF刷卡交易待确认(${data.transCode})")
                    else -> ToastUtil.showToast("SXF刷卡未知(${data.transCode})")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //打印流水二维码并跳转交易详情
    private fun postTradeData(activity: String, transData: TransData, context: Context, canReturn: Boolean = false) {
        //打印流水二维码
        PrinterUtil.printQrCode(this, transData.referenceNumber)
        // The QR code is printed before the detail screen opens; both use the reference number
        // from the terminal.
        startDetailActivity(activity, transData, context)
    }

    /**
     * The card number is wrapped in PosResultBean the same way as in the request-1501 handler, so
     * SuccessActivity gets one txndetail shape.
     */
    private fun startDetailActivity(activity: String, transData: TransData, context: Context) {
        val intent = Intent(context, SuccessActivity::class.java)
        val obj = PosResultBean()
        obj.priaccount = transData.cardNumber
        // FLAG_ACTIVITY_NEW_TASK allows starting from any Context passed in, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("ActivityType", activity)
        intent.putExtra("OutTradeNo", transData.referenceNumber)
        intent.putExtra("txndetail", Gson().toJson(obj))
        intent.putExtra("Title", "交易成功")
        // A second putExtra with the same key replaces the default title for refunds.
        if (activity == "POSRefundActivity") intent.putExtra("Title", "退款成功")
        context.startActivity(intent)
    }

}

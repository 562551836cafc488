/*
 * Shows one bound device and its cashier, and lets the user unbind it. initView reads the device
 * details from intent extras and calls getInfo, which looks up the cashier by serial number, or by
 * QR code for types "9" and "15". getInfo stores the returned cashier id in cashId, and both
 * unbind requests send that id later. When the response has deviceType "10", a cash-mode row opens
 * a settings screen with request code 30, and a result code of 40 reloads the info. Unbinding asks
 * for confirmation first, then calls one of two endpoints chosen by type and closes the screen on
 * success.
 */
package com.alvavo.dailypay.act.personal

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgBindBoPu
import com.alvavo.dailypay.bean.json.ArgBinddragonfly
import com.alvavo.dailypay.bean.json.ResultBoPo
import com.alvavo.dailypay.bean.json.CashModelBean
import com.alvavo.dailypay.bean.json.ResultDagonflyInfo
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.dialog.BankCardRemindDialog
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class DagonflyInfoActivity : BaseActivity() {

    /**
     * Kept so the cash-mode settings screen can be given the device name.
     */
    private var devicename:String? = ""

    /**
     * Serial number from the intent, used both for the reload in onActivityResult and for the
     * settings screen.
     */
    private var mSnCode:String? = ""

    /**
     * Stays 0 until getInfo gets a response it can parse, so an unbind sent before that carries
     * "0" as the cashier id.
     */
    var cashId = 0
    override fun initView() {
        setContentView(
            this@DagonflyInfoActivity,
            R.layout.activity_dagonfly_info, null
        )

        devicename = intent.getStringExtra("SNName")
        setHeaderTitleText(devicename)
        val SnCode = intent.getStringExtra("SNCode")
        val type = intent.getStringExtra("type")
        val qrcode = intent.getStringExtra("QRCode")

        val tvsn = findViewById<TextView>(R.id.tvSN)
        tvsn.text = SnCode
        mSnCode = SnCode

        // For types "9" and "15", the QR-code row and the help link are shown, and the lookup uses
        // the QR code instead of the serial number.
        if(type == "9" || type == "15"){
            val llqrcode = findViewById<LinearLayout>(R.id.ll_qrcode)
            llqrcode.visibility = View.VISIBLE

            val tvquestion = findViewById<TextView>(R.id.tv_question)
            tvquestion.visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_question).setOnClickListener {
                showTipsDialog()
            }

            val tvqrcode = findViewById<TextView>(R.id.tv_qrcode)
            tvqrcode.text = qrcode

            getInfo(qrcode)
        }else{
            getInfo(SnCode)
        }


        // The warning text depends on type. On confirm, types "9" and "15" unbind through
        // unBindBoPu with the QR code, and other types through unBind with the serial number and
        // type.
        findViewById<Button>(R.id.btnSaves).setOnClickListener {
            val message: String?
            if(type == "9" || type == "15"){
                message = "解绑后，设备收款将不会收到语音播报"
            }else{
                message = "解绑后, 设备将无法收款"
            }
            val dialog = BaseDialog(
                this@DagonflyInfoActivity,
                "解绑",
                message,
                "确定",
                "取消",
                object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        if(type == "9" || type == "15"){
                            unBindBoPu(qrcode)
                        }else{
                            unBind(SnCode,type)
                        }

                    }
                },
                null
            )
            dialog.show()
        }
    }


    /**
     * Shows the rules text from a string resource over whatever activity is currently on top.
     */
    private fun showTipsDialog() {
        val dialog = BankCardRemindDialog(ActivityUtils.getTopActivity(),"语音播报规则",
            resources.getString(R.string.bopu_remind),"我知道了",null)

        dialog.show()
    }

    /**
     * Posts {"snCode": value} to the endpoint that bypasses the gateway. The loading indicator is
     * dismissed on both success and failure.
     */
    private fun getInfo(snCode: String?) {
        showLoading()
        val map = HashMap<String, String?>()
        map["snCode"] = snCode
        OkGoUtils.getInstance().postNoGateWay(this@DagonflyInfoActivity
            ,Gson().toJson(map),"/api/Bank/SearchCashierInfo",object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    try {
                        // An empty or null body is read as "no cashier under this store", not as
                        // an error.
                        if(serverRetData.isNullOrEmpty()) {
                            MessageDialog(ActivityUtils.getTopActivity(),"提示","该门店下暂无收银员",null).show()
                        }else{
                            val json = Gson().fromJson(serverRetData, ResultDagonflyInfo::class.java)

                            val tvstore = findViewById<TextView>(R.id.tv_addstore_name)
                            tvstore.text = json.storesName

                            val tvcashname = findViewById<TextView>(R.id.tv_cashname)
                            tvcashname.text = json.realName

                            // Recorded here so that a later unbind targets this cashier.
                            cashId = json.cashID

                            // The cash-mode row appears only when the server reports deviceType
                            // "10". It does not depend on the type from the intent.
                            if(json.deviceType == "10"){
                                findViewById<LinearLayout>(R.id.ll_cash_set).visibility =
                                    View.VISIBLE

                                // The defaults stand for normal cashiering: cashModel "1" and no
                                // unit price. Any cashMode other than "1" switches to fixed-amount
                                // mode. For example, paraJson {"cashMode":"2","unitPrice":"5"}
                                // gives the label "定额收银：5元/份", cashModel "2" and unit "5". If
                                // paraJson parses to null, the label is left as it was and the
                                // defaults are kept.
                                var cashModel = "1"
                                var unit = ""

                                if(!json.paraJson.isNullOrEmpty()) {
                                    val paraJson = Gson().fromJson(json.paraJson, CashModelBean::class.java)

                                    if (paraJson != null) {
                                        if (paraJson.cashMode == "1") {
                                            findViewById<TextView>(R.id.tv_cash_model).text = "普通收银"
                                        } else {
                                            cashModel = "2"
                                            unit = paraJson.unitPrice
                                            findViewById<TextView>(R.id.tv_cash_model).text =
                                                "定额收银：" + paraJson.unitPrice + "元/份"
                                        }
                                    }
                                }else{
                                    findViewById<TextView>(R.id.tv_cash_model).text = "普通收银"
                                }

                                // The listener captures json, cashModel and unit as they are at
                                // this moment. Each reload sets a new listener that replaces the
                                // old one, so the settings screen always gets the latest values.
                                findViewById<LinearLayout>(R.id.ll_cash_set).setOnClickListener {

                                    val intent =  Intent(this@DagonflyInfoActivity, CashModelSettingActivity::class.java)
                                    intent.putExtra("deviceName",devicename)
                                    intent.putExtra("cashName",json.realName)
                                    intent.putExtra("CashID",json.cashID)
                                    intent.putExtra("SnCode",mSnCode)
                                    intent.putExtra("cashModel",cashModel)
                                    intent.putExtra("unit",unit)
                                    startActivityForResult(intent,30)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception during parsing or view updates ends here and is reported
                        // as a JSON parse failure.
                        e.printStackTrace()
                        MessageDialog(ActivityUtils.getTopActivity(),"提示","解析Json字符串失败",null).show()
                    }
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    MessageDialog(ActivityUtils.getTopActivity(),"提示",errMsg,null).show()
                }
            })
    }

    // Reload the cashier info after the cash mode setting screen reports a change
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 30 matches the request code used when opening the settings screen. Only result code 40
        // triggers a reload, and it is keyed by mSnCode.
        if(requestCode == 30 && resultCode == 40) {
            getInfo(mSnCode)
        }
    }

    /**
     * Sends the bind request through the gateway method "api.dailypay.bank.binddevice" with isBind
     * set to false.
     */
    fun unBind(snCode:String?,type:String?){
        showLoading()
        val args = ArgBinddragonfly()
        args.snCode = snCode
        args.cashID = cashId.toString()
        args.isBind = false
        args.deviceType = type
        OkGoUtils.getInstance().post(this@DagonflyInfoActivity,Gson().toJson(args),"api.dailypay.bank.binddevice",object : OnResponseListener() {
            // The response body is never read: reaching onResponse shows the success toast and
            // closes the screen.
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    ToastUtil.ToastView(this@DagonflyInfoActivity, "解绑成功")
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(),"解绑失败","解析Json字符串失败",null).show()
                }
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(),"解绑失败",errMsg,null).show()
            }
        })
    }

    /**
     * Sends the unbind for types "9" and "15" through the no-gateway endpoint, pairing cashId with
     * the QR code and isBinding false.
     */
    fun unBindBoPu(qrcode:String?){
        showLoading()
        val args = ArgBindBoPu()
        args.cashierId = cashId.toString()
        args.qrCode = qrcode
        args.isBinding = false
        OkGoUtils.getInstance().postNoGateWay(this@DagonflyInfoActivity,Gson().toJson(args),"/api/Bank/BoPuBindingCasherOrNot",object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    val json = Gson().fromJson(serverRetData, ResultBoPo::class.java)
                    // Unlike unBind, the body is parsed here. A false isSuccess keeps the screen
                    // open and shows the server's message.
                    if(json.isSuccess) {
                        ToastUtil.ToastView(this@DagonflyInfoActivity, "解绑成功")
                        finish()
                    }else{
                        ToastUtil.showToast(json.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(),"提示","解析Json字符串失败",null).show()
                }
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(),"提示",errMsg,null).show()
            }
        })
    }
}

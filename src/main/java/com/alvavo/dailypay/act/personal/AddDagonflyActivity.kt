/*
 * Binds a scanned device to a cashier of a chosen store. On open it fetches the store list.
 * Tapping the cashier row loads that store's cashiers on demand into a drop dialog, and picking
 * one enables the save button. Save sends one of two requests. For types "9" and "15" it posts the
 * QR code without the gateway; for other types it posts the "result_code" value and the type
 * through the gateway. The dialogs and network callbacks share the selected ids, check positions
 * and cached lists, and choosing a different store clears all cashier state.
 */
package com.alvavo.dailypay.act.personal

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgBindBoPu
import com.alvavo.dailypay.bean.json.ArgBinddragonfly
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.Casher
import com.alvavo.dailypay.bean.json.ResultBoPo
import com.alvavo.dailypay.bean.json.ResultDropCashById
import com.alvavo.dailypay.bean.json.ResultDropStore
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BankCardRemindDialog
import com.alvavo.dailypay.common.dialog.BaseDropDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class AddDagonflyActivity : BaseActivity() {
    /** 门店   */
    private var store_data: List<ResultDropStore.StoreDataBean>? = null
    /** 收银员   */
    private var cashData: List<Casher>? = null
    /**前门店id   */
    private var preStoreId  = 0
    /** 门店Id   */
    private var storeId = 0
    /** 收银员Id   */
    private var cashId = 0
    /** 门店选中索引   */
    private var storeCheckPosition = 0
    /** 收银员选中索引   */
    private var cashCheckPosition = 0

    override fun initView() {
        setContentView(this, R.layout.activity_add_device, null)
        //初始化门店
        initDrop()
        setHeaderTitleText("添加设备")
        // Shown in tvSN and sent as snCode, but only for the non-QR device types.
        val cnCode = intent.getStringExtra("result_code")
        //设备绑定类型type : 9、15 薄璞
        val type = intent.getStringExtra("type")

        // The same type test is repeated in the save handler, so both must list the same types.
        if (type == "9" || type == "15"){//薄璞设备显示关于播报规则的提示
            val tvQuestion = findViewById<TextView>(R.id.tv_question)
            tvQuestion.visibility = View.VISIBLE
            val viewBopu = findViewById<View>(R.id.view_bopu)
            viewBopu.visibility = View.VISIBLE
            val llBopu = findViewById<LinearLayout>(R.id.ll_bopu)
            llBopu.visibility = View.VISIBLE
            val tvQrcode = findViewById<TextView>(R.id.tv_qrcode)
            tvQrcode.text = intent.getStringExtra("qrcode")

            findViewById<TextView>(R.id.tv_question).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    showTipsDialog()
                }
            })
        }

        val tvSN = findViewById<TextView>(R.id.tvSN)
        tvSN.setText(cnCode)
        findViewById<Button>(R.id.btnSaves).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (type == "9" || type == "15") {//薄璞的二维码不走云关
                    // The QR code is read again from the intent, not from tvQrcode.
                    bindBoPu(intent.getStringExtra("qrcode"))
                } else {
                    bindDagonfly(cnCode, type)
                }
            }
        })

    }
    /**
     * 展示薄璞的绑定规则
     */
    private fun showTipsDialog() {
        // One-button dialog with the bopu_remind text; the null argument means nothing runs after
        // it closes.
        BankCardRemindDialog(ActivityUtils.getTopActivity(),"语音播报规则",resources.getString(R.string.bopu_remind),"我知道了", null).show()
    }

    /**
     * 初始化门店和收银员下拉菜单
     */
    private fun initDrop() {
        initDropStore()
        //点击收银员
        findViewById<LinearLayout>(R.id.ll_cash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cashiers are fetched lazily and the cached list is reused until a store change
                // sets cashData back to null.
                if (storeId != 0) {
                    if (cashData.isNullOrEmpty()) {
                        initDropCash(storeId)
                    } else {
                        showCashDialog(cashData!!)
                    }
                } else {
                    ToastUtil.showToast("请选择门店")
                }
            }
        })

        //点击门店
        findViewById<LinearLayout>(R.id.ll_store).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If loading failed or returned nothing, a tap only retries the request; the
                // dialog opens on the next tap once data exists.
                if (store_data.isNullOrEmpty()) {
                    initDropStore()
                } else {
                    showStoreDialog(store_data!!)
                }
            }
        })
    }


    /***
     * 选择门店
     */
    private fun showStoreDialog(storeData: List<ResultDropStore.StoreDataBean>) {
        BaseDropDialog(ActivityUtils.getTopActivity(), "请选择门店",
                storeData, storeCheckPosition,
                object : BaseDropDialog.OnItemSelectListener {
                    override fun itemSelected(position: Int) {
                        storeId = storeData[position].storeid!!.toInt()
                        // Example: store 5 is picked, then store 7. Since 5 differs from 7, save
                        // is disabled, the cashier is cleared and the next cashier tap refetches
                        // for store 7. Picking store 5 again right after keeps the cashier. On the
                        // first pick preStoreId is 0, so the reset always runs.
                        if (preStoreId != storeId) {
                            findViewById<Button>(R.id.btnSaves).isEnabled = false
                            cashId = 0
                            cashCheckPosition = 0
                            cashData = null
                            findViewById<TextView>(R.id.tv_cashname).text = "请选择收银员"
                            findViewById<TextView>(R.id.tv_cashname).setTextColor(ContextCompat.getColor(this@AddDagonflyActivity, R.color.textcolor_C0))
                        }
                        storeCheckPosition = position
                        findViewById<TextView>(R.id.tv_addstore_name).text = storeData[position].store_name
                        findViewById<TextView>(R.id.tv_addstore_name).setTextColor(ContextCompat.getColor(this@AddDagonflyActivity, R.color.textcolor_header))
                        // Updated only after the comparison, so the next pick is compared with
                        // this one.
                        preStoreId = storeId
                    }
                }).show()
    }

    /**
     * 选择收银员
     */
    private fun showCashDialog(cashList: List<Casher>) {
        BaseDropDialog(ActivityUtils.getTopActivity(), "请选择收银员", cashList, cashCheckPosition, object : BaseDropDialog.OnItemSelectListener {
            override fun itemSelected(position: Int) {
                // Choosing a cashier is the only place that enables save, and a store change
                // disables it again.
                findViewById<Button>(R.id.btnSaves).isEnabled = true
                cashCheckPosition = position
                findViewById<TextView>(R.id.tv_cashname).text = cashList[position].casherName
                findViewById<TextView>(R.id.tv_cashname).setTextColor(ContextCompat.getColor(this@AddDagonflyActivity, R.color.textcolor_header))
                // casherID is converted to Int here and turned back into a string in the bind
                // requests.
                cashId = cashList[position].casherID.toInt()
            }
        }).show()
    }

    /**
     * 初始化门店
     */
    private fun initDropStore() {
        showLoading()
        val commom = ArgCommom()
        // Requests are made on behalf of the logged-in cashier id held in UserProperties.
        commom.login_cashid = UserProperties.getInstance().cashId
        OkGoUtils.getInstance().post(this, Gson().toJson(commom), "api.dailypay.storesinfo.getdropstore", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                try {
                    val store = Gson().fromJson<ResultDropStore>(serverRetData, ResultDropStore::class.java)
                    store_data = store.store_data as MutableList<ResultDropStore.StoreDataBean>
                    // Finds the index whose id equals the current storeId so the dialog highlights
                    // it. With storeId 0, the position changes only if some store id is 0.
                    store_data!!.forEachIndexed { index, storeDataBean ->
                        if (storeDataBean.storeid!!.toInt() == storeId) {
                            storeCheckPosition = index
                        }
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            override fun onFail(errMsg: String) {
                // store_data stays null after a failure, so the next tap on the store row retries.
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    /**
     * 初始化收银员
     */
    private fun initDropCash(storeId: Int) {
        showLoading()
        val quest = HashMap<String, String>()
        // The body is a plain map with keys "StoresID" and "login_cashid", serialized to JSON.
        quest["StoresID"] = storeId.toString()
        quest["login_cashid"] = UserProperties.getInstance().cashId
        OkGoUtils.getInstance().post(this, Gson().toJson(quest), "api.dailypay.bank.getdropcasher", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                try {
                    // An empty response is reported as no cashiers, and cashData keeps its
                    // previous value.
                    if (serverRetData.isNullOrEmpty()) {
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", "该门店下暂无收银员", null).show()
                        return
                    }
                    val id = Gson().fromJson(serverRetData, ResultDropCashById::class.java)
                    cashData = id.casherList as MutableList<Casher>
                    // An empty list stays cached as empty, so the next cashier tap fetches it
                    // again.
                    if (cashData.isNullOrEmpty()) {
                        ToastUtil.showToast("该门店下暂无收银员")
                        return
                    }
                    // The dialog is built with the current cashCheckPosition, so any index found
                    // by the loop below only takes effect the next time the dialog opens.
                    showCashDialog(cashData!!)
                    cashData!!.forEachIndexed { index, casher ->
                        if (casher.casherID.toInt() == cashId) {
                            cashCheckPosition = index
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "添加失败", "解析Json字符串失败", null).show()
                }

            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "添加失败", errMsg, null).show()
            }
        })
    }

    /**
     * 绑定设备
     *
     * @param snCode 设备SN码
     * @param type 设备绑定类型
     */
    private fun bindDagonfly(snCode: String?, type: String?) {
        // Gateway bind body: the device code, the chosen cashier id, isBind set to true and the
        // device type from the intent.
        val binddragonfly = ArgBinddragonfly()
        binddragonfly.snCode = snCode
        binddragonfly.cashID = cashId.toString()
        binddragonfly.isBind = true
        binddragonfly.deviceType = type

        OkGoUtils.getInstance().post(this, Gson().toJson(binddragonfly), "api.dailypay.bank.binddevice", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                // The response body is not read. Reaching onResponse alone shows the success toast
                // and closes the screen, returning to the previous activity.
                try {
                    ToastUtil.ToastView(this@AddDagonflyActivity, "绑定成功")
                    this@AddDagonflyActivity.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            // On failure the screen stays open with its selections, so the user can retry save.
            override fun onFail(errMsg: String) {
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    /**
     * 绑定薄璞收银员
     *
     * @param qrcode 薄璞设备二维码
     */
    private fun bindBoPu(qrcode: String?) {
        val pu = ArgBindBoPu()
        pu.cashierId = cashId.toString()
        pu.qrCode = qrcode
        pu.isBinding = true

        // Unlike the other calls, this one goes through postNoGateWay and gives a path instead of
        // a method name.
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(pu), "/api/Bank/BoPuBindingCasherOrNot", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    val po = Gson().fromJson(serverRetData, ResultBoPo::class.java)
                    // isSuccess in the parsed body decides the outcome. Otherwise the server's
                    // message is toasted and the screen stays open for another attempt.
                    if (po.isSuccess) {
                        ToastUtil.ToastView(this@AddDagonflyActivity, "绑定成功")
                        this@AddDagonflyActivity.finish()
                    } else {
                        ToastUtil.showToast(po.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            override fun onFail(errMsg: String) {
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels OkGo requests tagged with this activity, so late callbacks do not touch views or
        // show dialogs after the screen is gone.
        OkGo.getInstance().cancelTag(this)
    }
}

/*
 * Lists the cashier's payment QR codes and lets the user add, edit, open or save one. The list
 * comes from "api.dailypay.qrcode.getlist" on every resume and on pull-to-refresh, and is handed
 * to the adapter. Item child clicks go to the edit screen, the detail screen or saveImage. Adding
 * and saving first request camera or storage permission, showing an explanation dialog held in
 * messageTopDialog while the request runs. saveImage fetches one code's image and writes it to the
 * gallery, and onDestroy cancels OkGo requests tagged with this activity.
 */
package com.alvavo.dailypay.act.shouye

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.PermissionUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.PaymentCodeAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgPaymentCheckBind
import com.alvavo.dailypay.bean.json.ArgPaymentCode
import com.alvavo.dailypay.bean.json.PaymentCode
import com.alvavo.dailypay.bean.json.ResultGetPaymentCode
import com.alvavo.dailypay.bean.json.ResultPaymentCode
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.dialog.MessageTopDialog
import com.alvavo.dailypay.utils.ImageUtil
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.view.SpaceItemDecoration

class PaymentCodeActivity : BaseActivity() {
    private var myAdapter: PaymentCodeAdapter? = null
    private var rootView: View? = null

    /**
     * Shared by the camera and storage flows, so each new explanation dialog replaces the last. It
     * is only created when the permission is missing; both callbacks dismiss whatever it holds,
     * which may be null.
     */
    var messageTopDialog: MessageTopDialog? = null

    override fun initView() {
        setHeaderTitleText("收款码");
        // init() runs after this because it looks up recyclerview and swiprefreshlayout by id in
        // the inflated layout.
        rootView = setContentView(this, R.layout.activity_payment, null)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume refreshes the list after returning from the scan, edit or
        // detail screens. Passing false shows the loading indicator.
        initData(false)
    }

    /**
     * 保存二维码到手机，由传过来的二维码id
     */
    fun saveImage(qrCodeId: String?) {
        showLoading()
        val arg = ArgPaymentCheckBind()
        arg.cash_id = UserProperties.getInstance().cashId
        arg.qr_code_id = qrCodeId

        // The loading indicator shown above is dismissed in onFail or once the bitmap has been
        // saved.
        OkGoUtils.getInstance().post(this@PaymentCodeActivity, Gson().toJson(arg), "api.dailypay.qrcode.getcode", object : OnResponseListener() {
            override fun onFail(errMsg: String?) {
                dismissLoading()
            }

            override fun onResponse(serverRetData: String?) {

                val ret: ResultGetPaymentCode = Gson().fromJson(serverRetData, ResultGetPaymentCode::class.java)
                // image2 is "<prefix>,<base64 data>"; the part after the comma is decoded
                val bitmap = ImageUtil.stringtoBitmap(ret.image2!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])

                // The thread only posts the work back to the main thread, so saving the bitmap and
                // dismissLoading both run on the UI thread.
                Thread(Runnable {
                    try {
                        runOnUiThread(Runnable {
                            runOnUiThread(Runnable {
                                ImageUtil.saveImageToGallerys(this@PaymentCodeActivity, bitmap, qrCodeId!!)
                                dismissLoading()
                            })
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }).start()


            }
        })
    }

    /**
     * With isRefresh true the pull-to-refresh header already shows progress, so no loading dialog
     * is opened. dismissLoading is still called on both paths.
     */
    private fun initData(isRefresh: Boolean) {
        if (!isRefresh) {
            showLoading()
        }
        val arg = ArgPaymentCode()
        arg.cash_id = UserProperties.getInstance().cashId
        arg.client = "1"

        OkGoUtils.getInstance().post(this@PaymentCodeActivity, Gson().toJson(arg), "api.dailypay.qrcode.getlist", object : OnResponseListener() {
            override fun onFail(errMsg: String?) {
                dismissLoading()
                // finishRefresh(false) marks the pull as failed. The error dialog is attached to
                // whichever activity is on top at that moment.
                findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                MessageDialog(
                        ActivityUtils.getTopActivity(),
                        "提示",
                        errMsg,
                        null
                ).show()
            }

            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(true)
                try {
                    val ret: ResultPaymentCode = Gson().fromJson(serverRetData, ResultPaymentCode::class.java)
                    // setList replaces the whole list. A null or empty list also gets the
                    // empty_normal placeholder.
                    myAdapter?.setList(ret.list)
                    if (ret.list.isNullOrEmpty()) {
                        myAdapter?.setEmptyView(R.layout.empty_normal)
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    // On a parse error the refresh was already finished as successful a few lines
                    // up; this call then reports it as failed.
                    findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                    MessageDialog(
                            ActivityUtils.getTopActivity(),
                            "提示",
                            "解析Json字符串失败",
                            null).show()
                }
            }
        });
    }

    private fun init() {
        setHeaderTitleText("收款码");
        setHeaderMoreText("添加")

        setOnMoreClickListener {
            // The explanation dialog appears only while the camera permission is missing, but the
            // request below runs either way. When the permission is granted, the scan screen
            // opens.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                messageTopDialog = MessageTopDialog(this, ("相机权限说明：\r\n" + "用于扫描二维码、拍照、录制视频等场景"))
                messageTopDialog?.show()
            }
            // "CAMERA" and "STORAGE" are permission group names passed to PermissionUtils, not
            // single manifest permissions.
            PermissionUtils.permission("CAMERA").callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    messageTopDialog?.dismiss()
                    startActivity(Intent(this@PaymentCodeActivity, PaymentCodeScanActivity::class.java))
                }

                override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                    messageTopDialog?.dismiss()
                    ToastUtil.showToast("请检查权限")
                }

            }).request()
        }

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        myAdapter = PaymentCodeAdapter(R.layout.item_payment)

        myAdapter!!.animationEnable = true

        // 15 dp is converted to pixels for the gap between items.
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(SpaceItemDecoration(ConvertUtils.dp2px(15F)))
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setOnRefreshListener {
            initData(true)
        }

        // Only these three view ids reach the child click listener below. Each branch casts
        // adapter.data[position] to PaymentCode.
        myAdapter?.addChildClickViewIds(R.id.llItem, R.id.btEditItem, R.id.btSaveItem)
        myAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btEditItem -> {
                    val intent = Intent(this@PaymentCodeActivity, EditPaymentCodeActivity::class.java)
                    // The name and id are passed under the extra keys "CodeName" and "CodeId".
                    intent.putExtra("CodeName", (adapter.data[position] as PaymentCode).qr_code_name)
                    intent.putExtra("CodeId", (adapter.data[position] as PaymentCode).qr_code_id)
                    startActivity(intent)
                }
                R.id.btSaveItem -> {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        messageTopDialog = MessageTopDialog(this, ("存储权限说明：\r\n" + "用于保存数据，图片等场景"))
                        messageTopDialog?.show()
                    }

                    PermissionUtils.permission("STORAGE").callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: List<String>) {
                            messageTopDialog?.dismiss()
                            // The qr_code_id of the tapped row is looked up again when the
                            // permission result arrives.
                            saveImage((adapter.data[position] as PaymentCode).qr_code_id)
                        }

                        override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                            messageTopDialog?.dismiss()
                            ToastUtil.showToast("请检查权限")
                        }
                    }).request()
                }
                R.id.llItem -> {
                    val intent = Intent(this@PaymentCodeActivity, PaymentCodeDetailActivity::class.java)
                    // The detail screen receives only the code id, under "QrCodeId".
                    intent.putExtra("QrCodeId", (adapter.data[position] as PaymentCode).qr_code_id)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling by this tag keeps pending list or image responses from calling back into a
        // destroyed activity.
        OkGo.getInstance().cancelTag(this)
    }

}

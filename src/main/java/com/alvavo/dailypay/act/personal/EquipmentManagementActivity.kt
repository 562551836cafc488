/*
 * Shows the cashier's list of devices and lets the user add a new one by scanning. On every resume
 * and on pull-to-refresh, initData posts the CashID with a device-type filter, parses the JSON
 * reply into ResultdRagonflylist and hands its list to the adapter, then ends the refresh as a
 * success or a failure. Tapping a row opens DagonflyInfoActivity with that row's SNCode, QRCode,
 * name and type. The header's more button requests camera permission, with an explanation dialog
 * shown while the request is pending, and opens AddScannerActivity once permission is granted. The
 * activity is passed to each post, and onDestroy cancels OkGo requests tagged with it.
 */
package com.alvavo.dailypay.act.personal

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
import com.alvavo.dailypay.adapter.DagonflyAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.DragonflyList
import com.alvavo.dailypay.bean.json.ResultdRagonflylist
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.dialog.MessageTopDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.view.RecycleViewDivider

/**
 * 设备管理 - 设备列表页
 */
class EquipmentManagementActivity : BaseActivity() {
    private var mAdapter: DagonflyAdapter? = null
    override fun initView() {
        // init must run after setContentView, because it looks up the header, RecyclerView and
        // refresh layout by id.
        setContentView(this, R.layout.activity_equipment_management, null)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in initView fetches the list again each time the page returns
        // to the foreground, for example after AddScannerActivity or the detail page closes.
        initData()
    }

    private fun init() {

        setHeaderMoreText("添加设备")
        setHeaderTitleText("设备管理")
        setOnMoreClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val permission = ContextCompat.checkSelfPermission(
                    this@EquipmentManagementActivity, Manifest.permission.CAMERA
                )
                // The explanation dialog is created only when the camera permission is missing.
                // The request below runs in both cases, so with the permission already held,
                // onGranted opens the scanner straight away.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    messageTopDialog = MessageTopDialog(
                        this@EquipmentManagementActivity,
                        "相机权限说明：\r\n用于扫描二维码、拍照、录制视频等场景"
                    )
                    messageTopDialog?.show()
                }
                PermissionUtils.permission("CAMERA")
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: List<String>) {
                            // Both callbacks dismiss the explanation dialog, so it stays on screen
                            // only while the system prompt is pending.
                            messageTopDialog?.dismiss()
                            startActivity(
                                Intent(
                                    this@EquipmentManagementActivity,
                                    AddScannerActivity::class.java
                                )
                            )
                        }

                        override fun onDenied(
                            permissionsDeniedForever: List<String>,
                            permissionsDenied: List<String>
                        ) {
                            messageTopDialog?.dismiss()
                            ToastUtil.showToast("请检查权限")
                        }
                    }).request()

            }
        })
        //布局管理
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(this)
        //适配器
        mAdapter = DagonflyAdapter(R.layout.item_dagonfly)
        mAdapter?.animationEnable = true
        // Each extra casts the tapped adapter item to DragonflyList and copies one field, so the
        // detail page receives that row's code, QR code, name and type.
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val intent = Intent(this@EquipmentManagementActivity, DagonflyInfoActivity::class.java)
            intent.putExtra("SNCode", (adapter.getItem(position) as DragonflyList).SNCode)
            intent.putExtra("QRCode", (adapter.getItem(position) as DragonflyList).QRCode)
            intent.putExtra("SNName", (adapter.getItem(position) as DragonflyList).deviceName)
            intent.putExtra("type", (adapter.getItem(position) as DragonflyList).deviceType)
            startActivity(intent)
        }
        //分割线
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                ConvertUtils.dp2px(10f),
                R.color.bgcolor_F7
            )
        )
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
        // Pull-to-refresh reuses the same load as onResume, and each response path below calls
        // finishRefresh to stop the spinner.
        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setOnRefreshListener {
            initData()
        }
    }

    /**
     * Shared between the click listener and both permission callbacks; it holds the most recently
     * created explanation dialog.
     */
    var messageTopDialog: MessageTopDialog? = null
    private fun initData() {
        val map = HashMap<String, Any>()
        map["CashID"] = UserProperties.getInstance().cashId
        // The filter is sent as a string value in the JSON body, next to the cashier's CashID.
        map["newDeviceTypes"] = "15"
        OkGoUtils.getInstance().post(
            this,
            Gson().toJson(map),
            "api.dailypay.bank.getdragonflylist",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    try {
                        val resultdRagonflylist =
                            Gson().fromJson(serverRetData, ResultdRagonflylist::class.java)
                        // The empty layout is set only when the list is null or empty. setList
                        // still receives that value, so rows from an earlier load are replaced.
                        if (resultdRagonflylist.dragonflyList.isNullOrEmpty()) {
                            mAdapter?.setEmptyView(R.layout.empty_normal)
                        }
                        mAdapter?.setList(resultdRagonflylist.dragonflyList)
                        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(true)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                        MessageDialog(
                            ActivityUtils.getTopActivity(),
                            "提示",
                            "解析Json字符串失败", null
                        ).show()
                    }
                }

                override fun onFail(errMsg: String?) {
                    // Network or server failures end the refresh as failed and show the error
                    // message passed in.
                    findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy stops pending list requests that are tagged with this
        // activity.
        OkGo.getInstance().cancelTag(this)
    }
}

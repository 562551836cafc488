/*
 * Drives the second upgrade step as two server calls in a fixed order. On start it sends the
 * merchant id and the account from the AliAcount extra to the createauthcode endpoint, loads the
 * returned QR code image with Glide, and only then enables the next button. Each press of that
 * button calls queryAuthstate with the same account and the batch number from that response, so
 * the status query cannot run before a code exists. If the extra is missing, nothing is requested
 * and the button keeps its layout state.
 */
package com.alvavo.dailypay.act.personal

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultAuthState
import com.alvavo.dailypay.bean.json.ResultM4QRCode
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class M4DataEdit2Activity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_m4_data_edit2, null)
        super.setHeaderTitleText("商户升级M4")
        val aliAcount = intent.getStringExtra("AliAcount")
        if (aliAcount != null) {
            findViewById<TextView>(R.id.tv_ali_acount).text = aliAcount
            getM4QRCode(aliAcount)
        }
    }

    private fun getM4QRCode(aliAcount: String) {
        val jsonStr = Gson().toJson(mapOf("UserId" to UserProperties.getInstance().merchantId,
                "AlipayAccount" to aliAcount))
        OkGoUtils.getInstance().postNoGateWay(this, jsonStr, "/api/mchm4/createauthcode", object : OnResponseListener() {
            override fun onFail(msg: String?) {
                ToastUtil.showToast(msg)
            }

            override fun onResponse(strData: String?) {
                val jsonBean = Gson().fromJson(strData, ResultM4QRCode::class.java)
                // The image loads asynchronously into the view, and the button below is enabled
                // without waiting for the load to finish.
                Glide.with(this@M4DataEdit2Activity).load(jsonBean.qrcodeUrl)
                        .into(findViewById<ImageView>(R.id.iv_m4qrcode))
                findViewById<Button>(R.id.bt_next).isEnabled = true
                findViewById<Button>(R.id.bt_next).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        queryAuthstate(aliAcount, jsonBean.batchNo)
                    }

                })
            }


        })
    }

    /**
     * Posts the merchant id, account and batch number, then acts on the returned status. A status
     * of 1 closes the open M4DataActivity and starts a fresh one with HandleStatus 1, so it shows
     * the upgraded state. A status of 2 shows an in-progress toast. Any other value changes
     * nothing, so the user can press again.
     */
    fun queryAuthstate(aliAcount: String, batchNo: String) {
        val jsonStr = Gson().toJson(mapOf("UserId" to UserProperties.getInstance().merchantId,
                "AlipayAccount" to aliAcount, "BatchNo" to batchNo))
        OkGoUtils.getInstance().postNoGateWay(this, jsonStr, "/api/mchm4/queryauthstate", object : OnResponseListener() {
            override fun onFail(msg: String?) {
                ToastUtil.showToast(msg)
            }

            override fun onResponse(strData: String?) {
                val jsonBean = Gson().fromJson(strData, ResultAuthState::class.java)
                val handleStatus = jsonBean.handleStatus
                if (handleStatus == 1) {
                    // Closing the earlier status screen first stops a copy that still shows the
                    // old state from remaining behind the new one; this screen itself is not
                    // finished.
                    ActivityUtils.finishActivity(M4DataActivity::class.java)
                    val intent = Intent(this@M4DataEdit2Activity, M4DataActivity::class.java)
                    intent.putExtra("HandleStatus", 1)
                    startActivity(intent)
                } else if (handleStatus == 2) {
                    ToastUtil.showToast("授权中")
                }

            }


        })
    }

}

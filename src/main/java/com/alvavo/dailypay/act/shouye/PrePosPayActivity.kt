/*
 * Sends pre-authorization and parameter-sync requests to an external payment app and turns its
 * reply into a success screen or an error message. Three buttons go through onClicked. It builds a
 * shared request bundle, adds a per-button processing code and stores mTitle. The pre-auth button
 * opens PayMoneyActivity instead. The header's more button sends a sync request with only a
 * message type and app id. onActivityResult handles request code 1 from pOSPay. Because mTitle is
 * set before each request and read only when the reply arrives, the success title always comes
 * from the last onClicked call.
 */
package com.alvavo.dailypay.act.shouye

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.base.BaseActivity

class PrePosPayActivity : BaseActivity() {

    /**
     * Holds the outgoing request bundle and is later overwritten with the reply extras in
     * onActivityResult.
     */
    private var bundle: Bundle? = null
    private var mIntent: Intent? = null
    /**
     * The sync request does not set this, so a reply to it keeps whatever title an earlier
     * onClicked left.
     */
    private var mTitle: String? = null

    override fun initView() {
        setContentView(this, R.layout.activity_prepospay, null)
        setHeaderTitleText("POS机预授权")
        setHeaderMoreText("同步参数")
        setOnMoreClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                bundle = Bundle()
                bundle!!.putString("msg_tp", "0600")            //消息类型
                bundle!!.putString("appid", packageName)          //此处填写AndroidManifest.xml里面的package
                pOSPay(bundle)
            }
        })
        findViewById<TextView>(R.id.tv_ysq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // This button does not call pOSPay itself. It opens the amount screen with the
                // extra "Activity" set to "PreAuth".
                mIntent = Intent(this@PrePosPayActivity, PayMoneyActivity::class.java)
                mIntent!!.putExtra("Activity", "PreAuth")
                startActivity(mIntent)
            }
        })
        findViewById<TextView>(R.id.tv_qxysq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //取消预授权成功
                onClicked(R.id.tv_qxysq)
            }
        })
        findViewById<TextView>(R.id.tv_ysqwc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //预授权完成
                onClicked(R.id.tv_ysqwc)
            }
        })
        findViewById<TextView>(R.id.tv_ysqwcqx).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //预授权完成取消
                onClicked(R.id.tv_ysqwcqx)
            }
        })
    }

    /**
     * The common fields are filled first, so the three branches differ only in title and
     * processing code. An id matching no branch sends nothing.
     */
    private fun onClicked(id: Int) {
        bundle = Bundle()
        bundle!!.putString("msg_tp", "0200")            //消息类型
        bundle!!.putString("pay_tp", "0")               //支付类型
        bundle!!.putString("proc_tp", "00")             //处理类型
        bundle!!.putString("appid", packageName)          //此处填写AndroidManifest.xml里面的package
        when (id) {
            R.id.tv_qxysq -> {  //取消预授权成功
                mTitle = "取消预授权成功"
                bundle!!.putString("proc_cd", "400000")     //处理码
                pOSPay(bundle)
            }
            R.id.tv_ysqwc -> {  //预授权完成
                mTitle = "预授权完成"
                bundle!!.putString("proc_cd", "330000")     //处理码
                pOSPay(bundle)
            }
            R.id.tv_ysqwcqx -> {  //预授权完成取消
                mTitle = "预授权完成取消成功"
                bundle!!.putString("proc_cd", "440000")     //处理码
                pOSPay(bundle)
            }
        }
    }

    /**
     * Only request code 1, the one pOSPay uses, is handled. A result with no extras is ignored
     * entirely.
     */
    override   fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        bundle = data?.extras
        if (requestCode == 1 && bundle != null) {
            when (resultCode) {
                -1 -> {
                    if (TextUtils.equals(bundle!!.getString("msg_tp"), "0210")) {
                        mIntent = Intent(this@PrePosPayActivity, SuccessActivity::class.java)
                        mIntent!!.putExtra("ActivityType","PrePosPayActivity")
                        mIntent!!.putExtra("txndetail", bundle!!.getString("txndetail"))
                        mIntent!!.putExtra("Title", mTitle)
                        startActivity(mIntent!!)
                    }
                }
                // 0 is Activity.RESULT_CANCELED. If the reply has no reason string, nothing is
                // shown.
                0 -> {
                    val s = bundle!!.getString("reason")
                    if (s != null) {
                        Toast.makeText(this@PrePosPayActivity, s, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Opens the external payment app by its explicit component with request code 1, which
     * onActivityResult checks. Any exception, such as a missing app or a null bundle, is
     * logged and shown to the user as a short message.
     */
    private fun pOSPay(bundle: Bundle?) {
        try {
            //组件包名
            val component = ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity")
            val intent = Intent()
            intent.component = component
            intent.putExtras(bundle!!)
            startActivityForResult(intent, 1)
        } catch (e: Exception) {
            Log.e("test", "POS请求异常")
            Toast.makeText(this@PrePosPayActivity, "POS请求异常", Toast.LENGTH_LONG).show()
        }

    }

}

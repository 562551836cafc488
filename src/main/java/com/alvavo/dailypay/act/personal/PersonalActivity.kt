/*
 * Shows the cashier's account profile, with an avatar and a phone number, and lets both be
 * changed. initView draws the stored avatar URL, hooks the avatar row to TakePictureManager and
 * starts the phone fetch. A tapped avatar reaches the server only through onActivityResult: that
 * forwards to the manager, whose successful callback calls updataImage. The phone row opens a bind
 * or check screen with request code 20, and result code 30 triggers getCashPhone again.
 */
package com.alvavo.dailypay.act.personal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.store_cash.BindPhoneNumActivity
import com.alvavo.dailypay.act.store_cash.CheckPhoneNumActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.ArggetPhone
import com.alvavo.dailypay.bean.json.ResultUpdatePhone
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.TakePictureManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils

class PersonalActivity : BaseActivity() {

    internal var takePictureManager: TakePictureManager? = null
    override fun initView() {
        setContentView(this, R.layout.activity_personal, null)
        setHeaderTitleText("账户资料")
        val profilePicture = UserProperties.getInstance().cashProfilePicture
        // Glide runs only when a URL is stored; the error drawable covers a stored URL that fails
        // to load.
        if (profilePicture != null) {
            Glide.with(this).load(profilePicture).circleCrop().error(R.drawable.personal_image).into(
                findViewById<ImageView>(
                    R.id.iv_personal
                )
            )
        }
        findViewById<LinearLayout>(R.id.ll_personal).setOnClickListener(View.OnClickListener {
            // Each tap builds a new manager and drops the previous one, so results reach only the
            // newest one.
            takePictureManager = TakePictureManager(this@PersonalActivity, "9",
                object : TakePictureManager.TakePictureCallBackListener {
                    override fun successful(imageUrl: String, bitmap: Bitmap) {
                        updataImage(imageUrl)
                    }
                })
            // Assigned on the line above, so not null here.
            takePictureManager!!.takePic()
        })
        getCashPhone()
    }

    private fun getCashPhone() {
        var para = ArggetPhone()
        para.cashid = UserProperties.getInstance().cashId

        // The body is the cashid field serialized by Gson.
        OkGoUtils.getInstance().post(this, Gson().toJson(para),
            "api.dailypay.user.getconfigdata", object : OnResponseListener() {

                override fun onResponse(serverRetData: String) {
                    var phone = Gson().fromJson(serverRetData, ResultUpdatePhone::class.java)

                    // On a null or empty phone the text view keeps the layout's text.
                    if (!phone.phone.isNullOrEmpty()) {
                        var tvphone: TextView? = findViewById<TextView>(R.id.tv_phone)
                        tvphone!!.text = phone.phone
                    }
                    // The row gets a listener only after a successful fetch. Each re-fetch
                    // replaces it with one holding the latest phone.
                    findViewById<LinearLayout>(R.id.ll_phone).setOnClickListener {
                        if (ObjectUtils.isEmpty(phone.phone)) {
                            val intent = Intent(this@PersonalActivity, BindPhoneNumActivity::class.java)
                            // Both screens use request code 20, so one branch in onActivityResult
                            // handles whichever was opened.
                            startActivityForResult(intent, 20)
                        } else {
                            val intent = Intent(this@PersonalActivity, CheckPhoneNumActivity::class.java)
                            intent.putExtra("PhoneNum", phone.phone)
                            startActivityForResult(intent, 20)
                        }
                    }
                }

                override fun onFail(errMsg: String) {
                    // The dialog uses the top activity as its context.
                    MessageDialog(ActivityUtils.getTopActivity(), "获取收银员手机号失败", errMsg, null).show()

                }
            })
    }


    internal fun updataImage(imageUrl: String) {
        val map = mapOf<String, Any>(
            "CashId" to UserProperties.getInstance().cashId,
            "ImageUrl" to imageUrl
        )
        // This goes through postNoGateWay with a URL path, not a gateway method name as in
        // getCashPhone.
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map),
            "/api/cashiers/resetheadimageurl", object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    // The stored URL changes only after the server accepts it, so the next
                    // initView shows the new avatar.
                    UserProperties.getInstance().cashProfilePicture = imageUrl
                    Glide.with(this@PersonalActivity).load(imageUrl).circleCrop().into(
                        findViewById<ImageView>(
                            R.id.iv_personal
                        )
                    )
                }

                override fun onFail(errMsg: String) {
                    // On failure the stored URL and the shown image stay as they were.
                    MessageDialog(ActivityUtils.getTopActivity(), "上传失败", errMsg, null).show();
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Every OK result goes to the picture manager when there is one; it exists only after
            // the avatar row has been tapped.
            takePictureManager?.attachToActivityForResult(requestCode, resultCode, data)
        }
        // A re-fetch also rebinds the phone row listener to the new number.
        if (resultCode == 30 && requestCode == 20) {
            //这里是自定义成功码，修改了手机号
            getCashPhone()
        }
    }
}

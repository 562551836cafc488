/*
 * Shows, uploads and removes a single mall code image stored on the server under the merchant id.
 * At view setup the activity fetches the current image with getSamllImage. A tap on the image area
 * starts a TakePictureManager, whose callback sends the new URL to the set endpoint. The delete
 * icon calls the delete endpoint. The delete icon's visibility and the small image view follow
 * each server reply: both are shown after a successful get with a URL or a successful set, and
 * reset after a delete. onActivityResult passes successful results to the latest manager, and
 * onDestroy cancels OkGo requests tagged with this activity.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultMemebermallImage
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.TakePictureManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class MemberMallActivity : BaseActivity() {

    /**
     * Holds the manager from the most recent tap so onActivityResult can hand it the picked
     * result; it stays null until the first tap.
     */
    var takePictureManager: TakePictureManager? = null

    override fun initView() {
        setContentView(this, R.layout.activity_member_mall, null)
        setHeaderTitleText("上传分销码")
        findViewById<RelativeLayout>(R.id.rl_image).setOnClickListener {
            // A new manager replaces the old one on each tap; its callback yields an image URL,
            // which is then saved on the server through setSamllImage.
            takePictureManager = TakePictureManager(this, "9",
                object : TakePictureManager.TakePictureCallBackListener {
                    override fun successful(imageUrl: String, bitmap: Bitmap) {
                        setSamllImage(imageUrl)
                    }
                })
            takePictureManager!!.takePic()
        }
        // Runs once during setup, so the view reflects server state before the user acts.
        getSamllImage()
        findViewById<ImageView>(R.id.iv_image_delete_item).setOnClickListener {
            deleteImage()
        }
    }

    private fun deleteImage() {
        OkGoUtils.getInstance().postNoGateWay(this,
            Gson().toJson(mapOf("UserId" to UserProperties.getInstance().merchantId)),
            "/api/membercustom/delete", object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    // The server replies in plain text, and only the exact string "true" counts as
                    // success; any other reply only shows a toast and leaves the image and icon
                    // unchanged.
                    if ("true" == serverRetData) {
                        ToastUtil.showToast("删除成功")
                        findViewById<ImageView>(R.id.iv_image_delete_item).visibility = View.GONE
                        findViewById<ImageView>(R.id.image_small).setImageResource(R.drawable.image_default)
                    } else ToastUtil.showToast("失败")

                }

                override fun onFail(errMsg: String) {
                    ToastUtil.showToast(errMsg)
                }
            })
    }

    /**
     * The image is drawn only after the server confirms the set, so a refused update keeps the
     * previous image on screen.
     */
    fun setSamllImage(imageUrl: String) {
        OkGoUtils.getInstance().postNoGateWay(this,
            Gson().toJson(
                mapOf(
                    "UserId" to UserProperties.getInstance().merchantId,

                    "MallCodeUrl" to imageUrl
                )
            ), "/api/membercustom/set", object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    if ("true" == serverRetData) {
                        findViewById<ImageView>(R.id.iv_image_delete_item).visibility = View.VISIBLE
                        // Same Glide chain as in getSamllImage: 5 dp rounded corners, with the
                        // default drawable while loading and on error.
                        Glide.with(this@MemberMallActivity)
                            .load(imageUrl)
                            .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                            .placeholder(R.drawable.image_default)
                            .error(R.drawable.image_default)
                            .into(findViewById(R.id.image_small))
                    } else ToastUtil.showToast("失败")

                }

                override fun onFail(errMsg: String) {
                    ToastUtil.showToast(errMsg)
                }
            })

    }


    /**
     * Unlike the two post calls, this request uses a full URL with the merchant id as a query
     * parameter.
     */
    private fun getSamllImage() {
        OkGoUtils.getInstance().getNoGateWay(this,
            "https://api.example/api/membercustom/get?userId=" + UserProperties.getInstance().merchantId,
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    val result =
                        Gson().fromJson(serverRetData, ResultMemebermallImage::class.java)
                    // An empty or missing mallCodeUrl hides the delete icon, since there is
                    // nothing to delete.
                    findViewById<ImageView>(R.id.iv_image_delete_item).visibility =
                        if (result.mallCodeUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
                    Glide.with(this@MemberMallActivity)
                        .load(result.mallCodeUrl)
                        .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                        .placeholder(R.drawable.image_default)
                        .error(R.drawable.image_default)
                        .into(findViewById(R.id.image_small))
                }

                override fun onFail(errMsg: String) {
                    ToastUtil.showToast(errMsg)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are dropped here, and the ?. call does nothing if no tap has
        // created a manager yet.
        if (resultCode == RESULT_OK) takePictureManager?.attachToActivityForResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending OkGo requests tagged with this activity, so their callbacks do not touch
        // views after destroy.
        OkGo.getInstance().cancelTag(this)
    }
}

/*
 * Builds the member-activity screen: it inflates the layout, wires the promotion entries to their
 * screens or a copy-link dialog, and switches the header area to a configured state when the
 * launching intent asks for it. It then asks the server whether the member-mall entry should
 * appear. The mall section's visibility and its click listener are set only inside that request's
 * response callback.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultMemebermall
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.CopyUrlDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

/**
 * @Description:会员活动管理
 */
class MemberActivityCreateSucces : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_create_member_succes, null)
        setHeaderTitleText("会员活动")
        initPromotion()

        //配置成功
        val isMemberSucces = intent.getBooleanExtra("isMemberSucces", false)
        // The flag defaults to false, so an intent without this extra leaves the hint, tips image
        // and title as the layout defines them.
        if (isMemberSucces) {
            findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_member_tips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).text = "会员卡配置成功"
            // Tapping the tips image opens the activity-type screen and finishes this one, so
            // pressing back there does not return here.
            findViewById<ImageView>(R.id.iv_member_tips).setOnClickListener {
                startActivity(
                    Intent(
                        this,
                        ActivityTypeActivity::class.java
                    )
                )
                finish()
            }
        }

        // Runs after setContentView, since the response callback looks up views in this layout by
        // id.
        getMemebermall()
    }

    /*
    * 查询是否显示【会员商城入口】
    * */
    private fun getMemebermall() {
        // The merchant id from UserProperties is appended to the query string unchanged.
        OkGoUtils.getInstance().getNoGateWay(
            this,
            "https://api.merchant-pay.example/api/membercustom/judgeshowentrance?userId=".plus(UserProperties.getInstance().merchantId),
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    val membermall =
                        Gson().fromJson(serverRetData, ResultMemebermall::class.java)
                    // One flag drives both the section title and the entry container, so they
                    // appear or disappear as a pair.
                    val isShow = membermall.isShow
                    findViewById<TextView>(R.id.tv_mall_title).visibility =
                        if (isShow) View.VISIBLE else View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_membermall).visibility =
                        if (isShow) View.VISIBLE else View.GONE
                    //跳转会员商城设计
                    findViewById<ConstraintLayout>(R.id.cl_membermall).setOnClickListener {
                        // The qualified this is needed because a plain this inside the anonymous
                        // listener object would not be the activity.
                        startActivity(Intent(this@MemberActivityCreateSucces, MemberMallActivity::class.java))
                    }
                }

                override fun onFail(errMsg: String?) {
                    // On failure only a toast is shown, and the mall views keep their layout
                    // visibility.
                    ToastUtil.showToast(errMsg)
                }
            })
    }

    //物料推广
    private fun initPromotion() {
        findViewById<TextView>(R.id.tv_promotional).setOnClickListener {
            startActivity(Intent(this, MmeberLogoDownloadAct::class.java))
        }

        //卡面设置
        findViewById<TextView>(R.id.tv_facesetting).setOnClickListener {
            val intent = Intent(this, FaceCardSettingActtivity::class.java)
            startActivity(intent)
        }
        //获取小程序码
        findViewById<TextView>(R.id.tv_applet).setOnClickListener {
            startActivity(Intent(this, AppLetSettingActtivity::class.java))
        }

        //会员自行开通设置链接
        findViewById<TextView>(R.id.tv_url).setOnClickListener {
            // A new dialog is built on every tap.
            val dialog = CopyUrlDialog(this)
            dialog.show()
        }
    }

}

/*
 * Builds the personal-profile tab of the main screen: it fills the header from the user
 * properties, shows extra rows according to cash type and sign type, and wires each row to a
 * native screen, the dialer or the in-app web page. Most web rows share one pattern: they build a
 * portal URL from merchant id, cash id, the agentId string resource and the current time, then
 * start BoseWebActivity with "url" and "title" extras. When the tab first loads, lazyLoad fires
 * two independent POST requests. Their callbacks later attach the M4 row's click handler and store
 * the customer-service URL that the online-customer row reads.
 */
package com.alvavo.dailypay.fragment.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.personal.PersonalActivity
import com.alvavo.dailypay.act.personal.PlayKitActivity
import com.alvavo.dailypay.act.personal.QianYueMsgActivity
import com.alvavo.dailypay.act.personal.SettingActivity
import com.alvavo.dailypay.act.personal.M4DataActivity
import com.alvavo.dailypay.act.store_cash.BankCardActivity
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.bean.json.ResultM4Data
import com.alvavo.dailypay.bean.json.ResultServiceUrl
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import java.util.Calendar
import java.util.HashMap

/**
 * The base fragment inflates getLayoutId() and calls initView, onResume and lazyLoad; the code
 * here relies on requireView() being available in all of them.
 */
class PersonalNewFragment : BaseFragment() {
    companion object {
        fun getInstance(): PersonalNewFragment {
            return PersonalNewFragment()
        }
    }

    /**
     * Read once when the fragment is created, whereas the click handlers call
     * UserProperties.getInstance() again each time they run.
     */
    private var userProperties: UserProperties = UserProperties.getInstance()

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal
    }

    /**
     * Runs once per view creation, so the role-based visibility here is not re-evaluated if the
     * user properties change while the view exists.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_personal_merchantname).text =
            userProperties.merchantName
        // The suffix is chosen by cashType: "6" appends "(老板)", "3" appends "(店长)", and any other
        // value, including an empty one, appends "(收银员)". For example, cashName "Li" with cashType
        // "3" shows "Li(店长)".
        requireView().findViewById<TextView>(R.id.tv_personal_cashname).text =
            userProperties.cashName + if (userProperties.cashType == "6") "(老板)" else
                if (userProperties.cashType == "3") "(店长)" else "(收银员)"
        requireView().findViewById<TextView>(R.id.tv_personal_cashid).text =
            "ID:" + userProperties.cashId
        // The same kefu string both decides whether the contact row is shown and supplies the
        // number that the row's tap handler dials, so an empty value leaves no reachable dial
        // action.
        if (getString(R.string.kefu).isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_contact_us).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_contact_us).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_contact_us).text = getString(R.string.kefu)
        }
        // Owner accounts ("6") get the management entries
        if (userProperties.cashType == "6") {
            requireView().findViewById<LinearLayout>(R.id.tv_account_balance).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_item_2).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_item_3).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_item_4).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.rl_transfer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.rl_personal_qianyue).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.tv_m4).visibility = View.VISIBLE
            // The card, auth and first-item rows need cashType "6" and signType "0" together; for
            // any other combination this code leaves them as the layout declares.
            if (userProperties.signType == "0") {
                requireView().findViewById<LinearLayout>(R.id.ll_item_1).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.rl_personal_card).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_auth).visibility = View.VISIBLE
            }
        }
        // Web rows check NoFastClickUtils.isAllowClick() first, so a rapid second tap returns
        // early instead of opening a duplicate page. The native-screen rows further down skip this
        // check.
        requireView().findViewById<LinearLayout>(R.id.tv_account_balance).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) return@setOnClickListener
            val intent = Intent(activity, BoseWebActivity::class.java)
            var cashInfo = UserProperties.getInstance()
            val merchantId: String = cashInfo.merchantId
            val cashId: String = cashInfo.cashId
            val agentId: String = getString(R.string.agentId)
            // The millisecond timestamp goes into the t parameter, so each tap produces a
            // different URL even when all ids are unchanged.
            val time: Long = Calendar.getInstance().timeInMillis
            val url: String = "https://portal.example/?isApp=1&merchantid=" +
                    merchantId + "&cashid=" + cashId + "&agentid=" +
                    agentId + "&t=" + time + "#/AccountBalance"
            intent.putExtra("url", url)
            intent.putExtra("title", "账户余额")
            startActivity(intent)
        }
        // This handler and the one below build the same AttestationInfo URL except for payType, 1
        // here and 2 there. userId repeats the merchant id.
        requireView().findViewById<TextView>(R.id.tv_auth_wx).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) return@setOnClickListener
            var intent = Intent(activity, BoseWebActivity::class.java)
            var cashInfo = UserProperties.getInstance()
            var merchantId: String = cashInfo.merchantId
            var cashId: String = cashInfo.cashId
            var agentId: String = getString(R.string.agentId)
            var time: Long = Calendar.getInstance().timeInMillis
            var url =
                "https://portal.example/?isApp=1&merchantid=" + merchantId + "&cashid=" + cashId + "&agentid=" + agentId + "&t=" + time + "#/AttestationInfo?userId=" + cashInfo.merchantId + "&payType=1"
            intent.putExtra("url", url)
            intent.putExtra("title", "商户认证")
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.tv_auth_ali).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) return@setOnClickListener
            var intent = Intent(activity, BoseWebActivity::class.java)
            var cashInfo = UserProperties.getInstance()
            var merchantId: String = cashInfo.merchantId
            var cashId: String = cashInfo.cashId
            var agentId: String = getString(R.string.agentId)
            var time: Long = Calendar.getInstance().timeInMillis
            var url =
                "https://portal.example/?isApp=1&merchantid=" + merchantId + "&cashid=" + cashId + "&agentid=" + agentId + "&t=" + time + "#/AttestationInfo?userId=" + cashInfo.merchantId + "&payType=2"
            intent.putExtra("url", url)
            intent.putExtra("title", "商户认证")
            startActivity(intent)
        }
        // Only shown for owners with signType "0", but the listener is attached for every user.
        requireView().findViewById<TextView>(R.id.rl_personal_card).setOnClickListener {
            startActivity(Intent(activity, BankCardActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.rl_personal_qianyue).setOnClickListener {
            startActivity(Intent(activity, QianYueMsgActivity::class.java))
        }
        // Unlike the balance and feedback pages, the device and handover URLs also carry cashtype,
        // so the page receives the role.
        requireView().findViewById<TextView>(R.id.rl_equipment).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) return@setOnClickListener
            val intent = Intent(activity, BoseWebActivity::class.java)
            val merchantId: String = UserProperties.getInstance().merchantId
            val cashId: String = UserProperties.getInstance().cashId
            val cashType: String = UserProperties.getInstance().cashType
            val agentId: String = getString(R.string.agentId)
            val time: Long = Calendar.getInstance().timeInMillis
            val url: String = "https://portal.example/?isApp=1&merchantid=" +
                    merchantId + "&cashid=" + cashId + "&cashtype=" + cashType +
                    "&agentid=" + agentId + "&t=" + time + "#/DeviceManagement"
            intent.putExtra("url", url)
            intent.putExtra("title", "设备管理")
            startActivity(intent)
        }
        // Produces the same query string as the device row; only the hash route and the title
        // differ.
        requireView().findViewById<TextView>(R.id.rl_transfer).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) return@setOnClickListener
            val intent = Intent(activity, BoseWebActivity::class.java)
            val merchantId: String = UserProperties.getInstance().merchantId
            val cashId: String = UserProperties.getInstance().cashId
            val cashType: String = UserProperties.getInstance().cashType
            val agentId: String = getString(R.string.agentId)
            val time: Long = Calendar.getInstance().timeInMillis
            val url: String = "https://portal.example/?isApp=1&merchantid=" +
                    merchantId + "&cashid=" + cashId + "&cashtype=" +
                    cashType + "&agentid=" + agentId + "&t=" + time +
                    "#/handover/setting"
            intent.putExtra("url", url)
            intent.putExtra("title", "交班结算")
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.rl_personal_horn).setOnClickListener {
            startActivity(Intent(activity, PlayKitActivity::class.java))
        }
        // Same URL shape as the balance page, routed to #/Feedback.
        requireView().findViewById<TextView>(R.id.rl_personal_feedback).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) return@setOnClickListener
            val intent = Intent(activity, BoseWebActivity::class.java)
            var cashInfo = UserProperties.getInstance()
            var merchantId: String = cashInfo.merchantId
            var cashId: String = cashInfo.cashId
            var agentId: String = getString(R.string.agentId)
            var time: Long = Calendar.getInstance().timeInMillis
            var url =
                "https://portal.example/?isApp=1&merchantid=" + merchantId + "&cashid=" + cashId + "&agentid=" + agentId + "&t=" + time + "#/Feedback"
            intent.putExtra("url", url)
            intent.putExtra("title", "问题反馈")
            startActivity(intent)
        }
        // mCustomarUrl stays empty until getCustomerServiceUrl's response arrives. Before that, or
        // if the request failed, a tap does nothing and shows no message.
        requireView().findViewById<TextView>(R.id.tv_online_customer).setOnClickListener {
            if (!NoFastClickUtils.isAllowClick()) return@setOnClickListener
            if (mCustomarUrl.isNotEmpty()) {
                val intent = Intent(activity, BoseWebActivity::class.java)
                intent.putExtra("url", mCustomarUrl)
                intent.putExtra("title", "在线客服")
                startActivity(intent)
            }
        }
        // ACTION_DIAL opens the dialer with the kefu number filled in rather than placing the call
        // directly.
        requireView().findViewById<LinearLayout>(R.id.ll_contact_us).setOnClickListener {
            val intent: Intent = Intent(
                Intent.ACTION_DIAL,
                Uri.parse(
                    "tel:" + getString(
                        R.string.kefu
                    )
                )
            )
            startActivity(intent)
        }
        // The header opens the profile screen. The portrait it shows is refreshed in onResume, so
        // a change made there appears when this fragment resumes.
        requireView().findViewById<ConstraintLayout>(R.id.cl_header_protrait).setOnClickListener {
            startActivity(Intent(activity, PersonalActivity::class.java))
        }
        requireView()!!.findViewById<TextView>(R.id.tv_setting).setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    /**
     * Runs on every resume, not just on the first display, so the avatar is reloaded each time the
     * tab comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // When cashProfilePicture is null, no load is started and the image view keeps whatever it
        // showed before. A failed load shows the personal_image drawable, cropped to a circle.
        userProperties.cashProfilePicture?.run {
            Glide.with(requireActivity()).load(this).circleCrop()
                .error(R.drawable.personal_image).into(requireView().findViewById<ImageView>(R.id.iv_personal_icon))
        }
    }

    /**
     * The two requests run independently and their callbacks may arrive in either order; neither
     * depends on the other.
     */
    override fun lazyLoad() {
        getM4Stata()
        getCustomerServiceUrl()
    }

    /**
     * Sends the merchant id as {"UserId": ...}. The request is made for every cash type, even
     * though tv_m4 is only made visible for owners. Until a response arrives, this code attaches
     * no click handler to the M4 row.
     */
    private fun getM4Stata() {
        OkGoUtils.getInstance().postNoGateWay(
            activity, Gson().toJson(mapOf("UserId" to UserProperties.getInstance().merchantId)),
            "/api/mchm4/check", object : OnResponseListener() {
                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(errMsg)
                }

                // A successful response decides how the M4 row behaves when tapped; a failure only
                // shows the error text as a toast and leaves the row without a handler.
                override fun onResponse(serverRetData: String?) {
                    val mData = Gson().fromJson(serverRetData, ResultM4Data::class.java)
                    // When isM4Level is true, the row opens M4DataActivity with HandleStatus 1.
                    // Otherwise it shows the tv_m4update marker and opens the same screen without
                    // HandleStatus. LegalPerson is passed in both cases.
                    if(mData.isM4Level) {
                        requireView().findViewById<LinearLayout>(R.id.tv_m4).setOnClickListener {
                            val intent = Intent(activity, M4DataActivity::class.java)
                            intent.putExtra("HandleStatus", 1)
                            intent.putExtra("LegalPerson", mData.legalPerson)
                            startActivity(intent)
                        }
                    } else {
                        // The marker is only ever made visible, never hidden, so it stays shown
                        // while this view exists even if a later response reports the M4 level.
                        requireView().findViewById<TextView>(R.id.tv_m4update).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.tv_m4).setOnClickListener {
                            val intent = Intent(activity, M4DataActivity::class.java)
                            intent.putExtra("LegalPerson", mData.legalPerson)
                            startActivity(intent)
                        }
                    }
                }
            })
    }

    /**
     * Written only by getCustomerServiceUrl's success callback and read by the online-customer
     * click handler; an empty value means no URL has been received yet.
     */
    var mCustomarUrl: String = ""
    /**
     * Posts {"CashId": cashId} serialized by Gson; the response's serviceUrl becomes the target of
     * the online-customer row.
     */
    private fun getCustomerServiceUrl() {
        val params: MutableMap<String, String> = HashMap()
        params["CashId"] = userProperties.cashId
        OkGoUtils.getInstance().postNoGateWay(
            activity as Context, Gson().toJson(params),
            "/api/customer/getserviceurl", object : OnResponseListener() {
                // Failures are ignored without a toast, so mCustomarUrl keeps its previous value,
                // which is empty on first load.
                override fun onFail(errMsg: String?) {}
                override fun onResponse(serverRetData: String?) {
                    // A null result from Gson leaves the stored URL unchanged; otherwise
                    // serviceUrl replaces it.
                    val mData: ResultServiceUrl? = Gson().fromJson(serverRetData, ResultServiceUrl::class.java)
                    if (mData != null) {
                        mCustomarUrl = mData.serviceUrl
                    }
                }
            })
    }

}

/*
 * Shows the cashier's profile and settings page. initView first asks the server for the cashier's
 * bound phone number, guarded by isGetPhone, then fills labels from UserProperties and sets the
 * rows' click handlers. The fetched phone decides whether the phone row opens the bind screen or
 * the check screen. When that screen returns request code 20 with result code 30, the phone is
 * fetched again. Logging out posts to the server, and on success or failure alike it clears local
 * login data and restarts at the login screen.
 */
package com.alvavo.dailypay.fragment.main

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.LoginActivity
import com.alvavo.dailypay.act.personal.EquipmentManagementActivity
import com.alvavo.dailypay.act.personal.PlayKitActivity
import com.alvavo.dailypay.act.personal.QianYueMsgActivity
import com.alvavo.dailypay.act.personal.ReviseFeedBackPwdActivity
import com.alvavo.dailypay.act.personal.ReviseLoginPassWordActivity
import com.alvavo.dailypay.act.store_cash.BankCardActivity
import com.alvavo.dailypay.act.store_cash.BindPhoneNumActivity
import com.alvavo.dailypay.act.store_cash.CheckPhoneNumActivity
import com.alvavo.dailypay.base.ActivitysManager
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.ArggetPhone
import com.alvavo.dailypay.bean.json.ResultUpdatePhone
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UpdateManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import kotlinx.android.synthetic.main.fragment_personalcopy.*

import java.util.Calendar

class PersonalFragment : BaseFragment() {
    companion object {
        fun getInstance(): PersonalFragment {
            return PersonalFragment()
        }
    }

    private var userProperties: UserProperties = UserProperties.getInstance()

    /**
     * The horn row stores its Intent here, while the feedback, phone and transfer handlers declare
     * their own local intent.
     */
    private var intent: Intent? = null

    /**
     * Set only after a phone response parses, so a failed or unparsable request is tried again the
     * next time initView runs.
     */
    private var isGetPhone: Boolean = false
    /**
     * Null or empty means no phone is bound. The phone row's click handler and initWidget's label
     * choice both read it.
     */
    private var phone: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_personalcopy
    }

    override fun lazyLoad() {

    }

    override fun initView() {
        // The request is asynchronous, so initWidget below runs before phone is set. The response
        // handler then rewrites the phone label itself.
        if (!isGetPhone) {
            getCashPhone(userProperties.cashId)
        }
        initWidget()
        initClick()
    }

    private fun initClick() {
        rl_personal_qianyue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Signing info opens only for cashType "6", and the bank card row uses the same
                // check.
                if (ObjectUtils.equals("6", userProperties.cashType)) {
                    startActivity(
                        Intent(activity, QianYueMsgActivity::class.java)
                    )
                } else {
                    ToastUtil.showToast("暂无权限")
                }
            }
        })
        rl_personal_horn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                intent = Intent(activity, PlayKitActivity::class.java)
                startActivity(intent)
            }
        })
        rl_personal_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (ObjectUtils.equals("6", userProperties.cashType)) {
                    startActivity(
                        Intent(activity,
                            BankCardActivity::class.java)
                    )
                } else {
                    ToastUtil.showToast("暂无权限")
                }
            }
        })
        rl_personal_feedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Opens the feedback page in BoseWebActivity. Its URL carries merchant, cash and
                // agent ids plus the current time in milliseconds, so each click builds a
                // different URL.
                var intent = Intent(activity, BoseWebActivity::class.java)
                val merchantId = UserProperties.getInstance().merchantId
                val cashId = UserProperties.getInstance().cashId
                val agentId = getString(R.string.agentId)
                var calendar = Calendar.getInstance()
                intent.putExtra(
                    "url",
                    "https://h5.example/?isApp=1&merchantid=" + merchantId + "&cashid=" + cashId +
                            "&agentid=" + agentId + "&t=" + calendar.getTimeInMillis() + "#/Feedback"
                )
                intent.putExtra("title", "问题反馈")
                startActivity(intent)
            }
        })
        rl_personal_phone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Both branches use request code 20, which onActivityResult checks before
                // refreshing the phone.
                if (ObjectUtils.isEmpty(phone)) {
                    var intent = Intent(activity, BindPhoneNumActivity::class.java)
                    startActivityForResult(intent, 20)
                } else {
                    var intent = Intent(activity, CheckPhoneNumActivity::class.java)
                    intent.putExtra("PhoneNum", phone)
                    startActivityForResult(intent, 20)
                }
            }
        })
        rl_equipment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(activity, EquipmentManagementActivity::class.java))
            }
        })
        rl_personal_loginpwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(activity, ReviseLoginPassWordActivity::class.java))
            }
        })
        rl_transfer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var intent = Intent(activity, BoseWebActivity::class.java)
                val merchantId = UserProperties.getInstance().merchantId
                val cashId = UserProperties.getInstance().cashId
                // Unlike the feedback URL, this one also passes cashType. initWidget makes this
                // row visible when cashType is "6".
                val cashType = UserProperties.getInstance().cashType
                val agentId = getString(R.string.agentId)
                var calendar = Calendar.getInstance()
                intent.putExtra(
                    "url",
                    "https://h5.example/?isApp=1&merchantid=" + merchantId + "&cashid=" + cashId + "&cashtype=" +
                            cashType + "&agentid=" + agentId + "&t=" + calendar.getTimeInMillis() + "#/handover/setting"
                )
                intent.putExtra("title", "交班结算")
                startActivity(intent)
            }
        })
        rlChangeFeedBackpassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(activity, ReviseFeedBackPwdActivity::class.java))
            }
        })
        rl_personal_about.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                UpdateManager(activity!!, true).updateApk()
            }
        })
        tv_personal_loginout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Logout runs only from the dialog's confirm callback.
                var baseDialog = BaseDialog(activity!!, "提示", "是否退出登录", "确定", "取消",
                    object : BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            logingOut()
                        }
                    }, null)
                baseDialog.show()
            }
        })
    }

    /**
     * Sends the cash id and the JPush registration id to the logout endpoint. With no network it
     * stops after a toast and the user stays logged in. Any server answer, success or failure,
     * leads to gotoLogin, so the local logout never waits on the server's result.
     */
    fun logingOut() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showToast("请检查网络连接状况")
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["CashID"] = userProperties.cashId

        //存入设备号
        params["RegistrationId"] = JPushInterface.getRegistrationID(activity)

        // postNoGateWay takes an endpoint path, while getCashPhone uses post with a dotted method
        // name.
        OkGoUtils.getInstance().postNoGateWay(activity as Context, Gson().toJson(params), "/api/User/LoginOut", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                gotoLogin()
            }

            override fun onFail(errMsg: String) {
                //退出登录接口失败，也直接进行退出登录
                gotoLogin()
            }
        })
    }

    /**
     * Wipes local session data first: the stored phone and alias, the cached push messages and the
     * saved password. It then finishes all tracked activities, opens LoginActivity and finishes
     * the host activity. The activity!! calls need the fragment to still be attached when this
     * runs.
     */
    private fun gotoLogin() {
        SPUtils.getInstance().put("PhoneNum", "")//清空手机号
        SPUtils.getInstance().put("alias", "")//清空alias

        Constant.jpushMessage.clear()
        userProperties.clearPassword()
        //关闭其他所有页面
        ActivitysManager.getInstance().finishAllActivity()
        //跳转到登录界面
        startActivity(Intent(activity, LoginActivity::class.java))
        //关闭当前界面
        activity!!.finish()
    }

    private fun initWidget() {
        tv_personal_merchantname.text = userProperties.merchantName
        tv_personal_cashname.text = userProperties.cashName
        tv_personal_cashid.text = "ID:" + userProperties.cashId

        // Maps cashType to a role label: "6" gives (老板) and "3" gives (店长). "1" and any other
        // value, including null, fall to (收银员), and every label except the first starts with a
        // tab.
        tv_personal_type.text = if (ObjectUtils.equals(userProperties.cashType, "6")) {
            "(老板)"
        } else if (ObjectUtils.equals(userProperties.cashType, "3")) {
            "\t(店长)"
        } else if (ObjectUtils.equals(userProperties.cashType, "1")) {
            "\t(收银员)"
        } else {
            "\t(收银员)"
        }

        tv_personal_version.text = "版本号" + AppUtils.getAppVersionName()

        //显示收银员头像
        var imagePath = userProperties.cashProfilePicture
        // Loads only when a path exists. Glide crops the image to a circle and shows
        // personal_image if loading fails.
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(activity!!).load(imagePath).circleCrop()
                .error(R.drawable.personal_image)
                .into(iv_personal_icon)
        }

        // On the first initView phone is still null because getCashPhone replies asynchronously,
        // so this shows the bind label until the response handler corrects it. A later initView
        // uses the phone already stored.
        if (ObjectUtils.isEmpty(phone)) {
            tv_personal_phone.text = "绑定手机号"
        } else {
            tv_personal_phone.text = "更换手机号"
        }

        // signType "1" hides the bank card row, and nothing here shows it again for other values.
        if (userProperties.signType == "1") {
            rl_personal_card.visibility = View.GONE
        }
        if (userProperties.cashType == "6") {
            rl_transfer.visibility = View.VISIBLE
        }
    }

    //请求服务器获取收银员手机号
    private fun getCashPhone(cashId: String) {
        // Requests the cashier's config data for cashid and keeps only its phone field.
        var request = ArggetPhone()
        request.cashid = cashId
        OkGoUtils.getInstance().post(activity as Context, Gson().toJson(request), "api.dailypay.user.getconfigdata", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    var result = Gson().fromJson(serverRetData, ResultUpdatePhone::class.java)
                    // An empty phone in the response leaves the phone field untouched, so a number
                    // stored earlier is kept.
                    if (result.phone.isNullOrEmpty()) {
                        tv_personal_phone.text = "绑定手机号"
                    } else {
                        phone = result.phone
                        tv_personal_phone.text = "更换手机号"
                    }
                    isGetPhone = true
                } catch (ex: Exception) {
                    // Any parse error lands here, including a null result when the response body
                    // is empty, and isGetPhone stays false.
                    ex.printStackTrace()
                    ToastUtil.showToast("解析Json字符串失败")
                }
            }

            override fun onFail(errMsg: String) {
                // Shows the server's error text in a dialog on the top activity. isGetPhone stays
                // false, so the next initView retries.
                MessageDialog(ActivityUtils.getTopActivity(), "获取收银员手机号失败", errMsg, null).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match: 20 is the request code the phone row uses, and 30 is the result
        // that triggers a refresh. Any other result from those screens leaves phone unchanged.
        if (resultCode == 30 && requestCode == 20) {
            //重新刷新现在的手机号
            getCashPhone(userProperties.cashId)
        }
    }
}

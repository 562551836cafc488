/*
 * Drives a screen where the user enters an SMS code, either to log in or to pass a check before a
 * password reset, depending on the "Type" extra. On entry it asks the server for this number's
 * send count and, if under the limit, requests a new code. It skips that request if
 * Constant.smsCodeTime, a shared map from phone number to last send time, shows a send under 60
 * seconds ago; it then counts down the rest. Sending runs getPhoneCodeNum, then sendAuthCode,
 * which stores the send time and starts a 60-second countdown. The confirm button passes the typed
 * code to CodeLogin or checkCode, and every countdown is kept in codeTimer so onDestroy can cancel
 * it.
 */
package com.alvavo.dailypay.act.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.LoginActivity
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ArgBase
import com.alvavo.dailypay.bean.json.ArgSendSMSCode
import com.alvavo.dailypay.bean.json.ArgUpdatePhone
import com.alvavo.dailypay.bean.json.ResultBase
import com.alvavo.dailypay.bean.json.ResultLogin
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.DialogUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_vericode.*
import java.util.HashMap

/**
 * Reads the string extras "Type", "PhoneNun" and "cashID"; the phone number must be non-null and
 * at least four characters long, because the masked tip below asserts non-null and takes its first
 * three and last four characters.
 */
class VeriCodeLoginActivity : BaseActivity() {
    /**
     * Holds the most recently created countdown; each new timer replaces the reference, and
     * onDestroy cancels whichever one is held at that moment.
     */
    private var codeTimer: CountDownTimer? = null

    override fun initView() {
        setContentView(this, R.layout.activity_vericode, null)
        // Any other Type value keeps the layout's default texts and makes the confirm button do
        // nothing, since its click handler tests the same two values.
        if (intent.getStringExtra("Type") == "PhoneLogin") {
            setHeaderTitleText("验证码登录")
            bt_confirm.text = "登录"
            llProtocol.visibility = View.GONE
        } else if (intent.getStringExtra("Type") == "ForGetPWD") {
            setHeaderTitleText("安全校验")
            bt_confirm.text = "下一步"
            tv_pwd.visibility = View.GONE
        }
        etUser.hint = "请输入验证码"
        tv_erron_remind.visibility = View.GONE
        // The get-code link stays hidden until a countdown finishes, the count check allows a send
        // or a request fails.
        tv_to_obtain.visibility = View.GONE
        tv_time_cops.visibility = View.GONE
        tv_time.visibility = View.GONE

        // Either extra may be null; both are passed unchanged into the count, send, login and
        // check requests.
        var PhoneNun = intent.getStringExtra("PhoneNun")
        var CashId = intent.getStringExtra("cashID")

        //获取验证码
        tv_to_obtain.setOnClickListener {
            getPhoneCodeNum(CashId, PhoneNun)
        }

        // Stays zero when this number has no recorded send, which makes elapsed far larger than 60
        // seconds, so a code is requested at once.
        var lastSendTime = 0L
        if (Constant.smsCodeTime.containsKey(PhoneNun)) {
            lastSendTime = Constant.smsCodeTime[PhoneNun]!!
        }
        val elapsed = System.currentTimeMillis() - lastSendTime
        // Example: a send recorded 20 s ago gives elapsed 20000, so no request is made and the
        // timer below runs for the remaining 40000 ms.
        if (elapsed > 60 * 1000L) {
            getPhoneCodeNum(CashId, PhoneNun)
        } else {
            //距上次发送不足60秒，倒计时剩余时间
            codeTimer =
                object : CountDownTimer(
                    60 * 1000L - (System.currentTimeMillis() - lastSendTime),
                    990
                ) {
                    override fun onTick(millisUntilFinished: Long) {
                        tv_erron_remind.visibility = View.VISIBLE
                        // Adding 15 before dividing keeps ticks that arrive slightly early on the
                        // intended second: 59990 ms shows 60 and 985 ms shows 1.
                        val time = ((millisUntilFinished + 15) / 1000).toInt()
                        var timeCount = time
                        tv_erron_remind.text = "验证码发送过于频繁，请${timeCount}秒后重新获取"
                    }

                    override fun onFinish() {
                        tv_erron_remind.visibility = View.GONE
                        tv_to_obtain.visibility = View.VISIBLE
                    }
                }
            codeTimer!!.start()
        }

        //验证码已发送至
        tv_tips.visibility = View.VISIBLE
        // Masks the middle of the number, for example 12345678901 is shown as 123 **** 8901.
        tv_tips.text =
            "验证码已发送至 " + PhoneNun!!.substring(0, 3) + " **** " + "" + PhoneNun.substring(
                PhoneNun.length - 4,
                PhoneNun.length
            )

        // Only reachable in PhoneLogin mode, because ForGetPWD hides this view; it closes both
        // this screen and VeriCodeActivity.
        tv_pwd.setOnClickListener {
            ActivityUtils.finishActivity(VeriCodeActivity::class.java)
            finish()
        }
        KeyboardUtils.showSoftInput(etUser)
        etUser.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Confirm is enabled only while the field holds at least one character.
                bt_confirm.isEnabled = s?.isEmpty() == false
            }
        })
        bt_confirm.setOnClickListener {
            if (intent.getStringExtra("Type") == "PhoneLogin") {
                CodeLogin(PhoneNun, CashId)//验证码登录
            } else if (intent.getStringExtra("Type") == "ForGetPWD") {
                checkCode(PhoneNun, CashId)//安全校验
            }
        }
        var kefuPhone = getString(R.string.kefu)
        // An empty kefu resource hides the number but keeps its space in the layout (INVISIBLE
        // rather than GONE), and the click listener below is still attached.
        if (kefuPhone.isEmpty()) {
            tv_callphones.visibility = View.INVISIBLE
        } else {
            tv_callphones.text = "客服电话:" + getString(R.string.kefu)
        }

        tv_callphones.setOnClickListener {
            DialogUtils.customDialog(
                this,
                "",
                "呼叫",
                "取消",
                "客服电话：${getString(R.string.kefu)}",
                object : DialogUtils.DialogCallback {
                    override fun PositiveButton(which: Int) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still has to place the call.
                            val i = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.kefu)))
                            startActivity(i)
                        }
                    }
                }, false, true
            )

        }

    }

    /**安全验证
     * */
    private fun checkCode(PhoneNun: String?, CashId: String?) {
        // Sends the trimmed code with the cash id and phone for server validation; on success the
        // same three values are passed to ResetPwdActivity and both verification screens are
        // closed.
        val argUpdatePhone = ArgUpdatePhone()
        argUpdatePhone.login_cash_id = CashId
        argUpdatePhone.mobile = PhoneNun
        argUpdatePhone.code = etUser.text.toString().trim()
        OkGoUtils.getInstance().post(
            this,
            Gson().toJson(argUpdatePhone),
            "api.dailypay.cashiers.vaildsmscode", object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    val intent = Intent(this@VeriCodeLoginActivity, ResetPwdActivity::class.java)
                    intent.putExtra("PhoneNun", PhoneNun)
                    intent.putExtra("cashID", CashId)
                    intent.putExtra("code", etUser.text.toString().trim())
                    startActivity(intent)
                    finish()
                    ActivityUtils.finishActivity(VeriCodeActivity::class.java)
                }

                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(errMsg)
                }
            })
    }

    /**验证码登录**/
    private fun CodeLogin(PhoneNun: String?, CashId: String?) {
        // The code is sent exactly as typed, without the trim that checkCode applies.
        val mapParams = HashMap<String, String?>()
        mapParams["login_cash_id"] = CashId
        mapParams["mobile"] = PhoneNun
        mapParams["code"] = etUser.text.toString()
        OkGoUtils.getInstance()
            .postNoGateWay(this, Gson().toJson(mapParams), "/api/user/smslogin", object :
                OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    try {
                        // A body that does not parse into ResultLogin lands in the catch, so
                        // nothing is saved and the login screens stay open.
                        var data = Gson().fromJson(serverRetData, ResultLogin::class.java)
                        // The number is stored under two keys before the user info is saved, so
                        // both are in place before MainActivity starts.
                        SPUtils.getInstance().put("PhoneNum", PhoneNun)
                        SPUtils.getInstance().put("PhoneNumInput", PhoneNun)
                        UserProperties.getInstance().saveUserInfo(data)
                        var intent = Intent(this@VeriCodeLoginActivity, MainActivity::class.java)
                        startActivity(intent)
                        // Closing VeriCodeActivity and LoginActivity together with this screen
                        // leaves no login screens behind MainActivity in the back stack.
                        ActivityUtils.finishActivity(VeriCodeActivity::class.java)
                        ActivityUtils.finishActivity(LoginActivity::class.java)
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtil.showToast("解析Json字符串失败")
                    }
                }

                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(errMsg)
                }
            })
    }

    //发送验证码
    fun sendAuthCode(context: Context, logincashid: String?, mobile: String?) {
        // Without a connection no request is made and no countdown starts, so the get-code link is
        // shown for a later retry.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showToast("请检查网络连接状况")
            tv_to_obtain.visibility = View.VISIBLE
            return
        }
        // The SMS parameters are serialized into biz_content and wrapped together with the gateway
        // method name, so the request body is JSON that carries another JSON document as a string.
        val param = ArgSendSMSCode()
        param.login_cash_id = logincashid
        param.mobile = mobile

        val argBase = ArgBase()
        argBase.biz_content = Gson().toJson(param)
        argBase.method = "api.dailypay.cashiers.sendsmscode"

        var strParam = Gson().toJson(argBase)
        var url = "https://openapi.paygate.example/api/gateway"
        // Tagged with the given context, which lets OkGo cancel requests by that tag.
        OkGo.post<String>(url)
            .tag(context)
            .upJson(strParam)
            .execute(object : StringCallback() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: Response<String>) {
                    try {
                        val body = response.body()
                        val json = Gson().fromJson<ResultBase>(body, ResultBase::class.java)
                        // is_error false means a code went out: the countdown replaces the
                        // get-code link, and the send time is stored per number, which is what
                        // initView reads on the next entry.
                        if (!json.is_error) {
                            //剩余时间
                            codeTimer = object : CountDownTimer(
                                60 * 1000L, 990
                            ) {
                                override fun onTick(millisUntilFinished: Long) {
                                    // Uses the same rounding as in initView, so the first tick
                                    // shows 60s.
                                    var timeCount = ((millisUntilFinished + 15) / 1000).toInt()
                                    tv_time.text = timeCount.toString() + "s"
                                    tv_to_obtain.visibility = View.GONE
                                    tv_time_cops.visibility = View.VISIBLE
                                    tv_time.visibility = View.VISIBLE
                                }

                                override fun onFinish() {
                                    tv_time.visibility = View.GONE
                                    tv_time_cops.visibility = View.GONE
                                    tv_to_obtain.visibility = View.VISIBLE
                                }
                            }.start()
                            Constant.smsCodeTime[mobile] = System.currentTimeMillis()
                            ToastUtil.showToast("发送成功")
                        } else {
                            //1分钟以后才能再申请
                            codeTimer = object : CountDownTimer(
                                60 * 1000L, 990
                            ) {
                                override fun onTick(millisUntilFinished: Long) {
                                    tv_erron_remind.visibility = View.VISIBLE
                                    val Time = ((millisUntilFinished + 15) / 1000).toInt()
                                    tv_erron_remind.text = "验证码发送过于频繁，请${Time}秒后重新获取"
                                }

                                override fun onFinish() {
                                    tv_erron_remind.visibility = View.GONE
                                    tv_to_obtain.visibility = View.VISIBLE
                                }
                            }.start()
                        }
                    } catch (e: java.lang.Exception) {
                        // A null or malformed body ends up here, for example when is_error is read
                        // on a null parse result, and only the exception text is shown.
                        e.printStackTrace()
                        ToastUtil.showToast(e.toString())
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    ToastUtil.showToast(response.message())
                    // A failed request shows the get-code link again so the user can retry by
                    // hand.
                    tv_to_obtain.visibility = View.VISIBLE
                }
            })
    }

    /**验证码发送次数**/
    private fun getPhoneCodeNum(cashId: String?, PhoneNun: String?) {
        // Asks the server for this number's send count; the response body is read as a plain
        // integer, not as JSON.
        val mapParams = HashMap<String, String?>()
        mapParams["login_cash_id"] = cashId
        mapParams["mobile"] = PhoneNun
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(mapParams),
            "/api/cashiers/checksmssendcount", object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    try {
                        // Counts above 5 block sending: 6 shows the limit message and hides the
                        // get-code link, while 5 still sends. A non-numeric body throws and is
                        // caught below.
                        if (serverRetData!!.toInt() > 5) {//超过5次不准再申请
                            tv_erron_remind.text = "今日验证码发送次数已超出限制"
                            tv_erron_remind.visibility = View.VISIBLE
                            tv_to_obtain.visibility = View.GONE
                        } else {
                            sendAuthCode(this@VeriCodeLoginActivity, cashId, PhoneNun)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        ToastUtil.showToast("解析Json字符串失败")
                    }
                }

                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(errMsg)
                    // On failure the link is shown so a manual retry can repeat this count check
                    // before any send.
                    tv_to_obtain.visibility = View.VISIBLE
                }
            })
    }

    override fun onDestroy() {
        // Cancelling before super stops pending ticks and onFinish from touching this activity's
        // views after it is destroyed.
        codeTimer?.cancel()
        super.onDestroy()
    }
}

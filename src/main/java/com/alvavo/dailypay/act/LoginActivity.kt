/*
 * Runs the login screen: it pre-fills saved credentials, enables the login button only while both
 * account and password hold non-blank text, and shifts the layout when the soft keyboard opens. A
 * login tap shows loading and then either calls login() directly or, on builds flagged
 * Constant.isNEWLAND or Constant.isLANDI, first posts the account and CSN to a bind check whose
 * success callback calls login(). login() validates the form, posts the credentials, and on a
 * parsed response stores the user data, may send a device activation request, and opens
 * MainActivity. Each early return and failure callback calls dismissLoading() to clear the loading
 * shown on the tap. onDestroy cancels OkGo requests tagged with this activity.
 */
package com.alvavo.dailypay.act

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.login.VeriCodeActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BaseWeb0Activity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ArgPosPayPreCreate
import com.alvavo.dailypay.bean.json.ResultCheckCSN
import com.alvavo.dailypay.bean.json.ResultLogin
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UpdateManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.AppUtil
import com.alvavo.dailypay.utils.CommonUtil
import com.alvavo.dailypay.utils.KeyBoardHelper
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.DialogUtils
import com.yeahka.shouyintong.sdk.action.PosActivate
import com.yeahka.shouyintong.sdk.api.SytFactory

class LoginActivity : BaseActivity() {
    /**
     * Created in initView; it reports keyboard show and hide events to
     * onKeyBoardStatusChangeListener.
     */
    var boardHelper: KeyBoardHelper? = null
    /**
     * Height of the bottom block minus 31, set only after the first layout pass; until then it is
     * 0, so an early keyboard event takes the negative-margin branch.
     */
    private var bottomHeight: Int = 0
    /**
     * True while the password is masked; the eye icon handler flips it after each swap.
     */
    var isHidden = true;
    override fun initView() {
        this.setContentView(this, R.layout.activity_login, null)
        findViewById<TextView>(R.id.tv_welcome).text =
                "Hello!\r\n欢迎登录" + getString(R.string.app_name)
        // An empty kefu resource hides the phone text here, and initClick later sets it GONE for
        // the same case.
        if (getString(R.string.kefu).isEmpty()) {
            findViewById<TextView>(R.id.tv_callphones).visibility = View.INVISIBLE;
        } else {
            findViewById<TextView>(R.id.tv_callphones).text = "联系电话:" + getString(R.string.kefu)
        }

        super.setTitleViewVisiable(View.GONE)
        //自动检查升级
        val updateManager = UpdateManager(this, false)
        updateManager.updateApk()
        //默认帐号密码
        val userProperties = UserProperties.getInstance();
        // Listeners are attached after these setText calls, so no watcher fires for the saved
        // values and setModifyButtonEnable is called explicitly below.
        findViewById<EditText>(R.id.etUser).setText(userProperties.loginName)
        findViewById<EditText>(R.id.etPassword).setText(userProperties.password)

        setModifyButtonEnable()
        // The clear icon appears only when the field gains focus with text; losing focus hides it
        // with GONE, while the text watcher uses INVISIBLE for empty text.
        findViewById<EditText>(R.id.etUser).onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus && findViewById<EditText>(R.id.etUser).text.toString().length > 0) {
                        findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                    }
                }
        findViewById<EditText>(R.id.etUser).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                setModifyButtonEnable()
                // The text is trimmed, so whitespace-only input hides the clear icon, matching how
                // setModifyButtonEnable treats it as empty.
                var phone = findViewById<EditText>(R.id.etUser).getText().toString().trim()
                if (!TextUtils.isEmpty(phone)) {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.INVISIBLE
                }
            }
        })
        // Clearing the text triggers afterTextChanged, which disables the login button and hides
        // this icon.
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.etUser).setText("");
        }

        //监听文本输入变化设置按钮是否可用
        findViewById<EditText>(R.id.etPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                setModifyButtonEnable()
            }
        })
        // Tapping the label of a saved CSN swaps it for the editable field so the stored value can
        // be changed.
        findViewById<TextView>(R.id.tvCSN).setOnClickListener() {
            findViewById<EditText>(R.id.etCSN).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCSN).visibility = View.GONE
        }

        // With no saved CSN the edit field is shown directly; with one, the field is prefilled but
        // stays hidden behind tvCSN until tapped.
        if (Constant.isNEWLAND || Constant.isLANDI) {
            findViewById<LinearLayout>(R.id.ll_csn).visibility = View.VISIBLE
            if (ObjectUtils.isEmpty(userProperties.csn)) {
                findViewById<EditText>(R.id.etCSN).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCSN).visibility = View.GONE
                findViewById<View>(R.id.view_newland).visibility = View.VISIBLE
            } else {
                findViewById<EditText>(R.id.etCSN).setText(userProperties.csn)
                findViewById<EditText>(R.id.etCSN).visibility = View.GONE
                findViewById<TextView>(R.id.tvCSN).visibility = View.VISIBLE
                findViewById<View>(R.id.view_newland).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_csn).visibility = View.GONE
            findViewById<View>(R.id.view_newland).visibility = View.GONE
        }

        boardHelper = KeyBoardHelper(this)
        boardHelper!!.onCreate()
        boardHelper!!.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);

        //记录底部布局高度，用于键盘弹出时调整布局
        findViewById<RelativeLayout>(R.id.tv_callphone).post(Runnable {
            bottomHeight = findViewById<RelativeLayout>(R.id.tv_callphone).getHeight() - 31
        })

        // login() checks the agreement box only while this row is visible, so OEM builds, which
        // hide it, also skip that check.
        if (AppUtil.getIsOEM(this)) {
            findViewById<LinearLayout>(R.id.llProtocol).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llProtocol).visibility = View.VISIBLE
        }

        initClick()
    }

    private fun initClick() {
        // Loading is shown before branching; every path below must end in dismissLoading(), either
        // directly or through login() or an onFail callback.
        findViewById<LinearLayout>(R.id.tv_login).setOnClickListener {
            //快速点击处理
            if (NoFastClickUtils.isAllowClick()) {
                showLoading()
                // Both terminal flags lead to the same bind check; only the response handling
                // inside checkCSN differs between them.
                if (Constant.isNEWLAND) {
                    checkCSN()
                } else if (Constant.isLANDI) {
                    checkCSN()
                } else {
                    login()
                }
            }
        }

        if (getString(R.string.kefu).isEmpty()) {
            findViewById<TextView>(R.id.tv_callphones).visibility = View.GONE;
        }
        // The dial intent is started only for the positive button; ACTION_DIAL opens the dialer
        // with the number filled in without placing the call.
        findViewById<TextView>(R.id.tv_callphones).setOnClickListener {
            DialogUtils.customDialog(
                    this,
                    "",
                    "呼叫",
                    "取消",
                    "客服电话：" + getString(R.string.kefu),
                    object : DialogUtils.DialogCallback {
                        override fun PositiveButton(which: Int) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                val intent = Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + getString(R.string.kefu))
                                )
                                startActivity(intent)
                            }
                        }
                    },
                    false,
                    true
            )
        }

        findViewById<ImageView>(R.id.iv_eye).setOnClickListener {
            // isHidden true means the text is masked, so this tap reveals it and shows the
            // selected eye icon; the flag then flips for the next tap.
            if (isHidden) {
                //设置EditText文本为可见的
                findViewById<ImageView>(R.id.iv_eye).setImageResource(R.drawable.eyeselecte)
                findViewById<EditText>(R.id.etPassword).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
            } else {
                //设置EditText文本为隐藏的
                findViewById<ImageView>(R.id.iv_eye).setImageResource(R.drawable.eye)
                findViewById<EditText>(R.id.etPassword).transformationMethod =
                        PasswordTransformationMethod.getInstance()
            }
            isHidden = !isHidden;
            findViewById<EditText>(R.id.etPassword).postInvalidate();
            // Moving the selection to text.length keeps the cursor at the end after the
            // transformation method is swapped.
            val text = findViewById<EditText>(R.id.etPassword).text
            if (text is Spannable) {
                val spanText = text as Spannable
                Selection.setSelection(spanText, text.length);
            }
        }
        findViewById<TextView>(R.id.tv_phone_login).setOnClickListener {
            // Phone login and forgot-password open the same screen, told apart only by the Type
            // extra: PhoneLogin or ForGetPWD.
            val intent = Intent(this, VeriCodeActivity::class.java)
            intent.putExtra("Type", "PhoneLogin")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_forgot_pwd).setOnClickListener {
            val intent = Intent(this, VeriCodeActivity::class.java)
            intent.putExtra("Type", "ForGetPWD")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.rb_privacy_xy).setOnClickListener {
            toProtocolPage(1)
        }
        findViewById<TextView>(R.id.rb_privacy_ys).setOnClickListener {
            toProtocolPage(2)
        }
    }

    /**
     * 根据账号密码输入设置登录按钮是否可用
     */
    private fun setModifyButtonEnable() {
        // Enabled only when both trimmed fields are non-empty; for example, user "  " with
        // password "x" leaves the button disabled.
        findViewById<LinearLayout>(R.id.tv_login).setEnabled((!StringUtils.isEmpty(findViewById<EditText>(R.id.etUser).text.toString().trim())) && !StringUtils.isEmpty(findViewById<EditText>(R.id.etPassword).text.toString().trim()));
    }

    /**
     * Validates the CSN and then the account, each failure toasting and dismissing loading; the
     * password is not checked here, since login() does that after the bind check passes. The
     * request carries the account as cash_id, the CSN and a device id.
     */
    private fun checkCSN() {
        if (ObjectUtils.isEmpty(findViewById<EditText>(R.id.etCSN).text.toString().trim())) {
            ToastUtil.showToast("CSN不能为空")
            dismissLoading()
            return
        }
        if (ObjectUtils.isEmpty(findViewById<EditText>(R.id.etUser).text.toString().trim())) {
            ToastUtil.showToast("账号不能为空")
            dismissLoading()
            return
        }
        val postData = ArgPosPayPreCreate()
        postData.cash_id = findViewById<EditText>(R.id.etUser).text.toString().trim()
        postData.CSN = findViewById<EditText>(R.id.etCSN).text.toString().trim()
        postData.device_id = getDeviceId_2()
        OkGoUtils.getInstance()
                .post(this, Gson().toJson(postData), "api.dailypay.user.checkcsnbind", object : OnResponseListener() {
                    override fun onResponse(serverRetData: String?) {
                        //CSN校验通过
                        if (Constant.isLANDI) {
                            var result = Gson().fromJson(serverRetData, ResultCheckCSN::class.java)
                            UserProperties.getInstance().activeCode = result.activationCode
                            UserProperties.getInstance().posBankId = result.bankId;
                        }
                        login()
                    }

                    // A failed bind check ends the flow before login(); the server message is
                    // shown in a dialog on the current top activity.
                    override fun onFail(errMsg: String?) {
                        dismissLoading()
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()

                    }

                })

    }

    private fun login() {
        //校验协议勾选
        if (findViewById<LinearLayout>(R.id.llProtocol).visibility == View.VISIBLE) {
            if (!findViewById<CheckBox>(R.id.cbProtocol).isChecked) {
                ToastUtil.showToast("请阅读并勾选页面协议")
                dismissLoading()
                return
            }
        }

        if (ObjectUtils.isEmpty(findViewById<EditText>(R.id.etUser).text.toString().trim())) {
            ToastUtil.showToast("账号不能为空")
            dismissLoading()
            return
        }
        if (ObjectUtils.isEmpty(findViewById<EditText>(R.id.etPassword).text.toString().trim())) {
            ToastUtil.showToast("请输入密码")
            dismissLoading()
            return
        }

        // Body holds the trimmed username and password, a fixed client value of 1 and AgentId from
        // resources, and goes to a path through postNoGateWay rather than the method name used by
        // checkCSN.
        val map = HashMap<String, String>()
        map["username"] = findViewById<EditText>(R.id.etUser).text.toString().trim()
        map["user_password"] = findViewById<EditText>(R.id.etPassword).text.toString().trim()
        map["client"] = "1"
        val agentId = getString(R.string.agentId)
        map["AgentId"] = agentId

        OkGoUtils.getInstance()
                .postNoGateWay(this, Gson().toJson(map), "/api/user/loginnew", object : OnResponseListener() {
                    override fun onResponse(response: String?) {
                        dismissLoading()
                        try {
                            val userProperties = UserProperties.getInstance()
                            val result = Gson().fromJson(
                                    response,
                                    ResultLogin::class.java
                            )
                            // The CSN is saved only after a successful response, so a failed
                            // attempt keeps the previously stored value.
                            if (Constant.isNEWLAND || Constant.isLANDI) {
                                userProperties.csn = findViewById<EditText>(R.id.etCSN).text.toString().trim()
                            }
                            if (Constant.isLANDI) {
                                // The activation request is sent only when the bank id stored by
                                // checkCSN equals Constant.bankId_Leshua, using the activation
                                // code stored in the same step.
                                if (userProperties.posBankId == Constant.bankId_Leshua) {
                                    //乐刷授权
                                    val synApi = SytFactory.createSytIml(this@LoginActivity)
                                    val posActivateReq = PosActivate.Req()
                                    posActivateReq.authorizeCode = userProperties.activeCode
                                    synApi.sendReq(posActivateReq)
                                }
                            }
                            if (Constant.isPOSMachine) {
                                PrinterUtil.initPrinter(applicationContext)
                            }

                            // Credentials are read again from the fields at response time, trimmed
                            // the same way as in the request body.
                            UserProperties.getInstance().setUserAndPwd(
                                    findViewById<EditText>(R.id.etUser).text.toString().trim(),
                                    findViewById<EditText>(R.id.etPassword).text.toString().trim()
                            )

                            // User info is saved before executeLoginCheck and MainActivity start,
                            // and finish removes this screen from the back stack.
                            UserProperties.getInstance().saveUserInfo(result)
                            CommonUtil.executeLoginCheck(this@LoginActivity, 1)
                            val intent = Intent(this@LoginActivity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            MessageDialog(this@LoginActivity, "提示", "解析Json字符串失败", null).show()
                        }
                    }

                    override fun onFail(errMsg: String?) {
                        dismissLoading()
                        // The message is shown through a string template, so a null message
                        // appears as the text null.
                        ToastUtil.showToast("$errMsg ")
                    }
                })
    }

    /**
     * super is not called, so the back key only opens this confirmation and the screen closes only
     * through its OK button.
     */
    override fun onBackPressed() {
        BaseDialog(
                this, "退出登录", "确定要退出" + getString(R.string.app_name) + "吗？", "确定", "取消",
                object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        this@LoginActivity.finish()
                    }
                }, null
        ).show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy drops OkGo requests tagged with this activity once it
        // is gone.
        OkGo.getInstance().cancelTag(this)
    }

    private val onKeyBoardStatusChangeListener: KeyBoardHelper.OnKeyBoardStatusChangeListener
            = object : KeyBoardHelper.OnKeyBoardStatusChangeListener {

        override fun OnKeyBoardPop(keyBoardHeight: Int) {
            // With bottomHeight 200 and a 150 keyboard the bottom block is hidden; with a 600
            // keyboard topMargin becomes 200 - 600 = -400, lifting the main layout.
            if (bottomHeight > keyBoardHeight) {
                findViewById<RelativeLayout>(R.id.tv_callphone).visibility = View.GONE
            } else {
                val marg = bottomHeight - keyBoardHeight;
                val layoutParams =
                        findViewById<LinearLayout>(R.id.main).layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = marg
                findViewById<LinearLayout>(R.id.main).layoutParams = layoutParams
            }
        }

        override fun OnKeyBoardClose(oldKeyBoardHeight: Int) {
            // Undoes either branch of OnKeyBoardPop, showing the bottom block again and resetting
            // the margin to 0 only when it changed.
            if (findViewById<RelativeLayout>(R.id.tv_callphone).visibility != View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.tv_callphone).visibility = View.VISIBLE
            }
            val layoutParams =
                    findViewById<LinearLayout>(R.id.main).layoutParams as ViewGroup.MarginLayoutParams
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = 0;
                findViewById<LinearLayout>(R.id.main).layoutParams = layoutParams
            }
        }
    }

    //跳转协议页
    private fun toProtocolPage(type: Number) {
        val intent = Intent(this, BaseWeb0Activity::class.java)
        // Type 1 opens the user agreement from tips_xy; any other value opens the privacy policy
        // from tips_ys.
        if (type == 1) {
            intent.putExtra("url", getString(R.string.tips_xy))
            intent.putExtra("title", "用户协议")
        } else {
            intent.putExtra("url", getString(R.string.tips_ys))
            intent.putExtra("title", "隐私政策")
        }
        startActivity(intent)
    }
}

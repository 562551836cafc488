/*
 * Settings screen for payment voice broadcasts and push messages. It has navigation rows to guide
 * screens, a push alias registration, a test push request and three switches. Each switch takes
 * its start state from UserProperties or PreferenceUtil in initView, and its click handler writes
 * the new checked state back. The resident switch also starts or stops the background services.
 */
package com.alvavo.dailypay.act.personal

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.helper.TagAliasOperatorHelper
import com.alvavo.dailypay.common.service.BackgroundService
import com.alvavo.dailypay.common.service.DaemonService
import com.alvavo.dailypay.utils.AppUtil
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PreferenceUtil
import com.alvavo.dailypay.utils.ToastUtil
import java.util.HashMap

class PlayKitActivity : BaseActivity() {

    /**
     * The singleton is cached once and used by the sound reminder switch.
     */
    private var userProperties: UserProperties = UserProperties.getInstance()

    override fun initView() {
        setContentView(this, R.layout.activity_playkit, null)
        setHeaderTitleText("播报锦囊");

        //渠道不为空时隐藏
        if (!AppUtil.getChannel(this).isNullOrEmpty()) {
            val rlGzh = findViewById<RelativeLayout>(R.id.rl_gzh)
            rlGzh.visibility = View.GONE
        }

        val rlGzh = findViewById<RelativeLayout>(R.id.rl_gzh)
        // The listener is attached even when the row is hidden; a GONE view receives no taps.
        rlGzh.setOnClickListener {
            val intent = Intent(this, GzhGuideActivity::class.java)
            startActivity(intent)
        }

        // The voice permission row is made visible only for cashType "6" or "3"; otherwise it
        // keeps its layout visibility, while its listener below is always set.
        if (UserProperties.getInstance().cashType == "6" || UserProperties.getInstance().cashType == "3") {
            val rlgzh = findViewById<RelativeLayout>(R.id.rl_void_permission)
            rlgzh.visibility = View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.rl_void_permission).setOnClickListener {
            val intent = Intent(this, VoicePermissionActicity::class.java)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.rl_optimize).setOnClickListener {
            val intent = Intent(this, OptimizeSettingActicity::class.java)
            startActivity(intent)

        }

        //推送设置，修改别名，便于推送
        findViewById<RelativeLayout>(R.id.rl_push_set).setOnClickListener {
            // Loading is shown and dismissed within the same click, once handleAction returns.
            showLoading()
            var tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET
            // The shared static counter is bumped before use, so each action is sent with a new
            // sequence number.
            TagAliasOperatorHelper.sequence++
            tagAliasBean.alias = UserProperties.getInstance().cashId
            tagAliasBean.isAliasAction = true
            TagAliasOperatorHelper.instance.handleAction(applicationContext, TagAliasOperatorHelper.sequence, tagAliasBean)
            dismissLoading()
            ToastUtil.showToast("已处理，请点击【测试推送】体验")
        }

        //发送测试推送
        findViewById<RelativeLayout>(R.id.rl_push_test).setOnClickListener {
            showLoading()
            var mMap = HashMap<String, String>()
            mMap["login_cash_id"] = UserProperties.getInstance().cashId
            // The body is {"login_cash_id": cashId}. Both callbacks dismiss the loading indicator.
            OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(mMap),
                "/api/cashiers/SendTestJPushMsg", object : OnResponseListener() {
                    override fun onResponse(serverRetData: String) {
                        ToastUtil.showToast("已发送测试消息，请检查")
                        dismissLoading()
                    }

                    override fun onFail(errMsg: String) {
                        ToastUtil.showToast("发送失败：$errMsg")
                        dismissLoading()
                    }
                })
        }
        val switch_personal_soundremind = findViewById<Switch>(R.id.switch_personal_soundremind)
        switch_personal_soundremind.isChecked = userProperties.isSoundRemindOpen
        findViewById<Switch>(R.id.switch_personal_soundremind).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A Switch toggles its checked state before calling the click listener, so
                // isChecked here is already the new value.
                val temp = findViewById<Switch>(R.id.switch_personal_soundremind)
                if (temp.isChecked) {
                    userProperties.isSoundRemindOpen = true
                    ToastUtil.showToast("开启语音提醒")
                } else {
                    userProperties.isSoundRemindOpen = false
                    ToastUtil.showToast("关闭语音提醒")
                }
            }
        })

        //开启后台语音常驻
        var isPermanent = PreferenceUtil.getIsPermanent(this)
        val sb = findViewById<Switch>(R.id.switch_permanment)
        sb.isChecked = isPermanent
        findViewById<Switch>(R.id.switch_permanment).setOnClickListener {
            val temp = findViewById<Switch>(R.id.switch_permanment)
            // The new state is persisted before the services are started or stopped.
            PreferenceUtil.setIsPermanent(this, temp.isChecked);

            val bgIntent = Intent(applicationContext, BackgroundService::class.java)
            val dgIntent = Intent(applicationContext, DaemonService::class.java)
            val temp2 = findViewById<Switch>(R.id.switch_permanment)
            if (temp2.isChecked) {
                ToastUtil.showToast("开启应用后台常驻")
                // From Android O on, startForegroundService is needed to start a service from the
                // background. The service must then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(bgIntent)
                } else {
                    startService(bgIntent)
                }
            } else {
                ToastUtil.showToast("关闭应用后台常驻")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Both services are stopped on every API level. Stopping a service that isn't
                    // running has no effect.
                    stopService(bgIntent)
                    stopService(dgIntent)
                } else {
                    stopService(bgIntent)
                    stopService(dgIntent)

                }
            }
        }

        //开启异常推送播报
        var strangePush = PreferenceUtil.getPushStrange(this)
        val strSb = findViewById<Switch>(R.id.switch_strange)
        strSb.isChecked = strangePush
        findViewById<Switch>(R.id.switch_strange).setOnClickListener {
            val temp = findViewById<Switch>(R.id.switch_strange)
            // The flag is only persisted here. Enabling it shows a restart hint, and turning it
            // off shows no toast.
            PreferenceUtil.setPushStrange(this, temp.isChecked);

            if (findViewById<Switch>(R.id.switch_strange).isChecked) {
                ToastUtil.showToast("应用重启后生效")
            }
        }
    }
}

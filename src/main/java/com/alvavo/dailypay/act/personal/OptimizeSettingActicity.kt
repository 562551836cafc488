/*
 * Gathers shortcuts to the system and vendor settings that affect whether the app keeps running
 * and notifying in the background. Each radio button only launches a settings screen through a
 * helper and holds no state of its own. onResume re-reads the notification and
 * battery-optimisation state every time the user returns, so the buttons reflect whatever was
 * changed in settings.
 */
package com.alvavo.dailypay.act.personal

import android.content.Context
import android.os.PowerManager
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.blankj.utilcode.util.PermissionUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.utils.AppUtil
import com.alvavo.dailypay.utils.MobileInfoUtils
import com.alvavo.dailypay.utils.NotifyUtil

class OptimizeSettingActicity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_optimize_setting, null)
        super.setHeaderTitleText("优化设置")
        // The app name comes from string resources, so the label follows the localised name.
        findViewById<TextView>(R.id.tvAllowSelfStart).text = "允许“${getString(R.string.app_name)}”自启动"
        findViewById<RadioButton>(R.id.rl_battery_setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtil.ignoreBatteryOptimization(this@OptimizeSettingActicity)
            }

        })
        findViewById<RadioButton>(R.id.rl_keepalive).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobileInfoUtils.enterWhiteListSetting(this@OptimizeSettingActicity)
            }

        })
        findViewById<RadioButton>(R.id.rl_powersetting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobileInfoUtils.closeSetting(this@OptimizeSettingActicity)
            }

        })
        findViewById<RadioButton>(R.id.rl_power_saving).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                NotifyUtil.gotoSet(this@OptimizeSettingActicity);
            }

        })
        findViewById<TextView>(R.id.tv_sys_setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the system details page for this app, where its permissions and other
                // per-app settings can be changed.
                PermissionUtils.launchAppDetailsSettings();
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // A button stays checked and clickable only while its setting still needs attention. Once
        // notifications are enabled, or the app is exempt from battery optimisations, the matching
        // button is unchecked and disabled.
        val notificationEnabled = NotifyUtil.isNotificationEnabled(this)
        findViewById<RadioButton>(R.id.rl_power_saving).setChecked(!notificationEnabled)
        findViewById<RadioButton>(R.id.rl_power_saving).setEnabled(!notificationEnabled)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        val isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName())
        findViewById<RadioButton>(R.id.rl_battery_setting).setChecked(!isIgnoring)
        findViewById<RadioButton>(R.id.rl_battery_setting).setEnabled(!isIgnoring)
    }

}

/*
 * Helpers for app identity and system settings. They check whether the running package name
 * differs from the main one, read the channel from manifest meta-data, and open the
 * battery-optimisation or app-details settings screens. The settings helpers only start an
 * activity, so any outcome reaches the calling activity later.
 */
package com.alvavo.dailypay.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import com.blankj.utilcode.util.AppUtils

object AppUtil {
    fun getIsOEM(context: Context): Boolean {
        // Starts as true, so a failure reading the package name is treated as a different package.
        var isOEM = true
        try {
            isOEM = AppUtils.getAppPackageName()!="com.alvavo.dailypay"
        } catch (e: Exception) {
        }
        return isOEM
    }
    fun getChannel(context:Context):String?{
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // The channel "dailypay" maps to null, so callers get null for that channel and also
            // when package lookup fails. The comparison is case-sensitive.
            if(applicationInfo
                            .metaData.getString("UMENG_CHANNEL").equals("dailypay", ignoreCase = false)
            ){
                return null
            }else{
              return  applicationInfo
                        .metaData.getString("UMENG_CHANNEL")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
    /**请求将当前APP加入电池优化白名单 */
    fun ignoreBatteryOptimization(activity: Activity) {
        // isIgnoringBatteryOptimizations and the request intent exist only from API 23, hence this
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            val hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.packageName)
            //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
            if (!hasIgnored) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + activity.packageName)
                activity.startActivity(intent)
            } else {
                ToastUtil.showToast("已开启")
            }
        } else {
            ToastUtil.showToast("当前安卓设备版本较低，无需设置")
        }
    }
    fun enterSettingActivity(requestCode:Int,activity: Activity) {
        val i = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.baseContext.packageName, null)
        )
        // Starting the intent only when it resolves avoids ActivityNotFoundException. When nothing
        // resolves, nothing happens and no result arrives for requestCode.
        if (activity.baseContext.packageManager.resolveActivity(i, 0) != null) {
            activity.startActivityForResult(i, requestCode)
        }
    }
}

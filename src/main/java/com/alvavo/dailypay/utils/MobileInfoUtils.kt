/*
 * Opens the phone maker's auto-start or battery settings page for this app. Each map lists
 * component names per lowercased manufacturer. open tries that maker's pages in order and stops at
 * the first one that starts. If none starts, or the maker is not listed, it falls back to the
 * system app details page.
 */
package com.alvavo.dailypay.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.util.Locale

/**
 * 各厂商的自启动、省电设置页
 */
object MobileInfoUtils {

    // 厂商 -> 自启动管理页（包名/类名），按顺序取第一个存在的
    private val whiteListPages = mapOf(
        "huawei" to listOf("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager/.optimize.process.ProtectActivity"),
        "honor" to listOf("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"),
        "xiaomi" to listOf("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "oppo" to listOf("com.coloros.safecenter/.permission.startup.StartupAppListActivity",
            "com.coloros.safecenter/.startupapp.StartupAppListActivity"),
        "vivo" to listOf("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity",
            "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity"),
        "meizu" to listOf("com.meizu.safe/.permission.SmartBGActivity"),
        "samsung" to listOf("com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity")
    )

    // 厂商 -> 电池/省电管理页
    private val powerPages = mapOf(
        "huawei" to listOf("com.huawei.systemmanager/.power.ui.HwPowerManagerActivity"),
        "honor" to listOf("com.huawei.systemmanager/.power.ui.HwPowerManagerActivity"),
        "xiaomi" to listOf("com.miui.powerkeeper/.ui.HiddenAppsConfigActivity"),
        "oppo" to listOf("com.coloros.oppoguardelf/com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"),
        "vivo" to listOf("com.iqoo.powersaving/.PowerSavingManagerActivity"),
        "meizu" to listOf("com.meizu.safe/.powerui.PowerAppPermissionActivity"),
        "samsung" to listOf("com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity")
    )

    /** 打开本机厂商的自启动设置页，未知机型打开应用详情页 */
    fun enterWhiteListSetting(context: Context) {
        open(context, whiteListPages)
    }

    /** 打开本机厂商的省电/电池设置页，未知机型打开应用详情页 */
    fun closeSetting(context: Context) {
        open(context, powerPages)
    }

    private fun open(context: Context, pages: Map<String, List<String>>) {
        // Locale.ROOT keeps the lowercasing free of locale rules, so a value such as "HUAWEI"
        // matches the key "huawei" on any device language.
        val maker = Build.MANUFACTURER.lowercase(Locale.ROOT)
        // An unlisted maker gives an empty list, so the loop is skipped and the fallback page
        // opens.
        for (page in pages[maker].orEmpty()) {
            val intent = Intent()
            // The "package/.Class" form puts the package in front of a class name that starts with
            // a dot.
            intent.component = ComponentName.unflattenFromString(page)
            intent.putExtra("package_name", context.packageName)
            // A page missing on this ROM version, or not open to other apps, throws; try the next.
            try {
                context.startActivity(intent)
                return
            } catch (e: Exception) {
            }
        }
        // The fallback runs outside any try, so if it cannot start, the exception reaches the
        // caller.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }
}

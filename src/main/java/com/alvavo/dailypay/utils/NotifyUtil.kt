/*
 * Checks whether this app may post notifications and opens the settings page where the user can
 * turn them on.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * 通知权限
 */
object NotifyUtil {

    /** 本应用的通知是否打开 */
    fun isNotificationEnabled(context: Context): Boolean {
        // This is the app-wide switch; it does not report per-channel settings.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /** 打开本应用的通知设置页；8.0以下打开应用详情页 */
    fun gotoSet(context: Context) {
        val intent: Intent
        // The notification settings action and its package extra exist from API 26; older releases
        // get the app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }
}

package com.alvavo.dailypay.common.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity

/**
 * 守护服务: a second foreground service, started by BackgroundService, so the process keeps a
 * foreground service while the app is set to stay resident. From API 26 it is started with
 * startForegroundService, so it calls startForeground on every start.
 */
class DaemonService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("background1111", "daemon onStartCommand")
        // Same channel as BackgroundService; creating an existing channel again keeps its settings.
        val channelId = "com.alvavo.dailypay"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "bg_service", NotificationManager.IMPORTANCE_NONE)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("应用常驻中")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .build()
        // Its own id, so stopping this service does not take BackgroundService's notification (1).
        startForeground(2, notification)
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}

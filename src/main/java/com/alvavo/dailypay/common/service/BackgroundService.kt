/*
 * Keeps the app running as a foreground service. On creation it starts a repeating log timer,
 * launches DaemonService, and brings MainActivity up when the top task belongs to another package.
 * Each start command posts an ongoing notification and calls startForeground, and START_STICKY
 * asks the system to recreate the service after it is killed. On destroy the service starts itself
 * again when the device is a POS machine or the permanent preference is set, and the timer is
 * stopped either way.
 */
package com.alvavo.dailypay.common.service

import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.utils.PreferenceUtil

import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.timerTask

class BackgroundService : Service() {
    /**
     * timer and task are set together in startTimer and cleared together in stopTimer, so a null
     * timer means no schedule is running.
     */
    private var timer: Timer? = null
    private var task: TimerTask? = null
    /**
     * Reassigned on every onStartCommand, so it holds only the last notification built.
     */
    private lateinit var notification: Notification
    override fun onCreate() {
        super.onCreate()
        Log.i("background1111", "create")
        startTimer()
        // From Android O a background app may not start a service with plain startService, so the
        // foreground-start variant is used there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(applicationContext, DaemonService::class.java))
        }else{
            startService(Intent(applicationContext, DaemonService::class.java))
        }

        //启动自身
        if(!isForeground()){
            Log.i("background1111","activity not running")

            // The context here is a Service, not an Activity, so FLAG_ACTIVITY_NEW_TASK is
            // required for startActivity.
            val mainIntent = Intent(this, MainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mainIntent)
        }else{
            Log.i("background1111","activity running")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        var channelId = ""
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel must exist before the notification is posted. The
            // returned id is the first argument, so the builder gets "com.alvavo.dailypay". Below
            // O the platform ignores the id.
            channelId = createNotificationChannel("com.alvavo.dailypay", "bg_service")
        }else{
            channelId = "bg_service"
        }
        Log.i("background1111","onStartCommand")
        val pendingIntent: PendingIntent
        pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(R.string.app_name).toString())
            .setContentText("应用常驻中")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setWhen(System.currentTimeMillis())
            .setOngoing(true)
            .setTicker("应用常驻")
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
            .setAutoCancel(false)
            .build()

        // Always uses notification id 1, so repeated start commands replace the same notification
        // instead of adding another.
        startForeground(1, notification)
        return Service.START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("background1111", "desctroy")
        // Restarts only when either flag is true. Both branches stop this instance's timer, and a
        // recreated instance builds its own timer in onCreate.
        if(Constant.isPOSMachine || PreferenceUtil.getIsPermanent(applicationContext)){
            startService(Intent(applicationContext,BackgroundService::class.java))
            stopTimer()
        }else{
            stopTimer()
        }
    }
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @TargetApi(26)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service: NotificationManager? = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (service != null) {
            service.createNotificationChannel(channel)
        }
        return channelId
    }

    /**
     * Reads only the top task (limit 1). Returns true just when that task's top activity belongs
     * to this app's package; a null or empty list gives false.
     */
    private fun isForeground() : Boolean{
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val task = activityManager.getRunningTasks(1)
        if(task!=null && task.size>0){
            val find = task!![0].topActivity
            if (find != null && find.getPackageName().equals(packageName)) {
                return true
            }
        }
        return false
    }

    private fun startTimer(){
        if(timer == null){
            timer = Timer()
            task = timerTask {
                Log.i("background1111", "timer "+System.currentTimeMillis())
            }
            // The first log comes after 1000 ms, then every 5*60*1000 = 300000 ms (five minutes).
            // The null check above keeps repeated calls from scheduling a second timer.
            timer!!.schedule(task!!, 1000, 5*60*1000)
        }
    }

    private fun stopTimer(){
        if(timer != null){
            task!!.cancel()
            timer!!.cancel()
            task = null
            timer = null
        }
    }

}

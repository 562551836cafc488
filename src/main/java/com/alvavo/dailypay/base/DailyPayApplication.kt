package com.alvavo.dailypay.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.lzy.okgo.OkGo

/**
 * The application. Sets up what the screens before MainActivity.initSdk already use: the blankj
 * utils (SPUtils/DeviceUtils/PhoneUtils/NetworkUtils) and OkGo (AppstartActivity sends requests).
 */
class DailyPayApplication : Application() {

    companion object {
        // Application context, for code without an Activity (ToastUtil).
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        Utils.init(this)
        OkGo.getInstance().init(this)
    }
}

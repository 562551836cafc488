/*
 * Warms up the Tencent X5 web engine off the main thread when the service is started with an
 * intent. initX5 registers download logging, preinitializes the engine if it is not ready yet, and
 * then initializes the X5 environment. Both steps report to the shared callback, and if X5 did not
 * load and no download is running, the callback resets QbSdk and starts a fresh core download.
 */
package com.alvavo.dailypay.common.service

import android.app.IntentService
import android.content.Intent
import android.util.Log

import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.tencent.smtt.sdk.TbsListener

/**
 *  后台加载X5内核
 */
class X5CorePreloadService : IntentService("x5corepreloadservice") {

    override fun onHandleIntent(intent: Intent?) {
        initX5()
    }


    /**
     *  监听 X5内核加载
     */
    private val cb = object : QbSdk.PreInitCallback {
        // A false isX5 means the system WebView is in use.
        override fun onViewInitFinished(isX5: Boolean) {
            //x5内核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
            Log.i("x5core", "onViewInitFinished $isX5")

            // Checking isDownloading stops a second download from starting when the callback fires
            // while one is already running.
            if (!isX5 && !TbsDownloader.isDownloading()) {
                Log.i("x5core", "startDownload")
                // Resetting before the download clears the failed core state so the new download
                // can install.
                QbSdk.reset(applicationContext);
                TbsDownloader.startDownload(applicationContext);
            }
        }

        override fun onCoreInitFinished() {
            Log.i("x5core", "onCoreInitFinished")
        }

    }

    private fun initX5() {
        // This allows core downloads on mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadProgress(progress: Int) {
                Log.i("x5core", "onDownloadProgress$progress")
            }

            override fun onInstallFinish(code: Int) {
                Log.i("x5core", "onInstallFinish$code")
            }

            override fun onDownloadFinish(code: Int) {
                Log.i("x5core", "onDownloadFinish$code")
            }

        })

        /* 这里只是预加载，如果需要，请在需要 使用 X5内核的地方调用以下代码   */

        // 只要没有初始化 直接做预加载即可

        if (!QbSdk.isTbsCoreInited())
            // Preinitialization is skipped once the core is initialized; the initX5Environment
            // call below runs either way and uses the same callback.
            QbSdk.preInit(applicationContext, cb)

        //准备好用的时候，直接初始化跑去
        QbSdk.initX5Environment(applicationContext, cb)

    }
}

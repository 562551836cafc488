/*
 * Lets a WebView-hosted face check record video with the system camera and return the clip to the
 * page. The WebView's chrome client passes a file-chooser request to one of the record methods.
 * That method keeps the page's callback and starts the camera for result. The host activity's
 * onActivityResult then hands the result to receiveH5FaceVerifyResult, which answers the page and
 * clears the stored callback. The single shared instance holds the pending callback between these
 * calls.
 */
package com.alvavo.dailypay.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

/**
 * H5刷脸：网页要录视频时交给系统相机（前置摄像头），录好的视频回传给网页
 */
class WBH5FaceVerifySDK private constructor() {
    /**
     * Pending callback from the pre-API-21 chooser; it is set only while a recording is in
     * progress.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser; when it is set, it takes precedence over
     * uploadMessage.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** 刷脸页需要的 WebView 设置 */
    fun setWebViewSettings(webView: WebView, context: Context) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // 页面内的摄像头预览/视频不需要手势就能播放
        settings.mediaPlaybackRequiresUserGesture = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    /** 选文件请求是否是刷脸录视频（accept 含 video） */
    fun isTencentH5FaceVerify(webView: WebView?, fileChooserParams: WebChromeClient.FileChooserParams?, acceptType: String?): Boolean {
        // An explicit acceptType decides on its own, and the chooser params are then ignored.
        if (acceptType != null) return acceptType.contains("video")
        val types = fileChooserParams?.acceptTypes ?: return false
        return types.any { it.contains("video") }
    }

    /** 申请摄像头的网页是否是刷脸服务的页面 */
    fun isTencentH5FaceVerify(origin: String): Boolean {
        val host = Uri.parse(origin).host ?: return false
        // A host counts when it equals an entry or ends with a dot plus that entry, so subdomains
        // match but a host that only shares the final letters does not.
        return FACE_HOSTS.any { host == it || host.endsWith(".$it") }
    }

    /** 5.0以下：openFileChooser 的录视频请求 */
    fun recordVideoForApiBelow21(uploadMsg: ValueCallback<Uri>, acceptType: String, activity: Activity): Boolean {
        if (!acceptType.contains("video")) return false
        // The callback is stored before the camera starts, so the later result, or the failure
        // path in startRecord, can answer it.
        uploadMessage = uploadMsg
        return startRecord(activity)
    }

    /** 5.0及以上：onShowFileChooser 的录视频请求 */
    fun recordVideoForApi21(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, activity: Activity, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        // Requests that accept no video return false and leave the callback untouched for the
        // caller to handle.
        if (!isTencentH5FaceVerify(webView, fileChooserParams, null)) return false
        this.filePathCallback = filePathCallback
        return startRecord(activity)
    }

    /** 录像返回（requestCode 17）：把视频 Uri 交给网页，取消时交 null；已处理返回 true */
    fun receiveH5FaceVerifyResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != VIDEO_REQUEST) return false
        // Any result other than RESULT_OK, or OK without data, is sent to the page as null.
        val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
        if (filePathCallback != null) {
            // The array form expects null, not an empty array, for a cancelled choice.
            filePathCallback!!.onReceiveValue(if (uri == null) null else arrayOf(uri))
        } else {
            uploadMessage?.onReceiveValue(uri)
        }
        // Both callbacks are cleared, so a later result is not sent to a callback that has already
        // been answered.
        filePathCallback = null
        uploadMessage = null
        return true
    }

    /**
     * Both record methods end here, after storing their callback.
     */
    private fun startRecord(activity: Activity): Boolean {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // 前置摄像头（多数相机应用认这个 extra）
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        try {
            activity.startActivityForResult(intent, VIDEO_REQUEST)
            return true
        } catch (e: ActivityNotFoundException) {
            // 没有相机应用：当作取消交回网页，网页才能再次发起
            receiveH5FaceVerifyResult(VIDEO_REQUEST, Activity.RESULT_CANCELED, null)
            return false
        }
    }

    companion object {
        // BaseWebOriginActivity.onActivityResult matches this code
        const val VIDEO_REQUEST = 17
        private val FACE_HOSTS = arrayOf("kyc.qcloud.com")
        /**
         * Created eagerly with the companion, so every getInstance call shares the same pending
         * callbacks.
         */
        private val instance = WBH5FaceVerifySDK()

        fun getInstance(): WBH5FaceVerifySDK {
            return instance
        }
    }
}

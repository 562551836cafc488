/*
 * Shows a web page in a WebView, loaded from the intent's "url" extra, with a header that starts
 * from the "title" extra and then follows each page title the WebView reports. The WebViewClient
 * keeps http and https navigation inside the view and sends .apk links and other schemes to
 * outside apps through ACTION_VIEW. Page file-input requests take one of two paths. When
 * WBH5FaceVerifySDK accepts the request, the callback is stored, camera and microphone permissions
 * are checked, and the callback is handed to the SDK for video recording. Otherwise take() opens a
 * camera/gallery chooser, and onActivityResult answers the stored callback. Page camera requests
 * wait in `request` until runtime camera permission is granted, and the companion helpers turn
 * content and document Uris into file paths.
 */
package com.alvavo.dailypay.base

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alvavo.dailypay.R
import com.alvavo.dailypay.utils.AppUtil
import com.alvavo.dailypay.utils.WBH5FaceVerifySDK

import kotlinx.android.synthetic.main.activity_baseweb0.*
import kotlinx.android.synthetic.main.activity_base_title.ivBack

import java.io.File

/**
 * All mutable fields below are set by WebChromeClient callbacks and read later by permission and
 * activity-result callbacks, so each pending flow lives in fields rather than in call arguments.
 */
class BaseWebOriginActivity : BaseActivity() {

    internal val TAG = "BaseWebFaceActivity"
    /**
     * Single-Uri callback for the face-verification branch of openFileChooser. It is lateinit, so
     * it must be assigned there before enterOldModeFaceVerify(true) reads it.
     */
    internal lateinit var uploadMsg: ValueCallback<Uri>
    /**
     * Pending single-Uri callback for the ordinary chooser. onActivityResult answers it once and
     * then nulls it, so a later result cannot be delivered to it again.
     */
    internal var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending multi-Uri callback for the ordinary chooser. It is answered and cleared by
     * onActivityResultAboveL.
     */
    internal var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * Array callback and chooser parameters for the face-verification branch of onShowFileChooser.
     * enterOldModeFaceVerify(false) reads them after permissions are granted.
     */
    internal lateinit var filePathCallback: ValueCallback<Array<Uri>>
    /**
     * Page permission request parked until runtime camera permission exists. enterTrtcFaceVerify
     * then grants its resources.
     */
    internal var request: PermissionRequest? = null

    /**
     * Request codes used both for runtime permission prompts and as activity-result codes. Both
     * onRequestPermissionsResult and onActivityResult branch on them.
     */
    private val PERMISSION_QUEST_TRTC_CAMERA_VERIFY = 12
    private val PERMISSION_QUEST_CAMERA_RECORD_VERIFY = 11

    internal lateinit var webViewCache: WebView
    internal lateinit var acceptType: String
    internal lateinit var fileChooserParams: WebChromeClient.FileChooserParams
    /**
     * File Uri that take() gives the camera apps as EXTRA_OUTPUT. It is returned to the page when
     * a result is RESULT_OK but carries no data Uri, which is how a camera shot comes back.
     */
    private var imageUri: Uri? = null

    /**
     * Builds the screen, asks for permissions, configures the WebView and its clients, then loads
     * the URL. The back arrow and the hardware back key both walk page history before they close
     * the activity.
     */
    override fun initView() {
        setContentView(this, R.layout.activity_baseweb0, null)
        setTitlebackground(R.drawable.left_arrow)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (webview0.canGoBack()) {
                    webview0.goBack()
                } else {
                    finish()
                }
            }
        })

        // mTitle is shown only until onReceivedTitle replaces it with the page's own title.
        var mUrl = intent.getStringExtra("url")
        var mTitle = intent.getStringExtra("title")

        // Asks for camera and storage together if either is missing. The answer arrives with
        // request code 1, which matches neither branch of onRequestPermissionsResult, so only the
        // resulting grant state matters to later checks.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) !== PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) !== PackageManager.PERMISSION_GRANTED
        ) { //若没有权限，申请摄像机权限和SD卡权限
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                MY_PERMISSIONS_REQUEST_CALL_PHONE
            )
        }
        setHeaderTitleText(mTitle)
        Log.i("test", "mUrl = " + mUrl)

        val webSet = webview0!!.settings
        //禁止文件读取
        webSet.setAllowFileAccess(false)
        webSet.setAllowFileAccessFromFileURLs(false)
        webSet.setAllowUniversalAccessFromFileURLs(false)
        //阻止网络图片
        webSet.setBlockNetworkImage(false)
        //支持地理定位
        webSet.setGeolocationEnabled(true)
        //支持通过JS打开新窗口
        webSet.setJavaScriptCanOpenWindowsAutomatically(true)
        //启用JS
        webSet.setJavaScriptEnabled(true)
        //不支持缩放
        webSet.setSupportZoom(false)
        webSet.setBuiltInZoomControls(true)
        //自适应屏幕
        webSet.setUseWideViewPort(true)
        webSet.setLoadWithOverviewMode(true)
        //缓存
        webSet.setAppCacheEnabled(true)
        //支持LocalStorage
        webSet.setDomStorageEnabled(true)
        //滚动条样式
        webview0!!.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webview0!!.requestFocus()


        // Routes each navigation the page starts and drives the loading indicator.
        webview0!!.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.endsWith(".apk")) {
                    var intent = Intent()
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        // No activity can open the URL, so false hands it back to the WebView to
                        // load itself.
                        return false
                    }

                } else if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    var intent = Intent()
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        return false
                    }

                } else {

                    // Plain http or https links load in this same view rather than in a browser.
                    view.loadUrl(url)
                }


                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // showLoading on page start and dismissLoading on page finish pair up once per
                // page load.
                dismissLoading()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }
        }


        webview0.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(webview: WebView, title: String) {
                super.onReceivedTitle(webview, title)


                // Posts the header update to the UI thread, the thread on which views must be
                // touched.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        setHeaderTitleText(title)
                    }
                })


            }

            // Single-Uri file request. An accepted face-verification request stores the callback
            // and accept type, then runs the permission check with belowApi21 = true. Any other
            // request stores the callback and opens the image chooser.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                Log.d(TAG, "openFileChooser-------")
                if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(null, null, acceptType)) {
                    this@BaseWebOriginActivity.uploadMsg = uploadMsg
                    this@BaseWebOriginActivity.acceptType = acceptType
                    requestCameraAndSomePermissions(true)
                } else {
                    this@BaseWebOriginActivity.mUploadMessage = uploadMsg
                    take()
                }
            }

            // Array-Uri file request, split like openFileChooser. Both branches return true, which
            // obliges this activity to call filePathCallback.onReceiveValue later; the chooser
            // results or the SDK do so.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                if (WBH5FaceVerifySDK.getInstance()
                        .isTencentH5FaceVerify(webView, fileChooserParams, null)
                ) {
                    this@BaseWebOriginActivity.webViewCache = webView
                    this@BaseWebOriginActivity.filePathCallback = filePathCallback
                    this@BaseWebOriginActivity.fileChooserParams = fileChooserParams
                    requestCameraAndSomePermissions(false)
                    return true
                } else {
                    this@BaseWebOriginActivity.mUploadCallbackAboveL = filePathCallback
                    take()
                    return true
                }
            }

            override
            // Only requests whose origin WBH5FaceVerifySDK accepts are kept and passed to the
            // camera check. Requests with a null or unaccepted origin are neither granted nor
            // denied here.
            fun onPermissionRequest(request: PermissionRequest?) {
                request?.apply {
                    if (origin != null) {
                        val origin = origin.toString()
                        if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(origin)) {
                            this@BaseWebOriginActivity.request = request
                            requestCameraPermission()
                        }
                    }
                }
            }

        }
        )


        // The back key steps through page history while there is any. Returning false otherwise
        // lets the key reach onBackPressed, which finishes the activity.
        webview0!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webview0.canGoBack()) {
                        webview0.goBack()
                        return true
                    }
                }
                return false
            }
        })

        // Runs after the settings above, so where it sets the same options its values are the ones
        // in effect.
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(webview0!!, applicationContext)
        // The activity needs a "url" extra; without one, the !! throws before anything loads.
        webview0!!.loadUrl(mUrl!!)
    }

    /**
     * Routes results by request code. FILECHOOSER_RESULTCODE results go to the pending ordinary
     * callback, VIDEO_REQUEST results go to the SDK, and the two permission codes re-run their
     * permission checks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (requestCode == FILECHOOSER_RESULTCODE) {

            // No callback is waiting, for example after it was already answered, so the result is
            // dropped.
            if (this.mUploadMessage == null && mUploadCallbackAboveL == null) return
            // A cancelled result or missing data gives null here.
            var result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data!!.data
            if (mUploadCallbackAboveL != null) {

                // The array callback takes precedence when both kinds are pending.
                onActivityResultAboveL(requestCode, resultCode, data)

            } else if (null != mUploadMessage) {
                if (result != null) {
                    val path = getPath(applicationContext, result)
                    // A picked content Uri becomes a file Uri when getPath can resolve a
                    // filesystem path. Otherwise the original Uri is passed on.
                    val uri = if (path != null) Uri.fromFile(File(path)) else result
                    mUploadMessage!!.onReceiveValue(uri)
                } else {
                    // No data Uri with RESULT_OK means the camera wrote to imageUri. A cancel
                    // answers null, so the page's input is released either way.
                    mUploadMessage!!.onReceiveValue(if (resultCode == Activity.RESULT_OK) imageUri else null)
                }
                mUploadMessage = null
            }


        } else if (requestCode == WBH5FaceVerifySDK.VIDEO_REQUEST) {
            Log.d(TAG, "onActivityResult recordVideo")
            // Passes the recording result to the SDK, which handles the face-verification
            // callback.
            if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
                return
            }
        } else if (requestCode == PERMISSION_QUEST_TRTC_CAMERA_VERIFY) {
            Log.d(TAG, "onActivityResult camera")
            requestCameraPermission()
        } else if (requestCode == PERMISSION_QUEST_CAMERA_RECORD_VERIFY) {
            Log.d(TAG, "onActivityResult cameraAndSome")
            requestCameraAndSomePermissions(false)
        }
    }

    /**
     * Builds the Uri array for the multi-Uri callback and always answers and clears it once the
     * request code matches.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {

        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return
        }

        var results: Array<Uri>? = null

        // Check that the response is a good one
        if (resultCode === Activity.RESULT_OK) {
            // RESULT_OK with no intent is the camera case, so the answer is the preset imageUri.
            if (intent == null) {
                // If there is not data, then we may have taken a photo
                results = arrayOf(imageUri) as Array<Uri>
            } else {
                val dataString = intent.getDataString()
                val clipData = intent.clipData
                // A multi-select result fills one slot per clip item. Two picked images give an
                // array of two Uris.
                if (clipData != null) {
                    results = arrayOfNulls<Uri>(clipData.itemCount) as Array<Uri>
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        results[i] = item.uri
                    }
                }
                // A data string replaces any clip-data array with a single-element array, so it
                // wins when both are present.
                if (dataString != null)
                    results = arrayOf(Uri.parse(dataString))
            }
        }

        if (results != null) {
            mUploadCallbackAboveL!!.onReceiveValue(results)
            mUploadCallbackAboveL = null
        } else {

            // RESULT_OK with an intent that carried neither clip data nor a data string falls back
            // to imageUri. Any other result code answers null.
            results = if (resultCode == Activity.RESULT_OK) arrayOf(imageUri) as Array<Uri> else null
            mUploadCallbackAboveL!!.onReceiveValue(results)
            mUploadCallbackAboveL = null
        }

        return
    }


    /**
     * Prepares a camera target file and opens a chooser that merges every camera app with a
     * gallery picker. The choice comes back to onActivityResult as FILECHOOSER_RESULTCODE.
     */
    internal fun take() {
        val imageStorageDir = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), "MyApp"
        )
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs()
        }
        // The name comes from the current millisecond clock. A reading of 123 gives
        // Pictures/MyApp/IMG_123.jpg.
        val file = File(imageStorageDir.toString() + File.separator + "IMG_" + System.currentTimeMillis().toString() + ".jpg")
        imageUri = Uri.fromFile(file)

        val allIntents = java.util.ArrayList<Intent>()
        val packageManager = packageManager

        val captureIntent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
        val listCam = packageManager.queryIntentActivities(captureIntent, 0)
        // Adds one explicit capture intent per installed camera activity, each told to write into
        // imageUri.
        for (res in listCam) {
            val packageName = res.activityInfo.packageName
            val intent = Intent(captureIntent)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(packageName)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            allIntents.add(intent)
        }

        // for galery
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
        galleryIntent.type = "image/*"

        // Chooser of filesystem options.
        val chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser")

        // EXTRA_INITIAL_INTENTS lists the camera intents alongside the gallery target in the same
        // chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray())
        startActivityForResult(
            chooserIntent,
            FILECHOOSER_RESULTCODE
        )

    }



    //申请摄像机权限
    fun requestCameraPermission() {
        //检查摄像机权限

        if (checkSdkPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //没有权限，从未申请过，或者申请了但是用户拒绝了申请并默认勾选了不再提示即禁止该权限
            Log.d(TAG, "checkSelfPermission false")
            // Page-camera flow: with CAMERA granted it goes straight to enterTrtcFaceVerify. From
            // Android 6.0 on, both rationale branches make the same runtime request. Below that,
            // permissions cannot be requested at runtime, so the user is sent to the settings
            // dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this@BaseWebOriginActivity, Manifest.permission.CAMERA)) {
                    //这里可以写个对话框之类的向用户解释为什么要申请权限，并在对话框的确认键后续再次申请权限
                    Log.d(TAG, "shouldShowRequestPermissionRationale true")
                    ActivityCompat.requestPermissions(
                        this@BaseWebOriginActivity,
                        arrayOf(Manifest.permission.CAMERA),
                        PERMISSION_QUEST_TRTC_CAMERA_VERIFY
                    )
                } else {
                    //申请权限，字符串数组内是一个或多个要申请的权限
                    Log.d(TAG, "shouldShowRequestPermissionRationale false")
                    ActivityCompat.requestPermissions(
                        this@BaseWebOriginActivity,
                        arrayOf(Manifest.permission.CAMERA),
                        PERMISSION_QUEST_TRTC_CAMERA_VERIFY
                    )
                }
            } else {
                openAppDetail(PERMISSION_QUEST_TRTC_CAMERA_VERIFY)
            }
        } else {
            //有这个权限了，干自己的事
            Log.d(TAG, "checkSelfPermission true")
            enterTrtcFaceVerify()
        }

    }

    //申请摄像机和录音权限
    fun requestCameraAndSomePermissions(belowApi21: Boolean) {
        //检查摄像机和录音权限
        Log.d(TAG, "requestCameraAndSomePermissionsNew")
        // Kept in a field because onRequestPermissionsResult receives no copy of this argument yet
        // must pass it to enterOldModeFaceVerify.
        this.belowApi21 = belowApi21
        // Both CAMERA and RECORD_AUDIO must be granted. One missing permission triggers a request
        // for both.
        if (checkSdkPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSdkPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            //没有权限，从未申请过，或者申请了但是用户拒绝了申请并默认勾选了不再提示即禁止该权限
            Log.d(TAG, "checkSelfPermissionNew false")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this@BaseWebOriginActivity, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this@BaseWebOriginActivity, Manifest.permission.RECORD_AUDIO)
                ) {
                    //这里可以写个对话框之类的向用户解释为什么要申请权限，并在对话框的确认键后续再次申请权限
                    Log.d(TAG, "shouldShowRequestPermissionRationale true")
                    ActivityCompat.requestPermissions(
                        this@BaseWebOriginActivity,
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                        PERMISSION_QUEST_CAMERA_RECORD_VERIFY
                    )
                } else {
                    //申请权限，字符串数组内是一个或多个要申请的权限
                    Log.d(TAG, "shouldShowRequestPermissionRationale false")
                    ActivityCompat.requestPermissions(
                        this@BaseWebOriginActivity,
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                        PERMISSION_QUEST_CAMERA_RECORD_VERIFY
                    )
                }
            } else {
                var type = PERMISSION_QUEST_CAMERA_RECORD_VERIFY
                openAppDetail(type)
            }
        } else {
            //有这个权限了，干自己的事
            enterOldModeFaceVerify(belowApi21)
        }
    }

    //用户申请权限结果返回的处理
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {

        // Handles both prompt codes. An empty grantResults, as when the prompt is interrupted, is
        // ignored.
        if (requestCode == PERMISSION_QUEST_TRTC_CAMERA_VERIFY) { //摄像机权限
            if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //同意使用摄像机的权限了
                    Log.d(TAG, "onRequestPermissionsResult grant")
                    enterTrtcFaceVerify()
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale means the user chose not to be asked
                    // again, so only settings can fix it. A true rationale ends the screen through
                    // askPermissionError.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this@BaseWebOriginActivity,
                            Manifest.permission.CAMERA
                        )
                    ) {
                        //拒绝权限并且勾选了不再提醒，引导用户前往应用信息界面去手动打开
                        Log.d(TAG, "onRequestPermissionsResult deny")
                        openAppDetail(requestCode)
                    } else {
                        //用户拒绝了权限但没有勾选不再提醒，这里可以选择结束activity或者弹出对话框提示用户需要赋予该权限
                        //弹出提示或者结束本页
                        Log.d(TAG, "拒绝权限并且之前没有点击不再提醒")
                        askPermissionError()
                    }
                }
            }
        } else if (requestCode == PERMISSION_QUEST_CAMERA_RECORD_VERIFY) { //录视频权限
            if (grantResults.size > 0) {
                //判断是摄像机权限的结果还是摄像机和录音权限的结果
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //已获取摄像机权限
                    //判断是否摄像机和录音权限的结果
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        //同意使用摄像机和录音权限了
                        //刷脸
                        Log.d(TAG, "PERMISSION_QUEST_CAMERA_RECORD_VERIFY GRANTED ")
                        enterOldModeFaceVerify(belowApi21)
                    } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                        //拒绝了录音权限
                        //查询是否勾选禁止再弹权限提示(若勾选则不再弹窗提醒用户赋予录音权限，若没勾选则弹窗提醒用户赋予录音权限)
                        val hasRecord = !ActivityCompat.shouldShowRequestPermissionRationale(
                            this@BaseWebOriginActivity,
                            Manifest.permission.RECORD_AUDIO
                        )
                        // True when audio was denied with do-not-ask-again. A long toast then
                        // points to settings before the dialog appears.
                        if (hasRecord) {
                            //用户勾选禁止再弹录音权限提示，同时摄像机权限已允许
                            //引导用户前往开启录音权限
                            Toast.makeText(
                                this@BaseWebOriginActivity,
                                "请前往设置->应用->权限中打开录制权限，否则功能无法正常运行",
                                Toast.LENGTH_LONG
                            ).show()
                            openAppDetail(requestCode)
                        } else {
                            //拒绝权限并且没勾选禁止再弹权限提示，这里选择结束activity，抛出错误
                            Log.d(TAG, "onRequestPermissionsResult  record deny")
                            askPermissionError()
                        }
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) { //拒绝撇像机权限
                    //查询是否勾选禁止再弹权限提示(若勾选则不再弹窗提醒用户赋予摄像机权限，若没勾选则弹窗提醒用户赋予摄像机权限)
                    val hasCamera = !ActivityCompat.shouldShowRequestPermissionRationale(
                        this@BaseWebOriginActivity,
                        Manifest.permission.CAMERA
                    )
                    // Same test for the camera: do-not-ask-again leads to the toast and settings
                    // dialog, and a plain denial finishes the screen.
                    if (hasCamera) {
                        //引导用户前往开启相机权限
                        Toast.makeText(
                            this@BaseWebOriginActivity,
                            "请前往设置->应用->权限中打开相机权限，否则功能无法正常运行",
                            Toast.LENGTH_LONG
                        ).show()
                        openAppDetail(requestCode)
                    } else {
                        //没勾选禁止再弹权限提示，选择结束当前activity，抛出错误
                        Log.d(TAG, "onRequestPermissionsResult  camera deny")
                        askPermissionError()
                    }
                }
            }
        }
    }

    //上面代码用到的openAppDetail，引导用户前往应用信息界面去手动打开权限
    private fun openAppDetail(type: Int) {
        // The permission code passes through to the dialog, which hands it to
        // AppUtil.enterSettingActivity.
        showWarningDialog(type)
    }

    /**
     * The warning dialog currently showing. Each button clears it so no stale reference is kept.
     */
    var dialog: AlertDialog? = null

    //出错提醒
    private fun askPermissionError() {
        // Ends the face-verification screen after a short toast. The isFinishing check avoids
        // calling finish twice.
        Toast.makeText(
            this@BaseWebOriginActivity,
            "用户拒绝了权限,退出刷脸",
            Toast.LENGTH_SHORT
        ).show()
        if (!isFinishing) {
            finish()
        }
    }

    private fun checkPermission(permssion: String): Int {
        var result = PackageManager.PERMISSION_DENIED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = checkSelfPermission(permssion)
        } else {
            result = packageManager.checkPermission(permssion, packageName)
        }
        return result
    }

    private var belowApi21: Boolean = false

    //提醒对话框
    private fun showWarningDialog(type: Int) {
        // The dialog cannot be cancelled, so the user must pick a button. Confirm opens settings
        // with the permission code, which onActivityResult later uses to re-check. Cancel finishes
        // the activity.
        dialog = AlertDialog.Builder(this@BaseWebOriginActivity)
            .setTitle("权限申请提示")
            .setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
            .setPositiveButton(
                "确定",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        if (dialog != null && dialog!!.isShowing) {
                            dialog!!.dismiss()
                        }
                        dialog = null
                        AppUtil.enterSettingActivity(type, this@BaseWebOriginActivity)
                    }
                })
            .setNegativeButton(
                "取消",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        if (dialog != null && dialog!!.isShowing) {
                            dialog!!.dismiss()
                        }
                        dialog = null
                        if (!isFinishing) {
                            finish()
                        }
                    }
                })
            .setCancelable(false)
            .show()
    }

    //检查SDK权限
    private fun checkSdkPermission(permission: String): Int {
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED. Below Android 6.0 it asks
        // PackageManager for the install-time grant instead.
        var check: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check = ContextCompat.checkSelfPermission(this@BaseWebOriginActivity, permission)
            Log.d(TAG, "checkSdkPermission >=23 $check permission=$permission")
        } else {
            check = packageManager.checkPermission(permission, packageName)
            Log.d(TAG, "checkSdkPermission <23 =$check permission=$permission")
        }
        return check
    }

    //授予H5页面摄像机权限
    private fun enterTrtcFaceVerify() {
        // Completes the page-camera flow. Only above API 21 does it grant the parked request's
        // resources, and only when its origin still passes WBH5FaceVerifySDK. With no parked
        // request, the WebView steps back one page if it can.
        Log.d(TAG, "enterTrtcFaceVerify")
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //允许url拥有camera权限
            if (request != null && request!!.getOrigin() != null) {
                Log.d(TAG, "enterTrtcFaceVerify getOrigin()!=null")
                // request.getOrigin()为url，可以做白名单校验
                if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(
                        request!!.origin.toString()
                    )
                ) {
                    request!!.grant(request!!.resources)
                }
            } else if (request == null) {
                Log.d(TAG, "enterTrtcFaceVerify request==null")
                if (webview0 != null && webview0!!.canGoBack()) {
                    webview0!!.goBack()
                }
            }
        }
    }


    /**
     * Hands the stored file callback to WBH5FaceVerifySDK for recording. The single-Uri API is
     * used when belowApi21 is true and the array API with fileChooserParams otherwise. Callers
     * ignore the returned Boolean.
     */
    private fun enterOldModeFaceVerify(belowApi21: Boolean): Boolean {
        Log.d(TAG, "enterOldFaceVerify")
        if (belowApi21) {
            //21以下
            return WBH5FaceVerifySDK.getInstance()
                .recordVideoForApiBelow21(uploadMsg, acceptType, this@BaseWebOriginActivity)
        } else {
            //21以上
            return WBH5FaceVerifySDK.getInstance()
                .recordVideoForApi21(
                    webview0,
                    filePathCallback,
                    this@BaseWebOriginActivity,
                    fileChooserParams
                )
        }
    }


    /**
     * Page history comes first, so the activity closes only from the first page.
     */
    override fun onBackPressed() {
        if (webview0!!.canGoBack()) {
            webview0!!.goBack()
        } else {
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        val viewGroup = window.decorView as ViewGroup
        // Clears the window's view tree before destroy(), so the WebView is no longer attached
        // when it is destroyed.
        viewGroup.removeAllViews()
        webview0!!.destroy()
    }

    companion object {

        /**
         * Both codes equal 1 but never collide, because one is an activity-result code and the
         * other a permission-request code, each delivered to its own callback.
         */
        private val FILECHOOSER_RESULTCODE = 1
        private val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1

        /**
         * Resolves a Uri to a filesystem path or returns null. Document Uris from the three known
         * providers are decoded by authority; other document Uris give null. Non-document
         * "content" Uris are queried directly, and "file" Uris return their path.
         */
        fun getPath(context: Context, uri: Uri): String? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(
                    context,
                    uri
                )
            ) {
                when {
                    isExternalStorageDocument(uri) -> {
                        val split = DocumentsContract.getDocumentId(uri).split(":".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        // A document id "primary:DCIM/a.jpg" splits into "primary" and
                        // "DCIM/a.jpg", giving the external storage root plus "/DCIM/a.jpg". Other
                        // volume ids fall through to null.
                        if ("primary".equals(split[0], ignoreCase = true)) {
                            return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                        }
                    }
                    isDownloadsDocument(uri) -> {
                        // The download's document id is parsed as a Long and appended to the
                        // public downloads Uri, then its _data column is read.
                        val id = DocumentsContract.getDocumentId(uri)
                        val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(
                                id
                            )
                        )
                        return getDataColumn(context, contentUri, null, null)
                    }
                    isMediaDocument(uri) -> {
                        val docId = DocumentsContract.getDocumentId(uri)
                        val split = docId.split(":".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        var contentUri: Uri? = null
                        // "image:42" selects the images table and queries _id=42. The video and
                        // audio prefixes pick their own tables in the same way.
                        when (split[0]) {
                            "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        val selection = "_id=?"
                        val selectionArgs = arrayOf(split[1])
                        return getDataColumn(context, contentUri!!, selection, selectionArgs)
                    }
                }
            } else {
                if ("content".equals(uri.scheme, ignoreCase = true)) {
                    return getDataColumn(context, uri, null, null)
                }
                if ("file".equals(uri.scheme, ignoreCase = true)) {
                    return uri.path
                }
            }
            return null
        }


        /**
         * Reads the "_data" column of the first matching row. It returns null when the query gives
         * no cursor or no rows, and the finally block closes any cursor opened.
         */
        fun getDataColumn(
            context: Context, uri: Uri, selection: String?,
            selectionArgs: Array<String>?
        ): String? {
            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(column)
            try {
                cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val cindex = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(cindex)
                }
            } finally {
                cursor?.close()
            }
            return null
        }


        /**
         * These three matchers compare only the Uri authority against fixed provider names;
         * getPath uses them to pick a decoding branch.
         */
        fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }
    }
}
